/*
 * Carries ParentHPData, which holds a child-binding flag, the child's name and info hint, and two
 * counts of the child's tasks, all exposed through plain accessors. ParentHPData is a non-static
 * inner class, so it keeps a reference to the ParentHPBean that created it.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;

public class ParentHPBean extends SuperBean {

    ParentHPData data;

    public ParentHPData getData() {
        return data;
    }

    public void setData(ParentHPData data) {
        this.data = data;
    }

    public class ParentHPData implements Serializable {
        /**
         * isBindChild is an int flag that is 0 until set; the class does not check it against
         * whether childName is present.
         */
        int isBindChild;
        String childName;
        String childInfoHint;

        //孩子未完成作业
        int schUnFinTaskNum;
        //线上未完成 孩子未完成作业
        int webUnFinTaskNum;

        /*********
         * 分割线
         ************/

        public int getIsBindChild() {
            return isBindChild;
        }

        public void setIsBindChild(int isBindChild) {
            this.isBindChild = isBindChild;
        }

        public String getChildName() {
            return childName;
        }

        public void setChildName(String childName) {
            this.childName = childName;
        }

        public String getChildInfoHint() {
            return childInfoHint;
        }

        public void setChildInfoHint(String childInfoHint) {
            this.childInfoHint = childInfoHint;
        }

        public int getSchUnFinTaskNum() {
            return schUnFinTaskNum;
        }

        public void setSchUnFinTaskNum(int schUnFinTaskNum) {
            this.schUnFinTaskNum = schUnFinTaskNum;
        }

        public int getWebUnFinTaskNum() {
            return webUnFinTaskNum;
        }

        public void setWebUnFinTaskNum(int webUnFinTaskNum) {
            this.webUnFinTaskNum = webUnFinTaskNum;
        }
    }
}
