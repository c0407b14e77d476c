package com.fenvolio.wxapp.frame.xhttp.bean;

public class AttachBean extends SuperBean {
}
