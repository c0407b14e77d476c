/*
 * Extends SuperBean with a ClassListData payload holding a ClassData list and a canCreate flag.
 * canCreate is an int whose values no method here interprets. ClassListData is a non-static
 * Serializable inner class, so each instance needs an enclosing TeacherClassBean.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

public class TeacherClassBean extends SuperBean {
    ClassListData data;

    public ClassListData getData() {
        return data;
    }

    public void setData(ClassListData data) {
        this.data = data;
    }

    public class ClassListData implements Serializable {
        int canCreate;
        List<ClassData> classList;

        public List<ClassData> getClassList() {
            return classList;
        }

        public void setClassList(List<ClassData> classList) {
            this.classList = classList;
        }

        public int getCanCreate() {
            return canCreate;
        }

        public void setCanCreate(int canCreate) {
            this.canCreate = canCreate;
        }
    }
}
