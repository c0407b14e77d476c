// Stands in for Umeng share's PlatformConfig (com.umeng.socialize.PlatformConfig): the app keys of
// the share platforms. The keys are for the platforms' own servers; this stand-in signs in from
// system properties (see UMShareAPI) and shares nowhere, so it keeps none.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
    }
}
