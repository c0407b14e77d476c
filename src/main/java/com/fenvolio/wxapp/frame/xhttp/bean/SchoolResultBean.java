package com.fenvolio.wxapp.frame.xhttp.bean;

/**
 * Answer of joining a class: the school that the class belongs to.
 */
public class SchoolResultBean extends SuperBean {

    SchoolResultData data;

    public SchoolResultData getData() {
        return data;
    }

    public static class SchoolResultData {
        int schoolId;
        String schoolName;

        public int getSchoolId() {
            return schoolId;
        }

        public String getSchoolName() {
            return schoolName;
        }
    }
}
