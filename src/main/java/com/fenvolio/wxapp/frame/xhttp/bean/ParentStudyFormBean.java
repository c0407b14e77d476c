/*
 * Carries study form data in StudyFormData: a top-level ValueForm list, a list of StateInfoData
 * entries that each hold their own ValueForm list, and a list of DateStrData entries. The
 * package-private fields have accessors, while DateStrData also has public fields that no accessor
 * touches and that start at false or 0. All three inner types are siblings under
 * ParentStudyFormBean and implement Serializable.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

public class ParentStudyFormBean extends SuperBean {
    StudyFormData data;

    public StudyFormData getData() {
        return data;
    }

    public void setData(StudyFormData data) {
        this.data = data;
    }

    public class StudyFormData implements Serializable {
        /**
         * The same ValueForm type appears here and inside each StateInfoData, so values exist at
         * two levels: one list for the whole form and one for each state entry.
         */
        List<ValueForm> valueInfoList;
        List<StateInfoData> stateInfoList;
        List<DateStrData> dateStrList;

        public List<ValueForm> getValueInfoList() {
            return valueInfoList;
        }

        public void setValueInfoList(List<ValueForm> valueInfoList) {
            this.valueInfoList = valueInfoList;
        }

        public List<StateInfoData> getStateInfoList() {
            return stateInfoList;
        }

        public void setStateInfoList(List<StateInfoData> stateInfoList) {
            this.stateInfoList = stateInfoList;
        }

        public List<DateStrData> getDateStrList() {
            return dateStrList;
        }

        public void setDateStrList(List<DateStrData> dateStrList) {
            this.dateStrList = dateStrList;
        }
    }

    public class StateInfoData implements Serializable {
        List<ValueForm> valueInfoList;

        public List<ValueForm> getValueInfoList() {
            return valueInfoList;
        }

        public void setValueInfoList(List<ValueForm> valueInfoList) {
            this.valueInfoList = valueInfoList;
        }
    }

    public class DateStrData implements Serializable {
        String dateStr1;
        String dateStr2;
        String tag;
        /**
         * isEmpty is an int, not a boolean, and defaults to 0.
         */
        int isEmpty;

        //custom
        public boolean isChoice;
        /**
         * height and size start at 0 and change only through direct field writes, since no setters
         * exist for them.
         */
        public int height;
        public int size;

        public String getDateStr1() {
            return dateStr1;
        }

        public void setDateStr1(String dateStr1) {
            this.dateStr1 = dateStr1;
        }

        public String getDateStr2() {
            return dateStr2;
        }

        public void setDateStr2(String dateStr2) {
            this.dateStr2 = dateStr2;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public int getIsEmpty() {
            return isEmpty;
        }

        public void setIsEmpty(int isEmpty) {
            this.isEmpty = isEmpty;
        }
    }
}
