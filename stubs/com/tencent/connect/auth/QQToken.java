// Stands in for the Tencent Open SDK's QQToken (com.tencent.connect.auth.QQToken): the signed-in
// account's access token, its expiry and open id.
package com.tencent.connect.auth;

public class QQToken {

    private String accessToken;
    private String openId;
    private long expireTimeMillis;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** expiresIn: seconds from now, as the sign-in reports it. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expireTimeMillis = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expireTimeMillis;
    }
}
