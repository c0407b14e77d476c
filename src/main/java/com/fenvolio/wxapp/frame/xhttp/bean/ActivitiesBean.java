/*
 * Plain data holder for one activity entry, with public fields read and written directly.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

public class ActivitiesBean extends SuperBean {
    public String id;
    public String title;
    public String content;
    public String place;
    public String img_url;
    public int state;
    public String state_str;
    public int num;
    public int total_num;
    public String master;

}
