// Stands in for Umeng push's UTrack (com.umeng.message.UTrack). It only reports statistics to
// Umeng's servers, so here it does nothing and lets the code around it run.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {

    private static UTrack instance;

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
    }
}
