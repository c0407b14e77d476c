package com.fenvolio.wxapp.frame.xhttp.bean;

public class RecommendBean extends SuperBean {
}
