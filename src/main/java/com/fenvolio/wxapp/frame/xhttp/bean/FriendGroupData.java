package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A group of users: a friend group or a class group with its subject, and the users in it.
 */
public class FriendGroupData implements Serializable {

    String groupId;
    String groupName;
    String subjectName;
    int groupNum;
    List<UserData> userList;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public int getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(int groupNum) {
        this.groupNum = groupNum;
    }

    public List<UserData> getUserList() {
        return userList;
    }
}
