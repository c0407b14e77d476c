package com.fenvolio.wxapp.frame.xhttp.bean;

public class UserListBean extends SuperBean {
}
