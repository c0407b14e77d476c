/*
 * Extends SuperBean with a TaskResultData payload. It holds answer, paper and item ids, a page
 * number, an image index with an image list, item types, reward counts, reply ids and grade and
 * subject ids. The three nested classes are non-static inner classes that implement Serializable.
 * Each instance holds a hidden reference to the TaskResultBean it was created through, and Java
 * serialization writes that reference too. Serializing one therefore also requires the enclosing
 * bean to be serializable.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

public class TaskResultBean extends SuperBean {
    public TaskResultData data;

    public TaskResultData getData() {
        return data;
    }

    public void setData(TaskResultData data) {
        this.data = data;
    }

    public class TaskResultData implements Serializable {
        String answerId;
        String paperid;
        int pageNum;
        String itemId;
        /**
         * imgIndex is stored apart from imgList, and nothing checks that it lies between 0 and
         * imgList.size() - 1. Callers must bound it before calling imgList.get(imgIndex).
         */
        int imgIndex;
        List<ImgStr> imgList;

        List<ItemType> itemTypeList;
        int starNum;            //获得的星星个数
        int diamondNum;         //获得的钻石个数
        int pointNum;           //获得的知识点个数


        /**
         * jid and replyId have their own accessors, while gradeId and subjectId below have none.
         * Only same-package code or reflection can reach those two.
         */
        String jid;
        String replyId;

        String gradeId;
        String subjectId;

        public int getStarNum() {

            return starNum;
        }

        public void setStarNum(int starNum) {
            this.starNum = starNum;
        }

        public int getDiamondNum() {
            return diamondNum;
        }

        public void setDiamondNum(int diamondNum) {
            this.diamondNum = diamondNum;
        }

        public int getPointNum() {
            return pointNum;
        }

        public String getJid() {
            return jid;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        public String getReplyId() {
            return replyId;
        }

        public void setReplyId(String replyId) {
            this.replyId = replyId;
        }

        public void setPointNum(int pointNum) {
            this.pointNum = pointNum;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public String getPaperid() {
            return paperid;
        }

        public void setPaperid(String paperid) {
            this.paperid = paperid;
        }

        public String getAnswerId() {
            return answerId;
        }

        public void setAnswerId(String answerId) {
            this.answerId = answerId;
        }

        public List<ItemType> getItemTypeList() {
            return itemTypeList;
        }

        public void setItemTypeList(List<ItemType> itemTypeList) {
            this.itemTypeList = itemTypeList;
        }

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public List<ImgStr> getImgList() {
            return imgList;
        }

        public void setImgList(List<ImgStr> imgList) {
            this.imgList = imgList;
        }

        public int getImgIndex() {
            return imgIndex;
        }

        public void setImgIndex(int imgIndex) {
            this.imgIndex = imgIndex;
        }

    }

    /**
     * ImgStr wraps a single string per image, so imgList is a list of objects rather than of
     * strings.
     */
    public class ImgStr implements Serializable {
        String imgStr;

        public String getImgStr() {
            return imgStr;
        }

        public void setImgStr(String imgStr) {
            this.imgStr = imgStr;
        }
    }

    public class ItemType implements Serializable {

        int answerType;
        String itemTypeId;
        String itemTag;
        /**
         * isChoice is public with no accessors and starts false. It is written directly, unlike
         * answerType, itemTypeId and itemTag.
         */
        public boolean isChoice;


        public String getItemTag() {
            return itemTag;
        }

        public void setItemTag(String itemTag) {
            this.itemTag = itemTag;
        }

        public String getItemTypeId() {
            return itemTypeId;
        }

        public void setItemTypeId(String itemTypeId) {
            this.itemTypeId = itemTypeId;
        }

        public int getAnswerType() {
            return answerType;
        }

        public void setAnswerType(int answerType) {
            this.answerType = answerType;
        }
    }
}
