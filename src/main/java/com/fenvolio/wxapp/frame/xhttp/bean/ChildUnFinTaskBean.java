/*
 * Serializable data holder for unfinished child tasks: the bean wraps ChildUnFinTaskData, whose
 * list groups tasks by subject as SubTaskListData entries. Each of those pairs a subject name with
 * a list of TaskItemData items.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

public class ChildUnFinTaskBean extends SuperBean implements Serializable {

    ChildUnFinTaskData data;

    public ChildUnFinTaskData getData() {
        return data;
    }

    public void setData(ChildUnFinTaskData data) {
        this.data = data;
    }

    /**
     * Static so it can be created without an outer instance; Serializable so it is written along
     * with the bean.
     */
    public static class ChildUnFinTaskData implements Serializable {
        List<SubTaskListData> subTaskList;

        public List<SubTaskListData> getSubTaskList() {
            return subTaskList;
        }

        public void setSubTaskList(List<SubTaskListData> subTaskList) {
            this.subTaskList = subTaskList;
        }
    }

    /**
     * Serializable, but writing a taskList succeeds only if every TaskItemData in it is
     * Serializable too; otherwise Java serialization throws.
     */
    public static class SubTaskListData implements Serializable {
        String subName;

        List<TaskItemData> taskList;

        public String getSubName() {
            return subName;
        }

        public void setSubName(String subName) {
            this.subName = subName;
        }

        public List<TaskItemData> getTaskList() {
            return taskList;
        }

        public void setTaskList(List<TaskItemData> taskList) {
            this.taskList = taskList;
        }
    }



}
