package com.fenvolio.wxapp.frame.xhttp.bean;

public class SubLessonBean extends SuperBean {
}
