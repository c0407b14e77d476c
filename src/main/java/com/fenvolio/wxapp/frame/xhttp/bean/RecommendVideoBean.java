package com.fenvolio.wxapp.frame.xhttp.bean;

public class RecommendVideoBean extends SuperBean {
}
