package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;

/**
 * Base of the server's answers: result is the status code (1 or above is success for most calls)
 * and msg the message that goes with it.
 */
public class SuperBean implements Serializable {

    public int result;
    public String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
