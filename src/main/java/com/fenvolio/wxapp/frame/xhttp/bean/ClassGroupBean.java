/*
 * Data holder for a class's groups and users: the bean wraps ClassGroupData, which carries a list
 * of ClassGroupItem groups and a list of ClassGroupUser members. Each group has a name, id and
 * member count; each user has an id, name and photo. Both item types also carry a non-public
 * isChoice flag, written only through setChoice, kept next to the received data.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

public class ClassGroupBean extends SuperBean {

    ClassGroupData data;

    public ClassGroupData getData() {
        return data;
    }

    public void setData(ClassGroupData data) {
        this.data = data;
    }

    /**
     * Inner class, so it keeps an implicit reference to its enclosing ClassGroupBean, which Java
     * serialization writes along with it.
     */
    public class ClassGroupData implements Serializable {
        List<ClassGroupItem> classGroupList;
        List<ClassGroupUser> userList;

        public List<ClassGroupItem> getClassGroupList() {
            return classGroupList;
        }

        public void setClassGroupList(List<ClassGroupItem> classGroupList) {
            this.classGroupList = classGroupList;
        }

        public List<ClassGroupUser> getUserList() {
            return userList;
        }

        public void setUserList(List<ClassGroupUser> userList) {
            this.userList = userList;
        }
    }

    public class ClassGroupItem implements Serializable{
        String groupName;
        /**
         * Member count as received, not computed from userList, so nothing keeps the two in step.
         */
        int groupUserNum;
        String groupId;
        /**
         * Starts false for every new group and changes only through setChoice.
         */
        boolean isChoice;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public int getGroupUserNum() {
            return groupUserNum;
        }

        public void setGroupUserNum(int groupUserNum) {
            this.groupUserNum = groupUserNum;
        }

        public boolean isChoice() {
            return isChoice;
        }

        public void setChoice(boolean choice) {
            isChoice = choice;
        }
    }

    public class ClassGroupUser implements Serializable{
        String sxUserId;
        String userName;
        String userPhoto;
        /**
         * Separate from the group's flag, so users and groups are marked independently of each
         * other.
         */
        boolean isChoice;


        public String getSxUserId() {
            return sxUserId;
        }

        public void setSxUserId(String sxUserId) {
            this.sxUserId = sxUserId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserPhoto() {
            return userPhoto;
        }

        public void setUserPhoto(String userPhoto) {
            this.userPhoto = userPhoto;
        }

        public boolean isChoice() {
            return isChoice;
        }

        public void setChoice(boolean choice) {
            isChoice = choice;
        }
    }
}
