/*
 * Extends SuperBean with a ReplyData payload, exposed both as a public field and through
 * accessors.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

public class ReplyResultBean extends SuperBean {

    public ReplyData data;

    public ReplyData getData() {
        return data;
    }

    public void setData(ReplyData data) {
        this.data = data;
    }
}
