package com.fenvolio.wxapp.frame.prefs;

/**
 * Declares no members; it neither reads nor writes preferences.
 */
public class PrefsUtil {
}
