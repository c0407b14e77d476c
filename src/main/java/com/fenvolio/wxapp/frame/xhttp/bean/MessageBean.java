/*
 * Holds one message summary as public fields on the bean itself, with unread_num defaulting to 0.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

public class MessageBean extends SuperBean {
    public String id;
    public String name;
    public String content;
    public String time;
    public String photo;
    public int unread_num;
}
