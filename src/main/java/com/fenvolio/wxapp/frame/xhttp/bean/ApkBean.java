package com.fenvolio.wxapp.frame.xhttp.bean;

public class ApkBean extends SuperBean {
}
