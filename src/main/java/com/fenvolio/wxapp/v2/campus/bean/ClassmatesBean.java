/*
 * Plain mutable holder rather than a server answer: it does not extend SuperBean and carries no
 * status. Its fields are private and most have setters, so it can be filled field by field. avater
 * and studentNumber have only getters, so nothing in this class sets them.
 */
package com.fenvolio.wxapp.v2.campus.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A class as the campus screens show it: id and name, whether the user has joined it (class list
 * of a school), and the user's figures in it with the students' ranking (subject statistics).
 */
public class ClassmatesBean {

    private String classId;

    private String className;

    private boolean isJoinClass;

    private String avater;

    private String studentNumber;

    private int userScore;

    private int doTaskNum;

    private String presenceNum;

    /**
     * Starts as an empty list, so getStudentRankList never returns null unless setStudentRankList
     * is given null.
     */
    private List<Student> studentRankList = new ArrayList<Student>();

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

    public boolean isJoinClass() {
        return isJoinClass;
    }

    public void setIsJoinClass(boolean isJoinClass) {
        this.isJoinClass = isJoinClass;
    }

    public String getAvater() {
        return avater;
    }

    public String getStudentNumber() {
        return studentNumber;
    }

    public int getUserScore() {
        return userScore;
    }

    public void setUserScore(int userScore) {
        this.userScore = userScore;
    }

    public int getDoTaskNum() {
        return doTaskNum;
    }

    public void setDoTaskNum(int doTaskNum) {
        this.doTaskNum = doTaskNum;
    }

    public String getPresenceNum() {
        return presenceNum;
    }

    public void setPresenceNum(String presenceNum) {
        this.presenceNum = presenceNum;
    }

    public List<Student> getStudentRankList() {
        return studentRankList;
    }

    /**
     * Stores the given list itself, replacing the default empty one.
     */
    public void setStudentRankList(List<Student> studentRankList) {
        this.studentRankList = studentRankList;
    }
}
