/*
 * Plain data holder for one game notice: text plus an int type.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

public class GameNoticeData  extends SuperBean {
    public String info;
    public int type;
}
