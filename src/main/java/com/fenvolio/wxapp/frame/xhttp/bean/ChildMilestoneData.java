/*
 * Plain data holder for one child milestone entry, with public fields.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

public class ChildMilestoneData extends SuperBean {
    public String info;
    public String time;
    public int type;
    public int module;
}
