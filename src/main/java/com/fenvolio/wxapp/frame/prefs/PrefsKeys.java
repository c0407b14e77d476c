/*
 * Holds the preference file name and the skin tag key.
 */
package com.fenvolio.wxapp.frame.prefs;

/**
 * preference中的键值
 */
public class PrefsKeys {

    /**
     * 皮肤 标识
     */
    public static String skinTagKey = "frame_skin_tag";


    public static String preferenceFileName = "frame_shared_preference";
}
