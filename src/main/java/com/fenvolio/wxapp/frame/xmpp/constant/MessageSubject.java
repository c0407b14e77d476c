/*
 * Integer subject codes that tag incoming messages. Chat kinds use 1 to 3. Notices use the
 * hundreds, grouped by first digit: block, friend apply, school, friend result, group and
 * homework. MessageStanzaListener switches on these numbers as literals rather than on these
 * names, so any value changed here must also be changed there.
 */
package com.fenvolio.wxapp.frame.xmpp.constant;

public class MessageSubject {

    /**
     * 单聊1
     */
    public static final int CHAT_SINGLE = 1;
    /**
     * 群聊2
     */
    public static final int CHAT_GROUP = 2;
    /**
     * 系统消息3
     */
    public static final int CHAT_SYSTEM = 3;

    /**
     * 屏蔽通知101
     */
    public static final int BLOCK_USER = 101;
    /**
     * 取消屏蔽通知102
     */
    public static final int UNBLOCK_USER = 102;

    /**
     * 好友申请201
     */
    public static final int FRIEND_APPLY = 201;

    /**
     * 学校通知301
     */
    public static final int SCHOOL_NOTICE = 301;

    /**
     * 好友申请通过401
     */
    public static final int FRIEND_ACCEPTED = 401;
    /**
     * 好友申请被拒绝402
     */
    public static final int FRIEND_REJECTED = 402;
    /**
     * 好友删除通知403
     */
    public static final int FRIEND_DELETED = 403;
    /**
     * 好友状态404
     */
    public static final int FRIEND_STATUS = 404;

    /**
     * 组群踢人501
     */
    public static final int GROUP_KICK = 501;

    /**
     * 作业布置通知601
     */
    public static final int HOMEWORK_NOTIFY = 601;
    /**
     * 作业辅导602
     */
    public static final int HOMEWORK_REPLY = 602;
    /**
     * 作业提交603
     */
    public static final int HOMEWORK_SUBMIT = 603;
    /**
     * 作业评分604
     */
    public static final int HOMEWORK_GRADE = 604;

}
