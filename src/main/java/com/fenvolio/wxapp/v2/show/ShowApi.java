/*
 * Fetches the show feed through EttApiClient.pushShaiDynamicSimple and reports the reply to a
 * ShowCallback. Six convenience methods each fix rank, flag, page and search text, then delegate
 * to requestShow. requestShow substitutes a logging callback when none is given, sends the
 * request, and parses the reply text with Gson into ShowResultBean. A result code of 1 passes the
 * bean's data to onSuccess. Any other code passes the server message to onFailure, while transport
 * errors and parse failures report the localized network error string.
 */
package com.fenvolio.wxapp.v2.show;

import android.app.Activity;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.SecondaryReplyData;
import com.fenvolio.wxapp.frame.xhttp.bean.ShowResultBean;
import com.google.gson.Gson;

/**
 * show api,方便调用
 */
public class ShowApi {

    /**
     * 获取某时间段内广播详情
     */
    public static void requestShowDetail(final Activity activity, final String beginTime, int currentPage, final ShowCallback listener) {
        // Sends rank 2 and flag 4 with no search text; requestShowReverse differs only in sending
        // rank 1.
        requestShow(activity, beginTime, currentPage, 2, 4, null, listener);
    }

    /**
     * 获取某时间段内广播的头部内容item或尾部内容item
     */
    public static void requestShowByFlag(final Activity activity, final String beginTime, boolean hasAnswer) {
        // hasAnswer true sends flag 2 and false sends flag 3. The page is fixed at 1 and no
        // listener is passed, so the outcome only reaches the test log.
        int flag = hasAnswer ? 2 : 3;
        requestShow(activity, beginTime, 1, 2, flag, null, null);
    }

    /**
     * 搜索某时间段内的广播内容
     */
    public static void requestShowWithText(final Activity activity, final String beginTime, int currentPage, String showRcontent, final ShowCallback listener) {
        // Flag 1 is the only flag that is sent together with search text; showRcontent is
        // forwarded unchanged.
        requestShow(activity, beginTime, currentPage, 2, 1, showRcontent, listener);
    }


    /**
     * 获取某时间段后的广播内容
     */
    public static void requestShowReverse(final Activity activity, final String beginTime, int currentPage, final ShowCallback listener) {
        requestShow(activity, beginTime, currentPage, 1, 4, null, listener);
    }

    /**
     * 获取某时间段后的广播的头部内容item或尾部内容item
     */
    public static void requestShowReverseByFlag(final Activity activity, final String beginTime, boolean hasAnswer) {
        // Uses the same flag mapping as requestShowByFlag (true gives 2, false gives 3), but with
        // rank 1.
        int flag = hasAnswer ? 2 : 3;
        requestShow(activity, beginTime, 1, 1, flag, null, null);
    }

    /**
     * 搜索某时间段后的广播内容
     */
    public static void requestShowReverseWithText(final Activity activity, final String beginTime, int currentPage, String showRcontent, final ShowCallback listener) {
        requestShow(activity, beginTime, currentPage, 1, 1, showRcontent, listener);
    }


    /**
     * 获取广播内容
     */
    public static void requestShow(final Activity activity, final String beginTime, int currentPage, int rank, int flag, final String showRcontent, final ShowCallback listener) {

        // A null listener is replaced by a logging callback, so finalCallback is never null in the
        // handlers below.
        ShowCallback callback = listener;
        if (listener == null) {
            // 未传回调时只记录日志
            callback = new ShowCallback() {
                @Override
                public void onSuccess(SecondaryReplyData data) {
                    Logger.logTest("onSuccess");
                }

                @Override
                public void onFailure(String msg) {
                    Logger.logTest("onFailure " + msg);
                }
            };
        }
        // callback is reassigned, so the anonymous task needs this final copy to capture it.
        final ShowCallback finalCallback = callback;
        //获取广播内容
        EttApiClient.pushShaiDynamicSimple(activity, beginTime, currentPage, rank, flag, showRcontent, new BaseHttpTask() {
            @Override
            public void onProgress(long totalSize, long downSize, boolean over) {
            }

            @Override
            public void onResult(HttpException error, String msg) {
                // The error and msg arguments are ignored, so every transport failure shows the
                // same localized text. Reading it needs activity's resources, so activity must not
                // be null.
                finalCallback.onFailure(activity.getResources().getString(R.string.net_error));
            }

            @Override
            public void onMessage(String msg) {
                try {
                    Gson gson = new Gson();
                    ShowResultBean bean = gson.fromJson(msg, ShowResultBean.class);
                    // Only result code 1 counts as success; every other code forwards the server's
                    // own message unchanged.
                    if (bean.getResult() == 1) {
                        finalCallback.onSuccess(bean.getData());
                    } else {
                        finalCallback.onFailure(bean.getMsg());
                    }
                } catch (Exception e) {
                    // This catch also wraps the callback calls above. An exception thrown inside
                    // the listener's onSuccess therefore lands here as well, and onFailure then
                    // runs after onSuccess.
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    finalCallback.onFailure(activity.getResources().getString(R.string.net_error));
                }
            }
        });

    }


    /**
     * Implementers must override both methods. requestShow calls exactly one of them for each
     * parsed message.
     */
    public static abstract class ShowCallback {
        public abstract void onSuccess(SecondaryReplyData data);

        public abstract void onFailure(String msg);
    }
}
