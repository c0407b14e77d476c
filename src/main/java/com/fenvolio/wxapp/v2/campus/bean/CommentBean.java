package com.fenvolio.wxapp.v2.campus.bean;

/**
 * A comment under a class dynamic: who replied and what.
 */
public class CommentBean {

    private String replyName;

    private String replyContent;

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }
}
