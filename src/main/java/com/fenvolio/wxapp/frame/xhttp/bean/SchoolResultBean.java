package com.fenvolio.wxapp.frame.xhttp.bean;

public class SchoolResultBean extends SuperBean {
}
