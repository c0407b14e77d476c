package com.fenvolio.wxapp.frame.xhttp.bean;

public class AppUpdateCheckBean extends SuperBean {
}
