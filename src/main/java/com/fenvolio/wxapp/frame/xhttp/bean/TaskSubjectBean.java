/*
 * Extends SuperBean with a TaskSubjectData payload whose subjectList holds CourseBean entries.
 * Both the bean and its non-static inner class implement Serializable. The inner instance's hidden
 * reference to its enclosing bean is therefore itself of a Serializable type.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import com.fenvolio.wxapp.v2.campus.bean.CourseBean;

import java.io.Serializable;
import java.util.List;

public class TaskSubjectBean extends SuperBean implements Serializable {
    TaskSubjectData data;

    public TaskSubjectData getData() {
        return data;
    }

    public void setData(TaskSubjectData data) {
        this.data = data;
    }

    public class TaskSubjectData implements Serializable {
        List<CourseBean> subjectList;

        public List<CourseBean> getSubjectList() {
            return subjectList;
        }

        public void setSubjectList(List<CourseBean> subjectList) {
            this.subjectList = subjectList;
        }
    }
}
