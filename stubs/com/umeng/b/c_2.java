// Stands in for Umeng analytics MobclickAgent (com.umeng.analytics.MobclickAgent), under the
// obfuscated name the app calls. Page statistics go to Umeng's servers only, so here the calls do
// nothing and let the code around them run.
package com.umeng.b;

import android.content.Context;

public class c_2 {

    /** onPause */
    public static void a(Context context) {
    }

    /** onResume */
    public static void b(Context context) {
    }
}
