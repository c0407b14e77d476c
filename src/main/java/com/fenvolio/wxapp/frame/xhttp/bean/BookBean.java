package com.fenvolio.wxapp.frame.xhttp.bean;

public class BookBean extends SuperBean {
}
