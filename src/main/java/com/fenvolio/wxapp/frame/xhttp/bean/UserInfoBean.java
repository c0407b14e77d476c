package com.fenvolio.wxapp.frame.xhttp.bean;

public class UserInfoBean extends SuperBean {
}
