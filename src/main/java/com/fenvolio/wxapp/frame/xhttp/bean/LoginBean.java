/*
 * Holds the login response as public fields with no accessors. LoginData carries the account,
 * school, child and link details, and identityList holds IdentityData entries, each pairing an int
 * type with a jid. All three classes implement Serializable; LoginData and IdentityData are
 * non-static inner classes, so each instance keeps a reference to its enclosing object.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

public class LoginBean extends SuperBean implements Serializable {
    public LoginData data;

    public class LoginData implements Serializable {
        public String jid;
        public String realName;
        public String photo;
        public int shouldComplete;
        public int uType;
        public int schoolId;
        public int gradeId;
        public String tigasePwd;
        public int sex;
        public String childName;
        public String childJid;
        public String schoolName;
        public int childBind;
        public int hasClass;
        public String liveLessonUrl;
        public String onlineTestUrl;
        public List<IdentityData> identityList;
        public String city;
        public String userName;
        public String childCode;
        public int isFiveFour;
        public int stuHasClass;

        public class IdentityData implements Serializable {
            public int type;
            public String jid;
        }
    }
}
