package com.fenvolio.wxapp.frame.util.launcher;

import android.content.Context;
import android.content.Intent;

import com.fenvolio.wxapp.frame.util.Logger;

/**
 * 功能作用：桌面图标上的未读数角标（通过启动器的角标广播）
 */
public class ActivityLauncher {

    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    private static final int MAX_SHOWN = 99;

    /**
     * Sets the badge of the launcher icon of launcherActivity to count. show false, or a count that
     * is not a positive number, clears it; capped limits the number to 99.
     */
    public static void updateBadge(Context context, Class<?> launcherActivity, boolean show, String count, boolean capped) {
        int badgeCount = 0;
        if (show && count != null) {
            try {
                badgeCount = Integer.parseInt(count.trim());
            } catch (NumberFormatException e) {
                Logger.logError("badge count " + count);
            }
        }
        if (badgeCount < 0) {
            badgeCount = 0;
        }
        if (capped && badgeCount > MAX_SHOWN) {
            badgeCount = MAX_SHOWN;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", badgeCount);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherActivity.getName());
        context.sendBroadcast(intent);
    }

    public static void launch(Context context, Class<?> launcherActivity, boolean show, String count, boolean capped) {
        updateBadge(context, launcherActivity, show, count, capped);
    }
}
