package com.fenvolio.wxapp.frame.xhttp.bean;

public class SubjectCreateBean extends SuperBean {
}
