package com.fenvolio.wxapp.frame.xhttp.bean;

public class HBHXAlertBean extends SuperBean {
}
