/*
 * Converts dp and sp to whole pixels with the display density of the context's resources, rounding
 * to the nearest pixel; the dip and dp variants all call dpToPx.
 */
package com.fenvolio.wxapp.frame.util;

import android.content.Context;

/**
 * 功能作用：dp、sp与px之间的换算
 */
public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 3dp at
        // density 1.5 is 4.5 + 0.5 = 5, where a plain cast of 4.5 would give 4.
        return (int) (dp * scale + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        // scaledDensity includes the user's font size setting, so sp sizes follow text scaling.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
