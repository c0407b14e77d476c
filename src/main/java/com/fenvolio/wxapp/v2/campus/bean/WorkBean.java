/*
 * Models a response envelope for a listing of class types and their subjects, parsed with Gson.
 * The top level holds result, msg and data; data holds classTypeList, whose entries each carry
 * classType, joinState and a list of CourseBean subjects. Each level has its own objectFromData,
 * so a JSON fragment for that level alone can be parsed directly.
 */
package com.fenvolio.wxapp.v2.campus.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class WorkBean implements Serializable {

    private int result;
    private String msg;

    private DataEntity data;

    /**
     * Creates a new Gson on every call; keys absent from the JSON leave fields at 0 or null, and
     * malformed JSON makes Gson throw.
     */
    public static WorkBean objectFromData(String json) {

        return new Gson().fromJson(json, WorkBean.class);
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private List<ClassTypeListEntity> classTypeList;

        public static DataEntity objectFromData(String json) {

            return new Gson().fromJson(json, DataEntity.class);
        }

        public void setClassTypeList(List<ClassTypeListEntity> classTypeList) {
            this.classTypeList = classTypeList;
        }

        public List<ClassTypeListEntity> getClassTypeList() {
            return classTypeList;
        }

        public static class ClassTypeListEntity {
            private int classType;
            private int joinState;

            /**
             * Gson fills this from the declared generic type as CourseBean objects; it is null,
             * not empty, when the key is missing.
             */
            private List<CourseBean> subjectList;

            public static ClassTypeListEntity objectFromData(String json) {

                return new Gson().fromJson(json, ClassTypeListEntity.class);
            }

            public void setClassType(int classType) {
                this.classType = classType;
            }

            public void setJoinState(int joinState) {
                this.joinState = joinState;
            }

            public void setSubjectList(List<CourseBean> subjectList) {
                this.subjectList = subjectList;
            }

            public int getClassType() {
                return classType;
            }

            public int getJoinState() {
                return joinState;
            }

            public List<CourseBean> getSubjectList() {
                return subjectList;
            }
        }
    }
}
