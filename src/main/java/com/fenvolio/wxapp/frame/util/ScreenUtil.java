/*
 * Returns the screen width in pixels by asking DensityUtil.
 */
package com.fenvolio.wxapp.frame.util;

import android.content.Context;

/**
 * 功能作用：屏幕尺寸
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return DensityUtil.getScreenWidth(context);
    }
}
