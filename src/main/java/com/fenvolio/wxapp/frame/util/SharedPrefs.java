/*
 * Reads and writes single values in one SharedPreferences file named by
 * PrefsKeys.preferenceFileName, opened in mode 0 (private). Every put opens an editor and calls
 * commit, which writes synchronously before returning. PrefKeys holds the key strings callers
 * share, such as the notification switches NotificationHelper reads. Handling of a null context
 * differs by method: putString, the string getters and getIntOrDefault check for it, and the rest
 * call the context directly.
 */
package com.fenvolio.wxapp.frame.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvolio.wxapp.frame.prefs.PrefsKeys;

/**
 * 功能作用：实现SP这一工具类的相关封装
 */
public class SharedPrefs {

    /**
     * A null context makes this a silent no-op.
     */
    public static void putString(Context context, String key, String val) {
        if (context != null) {
            SharedPreferences.Editor sp = context.getSharedPreferences(PrefsKeys.preferenceFileName, 0).edit();
            sp.putString(key, val);
            sp.commit();
        }

    }

    /**
     * A null context returns null and ignores defaultValue; getStringOrDefault is the variant that
     * returns the default instead.
     */
    public static String getString2(Context context, String key, String defaultValue) {
        if (context == null) {
            return null;
        } else {
            SharedPreferences sp = context.getSharedPreferences(PrefsKeys.preferenceFileName, 0);
            return sp.getString(key, defaultValue);
        }
    }

    /**
     * Plain alias, so it keeps getString2's null result for a null context.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return getString2(context, key, defaultValue);
    }

    /**
     * A null context returns defaultValue.
     */
    public static String getStringOrDefault(Context context, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getString2(context, key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean val) {
        SharedPreferences.Editor sp = context.getSharedPreferences(PrefsKeys.preferenceFileName, 0).edit();
        sp.putBoolean(key, val);
        sp.commit();
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBoolean2(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PrefsKeys.preferenceFileName, 0);
        return sp.getBoolean(key, false);
    }

    /**
     * NotificationHelper reads the mode switches with defValue true, so on a fresh install push,
     * sound, vibration and quiet hours are all on.
     */
    public static boolean getBooleanOrDefault(Context context, String key,
                                              boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(PrefsKeys.preferenceFileName, 0);
        return sp.getBoolean(key, defValue);
    }



    public static void putInt(Context context, String key, int val) {
        SharedPreferences.Editor sp = context.getSharedPreferences(PrefsKeys.preferenceFileName, 0).edit();
        sp.putInt(key, val);
        sp.commit();
    }

    /**
     * Returns defValue for a null context or a missing key.
     */
    public static int getIntOrDefault(Context context, String key,
                                      int defValue) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(PrefsKeys.preferenceFileName, 0);
            return sp.getInt(key, defValue);
        } else {
            return defValue;
        }

    }

    public static int getInt(Context context, String key, int defValue) {
        return getIntOrDefault(context, key, defValue);
    }

    public static void putLong(Context context, String key, long val) {
        SharedPreferences.Editor sp = context.getSharedPreferences(PrefsKeys.preferenceFileName, 0).edit();
        sp.putLong(key, val);
        sp.commit();
    }

    /**
     * A missing key reads as 0, boxed into a Long on return.
     */
    public static Long getLong2(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PrefsKeys.preferenceFileName, 0);
        return sp.getLong(key, 0);
    }

    /**
     * Lets callers tell an absent key from a stored false, 0 or default value, which the getters
     * cannot distinguish.
     */
    public static boolean hasKey(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PrefsKeys.preferenceFileName, 0);
        return sp.contains(key);
    }

    /**
     * The constant values are the stored key strings, so changing one leaves data saved under the
     * old string unread.
     */
    public interface PrefKeys {
        String LAST_UPDATE_TIME = "last_update_time";
        String LAST_UPDATE_CHOICE_TIME = "last_update_choice_time";
        String LAST_GET_TASK_TIME = "last_get_task_time";
        String LAST_GET_VIDEO_TIME = "last_get_video_time";
        String SKIN_TAG = "skin_tag";
        String HAS_ADD2_CLASS = "hasAdd2Class";
        String ONLINE_CLASS = "online_class";
        String OFFLINE_CLASS = "offline_class";
        String VERSION_CODE = "version_code";

        /**
         * NotificationHelper reads VOICE for sound, MOVE for vibration, PUSH to allow
         * notifications, and TROUBLE to suppress them from 23:00 to 7:59.
         */
        String MODE_NIGHT = "mode_night";
        String MODE_VOICE = "mode_voice";
        String MODE_MOVE = "mode_move";
        String MODE_PUSH = "mode_push";
        String MODE_TROUBLE = "mode_trouble";

        // 最近浏览的科目
        String LAST_PREVIEW_SUBJECT = "last_preview_subject";
        // 任务列表页面引导提示显示
        String SHOW_GUIDE_ON_TOPIC_TASK_LIST = "show_guide_on_topic_task_list";
        // 章节列表页面引导提示显示
        String SHOW_GUIDE_ON_YXW_CHAPTER_LIST = "show_guide_on_yxw_chapter_list";
        String NO_RECOMMENDATION_RESOURCE = "no_recommendation_resource";

        String USER_JID = "user_jid";//用户JID
        String USER_TIGASE_PWD = "user_tigase_pwd";
        String SESSION_ID = "session_id";//session ID
        String USER_NAME = "user_name";// 用户名
        String USER_PASSWORD = "user_password";
        String PHOTO = "photo";
        String CHILD_JID = "childJid";//子jid
        String CITY = "city";
        String CHILD_NAME = "childName";//子名
        String SCHOOL_NAME = "schoolName";//学校名
        String U_TYPE = "uType";//用户类型
        String GRADE_ID = "gradeId";
        String FIVE_FOUR = "five_four";
        String CHILD_BIND = "childBind";
        String SCHOOL_ID = "schoolId";
        String REAL_NAME = "realName";//真实名字
        String HAS_CLASS = "hasClass";
        String STU_HAS_CLASS = "stuHasClass";
        String USER_CODE = "user_code";
        String SEX = "sex";//性别
        String LIVE_LESSON_URL = "liveLessonUrl";
        String ONLINE_TEST_URL = "onlineTestUrl";

        String IS_OTHER = "is_other";
        String IS_LOGIN = "is_login";
        String IS_WELCOME = "is_welcome";
        String IS_FRIST = "is_frist";

    }
}
