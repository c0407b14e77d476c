package com.fenvolio.wxapp.frame.xhttp.bean;

public class PreviewStatisticsBean extends SuperBean {
}
