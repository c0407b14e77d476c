/*
 * Runs a 60-second countdown on a button: onPreExecute shows "60s" and disables it, and the
 * background loop publishes each remaining second. When the loop ends, onPostExecute restores the
 * get-validate text and re-enables the button. cancel() clears the running flag, which is checked
 * before and after every one-second sleep; since doInBackground returns true on every path, the
 * reset also runs after cancel.
 */
package com.fenvolio.wxapp.frame.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.Logger;

/**
 * 倒计时任务
 */
public class CountdownTask extends AsyncTask<Integer, Integer, Boolean> {

    private Button button;
    Context context;


    public CountdownTask(Button btn, Context context) {
        button = btn;
        this.context=context;
        Logger.logTest("新的倒计时 "+button+" "+this);
    }

    @Override
    protected void onPreExecute() {
        Logger.logTest("开始倒计时 "+button);
        button.setText("60s");
        button.setEnabled(false);
    }

    @Override
    protected Boolean doInBackground(Integer... values) {

        int remainingSeconds = 60;
        try {
            while (remainingSeconds > 0&&running) {
                Logger.logTest("倒计时中 "+remainingSeconds+" "+button);
                Thread.sleep(1000);
                if (!running) {
                    break;
                }
                // The decrement follows the sleep, so the values shown are 59 down to 0 before the
                // reset.
                remainingSeconds--;
                publishProgress(remainingSeconds);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateButtonText(values);
    }

    protected void updateButtonText(Integer... values) {
        int seconds = values[0];
        button.setText(seconds + "s");
    }

    @Override
    protected void onPostExecute(Boolean result) {
        resetButton(result);
    }

    /**
     * Written by cancel() on the caller's thread and read by the background loop, hence volatile.
     */
    volatile boolean running=true;
    public void cancel(){
        running=false;
    }

    protected void resetButton(Boolean result) {
        button.setText(R.string.bt_getvalidate);
        button.setEnabled(true);
    }

}
