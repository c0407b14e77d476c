/*
 * Data holder for classmates: the bean wraps a ClassListData holding a list of FriendGroupData
 * groups. This ClassListData is its own inner class, unrelated to the one nested in ClassListBean.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

public class ClassmateBean extends SuperBean {
    ClassListData data;

    public ClassListData getData() {
        return data;
    }

    public void setData(ClassListData data) {
        this.data = data;
    }

    public class ClassListData implements Serializable{
        List<FriendGroupData> groupList;

        public List<FriendGroupData> getGroupList() {
            return groupList;
        }

        public void setGroupList(List<FriendGroupData> groupList) {
            this.groupList = groupList;
        }
    }
}
