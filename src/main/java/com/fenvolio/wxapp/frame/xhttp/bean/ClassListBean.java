/*
 * Data holder for classes grouped by type: the bean wraps ClassTypeList, whose entries are
 * ClassListData, each holding a class type plus lists of current and old classes. Those class
 * entries use the ClassData nested here, not the top-level ClassData bean of the same package.
 * Each nested entry carries an id, name, type index, student count and a list of FriendGroupData
 * groups.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

public class ClassListBean extends SuperBean {

    ClassTypeList data;

    public ClassTypeList getData() {
        return data;
    }

    public void setData(ClassTypeList data) {
        this.data = data;
    }

    /**
     * Inner class, so it keeps an implicit reference to its enclosing ClassListBean, which Java
     * serialization writes along with it.
     */
    public class ClassTypeList implements Serializable{
        List<ClassListData> classTypeList;

        public List<ClassListData> getClassTypeList() {
            return classTypeList;
        }

        public void setClassTypeList(List<ClassListData> classTypeList) {
            this.classTypeList = classTypeList;
        }

        /**
         * Nested as inner classes two levels deep, so building one needs the outer objects first,
         * e.g. bean.getData().new ClassListData().
         */
        public class ClassListData implements Serializable{
            int classType;
            List<ClassData> nowClassList;
            List<ClassData> oldClassList;
            public int getClassType() {
                return classType;
            }

            public void setClassType(int classType) {
                this.classType = classType;
            }

            public List<ClassData> getNowClassList() {
                return nowClassList;
            }

            public void setNowClassList(List<ClassData> nowClassList) {
                this.nowClassList = nowClassList;
            }

            public List<ClassData> getOldClassList() {
                return oldClassList;
            }

            public void setOldClassList(List<ClassData> oldClassList) {
                this.oldClassList = oldClassList;
            }

            /**
             * Same simple name as the top-level ClassData in this package; within ClassListData
             * the name resolves to this nested type, which has different fields.
             */
            public class ClassData implements Serializable{
                String classId;
                String className;
                /**
                 * Kept apart from the outer classType; both are stored as received with no check
                 * that they agree.
                 */
                int classTypeIndex;
                int studentNum;
                List<FriendGroupData> groupList;

                /**
                 * Public with no accessors, and starts false for every new instance.
                 */
                public boolean isLoading=false;


                public int getClassTypeIndex() {
                    return classTypeIndex;
                }

                public void setClassTypeIndex(int classTypeIndex) {
                    this.classTypeIndex = classTypeIndex;
                }

                public String getClassId() {
                    return classId;
                }

                public void setClassId(String classId) {
                    this.classId = classId;
                }

                public String getClassName() {
                    return className;
                }

                public void setClassName(String className) {
                    this.className = className;
                }

                public int getStudentNum() {
                    return studentNum;
                }

                public void setStudentNum(int studentNum) {
                    this.studentNum = studentNum;
                }

                public List<FriendGroupData> getGroupList() {
                    return groupList;
                }

                public void setGroupList(List<FriendGroupData> groupList) {
                    this.groupList = groupList;
                }
            }

        }
    }



}
