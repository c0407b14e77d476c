/*
 * Static helpers that write messages to the Android log at info level, with one fixed tag per
 * category; logError also uses info level. DEBUG is a compile-time constant checked by every
 * method.
 */
package com.fenvolio.wxapp.frame.util;

import android.util.Log;

public class Logger {
    /**
     * Setting this to false silences all five methods at once.
     */
    static final boolean DEBUG = true;

    public static void logNetResult(String message) {
        if (DEBUG) {
            Log.i( "aixue net result", message);
        }
    }

    public static void logTest(String message) {
        if (DEBUG) {
            Log.i("aixue app test", message);
        }
    }

    public static void logError(String message) {
        if (DEBUG) {
            Log.i("aixue app error", message);
        }
    }

    public static void logXmpp(String message) {
        if (DEBUG) {
            Log.i("aixue app xmpp", message);
        }
    }

    public static void logSql(String message) {
        if (DEBUG) {
            Log.i("aixue app sql", message);
        }
    }
}
