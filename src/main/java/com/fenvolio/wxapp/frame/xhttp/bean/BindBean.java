/*
 * Data holder for a bind response, wrapping a BindData with a child's jid and name.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

public class BindBean extends SuperBean {

    private BindData data;

    public BindData getData() {
        return data;
    }

    public void setData(BindData data) {
        this.data = data;
    }

    /**
     * Inner, not static, so each BindData is tied to an enclosing BindBean and cannot be created
     * without one.
     */
    public class BindData {
        String childJid;
        String childName;

        public String getChildJid() {
            return childJid;
        }

        public void setChildJid(String childJid) {
            this.childJid = childJid;
        }

        public String getChildName() {
            return childName;
        }

        public void setChildName(String childName) {
            this.childName = childName;
        }
    }
}
