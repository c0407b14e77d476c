/*
 * Plain data holder for one post: every field starts null and each setter stores the object it is
 * given as is, so the lists are shared with the caller, not copied.
 */
package com.fenvolio.wxapp.v2.campus.bean;

import com.fenvolio.wxapp.frame.xhttp.bean.UserBean;

import java.util.List;

/**
 * A class dynamic (post): its author, text, time, pictures, who praised it and its comments.
 */
public class DynamicBean {

    private UserBean userInfo;

    private String replyContent;

    /**
     * The time is kept as text; nothing here parses it.
     */
    private String replyTime;

    /**
     * Praise is held as a single string, not as a list of users.
     */
    private String priseContent;

    private List<String> resourcesUrls;

    /**
     * Comments are nested as CommentBean items under this post.
     */
    private List<CommentBean> secondaryReplyList;

    public UserBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserBean userInfo) {
        this.userInfo = userInfo;
    }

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

    public String getPriseContent() {
        return priseContent;
    }

    public void setPriseContent(String priseContent) {
        this.priseContent = priseContent;
    }

    public List<String> getResourcesUrls() {
        return resourcesUrls;
    }

    public void setResourcesUrls(List<String> resourcesUrls) {
        this.resourcesUrls = resourcesUrls;
    }

    public List<CommentBean> getSecondaryReplyList() {
        return secondaryReplyList;
    }

    public void setSecondaryReplyList(List<CommentBean> secondaryReplyList) {
        this.secondaryReplyList = secondaryReplyList;
    }
}
