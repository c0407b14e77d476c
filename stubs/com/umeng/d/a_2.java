// Stands in for an Umeng singleton the app starts in Application.onCreate (most likely the online
// config agent, com.umeng.onlineconfig.OnlineConfigAgent), under the obfuscated name the app calls.
// It only talks to Umeng's servers, so here it does nothing and lets the code around it run.
package com.umeng.d;

import android.content.Context;

public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    /** getInstance */
    public static a_2 a() {
        return INSTANCE;
    }

    /** updateOnlineConfig */
    public void a(Context context) {
    }
}
