/*
 * Wraps a single UserData payload and implements Serializable; getData returns null until setData
 * runs.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;

public class OneUserBean extends SuperBean implements Serializable {

    UserData data;

    public UserData getData() {
        return data;
    }

    public void setData(UserData data) {
        this.data = data;
    }
}
