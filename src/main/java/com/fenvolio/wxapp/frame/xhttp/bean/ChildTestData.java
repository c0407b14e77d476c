/*
 * Plain data holder for one test subject's state, score and info.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

public class ChildTestData extends SuperBean {

    public int state;
    public String subject;
    public String score;
    public String info;
    public int info_state;

}
