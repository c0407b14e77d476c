/*
 * Wraps a single integer share type in a StateData payload; both the bean and its inner StateData
 * implement Serializable, and shareType reads 0 until setShareType is called.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;

public class LessonShareStateBean extends SuperBean implements Serializable {

    StateData data;

    public StateData getData() {
        return data;
    }

    public void setData(StateData data) {
        this.data = data;
    }

    public class StateData implements Serializable{

        int shareType;

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }

}
