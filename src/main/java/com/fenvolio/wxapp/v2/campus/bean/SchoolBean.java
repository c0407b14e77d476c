package com.fenvolio.wxapp.v2.campus.bean;

import java.io.Serializable;

/**
 * A school from the school list (schoolId, schoolName). Handed back from the school search as the
 * "schoolBean" extra, so it stays Serializable.
 */
public class SchoolBean implements Serializable {

    private String schoolId;

    private String schoolName;

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }
}
