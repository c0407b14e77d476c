/*
 * Every public method routes to showToastRes or showToastText; the formatted ones first pass
 * message and args through MessageFormat. Those two helpers create the static currentToast on
 * first use and afterwards only swap its text and duration before show(). A null context is
 * ignored everywhere, and an empty text message shows nothing.
 */
package com.fenvolio.wxapp.frame.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.text.MessageFormat;

/**
 * 功能作用：统一解决app上的一些提示
 */
public class ToastUtil {

    /**
     * One Toast is shared, so a new message replaces the text on screen instead of queuing behind
     * it. It is made with the application context, so it holds no activity.
     */
    static Toast currentToast = null;

    /**
     * Resource ids get no emptiness check, so any id is passed straight to the Toast.
     */
    private static void showToastRes(Context context, int stringRes, int toastDuration) {
        if (context != null) {
            if (currentToast == null) {
                currentToast = Toast.makeText(context.getApplicationContext(), stringRes, toastDuration);
            } else {
                currentToast.setText(stringRes);
                currentToast.setDuration(toastDuration);
            }
            currentToast.show();
        }
    }

    /**
     * TextUtils.isEmpty drops null and "" messages, so a formatted result that comes out empty
     * shows nothing.
     */
    private static void showToastText(Context context, String message, int toastDuration) {
        if (context != null && !TextUtils.isEmpty(message)) {
            if (currentToast == null) {
                currentToast = Toast.makeText(context.getApplicationContext(), message, toastDuration);
            } else {
                currentToast.setText(message);
                currentToast.setDuration(toastDuration);
            }
            currentToast.show();
        }
    }

    public static void showLongToastRes(Context context, int stringRes) {
        showToastRes(context, stringRes, Toast.LENGTH_LONG);
    }

    public static void showShortToastRes(Context context, int stringRes) {
        showToastRes(context, stringRes, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String message) {
        showToastText(context, message, Toast.LENGTH_LONG);
    }

    public static void showShortToast(Context context, String message) {
        showToastText(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * MessageFormat fills {0}-style placeholders and treats single quotes as escapes, so a literal
     * apostrophe must be doubled. Example: "{0} items" with 3 gives "3 items".
     */
    public static void showLongFormattedToast(Context context, String message, Object... args) {
        showToastText(context, MessageFormat.format(message, args), Toast.LENGTH_LONG);
    }

    public static void showShortFormattedToast(Context context, String message, Object... args) {
        showToastText(context, MessageFormat.format(message, args), Toast.LENGTH_SHORT);
    }

    /**
     * The null check has to come first here because getString needs the context before delegating.
     */
    public static void showLongFormattedResToast(Context context, int stringRes, Object... args) {
        if (context != null) {
            String message = context.getString(stringRes);
            showLongFormattedToast(context, message, args);
        }
    }

    public static void showShortFormattedResToast(Context context, int stringRes, Object... args) {
        if (context != null) {
            String message = context.getString(stringRes);
            showShortFormattedToast(context, message, args);
        }
    }


}
