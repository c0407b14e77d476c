/*
 * Plain data holder for a child's rank result, with public fields.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

public class ChildRankData extends SuperBean {
    public String rank_name;
    public int rank_num;
    public String info;
    public String suggest;
    public int state;
}
