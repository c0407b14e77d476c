/*
 * Data holder for class details: the bean wraps ClassInfoData, which carries an invitation code
 * plus separate lists of teachers, students and parents, all of the same UserData type.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

public class ClassInfoBean extends SuperBean{

    ClassInfoData data;

    public ClassInfoData getData() {
        return data;
    }

    public void setData(ClassInfoData data) {
        this.data = data;
    }

    /**
     * Inner class with an implicit reference to its enclosing ClassInfoBean, which Java
     * serialization writes along with it.
     */
    public class ClassInfoData implements Serializable{

        String invitationCode;
        List<UserData> teacherList;
        List<UserData> studentList;
        /**
         * The field and its accessors getPartentList and setPartentList share this spelling, so
         * callers must use it exactly as written.
         */
        List<UserData> partentList;



        public String getInvitationCode() {
            return invitationCode;
        }

        public void setInvitationCode(String invitationCode) {
            this.invitationCode = invitationCode;
        }

        public List<UserData> getTeacherList() {
            return teacherList;
        }

        public void setTeacherList(List<UserData> teacherList) {
            this.teacherList = teacherList;
        }

        public List<UserData> getStudentList() {
            return studentList;
        }

        public void setStudentList(List<UserData> studentList) {
            this.studentList = studentList;
        }

        public List<UserData> getPartentList() {
            return partentList;
        }

        public void setPartentList(List<UserData> partentList) {
            this.partentList = partentList;
        }
    }


}
