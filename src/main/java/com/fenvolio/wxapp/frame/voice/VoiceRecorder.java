package com.fenvolio.wxapp.frame.voice;

import android.content.Context;
import android.media.MediaRecorder;

import com.fenvolio.wxapp.frame.util.Logger;

/**
 * 功能作用：麦克风录音（AAC，m4a），每次录音写入新的文件，文件路径由 SdCardUtil.getRecordFilePath 取得
 */
public class VoiceRecorder {

    public static final int RESULT_STARTED = 1;
    public static final int RESULT_FAILED = 0;

    private static VoiceRecorder instance;

    private MediaRecorder recorder;

    public static synchronized VoiceRecorder getInstance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    /**
     * Starts recording into a new file. Returns RESULT_STARTED, or RESULT_FAILED when the
     * microphone can't be opened.
     */
    public synchronized int startRecording(Context context) {
        stopRecording();
        String path = SdCardUtil.newRecordFilePath(context);
        MediaRecorder mr = new MediaRecorder();
        try {
            mr.setAudioSource(MediaRecorder.AudioSource.MIC);
            mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mr.setAudioChannels(1);
            mr.setAudioSamplingRate(16000);
            mr.setAudioEncodingBitRate(32000);
            mr.setOutputFile(path);
            mr.prepare();
            mr.start();
        } catch (Exception e) {
            Logger.logError("record start " + e.toString());
            mr.release();
            return RESULT_FAILED;
        }
        recorder = mr;
        return RESULT_STARTED;
    }

    /**
     * Stops and finishes the file; does nothing when not recording.
     */
    public synchronized void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (Exception e) {
            // stop right after start throws; the short file is left unfinished
            Logger.logError("record stop " + e.toString());
        }
        recorder.release();
        recorder = null;
    }
}
