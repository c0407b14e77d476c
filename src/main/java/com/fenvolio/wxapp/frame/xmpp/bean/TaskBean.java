package com.fenvolio.wxapp.frame.xmpp.bean;

import java.io.Serializable;

/**
 * 作业信息的bean
 * 
 */
public class TaskBean implements Serializable{
    //classId（班级id）
    public String classId;
    //taskId(作业id)
    public String taskId;
    //作业reply信息
    public String replyId;
    //taskType(作业递交类型)
    public int taskType;
    //跳转链接
    public String jspUrl;
    //缩略图
    public String picUrl;
    //taskTitle
    public String taskTitle;
    //taskHint
    public String taskHint;
}
