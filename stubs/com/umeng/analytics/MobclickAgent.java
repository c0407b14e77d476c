// Stands in for Umeng analytics MobclickAgent. Page statistics go to Umeng's servers only, so here the calls do
// nothing and let the code around them run.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
