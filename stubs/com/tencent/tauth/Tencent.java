// Stands in for the Tencent Open SDK's Tencent (com.tencent.tauth.Tencent): QQ sign-in and share to
// QQ. No QQ app is on this machine, so sign-in signs in the local account that the Java system
// property "qq.openid" names (its nickname from "qq.nickname", else the open id; see UserInfo):
// login() hands the listener the token JSON QQ gives ({"ret":0,"openid":..,"access_token":..,
// "expires_in":..}); without the property it reports an error. Sharing reports done. Every result
// reaches the listener on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    /** The lifetime QQ gives an access token: 90 days, in seconds. */
    private static final String EXPIRES_IN = String.valueOf(90L * 24 * 60 * 60);

    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** The open id of the account QQ signs in on this machine, or null when none is set. */
    public static String localOpenId() {
        String openId = System.getProperty("qq.openid");
        return openId == null || openId.length() == 0 ? null : openId;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        String openId = localOpenId();
        if (openId == null) {
            post(listener, null, new UiError("QQ sign-in is not available"));
            return 0;
        }
        try {
            JSONObject response = new JSONObject()
                    .put("ret", 0)
                    .put("openid", openId)
                    .put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase())
                    .put("expires_in", EXPIRES_IN);
            post(listener, response, null);
        } catch (JSONException e) {
            post(listener, null, new UiError(e.getMessage()));
        }
        return 0;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        shareDone(listener);
    }

    /** Sign-in and sharing start no other activity here, so no result is one of ours. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Sign-in and sharing start no other activity here, so no result is one of ours. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** Holds nothing that needs releasing here. */
    public void releaseResource() {
    }

    /** Reports a share as done: QQ answers {"ret":0}. */
    public static void shareDone(IUiListener listener) {
        try {
            post(listener, new JSONObject().put("ret", 0), null);
        } catch (JSONException e) {
            post(listener, null, new UiError(e.getMessage()));
        }
    }

    /** Hands the listener response, or error when it is not null, on the main thread. */
    public static void post(final IUiListener listener, final Object response, final UiError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onComplete(response);
                }
            }
        });
    }
}
