// Stands in for Umeng share's Log (com.umeng.socialize.utils.Log), under the obfuscated name the app
// calls (b = LOG, c = a log method): writes to android.util.Log while LOG is on.
package com.umeng.socialize.utils;

public class g {

    /** LOG */
    public static boolean b = true;

    public static void c(String tag, String msg) {
        if (b) {
            android.util.Log.d(tag, msg);
        }
    }
}
