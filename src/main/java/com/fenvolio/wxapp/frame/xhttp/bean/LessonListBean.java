package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

/**
 * A list of video lessons and topics (search results, collection).
 */
public class LessonListBean extends SuperBean {

    LessonListData data;

    public LessonListData getData() {
        return data;
    }

    public static class LessonListData {
        List<LessonList> lessonList;

        public List<LessonList> getLessonList() {
            return lessonList;
        }
    }
}
