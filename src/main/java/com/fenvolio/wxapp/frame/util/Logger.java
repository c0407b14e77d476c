package com.fenvolio.wxapp.frame.util;

import android.util.Log;

public class Logger {
    static final boolean DEBUG = true;

    public static void logNetResult(String str) {
        if (DEBUG) {
            Log.i( "aixue net result", str);
        }
    }

    public static void logTest(String str) {
        if (DEBUG) {
            Log.i("aixue app test", str);
        }
    }

    public static void logError(String str) {
        if (DEBUG) {
            Log.i("aixue app error", str);
        }
    }

    public static void logXmpp(String str) {
        if (DEBUG) {
            Log.i("aixue app xmpp", str);
        }
    }

    public static void logSql(String str) {
        if (DEBUG) {
            Log.i("aixue app sql", str);
        }
    }
}
