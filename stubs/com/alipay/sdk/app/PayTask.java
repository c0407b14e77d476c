// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the Alipay payment client, which can't be had here).
// It takes no payment: every order is answered unpaid, with resultStatus 4000 (order payment failed).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers in the SDK's result format: resultStatus={code};memo={text};result={order result}.
     * No payment service is reachable, so the order is never paid and the result part stays empty.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={4000};memo={支付服务不可用};result={}";
    }
}
