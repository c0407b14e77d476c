/*
 * Wraps one user's profile in data: names and photo, sex, userType and gradeId, where the user
 * lives and studies, and contact fields. Every field has only a getter, so the profile is
 * read-only once it is filled. The relation flags are ints, to be compared with 1, not booleans.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

/**
 * A user's profile as the server holds it, with the relation flags isFriend, block and isBlocked
 * (1 when set).
 */
public class UserInfoBean extends SuperBean {

    UserInfoData data;

    public UserInfoData getData() {
        return data;
    }

    public static class UserInfoData {
        /**
         * The getters getuName and getuPhoto keep the lower-case u after get, so look them up
         * under those names.
         */
        String uName;
        String nickName;
        String uPhoto;
        int sex;
        int userType;
        int gradeId;
        /**
         * The subjects arrive as one String, not a list, and this class does not split it.
         */
        String subjectStr;
        String province;
        String city;
        String schoolName;
        String schoolIp;
        String queueName;
        String phone;
        String childName;
        int isOtherUser;
        int isFriend;
        int block;
        int isBlocked;

        public String getuName() {
            return uName;
        }

        public String getNickName() {
            return nickName;
        }

        public String getuPhoto() {
            return uPhoto;
        }

        public int getSex() {
            return sex;
        }

        public int getUserType() {
            return userType;
        }

        public int getGradeId() {
            return gradeId;
        }

        public String getSubjectStr() {
            return subjectStr;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public String getSchoolIp() {
            return schoolIp;
        }

        public String getQueueName() {
            return queueName;
        }

        public String getPhone() {
            return phone;
        }

        public String getChildName() {
            return childName;
        }

        public int getIsOtherUser() {
            return isOtherUser;
        }

        public int getIsFriend() {
            return isFriend;
        }

        public int getBlock() {
            return block;
        }

        public int getIsBlocked() {
            return isBlocked;
        }
    }
}
