package com.fenvolio.wxapp.frame.util;

import android.widget.ImageView;

import com.fenvolio.wxapp.R;

/**
 * 功能作用：用户身份标识图（教师、家长），与消息列表中的身份标识相同
 */
public class UserLevelHelper {

    /**
     * Shows the logged-in user's identity badge by uType: 1 and 2 teacher, 6 parent, other types
     * (students) the blank image.
     */
    public static void setLevelImage(ImageView imageView) {
        int uType = SharedPrefs.getIntOrDefault(imageView.getContext(), SharedPrefs.PrefKeys.U_TYPE, 0);
        switch (uType) {
            case 1:
            case 2:
                imageView.setImageResource(R.drawable.teacher_identity);
                break;
            case 6:
                imageView.setImageResource(R.drawable.parent_identity);
                break;
            default:
                imageView.setImageResource(R.drawable.base_not_img);
                break;
        }
    }
}
