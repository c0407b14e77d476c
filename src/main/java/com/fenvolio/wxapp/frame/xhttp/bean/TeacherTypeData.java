/*
 * Groups teachers under a type id, a name and an int type, with their TeacherInfoData list.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

public class TeacherTypeData {
    public String type_id;
    public String type_name;
    public int type;
    public List<TeacherInfoData> teacherInfoDatas;
}
