/*
 * Reports whether a click comes within a threshold of the last accepted click, using one static
 * timestamp shared by every caller.
 */
package com.fenvolio.wxapp.frame.ui;

/**
 * @explain 重复点击判断
 */
public class ClickThrottle {

    private static long lastClickTime;

    /**
     * 重复点击阈值
     *
     * @param threshold 毫秒
     */
    public static boolean isRapidClick(int threshold) {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < threshold) {
            return true;
        } else {
            // Only accepted clicks move the window, so a burst of rapid taps does not keep
            // extending it.
            lastClickTime = time;
            return false;
        }
    }
}
