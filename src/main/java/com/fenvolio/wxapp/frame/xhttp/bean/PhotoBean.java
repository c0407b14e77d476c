package com.fenvolio.wxapp.frame.xhttp.bean;

public class PhotoBean extends SuperBean {
}
