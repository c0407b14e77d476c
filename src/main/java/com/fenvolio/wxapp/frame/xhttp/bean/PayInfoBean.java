package com.fenvolio.wxapp.frame.xhttp.bean;

public class PayInfoBean extends SuperBean {
}
