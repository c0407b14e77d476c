package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;

public class LessonList implements Serializable {
}
