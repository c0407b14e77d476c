package com.fenvolio.wxapp.frame.xhttp.bean;

public class PaperTaskBean extends SuperBean {
}
