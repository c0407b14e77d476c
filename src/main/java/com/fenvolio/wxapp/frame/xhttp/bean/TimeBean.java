/*
 * Carries a long data value with msg and result, without extending SuperBean.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;

public class TimeBean implements Serializable {

    public long data;
    public String msg;
    public int result;
}
