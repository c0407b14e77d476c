package com.fenvolio.wxapp.frame.xmpp.bean;

import java.io.Serializable;

/**
 * 用户信息bean
 * 
 */
public class UserBean implements Serializable{
    //用户jid
    public String jid;
    //用户昵称
    public String name;
    //用户头像路径
    public String photo;
    //用户身份
    public int userType;
}
