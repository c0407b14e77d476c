/*
 * Wraps a single ReplyData as its payload, which stays null until setData is called.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

public class OneReplyBean extends SuperBean {

    ReplyData data;

    public ReplyData getData() {
        return data;
    }

    public void setData(ReplyData data) {
        this.data = data;
    }
}
