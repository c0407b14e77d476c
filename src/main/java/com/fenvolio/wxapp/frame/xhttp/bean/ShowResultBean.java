/*
 * Extends SuperBean with one SecondaryReplyData payload, reachable both as a public field and
 * through getData and setData.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

public class ShowResultBean extends SuperBean {
    public SecondaryReplyData data;

    public SecondaryReplyData getData() {
        return data;
    }

    public void setData(SecondaryReplyData data) {
        this.data = data;
    }
}
