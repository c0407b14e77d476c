/*
 * Parsed server answer for one page of lessons: a page number and a list of lesson id and name
 * pairs. Every level is Serializable.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the lessons a teacher prepared for a subject.
 */
public class ClassLessonBean extends SuperBean {

    ClassLessonData data;

    public ClassLessonData getData() {
        return data;
    }

    public static class ClassLessonData implements Serializable {
        /**
         * The page number carried in the answer along with this page's lessons.
         */
        int pageNum;
        List<ClassLessonList> lessonList;

        public int getPageNum() {
            return pageNum;
        }

        public List<ClassLessonList> getLessonList() {
            return lessonList;
        }

        public static class ClassLessonList implements Serializable {
            String lessonId;
            String lessonName;

            public String getLessonId() {
                return lessonId;
            }

            public String getLessonName() {
                return lessonName;
            }
        }
    }
}
