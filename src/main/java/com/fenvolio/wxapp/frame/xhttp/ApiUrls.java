/*
 * Holds the server endpoints the app calls, as string constants with no methods or state. Most
 * endpoints come as a pair: a Path constant with the bare action name, such as login.do, and a Url
 * constant that joins a service prefix to it. The prefix either ends in a directory like user/, so
 * the action becomes the last path segment, or ends in m= on a versioned dispatcher, so the action
 * becomes that query value. Some Url constants build on imHostUrl or webHostUrl; others spell
 * their whole prefix out. Every field is a compile-time constant, so callers compiled against this
 * class carry inlined copies and must be recompiled when a value changes.
 */
package com.fenvolio.wxapp.frame.xhttp;

/**
 * Field order matters where one constant refers to another by simple name, since Java rejects such
 * a reference in a static initializer before the referenced field is declared.
 */
public class ApiUrls {

    /**
     * Ends with the resourceId parameter name and its equals sign but no value, so the resource id
     * is appended directly after it; an id with reserved characters such as & would need URL
     * encoding first.
     */
    public static final String shareVideoUrlPrefix = "http://i.im.learnapp.example/ett-app-service-1.0/user/shareVideo.do?resourceId=";
    /* ============user============ */
    public static final String loginPath = "login.do";
    /**
     * Concatenates the 1.0 service user directory with loginPath. The result is the same text as
     * imServiceBaseUrl + userPathSegment + loginPath, so editing loginPath changes this Url too.
     */
    public static final String loginUrl = "http://i.im.learnapp.example/ett-app-service-1.0/user/" + loginPath;
    public static final String loginByTokenPath = "loginByToken.do";
    public static final String loginByTokenUrl = "http://i.im.learnapp.example/ett-app-service-1.0/user/" + loginByTokenPath;
    public static final String changePwdPath = "changePwd.do";
    public static final String changePwdUrl = "http://i.im.learnapp.example/ett-app-service-1.0/user/" + changePwdPath;
    public static final String customerMessPath = "customerMess.do";
    /**
     * Unlike its neighbours, this action sits under app-common-service rather than the user
     * directory of the 1.0 service.
     */
    public static final String customerMessUrl = "http://i.im.learnapp.example/app-common-service/" + customerMessPath;
    public static final String registeredStudentPath = "registeredStudent.do";
    /**
     * The three registration actions share the user-directory prefix and differ only in the action
     * name appended.
     */
    public static final String registeredStudentUrl = "http://i.im.learnapp.example/ett-app-service-1.0/user/" + registeredStudentPath;
    public static final String registeredTeacherPath = "registeredTeacher.do";
    public static final String registeredTeacherUrl = "http://i.im.learnapp.example/ett-app-service-1.0/user/" + registeredTeacherPath;
    public static final String registeredParentPath = "registeredParent.do";
    public static final String registeredParentUrl = "http://i.im.learnapp.example/ett-app-service-1.0/user/" + registeredParentPath;
    public static final String completeStudentPath = "completeStudent.do";
    /**
     * The complete* actions, like the registration ones, vary only by action name.
     */
    public static final String completeStudentUrl = "http://i.im.learnapp.example/ett-app-service-1.0/user/" + completeStudentPath;
    public static final String getUserListPath = "getUserList.do";
    public static final String getUserListUrl = "http://i.im.learnapp.example/ett-app-service-1.0/user/" + getUserListPath;
    public static final String completeOtherStudentPath = "completeOtherStudent.do";
    /**
     * completeOtherStudentUrl and completeOtherParentUrl are separate actions from
     * completeStudentUrl and completeParentUrl, each with its own Path constant.
     */
    public static final String completeOtherStudentUrl = "http://i.im.learnapp.example/ett-app-service-1.0/user/" + completeOtherStudentPath;
    public static final String completeTeacherPath = "completeTeacher.do";
    public static final String completeTeacherUrl = "http://i.im.learnapp.example/ett-app-service-1.0/user/" + completeTeacherPath;
    public static final String completeParentPath = "completeParent.do";
    public static final String completeParentUrl = "http://i.im.learnapp.example/ett-app-service-1.0/user/" + completeParentPath;
    public static final String completeOtherParentPath = "completeOtherParent.do";
    /**
     * Wrapped onto a second line but built the same way as the other user-directory constants.
     */
    public static final String completeOtherParentUrl =
            "http://i.im.learnapp.example/ett-app-service-1.0/user/" + completeOtherParentPath;

    /* ============im============ */
    public static final String imHostUrl = "http://i.im.learnapp.example";
    /**
     * From here on, many Url constants start from imHostUrl, declared just above. Because it has
     * no trailing slash, each one supplies its own leading slash before the service directory.
     */
    public static final String putQuestionPath = "putQuestion.do";
    /**
     * Query style: putQuestionPath becomes the value of m on the im2.0.4 dispatcher. Dispatcher
     * versions differ from action to action, so moving an action to another prefix changes which
     * dispatcher receives it.
     */
    public static final String putQuestionUrl = "http://school.learnapp.example/ett-app-service/im2.0.4?m=" + putQuestionPath;
    public static final String remindHomeWorkPath = "remindHomeWork.do";
    /**
     * Placed directly under the 1.0 service root, with no user/ segment, unlike most
     * imHostUrl-based actions.
     */
    public static final String remindHomeWorkUrl = imHostUrl + "/ett-app-service-1.0/" + remindHomeWorkPath;
    public static final String saveVideoTimePath = "saveVideoTime.do";
    /**
     * Uses the im2.0 dispatcher, while putQuestionUrl above uses im2.0.4; the version is chosen
     * per action, not per section.
     */
    public static final String saveVideoTimeUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + saveVideoTimePath;
    public static final String saveTokensPath = "saveTokens.do";
    /**
     * saveTokensUrl and delTokensUrl form a pair under app-common-service, differing only in the
     * action name.
     */
    public static final String saveTokensUrl = imHostUrl + "/app-common-service/" + saveTokensPath;
    public static final String delTokensPath = "delTokens.do";
    public static final String delTokensUrl = imHostUrl + "/app-common-service/" + delTokensPath;
    public static final String createClassPath = "createClass.do";
    public static final String createClassUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + createClassPath;
    public static final String groupListPath = "groupList.do";
    /**
     * Combines imHostUrl, the 1.0 service directory and user/ with groupListPath.
     */
    public static final String groupListUrl = imHostUrl + "/ett-app-service-1.0/user/" + groupListPath;
    public static final String friendPath = "friend.do";
    public static final String friendUrl = imHostUrl + "/ett-app-service-1.0/user/" + friendPath;
    public static final String getParentHomePagePath = "getParentHomePage.do";
    /**
     * getParentHomePageUrl, getChildStudyStateUrl and getUnFinTaskListBySubUrl all go to the
     * im2.0.3 dispatcher.
     */
    public static final String getParentHomePageUrl = "http://school.learnapp.example/ett-app-service/im2.0.3?m=" + getParentHomePagePath;
    public static final String getChildStudyStatePath = "getChildStudyState.do";
    public static final String getChildStudyStateUrl = "http://school.learnapp.example/ett-app-service/im2.0.3?m=" + getChildStudyStatePath;
    public static final String getChildStudySelfStatePath = "getChildStudySelfState.do";
    /**
     * The name resembles getChildStudyStateUrl's, but this action goes to the user directory of
     * the 1.0 service rather than the school dispatcher.
     */
    public static final String getChildStudySelfStateUrl = "http://i.im.learnapp.example/ett-app-service-1.0/user/" + getChildStudySelfStatePath;
    public static final String getUnFinTaskListBySubPath = "getUnFinTaskListBySub.do";
    public static final String getUnFinTaskListBySubUrl = "http://school.learnapp.example/ett-app-service/im2.0.3?m=" + getUnFinTaskListBySubPath;
    public static final String getClassInfoPath = "getClassInfo.do";
    /**
     * One of the few actions on the im2.1 dispatcher; schoolIm21BaseUrl holds the same prefix.
     */
    public static final String getClassInfoUrl = "http://school.learnapp.example/ett-app-service/im2.1?m=" + getClassInfoPath;
    public static final String otherLoginPath = "otherLogin.do";
    /**
     * Another user-directory action built from imHostUrl.
     */
    public static final String otherLoginUrl = imHostUrl + "/ett-app-service-1.0/user/" + otherLoginPath;
    public static final String managerClassPath = "managerClass.do";
    /**
     * managerClassUrl and managerClassMemberUrl both use the im2.0 dispatcher and differ only in
     * the m value.
     */
    public static final String managerClassUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + managerClassPath;
    public static final String managerClassMemberPath = "managerClassMember.do";
    public static final String managerClassMemberUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + managerClassMemberPath;
    public static final String addFriendPath = "addFriend.do";
    /**
     * addFriendUrl and delFriendUrl share a prefix and differ only in the action name.
     */
    public static final String addFriendUrl = imHostUrl + "/ett-app-service-1.0/user/" + addFriendPath;
    public static final String delFriendPath = "delFriend.do";
    public static final String delFriendUrl = imHostUrl + "/ett-app-service-1.0/user/" + delFriendPath;
    public static final String addOrCancelCollectPath = "addOrCancelCollect.do";
    /**
     * addOrCancelCollectUrl and clearCollectUrl are separate actions with separate Path constants.
     */
    public static final String addOrCancelCollectUrl = imHostUrl + "/ett-app-service-1.0/user/" + addOrCancelCollectPath;
    public static final String clearCollectPath = "clearCollect.do";
    public static final String clearCollectUrl = imHostUrl + "/ett-app-service-1.0/user/" + clearCollectPath;
    // fileupload
    public static final String fileUploadUrl = "http://up.im.learnapp.example/imfiles_common/v1.1.1//appfileupload.php?uid=123&toUid=123";

    /* ============点评============ */
    public static final String pushPaperAnswerPath = "pushPaperAnswer.do";
    /**
     * Same action name as webPushPaperAnswerPath, but sent as the m value on the im2.0.4
     * dispatcher rather than under the web study directory. Matching on the action name alone
     * cannot tell the two apart.
     */
    public static final String pushPaperAnswerUrl = "http://school.learnapp.example/ett-app-service/im2.0.4?m=" + pushPaperAnswerPath;
    public static final String pushReplyPath = "pushReply.do";
    /**
     * pushReplyUrl uses im2.0.3 while pushReplyAgainUrl uses im2.0.1, so the two reply actions
     * reach different dispatcher versions.
     */
    public static final String pushReplyUrl = "http://school.learnapp.example/ett-app-service/im2.0.3?m=" + pushReplyPath;
    public static final String pushReplyAgainPath = "pushReplyAgain.do";
    public static final String pushReplyAgainUrl = "http://school.learnapp.example/ett-app-service/im2.0.1?m=" + pushReplyAgainPath;
    // taskFileUpload
    public static final String taskFileUploadPhpName = "taskfileupload.php";
    /**
     * A full literal with no Path constant of its own. taskFileUploadPhpName just above is a bare
     * file name and is not joined to any host in this class.
     */
    public static final String taskFileUploadJspUrl = "http://school.learnapp.example/ett-app-service/uploadify/taskfileupload.jsp";
    // uploadItemByCamera
    public static final String uploadItemByCameraPage = "uploadItemByCamera.jsp";
    /**
     * Joins the uploadify directory to a .jsp page name instead of a .do action, so this is a page
     * path rather than a dispatcher call.
     */
    public static final String uploadItemByCameraUrl = "http://school.learnapp.example/ett-app-service/uploadify/" + uploadItemByCameraPage;

    /* ============任务============ */
    public static final String schoolHostUrl = "http://school.learnapp.example/ett-app-service";
    /**
     * The school-dispatcher Url constants do not reference schoolHostUrl, declared just above;
     * they repeat the host literally, so editing schoolHostUrl moves none of them.
     */
    public static final String getReplyInfo2Path = "getReplyInfo2.do";
    /**
     * getReplyInfo2Url and getReplyList2Url use im2.0.1, while getSecondaryReplyListUrl uses
     * im2.0.
     */
    public static final String getReplyInfo2Url = "http://school.learnapp.example/ett-app-service/im2.0.1?m=" + getReplyInfo2Path;
    public static final String getReplyList2Path = "getReplyList2.do";
    public static final String getReplyList2Url = "http://school.learnapp.example/ett-app-service/im2.0.1?m=" + getReplyList2Path;
    public static final String getSecondaryReplyListPath = "getSecondaryReplyList.do";
    public static final String getSecondaryReplyListUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + getSecondaryReplyListPath;
    public static final String topicPlayPath = "topicPlay.do";
    /**
     * topicPlayUrl, microLessonPlayUrl and getVideoUrlUrl all sit in the user directory built from
     * imHostUrl.
     */
    public static final String topicPlayUrl = imHostUrl + "/ett-app-service-1.0/user/" + topicPlayPath;
    public static final String microLessonPlayPath = "microLessonPlay.do";
    public static final String microLessonPlayUrl = imHostUrl + "/ett-app-service-1.0/user/" + microLessonPlayPath;
    public static final String getVideoUrlPath = "getVideoUrl.do";
    public static final String getVideoUrlUrl = imHostUrl + "/ett-app-service-1.0/user/" + getVideoUrlPath;

    /* ============shaish============ */
    public static final String searchPath = "search.do";
    /**
     * Search goes to the user directory, not to the dynamics service that follows.
     */
    public static final String searchUrl = imHostUrl + "/ett-app-service-1.0/user/" + searchPath;
    public static final String getDynamicListPath = "getDynamicList.do";
    /**
     * Equal in text to shaiBaseUrl + shaiDynamicV2PathSegment + getDynamicListPath. The V2
     * directory is chosen per action, not per feature.
     */
    public static final String getDynamicListUrl = imHostUrl + "/shaishai_2_0_0/" + "shaiDynamicV2/" + getDynamicListPath;
    public static final String pushDynamicPath = "pushDynamic.do";
    /**
     * Posting uses the shaiDynamic directory without V2, though listing uses V2, so the two are
     * not interchangeable prefixes.
     */
    public static final String pushDynamicUrl = imHostUrl + "/shaishai_2_0_0/" + "shaiDynamic/" + pushDynamicPath;
    public static final String getPersonalDynamicListPath = "getPersonalDynamicList.do";
    public static final String getPersonalDynamicListUrl = imHostUrl + "/shaishai_2_0_0/" + "shaiDynamicV2/" + getPersonalDynamicListPath;
    public static final String getDynamicByIdPath = "getDynamicById.do";
    /**
     * Fetching a single dynamic also uses the non-V2 directory.
     */
    public static final String getDynamicByIdUrl = imHostUrl + "/shaishai_2_0_0/" + "shaiDynamic/" + getDynamicByIdPath;

    /* ============辞典============ */
    public static final String getEttWordInfoPath = "getEttWordInfo.do";
    /**
     * Placed under the 1.0 service root with no user/ segment.
     */
    public static final String getEttWordInfoUrl = imHostUrl + "/ett-app-service-1.0/" + getEttWordInfoPath;
    public static final String getKPointInfoPath = "getKPointInfo.do";
    /**
     * Repeats webHostUrl's text plus /study/ instead of referencing webHostUrl. webHostUrl is
     * declared further down, so a simple-name reference here would be an illegal forward
     * reference.
     */
    public static final String getKPointInfoUrl = "http://web.learnapp.example/yuxiwang_aixue/study/" + getKPointInfoPath;

    /* ============user============ */
    public static final String getClassUserListPath = "getClassUserList.do";
    public static final String getClassUserListUrl = imHostUrl + "/ett-app-service-1.0/user/" + getClassUserListPath;
    public static final String checkAppVersionPath = "checkAppVersion.do";
    /**
     * Version checks go to app-common-service, the same prefix commonServiceBaseUrl holds.
     */
    public static final String checkAppVersionUrl = imHostUrl + "/app-common-service/" + checkAppVersionPath;
    public static final String listGroupChatPath = "listGroupChat.do";
    /**
     * Another action placed directly under the 1.0 service root rather than the user directory.
     */
    public static final String listGroupChatUrl = imHostUrl + "/ett-app-service-1.0/" + listGroupChatPath;
    public static final String getPhoneValidateCodePath = "getPhoneValidateCodeForEttApp.do";
    /**
     * The constant name and its value differ, so a search for this action should use the string
     * value.
     */
    public static final String getPhoneValidateCodeUrl = imHostUrl + "/app-common-service/" + getPhoneValidateCodePath;
    public static final String getFansListPath = "getFansList.do";
    public static final String getFansListUrl = imHostUrl + "/ett-app-service-1.0/user/" + getFansListPath;
    public static final String getUserInfoPath = "getUserInfo.do";
    public static final String getUserInfoUrl = imHostUrl + "/ett-app-service-1.0/user/" + getUserInfoPath;
    public static final String getCollectLessonsPath = "getCollectLessons.do";
    public static final String getCollectLessonsUrl = imHostUrl + "/ett-app-service-1.0/user/" + getCollectLessonsPath;
    public static final String getPasswordValidatePath = "getPasswordValidate.do";
    /**
     * Combines imHostUrl with the user directory, like the other user-section actions above it.
     */
    public static final String getPasswordValidateUrl = imHostUrl + "/ett-app-service-1.0/user/" + getPasswordValidatePath;

    public static final String getSchoolListPath = "getSchoolList.do";
    /**
     * Uses the im2.0 dispatcher; the same text as schoolIm20BaseUrl + getSchoolListPath.
     */
    public static final String getSchoolListUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + getSchoolListPath;
    public static final String sysdatePath = "sysdate.do";
    /**
     * Fetched from app-common-service rather than the 1.0 service.
     */
    public static final String sysdateUrl = imHostUrl + "/app-common-service/" + sysdatePath;

    /* ============任务============ */
    public static final String getStudyTaskInfo2Path = "getStudyTaskInfo2.do";
    /**
     * getStudyTaskInfo2Url and getLittleTaskInfo2Url use im2.0.1; getGroupTaskInfoUrl below uses
     * im2.0.
     */
    public static final String getStudyTaskInfo2Url = "http://school.learnapp.example/ett-app-service/im2.0.1?m=" + getStudyTaskInfo2Path;
    public static final String getLittleTaskInfo2Path = "getLittleTaskInfo2.do";
    public static final String getLittleTaskInfo2Url = "http://school.learnapp.example/ett-app-service/im2.0.1?m=" + getLittleTaskInfo2Path;
    public static final String getGroupTaskInfoPath = "getGroupTaskInfo.do";
    /**
     * Same action name as getWebGroupTaskInfoPath, which is sent to the web study directory
     * instead.
     */
    public static final String getGroupTaskInfoUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + getGroupTaskInfoPath;

    /* ============在线学习============ */
    public static final String webHostUrl = "http://web.learnapp.example/yuxiwang_aixue";
    /**
     * Spells the action name inline rather than using getBookInfoPath. That constant is declared
     * much later in the class and could not be referenced here by simple name.
     */
    public static final String getBookInfoUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=getBookInfo.do";
    public static final String getLessonStatePath = "getLessonState.do";
    public static final String getLessonStateUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + getLessonStatePath;


    /* ============课程recommendation============ */
    public static final String getPointListPath = "getPointList.do";
    /**
     * The point and lesson-point actions in this group all use the im2.0.1 dispatcher.
     */
    public static final String getPointListUrl = "http://school.learnapp.example/ett-app-service/im2.0.1?m=" + getPointListPath;
    public static final String getPointInfoPath = "getPointInfo.do";
    public static final String getPointInfoUrl = "http://school.learnapp.example/ett-app-service/im2.0.1?m=" + getPointInfoPath;
    public static final String getLessonPointListPath = "getLessonPointList.do";
    public static final String getLessonPointListUrl = "http://school.learnapp.example/ett-app-service/im2.0.1?m=" + getLessonPointListPath;
    public static final String getLessonPointInfoPath = "getLessonPointInfo.do";
    public static final String getLessonPointInfoUrl = "http://school.learnapp.example/ett-app-service/im2.0.1?m=" + getLessonPointInfoPath;


    /* ============课表============ */
    public static final String getLessonListPath = "getLessonList.do";
    public static final String getLessonListUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + getLessonListPath;

    /* ============老师============ */
    public static final String getClassListPath = "getClassList.do";
    /**
     * getClassListUrl and getTeacherClassUserListUrl use the user directory; the class-group
     * actions that follow use im2.0.1.
     */
    public static final String getClassListUrl = imHostUrl + "/ett-app-service-1.0/user/" + getClassListPath;
    public static final String getTeacherClassUserListPath = "getTeacherClassUserList.do";
    public static final String getTeacherClassUserListUrl = imHostUrl + "/ett-app-service-1.0/user/" + getTeacherClassUserListPath;
    public static final String getClassGroupListPath = "getClassGroupList.do";
    public static final String getClassGroupListUrl = "http://school.learnapp.example/ett-app-service/im2.0.1?m=" + getClassGroupListPath;
    public static final String getPlayPointListPath = "getPlayPointList.do";
    public static final String getPlayPointListUrl = "http://school.learnapp.example/ett-app-service/im2.0.1?m=" + getPlayPointListPath;
    public static final String getClassGroupInfoPath = "getClassGroupInfo.do";
    public static final String getClassGroupInfoUrl = "http://school.learnapp.example/ett-app-service/im2.0.1?m=" + getClassGroupInfoPath;

    /* ============活动============ */
    public static final String getActivityListPath = "getActivityList.do";
    /**
     * Activity listing uses the non-V2 shaiDynamic directory, as getActivityInfoUrl does.
     */
    public static final String getActivityListUrl = imHostUrl + "/shaishai_2_0_0/" + "shaiDynamic/" + getActivityListPath;

    /* ============皮肤============ */
    public static final String getSkinListPath = "getSkinList.do";

    /**
     * Its value equals getGroupTaskInfoPath, but the Url below sends it to the web study
     * directory, so the full Url rather than the Path distinguishes the two requests.
     */
    public static final String getWebGroupTaskInfoPath = "getGroupTaskInfo.do";
    /**
     * webHostUrl has no trailing slash, so /study/ adds one. For example, webHostUrl + /study/ +
     * uploadFile.do gives the same text as webStudyBaseUrl + uploadFilePath.
     */
    public static final String getWebGroupTaskInfoUrl = webHostUrl + "/study/" + getWebGroupTaskInfoPath;
    public static final String uploadFilePath = "uploadFile.do";
    public static final String uploadFileUrl = webHostUrl + "/study/" + uploadFilePath;

    public static final String webPushPaperAnswerPath = "pushPaperAnswer.do";
    /**
     * The same action name as pushPaperAnswerPath, routed to the web study directory instead of
     * the im2.0.4 dispatcher.
     */
    public static final String webPushPaperAnswerUrl = webHostUrl + "/study/" + webPushPaperAnswerPath;
    public static final String praiseKPointVideoPath = "praiseKPointVideo.do";
    public static final String praiseKPointVideoUrl = webHostUrl + "/study/" + praiseKPointVideoPath;
    public static final String updateVideoProgressPath = "updateVideoProgress.do";
    /**
     * updateVideoProgressUrl and updateBookInfoUrl both append to webHostUrl plus /study/.
     */
    public static final String updateVideoProgressUrl = webHostUrl + "/study/" + updateVideoProgressPath;
    public static final String updateBookInfoPath = "updateBookInfo.do";
    public static final String updateBookInfoUrl = webHostUrl + "/study/" + updateBookInfoPath;

    public static final String complainByIdPath = "complainById.do";
    /**
     * Complaints use the V2 dynamics directory, like the list actions.
     */
    public static final String complainByIdUrl = imHostUrl + "/shaishai_2_0_0/" + "shaiDynamicV2/" + complainByIdPath;

    public static final String getClassesTypePath = "getClassesType.do";
    /**
     * The only action here on im2.1.1; schoolIm211BaseUrl holds the same prefix.
     */
    public static final String getClassesTypeUrl = "http://school.learnapp.example/ett-app-service/im2.1.1?m=" + getClassesTypePath;

    // BEGIN 支付接口
    public static final String getPayOrderInfoPath = "getPayOrderInfo.do";
    /**
     * Order details come from the web study directory, while submission below goes to the alipay
     * directory.
     */
    public static final String getPayOrderInfoUrl = webHostUrl + "/study/" + getPayOrderInfoPath;
    public static final String submitPayInfoPath = "submitPayInfo.do";
    /**
     * Written out in full; equal in text to webAlipayBaseUrl + submitPayInfoPath.
     */
    public static final String submitPayInfoUrl = "http://web.learnapp.example/yuxiwang_aixue/alipay/" + submitPayInfoPath;
    public static final String getTeacherSubjectListPath = "getTeacherSubjectList.do";
    /**
     * Uses the im2.0.5 dispatcher, like getTeacherHomePageInfoUrl.
     */
    public static final String getTeacherSubjectListUrl = "http://school.learnapp.example/ett-app-service/im2.0.5?m=" + getTeacherSubjectListPath;

    public static final String getBookListPath = "getBookList.do";
    /**
     * Sent on the im2.0 dispatcher, whereas webGetBookListUrl below sends the same action name to
     * the web study directory.
     */
    public static final String getBookListUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + getBookListPath;

    /**
     * A full literal with the action name inside it, so editing getBookListPath leaves this Url
     * unchanged.
     */
    public static final String webGetBookListUrl = "http://web.learnapp.example/yuxiwang_aixue/study/getBookList.do";

    /**
     * Declared after getBookInfoUrl, which carries its own copy of this action name.
     */
    public static final String getBookInfoPath = "getBookInfo.do";

    /* =============智能推荐========= */
    public static final String recommendationServiceUrl = "http://item.learnapp.example/recommendation-service";

    /* ============User============ */
    public static final String userInfoPath = "userInfo.do";
    /**
     * Built from imHostUrl and the user directory, like most actions in this block.
     */
    public static final String userInfoUrl = imHostUrl + "/ett-app-service-1.0/user/" + userInfoPath;
    public static final String updateUserCityPath = "updateUserCity.do";
    /**
     * City updates go to app-common-service, unlike the user-directory actions on either side.
     */
    public static final String updateUserCityUrl = imHostUrl + "/app-common-service/" + updateUserCityPath;
    public static final String changeSexPath = "changeSex.do";
    public static final String changeSexUrl = imHostUrl + "/ett-app-service-1.0/user/" + changeSexPath;
    public static final String updateUserNamePath = "updateUserName.do";
    public static final String updateUserNameUrl = imHostUrl + "/ett-app-service-1.0/user/" + updateUserNamePath;
    public static final String aliasPath = "alias.do";
    public static final String aliasUrl = imHostUrl + "/ett-app-service-1.0/user/" + aliasPath;
    public static final String updateUserPhonePath = "updateUserPhone.do";
    /**
     * Phone updates also go to app-common-service.
     */
    public static final String updateUserPhoneUrl = imHostUrl + "/app-common-service/" + updateUserPhonePath;
    public static final String changePwdByOldPwdPath = "changePwdByOldPwd.do";
    /**
     * A different action from changePwdUrl near the top, though both sit in the user directory.
     */
    public static final String changePwdByOldPwdUrl = imHostUrl + "/ett-app-service-1.0/user/" + changePwdByOldPwdPath;
    public static final String uploadUserPhotoPath = "uploadUserPhoto.do";
    /**
     * Uses the host held by mobileCommonServiceBaseUrl, not imHostUrl. Its text equals
     * mobileCommonServiceBaseUrl + uploadUserPhotoPath.
     */
    public static final String uploadUserPhotoUrl = "http://i.m.learnapp.example/app-common-service/" + uploadUserPhotoPath;
    public static final String checkBindChildPath = "checkBindChild.do";
    /**
     * checkBindChildUrl and bindChildUrl are separate actions with the same prefix.
     */
    public static final String checkBindChildUrl = imHostUrl + "/ett-app-service-1.0/user/" + checkBindChildPath;
    public static final String bindChildPath = "bindChild.do";
    public static final String bindChildUrl = imHostUrl + "/ett-app-service-1.0/user/" + bindChildPath;

    /* ============IM============ */
    public static final String blockPath = "block.do";
    public static final String blockUrl = imHostUrl + "/ett-app-service-1.0/user/" + blockPath;
    public static final String cancelBlockPath = "cancleblock.do";
    /**
     * The value's spelling differs from the constant name; the request carries the value.
     */
    public static final String cancelBlockUrl = imHostUrl + "/ett-app-service-1.0/user/" + cancelBlockPath;
    public static final String pushTaskPath = "pushTask.do";
    /**
     * Uses the im2.0 dispatcher, unlike the user-directory block actions around it.
     */
    public static final String pushTaskUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + pushTaskPath;
    /**
     * Uses getSkinListPath, declared earlier under its own section; that earlier placement is what
     * lets this simple-name reference compile.
     */
    public static final String getSkinListUrl = imHostUrl + "/ett-app-service-1.0/user/" + getSkinListPath;
    public static final String getActivityInfoPath = "getActivityInfo.do";
    /**
     * Activity detail uses the non-V2 dynamics directory.
     */
    public static final String getActivityInfoUrl = imHostUrl + "/shaishai_2_0_0/" + "shaiDynamic/" + getActivityInfoPath;
    /**
     * Ends with a bare question mark, so the caller appends its key=value pairs straight after it.
     * fileUploadUrl, by contrast, already carries a query string, so further parameters there need
     * to be joined with an ampersand.
     */
    public static final String taskFileUploadPhpUrl = "http://up.im.learnapp.example/imfiles_common/v1.1.1//taskfileupload.php?";
    public static final String createLessonPath = "createLesson.do";
    /**
     * createLessonUrl and detLessonUrl use the im2.0 dispatcher and differ only in the m value.
     */
    public static final String createLessonUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + createLessonPath;
    public static final String detLessonPath = "detLesson.do";
    public static final String detLessonUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + detLessonPath;
    // BEGIN 老师接口
    // --班级目录管理
    public static final String delClassGroupPath = "delClassGroup.do";
    /**
     * The class-group management actions through changeClassGroupNameUrl all use the im2.0.1
     * dispatcher.
     */
    public static final String delClassGroupUrl = "http://school.learnapp.example/ett-app-service/im2.0.1?m=" + delClassGroupPath;
    public static final String setPlayPointPath = "setPlayPoint.do";
    public static final String setPlayPointUrl = "http://school.learnapp.example/ett-app-service/im2.0.1?m=" + setPlayPointPath;
    public static final String createClassGroupPath = "createClassGroup.do";
    public static final String createClassGroupUrl = "http://school.learnapp.example/ett-app-service/im2.0.1?m=" + createClassGroupPath;
    public static final String changeClassGroupUserPath = "changeClassGroupUser.do";
    public static final String changeClassGroupUserUrl = "http://school.learnapp.example/ett-app-service/im2.0.1?m=" + changeClassGroupUserPath;
    public static final String changeClassGroupNamePath = "changeClassGroupName.do";
    public static final String changeClassGroupNameUrl = "http://school.learnapp.example/ett-app-service/im2.0.1?m=" + changeClassGroupNamePath;
    public static final String getNoticeListPath = "getNoticeList.do";
    /**
     * The notice and teacher task actions below use the im2.0 dispatcher.
     */
    public static final String getNoticeListUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + getNoticeListPath;
    public static final String getTeacherTaskListPath = "getTeacherTaskList.do";
    public static final String getTeacherTaskListUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + getTeacherTaskListPath;
    public static final String delTaskPath = "delTask.do";
    public static final String delTaskUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + delTaskPath;
    // END 老师接口

    //shareLesson
    public static final String shareLessonPath = "shareLesson.do";
    /**
     * Sharing a lesson is another m value on the im2.0 dispatcher.
     */
    public static final String shareLessonUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + shareLessonPath;

    //recommendationApiBaseUrl
    public static final String recommendationApiBaseUrl = "http://item.learnapp.example/recommendation-service/api/";
    /**
     * Paired with a Url that repeats the action name literally, so editing this constant alone
     * does not change getChapterListUrl.
     */
    public static final String getChapterListPath = "getChapterList.do";
    public static final String getChapterListUrl = "http://web.learnapp.example/yuxiwang_aixue/study/getChapterList.do";
    public static final String getStatisticsListPath = "getStatisticsList.do";
    /**
     * Like getChapterListUrl, this literal does not reference its Path constant.
     */
    public static final String getStatisticsListUrl = "http://web.learnapp.example/yuxiwang_aixue/study/getStatisticsList.do";

    /* =============支付========= */
    public static final String propagandaPagePath = "propaganda.html";
    /**
     * A bare page name with no host joined to it in this class.
     */
    public static final String indexPagePath = "index.html";
    /**
     * A static .html page under the payment pages directory, not a .do action.
     */
    public static final String propagandaPageUrl = "http://web.learnapp.example/yuxiwang_aixue/pages/payment/" + propagandaPagePath;

    /* =============获取学科信息========= */
    public static final String getSubjectInfoPath = "getSubjectInfo.do";
    /**
     * Uses the im2.0 dispatcher.
     */
    public static final String getSubjectInfoUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + getSubjectInfoPath;
    /**
     * hbhxIndexPageUrl and hbhxQuestionDetailPageUrl are fixed page addresses with no Path
     * constant.
     */
    public static final String hbhxIndexPageUrl = "http://web.learnapp.example/hbhx-app-service/app/html/index.html";
    public static final String hbhxQuestionDetailPageUrl = "http://web.learnapp.example/hbhx-app-service/app/html/question_detail.html";


    /* recommendation */
    public static final String getResourcePath = "getResource.do";
    /**
     * Written out in full; equal in text to recommendationBaseUrl + getResourcePath, but not built
     * from either.
     */
    public static final String getResourceUrl = "http://item.learnapp.example/recommendation-service/api/recommendation/getResource.do";
    public static final String feedbackPath = "feedback.do";
    /**
     * Equal in text to feedbackBaseUrl + feedbackPath.
     */
    public static final String feedbackUrl = "http://item.learnapp.example/recommendation-service/api/feedback/feedback.do";
    public static final String getPlayUrlPath = "getPlayUrl.do";
    /**
     * Equal in text to microVideoBaseUrl + getPlayUrlPath.
     */
    public static final String getPlayUrlUrl = "http://item.learnapp.example/recommendation-service/api/microVideo/getPlayUrl.do";

    /* =============微课========= */
    public static final String getVideoTaskRecommendPath = "getVideoTaskRecommend.do";
    /**
     * The three task-video actions share the im2.0 dispatcher and differ only in the m value.
     */
    public static final String getVideoTaskRecommendUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + getVideoTaskRecommendPath;
    public static final String getTaskVideoPath = "getTaskVideo.do";
    public static final String getTaskVideoUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + getTaskVideoPath;
    public static final String searchTaskVideoPath = "searchTaskVideo.do";
    public static final String searchTaskVideoUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + searchTaskVideoPath;

    public static final String getNetClassInfoPath = "getNetClassInfo.do";
    public static final String getNetClassInfoUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + getNetClassInfoPath;
    public static final String getNetTaskUnNumPath = "getNetTaskUnNum.do";
    public static final String getNetTaskUnNumUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + getNetTaskUnNumPath;
    public static final String getNetVideoInfoPath = "getNetVideoInfo.do";
    /**
     * Placed under the 1.0 service root, not the school dispatcher used by the two actions above.
     */
    public static final String getNetVideoInfoUrl = "http://i.im.learnapp.example/ett-app-service-1.0/" + getNetVideoInfoPath;

    public static final String getClassListByTaskPath = "getClassListByTask.do";
    public static final String getClassListByTaskUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=" + getClassListByTaskPath;
    public static final String getTeacherStudyTaskInfo2Path = "getTeacherStudyTaskInfo2.do";
    /**
     * getTeacherStudyTaskInfo2Url, getTeacherLittleTaskInfo2Url and getTaskStatistics2Url use
     * im2.0.1, the same version as the getStudyTaskInfo2Url and getLittleTaskInfo2Url pair.
     */
    public static final String getTeacherStudyTaskInfo2Url = "http://school.learnapp.example/ett-app-service/im2.0.1?m=" + getTeacherStudyTaskInfo2Path;
    public static final String getTeacherLittleTaskInfo2Path = "getTeacherLittleTaskInfo2.do";
    public static final String getTeacherLittleTaskInfo2Url = "http://school.learnapp.example/ett-app-service/im2.0.1?m=" + getTeacherLittleTaskInfo2Path;
    public static final String getTaskStatistics2Path = "getTaskStatistics2.do";
    public static final String getTaskStatistics2Url = "http://school.learnapp.example/ett-app-service/im2.0.1?m=" + getTaskStatistics2Path;

    public static final String dynamicMessageListPath = "dynamicMessageList.do";
    /**
     * Uses the non-V2 dynamics directory.
     */
    public static final String dynamicMessageListUrl = imHostUrl + "/shaishai_2_0_0/" + "shaiDynamic/" + dynamicMessageListPath;

    public static final String getTeacherHomePageInfoPath = "getTeacherHomePageInfo.do";// 获取老师首页
    /**
     * Uses the im2.0.5 dispatcher.
     */
    public static final String getTeacherHomePageInfoUrl = "http://school.learnapp.example/ett-app-service/im2.0.5?m=" + getTeacherHomePageInfoPath;
    public static final String getSubBookListPath = "getSubBookList.do";// 订书套餐列表
    /**
     * A full literal, so editing getSubBookListPath does not change it.
     */
    public static final String getSubBookListUrl = "http://web.learnapp.example/yuxiwang_aixue/study/getSubBookList.do";


    /* Base Urls */
    public static final String recommendationBaseUrl = "http://item.learnapp.example/recommendation-service/api/recommendation/";
    /**
     * Like recommendationBaseUrl just above, this base extends recommendationApiBaseUrl by one
     * directory. No Url constant in this class is built from the bases in this block; they only
     * restate prefixes that appear literally above.
     */
    public static final String microVideoBaseUrl = "http://item.learnapp.example/recommendation-service/api/microVideo/";
    public static final String feedbackBaseUrl = "http://item.learnapp.example/recommendation-service/api/feedback/";
    /**
     * Equal in text to webHostUrl + /study/, the prefix of the web study actions.
     */
    public static final String webStudyBaseUrl = "http://web.learnapp.example/yuxiwang_aixue/study/";
    public static final String webAlipayBaseUrl = "http://web.learnapp.example/yuxiwang_aixue/alipay/";
    /**
     * Equal to imHostUrl + /ett-app-service-1.0/. Appending userPathSegment and an action name
     * reproduces the user-directory Url constants.
     */
    public static final String imServiceBaseUrl = "http://i.im.learnapp.example/ett-app-service-1.0/";
    /**
     * Ends in m=, so appending an action name gives a query-style Url. For example, this base +
     * createClassPath yields the same text as createClassUrl.
     */
    public static final String schoolIm20BaseUrl = "http://school.learnapp.example/ett-app-service/im2.0?m=";
    /**
     * Equal to imHostUrl + /shaishai_2_0_0/, to be followed by shaiDynamicPathSegment or
     * shaiDynamicV2PathSegment.
     */
    public static final String shaiBaseUrl = "http://i.im.learnapp.example/shaishai_2_0_0/";
    public static final String schoolIm205BaseUrl = "http://school.learnapp.example/ett-app-service/im2.0.5?m=";
    public static final String schoolIm21BaseUrl = "http://school.learnapp.example/ett-app-service/im2.1?m=";
    public static final String schoolIm211BaseUrl = "http://school.learnapp.example/ett-app-service/im2.1.1?m=";
    /**
     * Ends in a single slash. fileUploadUrl and taskFileUploadPhpUrl are literals and are not
     * built from it.
     */
    public static final String uploadBaseUrl = "http://up.im.learnapp.example/imfiles_common/v1.1.1/";
    public static final String commonServiceBaseUrl = "http://i.im.learnapp.example/app-common-service/";
    /**
     * Differs from commonServiceBaseUrl only in host; uploadUserPhotoUrl is the one action above
     * on this host.
     */
    public static final String mobileCommonServiceBaseUrl = "http://i.m.learnapp.example/app-common-service/";
    public static final String schoolIm201BaseUrl = "http://school.learnapp.example/ett-app-service/im2.0.1?m=";
    public static final String schoolIm203BaseUrl = "http://school.learnapp.example/ett-app-service/im2.0.3?m=";
    public static final String schoolIm204BaseUrl = "http://school.learnapp.example/ett-app-service/im2.0.4?m=";
    // Same value as schoolIm205BaseUrl
    public static final String schoolIm205AltBaseUrl = "http://school.learnapp.example/ett-app-service/im2.0.5?m=";
    /**
     * Has a trailing slash but no leading one, so it goes after a base ending in a slash and
     * before an action name.
     */
    public static final String userPathSegment = "user/";
    public static final String shaiDynamicPathSegment = "shaiDynamic/";
    /**
     * shaiDynamicPathSegment and this segment are chosen per action, as the dynamics Url constants
     * above show.
     */
    public static final String shaiDynamicV2PathSegment = "shaiDynamicV2/";

}
