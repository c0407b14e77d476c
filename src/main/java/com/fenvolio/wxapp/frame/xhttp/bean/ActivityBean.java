package com.fenvolio.wxapp.frame.xhttp.bean;

public class ActivityBean extends SuperBean {
}
