/*
 * Holds one reply's fields together with nested data: a ResourcesData list, a UserData, a
 * SecondaryReplyData list, a PriseUserData list and a list of vote-related AttachData entries.
 * Every accessor only reads or writes its field, with no validation or copying. List getters
 * therefore hand back the same list the setter stored, and a list that was never set is null.
 * Flags such as isPrised, isLastPage, canReply and isToday are ints, not booleans, and no method
 * here maps their values.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

public class ReplyData {

    String replyId;
    String replyContent;
    String replyTitle;
    String replyTime;
    /**
     * priseNum and replyNum are stored counts. No method recomputes them from priseUserList or
     * secondaryReplyList, so a count and its list can differ.
     */
    int priseNum;
    int replyNum;
    int replyType;
    List<ResourcesData> resourceList;
    UserData userInfo;
    List<SecondaryReplyData> secondaryReplyList;
    int isPrised;
    int isLastPage;
    int canReply;

    List<PriseUserData> priseUserList;
    /**
     * isToday is an int kept alongside the separate replyMon and replyDay strings. Nothing here
     * derives any of them from the others or from replyTime.
     */
    int isToday;
    String replyMon;
    String replyDay;

    /**
     * isMoreOne defaults to false. It is read through isMoreOne() and written through
     * setIsMoreOne().
     */
    boolean isMoreOne;
    /**
     * The -1 default matches neither documented value, so an instance whose setFrom was never
     * called reads as neither kind of data.
     */
    int from = -1;          //1为栏目消息查看的数据，0是为查看回复的数据

//投票相关
    String replyImg;
    /**
     * attachType is stored as a plain int, and nothing checks the contents of attachContentList
     * against it.
     */
    int attachType;
    List<AttachData> attachContentList;


    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getReplyTitle() {
        return replyTitle;
    }

    public void setReplyTitle(String replyTitle) {
        this.replyTitle = replyTitle;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public int getPriseNum() {
        return priseNum;
    }

    public void setPriseNum(int priseNum) {
        this.priseNum = priseNum;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public int getReplyType() {
        return replyType;
    }

    public void setReplyType(int replyType) {
        this.replyType = replyType;
    }

    public List<ResourcesData> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<ResourcesData> resourceList) {
        this.resourceList = resourceList;
    }

    public UserData getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserData userInfo) {
        this.userInfo = userInfo;
    }

    public List<SecondaryReplyData> getSecondaryReplyList() {
        return secondaryReplyList;
    }

    public void setSecondaryReplyList(List<SecondaryReplyData> secondaryReplyList) {
        this.secondaryReplyList = secondaryReplyList;
    }

    public int getIsPrised() {
        return isPrised;
    }

    public void setIsPrised(int isPrised) {
        this.isPrised = isPrised;
    }

    public int getIsLastPage() {
        return isLastPage;
    }

    public void setIsLastPage(int isLastPage) {
        this.isLastPage = isLastPage;
    }


    public boolean isMoreOne() {
        return isMoreOne;
    }

    public void setIsMoreOne(boolean isMoreOne) {
        this.isMoreOne = isMoreOne;
    }


    public List<PriseUserData> getPriseUserList() {
        return priseUserList;
    }

    public void setPriseUserList(List<PriseUserData> priseUserList) {
        this.priseUserList = priseUserList;
    }

    public int getIsToday() {
        return isToday;
    }

    public void setIsToday(int isToday) {
        this.isToday = isToday;
    }


    public String getReplyMon() {
        return replyMon;
    }

    public void setReplyMon(String replyMon) {
        this.replyMon = replyMon;
    }

    public String getReplyDay() {
        return replyDay;
    }

    public void setReplyDay(String replyDay) {
        this.replyDay = replyDay;
    }


    public int getCanReply() {
        return canReply;
    }

    public void setCanReply(int canReply) {
        this.canReply = canReply;
    }


    public String getReplyImg() {
        return replyImg;
    }

    public void setReplyImg(String replyImg) {
        this.replyImg = replyImg;
    }


    public int getAttachType() {
        return attachType;
    }

    public void setAttachType(int attachType) {
        this.attachType = attachType;
    }

    public List<AttachData> getAttachContentList() {
        return attachContentList;
    }

    public void setAttachContentList(List<AttachData> attachContentList) {
        this.attachContentList = attachContentList;
    }

    /**
     * PriseUserData is a non-static inner class, so each instance holds a reference to the
     * ReplyData it was created through and cannot be built without one.
     */
    public class PriseUserData {
        String priseUserJid;
        String priseUserName;

        public String getPriseUserJid() {
            return priseUserJid;
        }

        public void setPriseUserJid(String priseUserJid) {
            this.priseUserJid = priseUserJid;
        }

        public String getPriseUserName() {
            return priseUserName;
        }

        public void setPriseUserName(String priseUserName) {
            this.priseUserName = priseUserName;
        }
    }

    /**
     * AttachData repeats four of ReplyData's field names: content, time, type and resource list.
     * They are separate fields, so writing an attachment's value never changes the outer reply's
     * value.
     */
    public class AttachData {

        String replyContent;
        String replyTime;
        int replyType;
        List<ResourcesData> resourceList;

        public String getReplyContent() {
            return replyContent;
        }

        public void setReplyContent(String replyContent) {
            this.replyContent = replyContent;
        }

        public String getReplyTime() {
            return replyTime;
        }

        public void setReplyTime(String replyTime) {
            this.replyTime = replyTime;
        }

        public int getReplyType() {
            return replyType;
        }

        public void setReplyType(int replyType) {
            this.replyType = replyType;
        }

        public List<ResourcesData> getResourceList() {
            return resourceList;
        }

        public void setResourceList(List<ResourcesData> resourceList) {
            this.resourceList = resourceList;
        }

    }
}
