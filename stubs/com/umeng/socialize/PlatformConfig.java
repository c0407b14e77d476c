// Stands in for Umeng share's PlatformConfig (com.umeng.socialize.PlatformConfig): the app keys of
// the share platforms.
package com.umeng.socialize;

public class PlatformConfig {

    public static String weixinAppId;
    public static String weixinAppSecret;
    public static String sinaAppKey;
    public static String sinaAppSecret;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        sinaAppKey = appKey;
        sinaAppSecret = appSecret;
    }
}
