/*
 * Carries a task overview payload that pairs a list of TaskItemData with a list of ClassData; the
 * class only stores and returns the two lists, without checking or linking them.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

public class LessonTaskBean extends SuperBean{

    LessonTaskData data;

    public LessonTaskData getData() {
        return data;
    }

    public void setData(LessonTaskData data){
        this.data = data;
    }

    public class LessonTaskData{
        /**
         * Both lists are null, not empty, until their setters run.
         */
        List<TaskItemData> taskList;
        List<ClassData> classList;

        public List<TaskItemData> getTaskList() {
            return taskList;
        }

        public void setTaskList(List<TaskItemData> taskList) {
            this.taskList = taskList;
        }

        public List<ClassData> getClassList() {
            return classList;
        }

        public void setClassList(List<ClassData> classList) {
            this.classList = classList;
        }
    }

}
