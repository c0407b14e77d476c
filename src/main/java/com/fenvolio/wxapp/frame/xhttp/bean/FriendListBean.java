/*
 * Data holder for a friend list: the bean wraps FriendListData, which carries a fans count and a
 * list of FriendGroupData groups.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

public class FriendListBean extends SuperBean {
    FriendListData data;

    public FriendListData getData() {
        return data;
    }

    public void setData(FriendListData data) {
        this.data = data;
    }

    public class FriendListData implements Serializable {
        /**
         * Stored as received, not computed from the groups, so it need not match their sizes.
         */
        int fansNum;
        List<FriendGroupData> groupList;


        public int getFansNum() {
            return fansNum;
        }

        public void setFansNum(int fansNum) {
            this.fansNum = fansNum;
        }

        public List<FriendGroupData> getGroupList() {
            return groupList;
        }

        public void setGroupList(List<FriendGroupData> groupList) {
            this.groupList = groupList;
        }


    }
}
