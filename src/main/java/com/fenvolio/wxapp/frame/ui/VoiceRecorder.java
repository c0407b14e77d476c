/*
 * Controls the voice-recording UI around the voice package's VoiceRecorder singleton, which does
 * the actual capture. startRecording checks RECORD_AUDIO, shows the recording animation, then
 * starts the singleton and a VoiceTimerTask that counts whole seconds. stopRecording is called by
 * the user or by the timer at maxSeconds. It stops the animation, then half a second later stops
 * the singleton and reports the file path and duration through RecordCallback. The recording flag
 * stays true until that delayed step runs, so a new start is refused in between.
 */
package com.fenvolio.wxapp.frame.ui;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.PermissionHelper;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.voice.SdCardUtil;

/**
 * @explain 语音录制
 */
public class VoiceRecorder {
    /**
     * Upper limit on recording length in seconds; the timer ends the recording once it is reached.
     */
    private int maxSeconds = 60;
    private VoiceTimerTask recordTask;
    private RecordCallback callback;
    private boolean recording = false;
    private Activity activity;

    public VoiceRecorder(Activity activity) {
        this.activity = activity;
    }

    public VoiceRecorder(Activity activity, int maxSeconds) {
        this.maxSeconds = maxSeconds;
        this.activity = activity;
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public void startRecording() {
        // 权限RECORD_AUDIO
        if (PermissionHelper.isPermissionDenied(activity, Manifest.permission.RECORD_AUDIO)) {
            // The permission request ends this call; nothing is recorded until startRecording is
            // called again.
            PermissionHelper.requestPermissions(activity, 102,
                    new String[]{Manifest.permission.RECORD_AUDIO});
            return;
        }

        // The animation view doubles as the check that the recording UI is on screen; without it
        // nothing starts.
        if (activity == null || activity.findViewById(R.id.voice_rct_anim) == null) {
            return;
        }
        // 进行中
        if (isRecording()) {
            ToastUtil.showShortToastRes(activity, R.string.chat_voice_record_not_over);
            return;
        }
        recording = true;
        activity.findViewById(R.id.voice_rct_anim).setVisibility(View.VISIBLE);
        ImageView recordAnim = (ImageView) activity.findViewById(R.id.voice_rct_anim);
        recordAnim.setImageResource(R.anim.super_voice_record_anim);
        AnimationDrawable ad = (AnimationDrawable) recordAnim.getDrawable();
        ad.start();
        beginRecordingSession();
    }

    public void stopRecording(final boolean isCancel) {
        // Does nothing unless a recording is in progress, so repeated calls are harmless.
        if (activity != null && activity.findViewById(R.id.voice_rct_anim) != null && isRecording()) {
            // Tells the timer loop to stop counting; it exits after its current one-second sleep.
            recordTask.running = false;
            activity.findViewById(R.id.voice_rct_anim).setVisibility(View.GONE);
            ImageView recordAnim = (ImageView) activity.findViewById(R.id.voice_rct_anim);
            recordAnim.setImageResource(R.anim.super_voice_record_anim);
            AnimationDrawable ad = (AnimationDrawable) recordAnim.getDrawable();
            ad.stop();
            final int elapsed = recordTask.elapsedSeconds;
            // elapsedSeconds counts only completed seconds, so a release after 0.8 s reads 0 and
            // gets the too-short toast.
            if (!isCancel && elapsed == 0) {
                ToastUtil.showShortToastRes(activity, R.string.chat_voice_record_time_short);
            }
            // The singleton is stopped 500 ms after the UI, and the callback fires only for a
            // non-cancelled recording of at least one second.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    com.fenvolio.wxapp.frame.voice.VoiceRecorder.getInstance()
                            .stopRecording();
                    if (!isCancel && elapsed != 0 && callback != null) {
                        callback.onRecordFinished(SdCardUtil.getRecordFilePath(activity), elapsed);
                    }
                    recordTask = null;
                    // The flag is cleared only here, so startRecording keeps rejecting new
                    // attempts until this delayed runnable has run.
                    recording = false;
                }
            }, 500);
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * 开始录音
     */
    private void beginRecordingSession() {
        final com.fenvolio.wxapp.frame.voice.VoiceRecorder voiceRecorder = com.fenvolio.wxapp.frame.voice.VoiceRecorder
                .getInstance();

        // If the singleton throws, ret keeps its initial 0 and is compared like any returned code.
        int ret = 0;
        try {
            ret = voiceRecorder.startRecording(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On a failed start the flag is reset so the user can try again.
        if (ret != com.fenvolio.wxapp.frame.voice.VoiceRecorder.RESULT_STARTED) {
            ToastUtil.showShortToastRes(activity, R.string.chat_voice_record_start_error);
            recording = false;
            return;
        }
        // A still-running task is stopped and replaced, so two timers never count for the same
        // recording.
        if (recordTask == null) {
            recordTask = new VoiceTimerTask(maxSeconds);
        } else if (recordTask.running) {
            recordTask.running = false;
            recordTask = new VoiceTimerTask(maxSeconds);
        }
        recordTask.execute();

    }

    public interface RecordCallback {
        /**
         * duration is in whole seconds, as counted by VoiceTimerTask.
         */
        void onRecordFinished(String path, int duration);
    }

    /**
     * Simple holder that pairs a recorded file path with its duration.
     */
    public static class VoiceMessage {
        String path;
        int duration;

        public VoiceMessage(String path, int duration) {
            this.path = path;
            this.duration = duration;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }

    // 记录时长
    public class VoiceTimerTask extends AsyncTask<Integer, Integer, Boolean> {
        int maxSeconds = 60;
        int elapsedSeconds;
        boolean running;

        public VoiceTimerTask(int maxSeconds) {
            this.maxSeconds = maxSeconds;
        }

        @Override
        protected void onPreExecute() {
            elapsedSeconds = 0;
            running = true;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            int second = 0;
            try {
                // The loop ends on a stop request, on reaching maxSeconds, or on interruption; a
                // tick counts only if the task is still running after the sleep.
                while (running && second < maxSeconds) {
                    Thread.sleep(1000);
                    if (running) {
                        second++;
                        publishProgress(second);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        }

        protected void onProgressUpdate(Integer... progress) {
            int second = progress[0];
            // Runs on the main thread, where stopRecording later reads this count.
            elapsedSeconds = second;
        }

        protected void onPostExecute(Boolean result) {
            // running is still true only when the loop ended without a stop request. With
            // maxSeconds 60, after 60 ticks elapsedSeconds is 60, so the too-long toast appears
            // and the recording finishes normally with 60 seconds reported.
            if (running) {
                if (elapsedSeconds == maxSeconds) {
                    ToastUtil.showShortToast(activity,
                            String.format
                                    (activity.getResources().getString(R
                                                    .string.chat_voice_record_time_long),
                                            String.valueOf(maxSeconds)));
                }
                stopRecording(false);
            }
        }
    }
}
