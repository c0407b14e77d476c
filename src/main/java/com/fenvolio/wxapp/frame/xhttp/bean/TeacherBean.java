/*
 * Extends SuperBean with a public list of TeacherTypeData groups.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

public class TeacherBean extends SuperBean {
    public List<TeacherTypeData> teacherTypeDatas;
}
