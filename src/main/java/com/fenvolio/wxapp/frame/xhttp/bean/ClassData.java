/*
 * Serializable holder for one class and the details attached to it: identity and type, join and
 * completion flags, groups, subjects, finish counts, test score groupings, study times, counts per
 * score letter A to E, and rank info. It is a plain getter and setter bean with no validation.
 * SubjectListData, ScoreGroup, UserName, TestScore and StudyTimeGroup are inner classes, so each
 * needs an enclosing ClassData instance to be created. The public isChoice field also has two
 * setters, setIsChoice and setChoice, which write the same field.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

public class ClassData implements Serializable{
    String classId;
    String className;
    int classType;
    /**
     * isJoin, isJspTxt, isOver and isFinished are int flags, not booleans, and are stored as given
     * with no range check.
     */
    int isJoin;
    int gradeId;
    /**
     * Public, and also reachable through isChoice(), setIsChoice and setChoice; every one of these
     * reads or writes this same field.
     */
    public boolean isChoice;
    int isJspTxt;
    int isOver;
    int isFinished;

    /**
     * Exposed through getGroupDataList and setGroupDataList, whose names differ from the field's
     * own name.
     */
    List<GroupData> groupList;


    /**
     * Both counts are stored as given; nothing checks that they are non-negative or that they add
     * up to any total.
     */
    int noFinishedNum;
    int finishedNum;


    /**
     * Holds SubjectListData items, each carrying a subject id and its own selection flag.
     */
    List<SubjectListData> subjectList;

    public List<GroupData> getGroupDataList() {
        return groupList;
    }

    public void setGroupDataList(List<GroupData> groupList) {
        this.groupList = groupList;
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

    public int getClassType() {
        return classType;
    }

    public void setClassType(int classType) {
        this.classType = classType;
    }

    public int getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(int isJoin) {
        this.isJoin = isJoin;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public boolean isChoice() {
        return isChoice;
    }

    public void setIsChoice(boolean isChoice) {
        this.isChoice = isChoice;
    }

    /**
     * Inner class, so one is built from an existing class object, e.g. classData.new
     * SubjectListData().
     */
    public class SubjectListData implements Serializable {
        int subjectId;
        /**
         * Read and written through isChoise() and setChoise, separate from the outer isChoice
         * flag.
         */
        boolean isChoise;


        public boolean isChoise() {
            return isChoise;
        }

        public void setChoise(boolean choise) {
            isChoise = choise;
        }

        public int getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(int subjectId) {
            this.subjectId = subjectId;
        }
    }

    /**
     * Groups of users who have not finished, reusing ScoreGroup; its accessors sit near the end of
     * the class.
     */
    List<ScoreGroup> notFinGroupList;

    /**
     * A named group with its list of UserName entries, shared by notFinGroupList and by each
     * TestScore's scoreGroupList.
     */
    public class ScoreGroup implements Serializable {
        String groupName;
        List<UserName> userList;


        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public List<UserName> getUserList() {
            return userList;
        }

        public void setUserList(List<UserName> userList) {
            this.userList = userList;
        }
    }

    /**
     * Wraps a single user name string so lists of users are held as objects.
     */
    public class UserName implements Serializable {
        String userName;


        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }


    /**
     * Each TestScore holds its own ScoreGroup list, giving a nesting of test score, then groups,
     * then user names.
     */
    List<TestScore> testScoreList;

    public List<TestScore> getTestScoreList() {
        return testScoreList;
    }

    public void setTestScoreList(List<TestScore> testScoreList) {
        this.testScoreList = testScoreList;
    }

    public class TestScore implements Serializable {
        List<ScoreGroup> scoreGroupList;


        public List<ScoreGroup> getScoreGroupList() {
            return scoreGroupList;
        }

        public void setScoreGroupList(List<ScoreGroup> scoreGroupList) {
            this.scoreGroupList = scoreGroupList;
        }
    }



    /**
     * List of per-user study time entries, each a user name paired with a time hint string.
     */
    List<StudyTimeGroup> studyTimeGroup;
    public class StudyTimeGroup implements Serializable {
        String userName;
        String timeHint;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getTimeHint() {
            return timeHint;
        }

        public void setTimeHint(String timeHint) {
            this.timeHint = timeHint;
        }
    }
    public List<StudyTimeGroup> getStudyTimeGroup() {
        return studyTimeGroup;
    }

    public void setStudyTimeGroup(List<StudyTimeGroup> studyTimeGroup) {
        this.studyTimeGroup = studyTimeGroup;
    }

    /**
     * Five independent counters, one per score letter A to E, with no total kept; a total must be
     * summed from the five getters, e.g. 3+5+2+0+1 gives 11.
     */
    int scoreANum;
    int scoreBNum;
    int scoreCNum;
    int scoreDNum;
    int scoreENum;

    public int getScoreANum() {
        return scoreANum;
    }

    public void setScoreANum(int scoreANum) {
        this.scoreANum = scoreANum;
    }

    public int getScoreBNum() {
        return scoreBNum;
    }

    public void setScoreBNum(int scoreBNum) {
        this.scoreBNum = scoreBNum;
    }

    public int getScoreCNum() {
        return scoreCNum;
    }

    public void setScoreCNum(int scoreCNum) {
        this.scoreCNum = scoreCNum;
    }

    public int getScoreDNum() {
        return scoreDNum;
    }

    public void setScoreDNum(int scoreDNum) {
        this.scoreDNum = scoreDNum;
    }

    public int getScoreENum() {
        return scoreENum;
    }

    public void setScoreENum(int scoreENum) {
        this.scoreENum = scoreENum;
    }

    public int getIsOver() {
        return isOver;
    }

    public void setIsOver(int isOver) {
        this.isOver = isOver;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
    }

    public List<SubjectListData> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(List<SubjectListData> subjectList) {
        this.subjectList = subjectList;
    }

    /**
     * Same effect as setIsChoice; both assign isChoice.
     */
    public void setChoice(boolean choice) {
        isChoice = choice;
    }

    public int getNoFinishedNum() {
        return noFinishedNum;
    }

    public void setNoFinishedNum(int noFinishedNum) {
        this.noFinishedNum = noFinishedNum;
    }

    public int getFinishedNum() {
        return finishedNum;
    }

    public void setFinishedNum(int finishedNum) {
        this.finishedNum = finishedNum;
    }

    public int getIsJspTxt() {
        return isJspTxt;
    }

    public void setIsJspTxt(int isJspTxt) {
        this.isJspTxt = isJspTxt;
    }

    /**
     * Rank entries of type RankData, stored as given.
     */
    List<RankData> rankInfoList;

    public List<RankData> getRankInfoList() {
        return rankInfoList;
    }

    public void setRankInfoList(List<RankData> rankInfoList) {
        this.rankInfoList = rankInfoList;
    }


    public List<ScoreGroup> getNotFinGroupList() {
        return notFinGroupList;
    }

    public void setNotFinGroupList(List<ScoreGroup> notFinGroupList) {
        this.notFinGroupList = notFinGroupList;
    }
}
