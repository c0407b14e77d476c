// Stands in for the Tencent Open SDK's UserInfo (com.tencent.connect.UserInfo): the signed-in QQ
// account's profile. Here that is the local account "qq.openid" names, its nickname from
// "qq.nickname" (else the open id), given as QQ gives it ({"ret":0,"msg":"","nickname":..}).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        String openId = Tencent.localOpenId();
        if (!token.isSessionValid() || openId == null || !openId.equals(token.getOpenId())) {
            Tencent.post(listener, null, new UiError("access token is invalid"));
            return;
        }
        try {
            JSONObject response = new JSONObject()
                    .put("ret", 0)
                    .put("msg", "")
                    .put("nickname", System.getProperty("qq.nickname", openId));
            Tencent.post(listener, response, null);
        } catch (JSONException e) {
            Tencent.post(listener, null, new UiError(e.getMessage()));
        }
    }
}
