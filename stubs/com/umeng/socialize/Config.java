// Stands in for Umeng share's Config (com.umeng.socialize.Config): global switches.
package com.umeng.socialize;

public class Config {
    /** Whether the share SDK shows its own toasts; this stand-in shows none either way. */
    public static boolean IsToastTip = true;
}
