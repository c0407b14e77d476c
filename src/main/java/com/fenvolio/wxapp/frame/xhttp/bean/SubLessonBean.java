/*
 * Carries a teacher's subjects as data.subjectList, one SubjectListData per subject and grade. The
 * answer fixes subjectId and gradetId, which have only getters. materialId, lessonId, lessonName
 * and classList have setters, so a chosen book, lesson and set of classes can be recorded into the
 * same row and kept with the rest of the list.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The subjects a teacher teaches, each a subject in a grade with its book (materialId), the
 * classes it is taught in and, once chosen, the lesson being worked on.
 */
public class SubLessonBean extends SuperBean {

    SubLessonData data;

    public SubLessonData getData() {
        return data;
    }

    public static class SubLessonData implements Serializable {
        List<SubjectListData> subjectList;

        public List<SubjectListData> getSubjectList() {
            return subjectList;
        }

        public static class SubjectListData implements Serializable {
            int subjectId;
            int gradetId;
            String materialId;
            /**
             * Null until it is set, whenever the answer carries none.
             */
            String lessonId;
            String lessonName;
            List<ClassData> classList;

            public int getSubjectId() {
                return subjectId;
            }

            public int getGradetId() {
                return gradetId;
            }

            public String getMaterialId() {
                return materialId;
            }

            public void setMaterialId(String materialId) {
                this.materialId = materialId;
            }

            public String getLessonId() {
                return lessonId;
            }

            public void setLessonId(String lessonId) {
                this.lessonId = lessonId;
            }

            public String getLessonName() {
                return lessonName;
            }

            public void setLessonName(String lessonName) {
                this.lessonName = lessonName;
            }

            public List<ClassData> getClassList() {
                return classList;
            }

            /**
             * Keeps the reference it is given, so later changes to the passed list show up in this
             * row.
             */
            public void setClassList(List<ClassData> classList) {
                this.classList = classList;
            }
        }
    }
}
