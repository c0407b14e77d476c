/*
 * Plain data holder for one circle post; reply and praise counts are held as strings, not numbers.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

public class CirclePostBean extends SuperBean {

    public String id;
    public String img_url;
    public String prefix;
    public String info;
    public String content;
    public String reply_num;
    public String praise_num;
}
