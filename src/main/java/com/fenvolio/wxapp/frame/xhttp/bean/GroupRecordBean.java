/*
 * Serializable data holder whose data field is a list of GroupRecordItem entries, exposed through
 * a plain getter and setter.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

public class GroupRecordBean extends SuperBean implements Serializable{

    List<GroupRecordItem> data;

    public List<GroupRecordItem> getData() {
        return data;
    }

    public void setData(List<GroupRecordItem> data) {
        this.data = data;
    }
}
