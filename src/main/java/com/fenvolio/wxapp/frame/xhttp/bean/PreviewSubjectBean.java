/*
 * Gives the list of Subject rows under data; each row pairs a subject id and name with the ids of
 * the book version and the book picked for it.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

/**
 * The subjects the student previews, each with the book chosen for it.
 */
public class PreviewSubjectBean extends SuperBean {

    SubjectData data;

    public SubjectData getData() {
        return data;
    }

    public static class SubjectData {
        List<Subject> subjectList;

        public List<Subject> getSubjectList() {
            return subjectList;
        }

        public static class Subject {
            int subjectId;
            String subjectName;
            /**
             * The book ids are long while subjectId is an int, so keep these types when passing
             * them on.
             */
            long bookVersionId;
            long bookId;

            public int getSubjectId() {
                return subjectId;
            }

            public String getSubjectName() {
                return subjectName;
            }

            public long getBookVersionId() {
                return bookVersionId;
            }

            public long getBookId() {
                return bookId;
            }
        }
    }
}
