/*
 * Reads this app's version name and checks whether a package is installed by asking the
 * PackageManager for its package info, where a NameNotFoundException means it is absent. The QQ
 * check and the other overloads all end in isInstalled(Context, String).
 */
package com.fenvolio.wxapp.frame.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 功能作用：本应用的版本信息，以及其他应用是否已安装
 */
public class AppInstallUtil {

    private static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";

    /**
     * versionName of this app from its manifest, or "" when it can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // PackageInfo.versionName can be null, so it is turned into "" and callers always get
            // a string.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e.toString());
            return "";
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            // Flags 0 are enough because only whether the lookup throws matters; the returned info
            // is thrown away.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isInstalled(context, packageName);
    }

    /**
     * Whether the QQ client is installed (QQ sign-in and QQ/Qzone sharing need it).
     */
    public static boolean isQqInstalled(Context context) {
        return isInstalled(context, QQ_PACKAGE_NAME);
    }

    /**
     * Despite its general name, this one-argument overload checks for QQ only.
     */
    public static boolean isInstalled(Context context) {
        return isQqInstalled(context);
    }
}
