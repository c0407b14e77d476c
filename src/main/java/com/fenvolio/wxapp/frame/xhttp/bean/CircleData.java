/*
 * Plain data holder for one circle; counts such as num and post_num are kept as strings.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

public class CircleData  extends SuperBean {
    public String id;
    public String img_url;
    public String name;
    public String info;
    public String num;
    public String master;
    public String post_num;
}
