package com.fenvolio.wxapp.frame.voice;

import android.content.Context;

import com.fenvolio.wxapp.frame.util.FileUtil;

/**
 * 功能作用：录音文件的存放位置
 */
public class SdCardUtil {

    private static final String VOICE_DIR_NAME = "voice";
    private static final String RECORD_SUFFIX = ".m4a";

    private static String recordFilePath;

    /**
     * A new file path for the next recording, in the app's "voice" directory; it becomes the
     * record file path.
     */
    static synchronized String newRecordFilePath(Context context) {
        recordFilePath = FileUtil.getDirPath(context, VOICE_DIR_NAME) + System.currentTimeMillis() + RECORD_SUFFIX;
        return recordFilePath;
    }

    /**
     * The file of the latest recording.
     */
    public static synchronized String getRecordFilePath(Context context) {
        if (recordFilePath == null) {
            return newRecordFilePath(context);
        }
        return recordFilePath;
    }
}
