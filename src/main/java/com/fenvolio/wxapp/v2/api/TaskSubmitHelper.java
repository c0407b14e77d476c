/*
 * Sends a task reply through EttApiClient.pushReplyToTask and turns the JSON answer into a success
 * or failure call on a TaskCallback. The three public entry points differ in the status flag they
 * pass: 4 for a plain submit, 1 with extra data, and 2 or 3 for a right or wrong answer. The
 * right-or-wrong submit always sends user type 1.
 */
package com.fenvolio.wxapp.v2.api;

import android.app.Activity;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskResultBean;
import com.google.gson.Gson;

public class TaskSubmitHelper {

    public static void submitTask(final Activity activity, String taskId, String classIds, final int userType, final TaskCallback callback) {
        doSubmit(activity, classIds, taskId, 4, userType, null, callback);
    }

    public static void submitTaskWithExtra(final Activity activity, String taskId, String classIds, final int userType, String extra, final TaskCallback callback) {

        doSubmit(activity, classIds, taskId, 1, userType, extra, callback);
    }

    public static void submitTaskWithFlag(final Activity activity, String taskId, String classIds, boolean isRight, final TaskCallback callback) {

        doSubmit(activity, classIds, taskId, isRight ? 2 : 3, 1, null, callback);
    }


    public static void doSubmit(final Activity activity, String classIds, String taskId, int statusFlag, int userType, String extra, final TaskCallback callback) {
        EttApiClient.pushReplyToTask(activity, taskId, classIds, statusFlag, userType, extra, new BaseHttpTask() {

            @Override
            public void onProgress(long total, long current, boolean stoped) {

            }

            @Override
            public void onMessage(String content) {
                try {
                    TaskResultBean data = new Gson().fromJson(content, TaskResultBean.class);
                    // Only result 1 counts as success, and any other value passes on the server's
                    // message. Malformed JSON, or a null bean from empty content, lands in the
                    // catch, which reports the generic network error text.
                    if (data.getResult() == 1) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure(data.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    callback.onFailure(activity.getResources().getString(R.string.net_error));
                }
            }

            @Override
            public void onResult(HttpException error, String msg) {
                // A request error also ends in onFailure with the network error string. The
                // callback is called without a null check, so every caller must supply one.
                callback.onFailure(activity.getResources().getString(R.string.net_error));
            }
        });
    }

    /**
     * Callers subclass this to react to the outcome. Both methods run from inside the HTTP task's
     * handlers, so any Activity they touch must still be usable.
     */
    public static abstract class TaskCallback {

        public abstract void onSuccess();

        public abstract void onFailure(String msg);

    }
}
