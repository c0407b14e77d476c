/*
 * Posts a reply to an object through EttApiClient.pushShaiDynamicTyped and reports the outcome to
 * a ReplyCallback. sendReply fixes category 4 with no content, and sendReplyWithTag fixes category
 * 1 with the given text. A result of 1 calls onSuccess with the data. Any other result calls
 * onFailure with the server message. A transport error or a parse exception calls onFailure with
 * the net_error string.
 */
package com.fenvolio.wxapp.v2.ch.teacher;

import android.app.Activity;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.SecondaryReplyData;
import com.fenvolio.wxapp.frame.xhttp.bean.ShowResultBean;
import com.google.gson.Gson;

public class SecondaryReplyHelper {

    public static void sendReply(Activity act, String objectId, int objectType, ReplyCallback callback) {
        sendReplyTyped(act, objectId, objectType, 4, null, callback);
    }

    public static void sendReplyWithTag(Activity act, String objectId, int objectType, String replyContent, ReplyCallback callback) {
        sendReplyTyped(act, objectId, objectType, 1, replyContent, callback);
    }

    public static void sendReplyTyped(final Activity act, String objectId, int objectType, int category, String replyContent, ReplyCallback callback) {
        // A null callback is allowed and is replaced by one that only logs, so the callbacks below
        // never need a null check.
        final ReplyCallback resolved = callback != null ? callback : new ReplyCallback() {
            @Override
            public void onSuccess(SecondaryReplyData data) {
                Logger.logTest("onSuccess");
            }

            @Override
            public void onFailure(String error) {
                Logger.logTest("onFailure " + error);
            }
        };

        EttApiClient.pushShaiDynamicTyped(act, objectId, objectType, category, replyContent, new BaseHttpTask() {
            @Override
            public void onProgress(long progress, long total, boolean downup) {
            }

            @Override
            public void onResult(HttpException err, String msg) {
                resolved.onFailure(act.getResources().getString(R.string.net_error));
            }

            @Override
            public void onMessage(String msg) {
                try {
                    ShowResultBean bean = (new Gson()).fromJson(msg, ShowResultBean.class);
                    // Success here requires exactly 1, stricter than the result > 0 checks in
                    // ScoreInfoActivity.
                    if (bean.getResult() == 1) {
                        resolved.onSuccess(bean.getData());
                    } else {
                        resolved.onFailure(bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    // The text comes from the activity's resources when the response arrives, the
                    // same string the transport-error path uses.
                    resolved.onFailure(act.getResources().getString(R.string.net_error));
                }
            }
        });
    }

    /**
     * On each path shown, one request leads to one call of either onSuccess or onFailure.
     */
    public static abstract class ReplyCallback {
        public abstract void onSuccess(SecondaryReplyData data);
        public abstract void onFailure(String error);
    }
}
