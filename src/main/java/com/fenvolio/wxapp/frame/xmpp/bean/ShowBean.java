package com.fenvolio.wxapp.frame.xmpp.bean;

import java.io.Serializable;

/**
 * 点赞
 * 
 */
public class ShowBean implements Serializable
{
    //点赞缩略图
    public String picUrl;
    //作业id
    public String showId;
    //点赞hint
    public String showHint;
}
