/*
 * Holds public typeList entries, each an int type with a jid; inside PhoneVaildateData the name
 * UserData means this nested class, not the UserData used by other beans.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

public class PhoneVaildateBean extends SuperBean {
    public PhoneVaildateData data;

    public class PhoneVaildateData implements Serializable {
        public List<UserData> typeList;

        public class UserData implements Serializable {
            public int type;
            public String jid;
        }
    }
}
