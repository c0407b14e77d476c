/*
 * Holds the campus service endpoint addresses as string constants. Each one appends a method name
 * such as "getSchoolList.do" to one of four shared prefixes, or, for a few entries, to a prefix
 * literal written out in place. The im-style prefixes end in an m query parameter, so the method
 * name becomes that parameter's value. The user prefix ends in a path separator, so there the
 * method name becomes a path segment. Each *_METHOD constant holds just the name, and its *_URL
 * partner holds the full address.
 */
package com.fenvolio.wxapp.v2.campus.api2;

public class UrlConstants {

	// ---------------------------------------------------------------------
	// ----------------------------- 未完成任务 ----------------------------------

	public static final String STU_UNFIN_TASK_LIST_METHOD = "getStuUnFinTaskList.do";
	/**
	 * Referring to IM205_BASE_URL, which is declared further down, is allowed because it is
	 * qualified with the class name. Every part is a compile-time constant, so the compiler folds
	 * the concatenation and it never sees an unset prefix.
	 */
	public static final String STU_UNFIN_TASK_LIST_URL = UrlConstants.IM205_BASE_URL
			+ STU_UNFIN_TASK_LIST_METHOD;

	public static final String UNFINISHED_TASK_LIST_METHOD = "getUnfinishedTaskList.do";
	/**
	 * Uses the same naming pattern as the entry above but under the IM20 prefix instead of IM205,
	 * so the two unfinished-task lists resolve to different addresses.
	 */
	public static final String UNFINISHED_TASK_LIST_URL = UrlConstants.IM20_BASE_URL
			+ UNFINISHED_TASK_LIST_METHOD;

	// ---------------------------------------------------------------------
	// ----------------------------- 备课相关API ----------------------------------

	public static final String ALL_SUBJECT_LIST_METHOD = "getAllSubjectList.do";
	/**
	 * All lesson-preparation entries in this group share USER_BASE_URL, so the method name is
	 * appended as a path segment rather than as a query value.
	 */
	public static final String ALL_SUBJECT_LIST_URL = UrlConstants.USER_BASE_URL
			+ ALL_SUBJECT_LIST_METHOD;

	public static final String LESSONS_BY_SUBJECT_METHOD = "getLessonsBySubject.do";
	public static final String LESSONS_BY_SUBJECT_URL = UrlConstants.USER_BASE_URL
			+ LESSONS_BY_SUBJECT_METHOD;

	public static final String SEARCH_METHOD = "search.do";
	public static final String SEARCH_URL = UrlConstants.USER_BASE_URL + SEARCH_METHOD;

	public static final String TOPIC_PLAY_METHOD = "topicPlay.do";
	public static final String TOPIC_PLAY_URL = UrlConstants.USER_BASE_URL + TOPIC_PLAY_METHOD;

	public static final String COLLECT_LESSONS_METHOD = "getCollectLessons.do";
	public static final String COLLECT_LESSONS_URL = UrlConstants.USER_BASE_URL
			+ COLLECT_LESSONS_METHOD;

	public static final String CLEAR_COLLECT_METHOD = "clearCollect.do";
	public static final String CLEAR_COLLECT_URL = UrlConstants.USER_BASE_URL
			+ CLEAR_COLLECT_METHOD;

	// ---------------------------------------------------------------------
	// ----------------------------- 接口地址前缀 ----------------------------------

	public static final String IM20_BASE_URL = "http://school.campus.example/campus-app-service/im2.0?m=";
	/**
	 * Unlike the im-style prefixes around it, this prefix ends in a path separator rather than an
	 * m parameter, so its constants must not assume query syntax.
	 */
	public static final String USER_BASE_URL = "http://im.campus.example/campus-app-service-1.0/user/";
	public static final String IM205_BASE_URL = "http://school.campus.example/campus-app-service/im2.0.5?m=";
	public static final String IM21_BASE_URL = "http://school.campus.example/campus-app-service/im2.1?m=";

	public static final String SCHOOL_INFO_METHOD = "getSchoolInfo.do";
	public static final String SCHOOL_INFO_URL = IM20_BASE_URL
			+ SCHOOL_INFO_METHOD;

	public static final String WORK_INFO_METHOD = "getWorkInfo.do";
	public static final String WORK_INFO_URL = IM21_BASE_URL
			+ WORK_INFO_METHOD;

	public static final String SUBJECT_INFO_METHOD = "getSubjectInfo.do";
	public static final String SUBJECT_INFO_URL = IM20_BASE_URL
			+ SUBJECT_INFO_METHOD;

	public static final String ADD_CLASS_BY_INVITE_METHOD = "addClassByInvite.do";
	/**
	 * This entry and the next spell out their prefix as a literal with no shared constant, so
	 * editing the host in the prefix constants will not update them.
	 */
	public static final String ADD_CLASS_BY_INVITE_URL = "http://school.campus.example/campus-app-service/im2.0.4?m="
			+ ADD_CLASS_BY_INVITE_METHOD;

	public static final String ADD_CLASS_BY_ID_METHOD = "addClassById.do";
	public static final String ADD_CLASS_BY_ID_URL = "http://school.campus.example/campus-app-service/im2.0.4?m="
			+ ADD_CLASS_BY_ID_METHOD;

	public static final String SCHOOL_LIST_METHOD = "getSchoolList.do";
	public static final String SCHOOL_LIST_URL = IM20_BASE_URL
			+ SCHOOL_LIST_METHOD;

	public static final String CLASS_LIST_BY_SCHOOL_METHOD = "getClassListBySchool.do";
	public static final String CLASS_LIST_BY_SCHOOL_URL = IM20_BASE_URL
			+ CLASS_LIST_BY_SCHOOL_METHOD;

	public static final String CLASS_LIST_METHOD = "getClassList.do";
	/**
	 * The class list and class member list go under USER_BASE_URL, not the IM20 prefix used by the
	 * school and class-by-school lookups above.
	 */
	public static final String CLASS_LIST_URL = USER_BASE_URL
			+ CLASS_LIST_METHOD;

	public static final String CLASS_USER_LIST_METHOD = "getClassUserList.do";
	public static final String CLASS_USER_LIST_URL = USER_BASE_URL
			+ CLASS_USER_LIST_METHOD;

	public static final String SUBJECT_STAT_METHOD = "getSubjectStat.do";
	/**
	 * This is another inline prefix literal, separate from the four shared ones, and it must be
	 * edited on its own when the host changes.
	 */
	public static final String SUBJECT_STAT_URL = "http://school.campus.example/campus-app-service/im2.0.1?m="
			+ SUBJECT_STAT_METHOD;

	public static final String TOPIC_TASK_LIST_METHOD = "getTopicTaskList.do";
	public static final String TOPIC_TASK_LIST_URL = IM20_BASE_URL
			+ TOPIC_TASK_LIST_METHOD;

}
