package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;

/**
 * A reply to a reply: its author (userInfo), text and time, and, when it answers another user, that
 * user's name and jid (replyName, replyJid; null otherwise).
 */
public class SecondaryReplyData implements Serializable {

    String replyId;
    String replyContent;
    String replyTime;
    String replyName;
    String replyJid;
    UserData userInfo;

    public String getReplyId() {
        return replyId;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public String getReplyName() {
        return replyName;
    }

    public String getReplyJid() {
        return replyJid;
    }

    public UserData getUserInfo() {
        return userInfo;
    }
}
