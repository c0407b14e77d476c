/*
 * Extends SuperBean with a private Data payload holding a hasNewNotice int and a TaskItemData
 * list.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

public class TeacherTaskBean extends SuperBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        private int hasNewNotice;
        private List<TaskItemData> lastTaskList;

        public int getHasNewNotice() {
            return hasNewNotice;
        }

        public void setHasNewNotice(int hasNewNotice) {
            this.hasNewNotice = hasNewNotice;
        }

        /**
         * getTaskItemData and setTaskItemData read and write the lastTaskList field; no accessor
         * carries that field's own name.
         */
        public List<TaskItemData> getTaskItemData() {
            return lastTaskList;
        }

        public void setTaskItemData(List<TaskItemData> lastTaskList) {
            this.lastTaskList = lastTaskList;
        }

    }


}
