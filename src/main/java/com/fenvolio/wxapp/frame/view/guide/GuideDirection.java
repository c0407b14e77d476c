package com.fenvolio.wxapp.frame.view.guide;

/**
 * Where a guide's tip view is placed relative to the highlighted target.
 */
public enum GuideDirection {
    /** Above the target, centred on it. */
    TOP,
    /** Below the target, centred on it. */
    BOTTOM,
    /** Above the target and to its left. */
    LEFT_TOP,
    /** Below the target and to its right. */
    RIGHT_BOTTOM
}
