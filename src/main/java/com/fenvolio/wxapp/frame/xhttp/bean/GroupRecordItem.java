package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;

/**
 * One stored group chat message: msg holds the message stanza as the server kept it.
 */
public class GroupRecordItem implements Serializable {

    String msg;

    public String getMsg() {
        return msg;
    }
}
