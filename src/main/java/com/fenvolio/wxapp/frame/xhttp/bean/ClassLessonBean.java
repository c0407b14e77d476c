package com.fenvolio.wxapp.frame.xhttp.bean;

public class ClassLessonBean extends SuperBean {
}
