/*
 * Fills user header views from values stored in SharedPrefs, with an empty string when a key is
 * missing. bindAvatar reads the "photo" URL and passes it to loadAvatar. bindUserHeader writes the
 * stored "user_name" into the name view and has UserLevelHelper set the level image.
 */
package com.fenvolio.wxapp.frame.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.UserLevelHelper;

/**
 * @explain 数据绑定工具：头像，昵称
 */
public class UserInfoBinder {

    /**
     * 绑定用户头像
     *
     * @param rootView
     * @param activity
     */
    public static void bindAvatar(View rootView, Activity activity) {
        final String photourl = SharedPrefs.getString2(activity, "photo", "");
        loadAvatar(rootView, photourl, activity);
    }

    public static void loadAvatar(View rootView, String photoUrl, Activity activity) {
    }

    /**
     * 绑定用户昵称、等级
     *
     * @param rootView 设置nick name
     * @param activity
     */
    public static void bindUserHeader(View rootView, Activity activity) {
        try {
            // This return exits the whole method, so a null activity also skips the level image
            // below.
            if (activity == null)
                return;
            ((TextView) rootView.findViewById(R.id.user_name))
                    .setText(SharedPrefs.getString2(activity, "user_name", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A separate try block means a failure while setting the name does not stop the level
        // image from being set.
        try {
            // 等级
            final ImageView levelView = (ImageView) rootView.findViewById(R.id.user_level_view);
            UserLevelHelper.setLevelImage(levelView);
        } catch (Exception e) {
            // Level failures are reported both to the stack trace and through Logger, unlike name
            // failures.
            e.printStackTrace();
            Logger.logError(e.toString());
        }
    }
}
