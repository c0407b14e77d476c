package com.fenvolio.wxapp.frame.xhttp.bean;

public class PreviewSubjectBean extends SuperBean {
}
