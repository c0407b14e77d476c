package com.fenvolio.wxapp.frame.xhttp.bean;

public class NoticeBean extends SuperBean {
}
