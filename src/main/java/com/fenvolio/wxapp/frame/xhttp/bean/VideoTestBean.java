package com.fenvolio.wxapp.frame.xhttp.bean;

public class VideoTestBean extends SuperBean {
}
