/*
 * Holds a groups response: the bean wraps GroupListData with created and joined GroupData lists,
 * and declares getters but no setters.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

public class GroupListBean extends SuperBean {

    GroupListData data;


    public GroupListData getData() {
        return data;
    }


    public class GroupListData {
        List<GroupData> createGroups;
        List<GroupData> joinGroups;

        public List<GroupData> getCreateGroups() {
            return createGroups;
        }


        public List<GroupData> getJoinGroups() {
            return joinGroups;
        }

    }
}
