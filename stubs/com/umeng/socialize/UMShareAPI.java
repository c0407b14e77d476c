// Stands in for Umeng share's UMShareAPI (com.umeng.socialize.UMShareAPI): sign-in through WeChat or
// Sina Weibo. No such app is on this machine, so the account comes from a Java system property
// named after the platform: "weixin.openid" / "sina.openid" (and "weixin.nickname" /
// "sina.nickname", else the id) give the account the platform reports; without one, sign-in reports
// an error. Results reach the app's listener on the main thread, in the shape the platform gives.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    private static UMShareAPI instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        String id = accountId(platform);
        if (id == null) {
            reportError(platform, UMAuthListener.ACTION_AUTHORIZE, listener);
            return;
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put(platform == SHARE_MEDIA.SINA ? "uid" : "openid", id);
        data.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        reportComplete(platform, UMAuthListener.ACTION_AUTHORIZE, data, listener);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        String id = accountId(platform);
        if (id == null) {
            reportError(platform, UMAuthListener.ACTION_GET_PROFILE, listener);
            return;
        }
        String nickname = System.getProperty(platform.name().toLowerCase() + ".nickname", id);
        Map<String, String> data = new HashMap<String, String>();
        if (platform == SHARE_MEDIA.SINA) {
            try {
                data.put("uid", id);
                data.put("result", new JSONObject().put("idstr", id).put("screen_name", nickname).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        } else {
            data.put("openid", id);
            data.put("nickname", nickname);
        }
        reportComplete(platform, UMAuthListener.ACTION_GET_PROFILE, data, listener);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            reportComplete(platform, UMAuthListener.ACTION_DELETE, new HashMap<String, String>(), listener);
        }
    }

    /** Sign-in and sharing start no other activity here, so no result belongs to this API. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static String accountId(SHARE_MEDIA platform) {
        String id = System.getProperty(platform.name().toLowerCase() + ".openid");
        return id == null || id.length() == 0 ? null : id;
    }

    private void reportComplete(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
                                final UMAuthListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, action, data);
            }
        });
    }

    private void reportError(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(platform, action, new IllegalStateException(platform + " sign-in is not available"));
            }
        });
    }
}
