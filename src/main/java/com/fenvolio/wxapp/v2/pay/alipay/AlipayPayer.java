package com.fenvolio.wxapp.v2.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 * Hands a signed order string to Alipay's PayTask on a worker thread and reports the answer on the
 * main thread: resultStatus 9000 gives onSuccess with the result part, 8000 gives onProcessing and
 * any other status gives onError with that status code.
 */
public class AlipayPayer {

    private AlipayCallback callback;

    public void setCallback(AlipayCallback callback) {
        this.callback = callback;
    }

    public void pay(final Activity activity, final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                final String payResult = payTask.pay(orderInfo, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleResult(payResult);
                    }
                });
            }
        }).start();
    }

    private void handleResult(String payResult) {
        if (callback == null) return;
        String resultStatus = getValue(payResult, "resultStatus");
        if ("9000".equals(resultStatus)) {
            callback.onSuccess(getValue(payResult, "result"));
        } else if ("8000".equals(resultStatus)) {
            callback.onProcessing();
        } else {
            callback.onError(resultStatus);
        }
    }

    /**
     * Reads one part of "resultStatus={9000};memo={...};result={...}"; a missing part gives "".
     */
    private static String getValue(String payResult, String key) {
        if (payResult == null) return "";
        for (String part : payResult.split(";")) {
            if (part.startsWith(key + "={") && part.endsWith("}")) {
                return part.substring(key.length() + 2, part.length() - 1);
            }
        }
        return "";
    }

    public interface AlipayCallback {
        void onSuccess(String resultInfo);

        void onError(String errorCode);

        void onProcessing();
    }
}
