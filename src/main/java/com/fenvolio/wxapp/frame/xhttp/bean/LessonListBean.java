package com.fenvolio.wxapp.frame.xhttp.bean;

public class LessonListBean extends SuperBean {
}
