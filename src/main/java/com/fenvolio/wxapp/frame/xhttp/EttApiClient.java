package com.fenvolio.wxapp.frame.xhttp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.a.a.c_2;
import com.a.a.e.c;
import com.fenvolio.common.codec.util.SignUtil;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.AppInstallUtil;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.v2.api.DesCipher;
import com.fenvolio.wxapp.v2.ch.teacher.lesson.LessonTaskActivity;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;

public class EttApiClient {

    private final static int appId = 103;
    public static boolean tokenSaved = false;

    public static void postRequest(final Activity activity, String uriString, c params, final BaseHttpTask callback) {
        postRequestWithTimeout(activity, uriString, params, 30, callback);
    }

    public static void postRequestWithTimeout(final Activity activity, final String uriString, c params, int timeOut,
                                              final BaseHttpTask callback) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(uriString).append("&");
            if (params != null) {
                for (NameValuePair pair : params.d()) {
                    // only parameter names are logged so that passwords and tokens stay out of the log
                    sb.append(pair.getName()).append("&");
                }
            }
            Logger.logTest(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(e.toString());
        }
        c_2 httpClient = new c_2();
        httpClient.a(com.a.a.e.b.b_2.a_2.POST, uriString, params, new com.a.a.e.a.d<String>() {
            @Override
            public void a() {
                super.a();
            }

            @Override
            public void a(long count, long current, boolean forUpload) {
                super.a(count, current, forUpload);
                callback.onProgress(count, current, forUpload);
            }

            @Override
            public void a(com.a.a.d.c result, String msg) {
                ProgressHelper.hideProgress(activity);
                Logger.logNetResult(result.toString());
                ToastUtil.showShortToastRes(activity, R.string.net_error);
                callback.onResult(result, msg);
            }

            @Override
            public void a(com.a.a.e.d<String> response) {
                ProgressHelper.hideProgress(activity);
                Logger.logNetResult(uriString + " " + response.a);
                String content = response.a;
                callback.onMessage(content);
            }
        });
    }

    public static void login(Activity activity, String username, String password, String uType, final BaseHttpTask callback) {
        tokenSaved = false;
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/login.do";
        SharedPrefs.putString(activity, "user_name", username);
        DesCrypto.saveUserPassword(password, activity);
        String time = String.valueOf(System.currentTimeMillis());
        String encryptedPassword = password;
        try {
            DesCipher cipher = new DesCipher(activity.getResources().getString(R.string.web_pwd_key));
            encryptedPassword = cipher.encryptToHex(password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("uName", username);
        params.put("pwd", encryptedPassword);
        params.put("time", time);
        if (uType != null)
            params.put("uType", uType);

        c requestParams = new c();
        requestParams.c("uName", username);
        requestParams.c("pwd", encryptedPassword);
        requestParams.c("time", time);
        if (uType != null)
            requestParams.c("uType", uType);
        String sn = SignUtil.buildSign("login.do", params);
        requestParams.c("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);
    }

    public static void loginByToken(Activity activity, String tokenNum, final BaseHttpTask callback) {
        tokenSaved = false;
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/loginByToken.do";
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", tokenNum);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("token", tokenNum);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("loginByToken.do", params);
        requestParams.c("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);
    }

    public static void otherLogin(Activity activity, String tokenNum, String nickName, String oType, String uType, final BaseHttpTask callback) {
        tokenSaved = false;
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/otherLogin.do";
        SharedPrefs.putString(activity, "user_name", "");
        DesCrypto.saveUserPassword("", activity);
        String time = String.valueOf(System.currentTimeMillis());

        Map<String, String> params = new HashMap<String, String>();
        params.put("tokenNum", tokenNum);
        params.put("nickName", nickName);
        params.put("oType", oType);
        params.put("time", time);
        if (uType != null)
            params.put("uType", uType);

        c requestParams = new c();
        requestParams.c("tokenNum", tokenNum);
        requestParams.c("nickName", nickName);
        requestParams.c("oType", oType);
        requestParams.c("time", time);
        if (uType != null)
            requestParams.c("uType", uType);
        requestParams.c("sign", SignUtil.buildSign("otherLogin.do", params));

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);
    }

    public static void registerStudent(Activity activity, String phoneNum, String validateCode, String pwd, String trueName,
                                       final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/registeredStudent.do";

        String encryptedPassword = pwd;
        try {
            DesCipher cipher = new DesCipher(activity.getResources().getString(R.string.web_pwd_key));
            encryptedPassword = cipher.encryptToHex(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("phoneNum", phoneNum);
        params.put("volidateCode", validateCode);
        params.put("password", encryptedPassword);
        params.put("trueName", trueName);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("phoneNum", phoneNum);
        requestParams.c("volidateCode", validateCode);
        requestParams.c("password", encryptedPassword);
        requestParams.c("trueName", trueName);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("registeredStudent.do", params);
        requestParams.c("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);

    }

    public static void registerParent(Activity activity, String phoneNum, String validateCode, String pwd, String childName,
                                      String inviteCode, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/registeredParent.do";

        String encryptedPassword = pwd;
        try {
            DesCipher cipher = new DesCipher(activity.getResources().getString(R.string.web_pwd_key));
            encryptedPassword = cipher.encryptToHex(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }


        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("phoneNum", phoneNum);
        params.put("volidateCode", validateCode);
        params.put("password", encryptedPassword);
        params.put("childName", childName);
        params.put("inviteCode", inviteCode);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("phoneNum", phoneNum);
        requestParams.c("volidateCode", validateCode);
        requestParams.c("password", encryptedPassword);
        requestParams.c("childName", childName);
        requestParams.c("inviteCode", inviteCode);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("registeredParent.do", params);
        requestParams.c("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);

    }

    public static void registerTeacher(Activity activity, String phoneNum, String validateCode, String pwd, String trueName,
                                       String inviteId, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/registeredTeacher.do";

        String encryptedPassword = pwd;
        try {
            DesCipher cipher = new DesCipher(activity.getResources().getString(R.string.web_pwd_key));
            encryptedPassword = cipher.encryptToHex(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("phoneNum", phoneNum);
        params.put("volidateCode", validateCode);
        params.put("password", encryptedPassword);
        params.put("trueName", trueName);
        if (inviteId.length() > 0)
            params.put("schoolId", inviteId);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("phoneNum", phoneNum);
        requestParams.c("volidateCode", validateCode);
        requestParams.c("password", encryptedPassword);
        requestParams.c("trueName", trueName);
        if (inviteId.length() > 0)
            requestParams.c("schoolId", inviteId);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("registeredTeacher.do", params);
        requestParams.c("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);

    }

    public static void completeStudent(Activity activity, String trueName, String nickName, String cityCode, String schoolId,
                                       final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/completeStudent.do";

        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", trueName);
        params.put("jid", nickName);
        params.put("cityId", cityCode);
        params.put("gradeId", schoolId);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("userName", trueName);
        requestParams.c("jid", nickName);
        requestParams.c("cityId", cityCode);
        requestParams.c("gradeId", schoolId);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("completeStudent.do", params);
        requestParams.c("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);
    }

    public static void completeOtherStudent(Activity activity, String trueName, String nickName, String cityCode, String schoolId,
                                            String other_username, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/completeOtherStudent.do";

        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", trueName);
        params.put("jid", nickName);
        params.put("cityId", cityCode);
        params.put("gradeId", schoolId);
        params.put("trueName", other_username);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("userName", trueName);
        requestParams.c("jid", nickName);
        requestParams.c("cityId", cityCode);
        requestParams.c("gradeId", schoolId);
        requestParams.c("trueName", other_username);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("completeOtherStudent.do", params);
        requestParams.c("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);
    }

    public static void completeTeacher(Activity activity, String trueName, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/completeTeacher.do";

        String time = String.valueOf(System.currentTimeMillis());
        String jid = DesCrypto.getJid(activity);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", trueName);
        params.put("jid", jid);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("userName", trueName);
        requestParams.c("jid", jid);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("completeTeacher.do", params);
        requestParams.c("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);
    }

    public static void completeTeacherWithSchool(Activity activity, String trueName, String city, String school, final BaseHttpTask
            callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/completeTeacher.do";

        String time = String.valueOf(System.currentTimeMillis());
        String jid = DesCrypto.getJid(activity);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", trueName);
        params.put("jid", jid);
        params.put("trueName", city);
        params.put("schoolName", school);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("userName", trueName);
        requestParams.c("jid", jid);
        requestParams.c("trueName", city);
        requestParams.c("schoolName", school);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("completeTeacher.do", params);
        requestParams.c("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);
    }

    public static void completeParent(Activity activity, String trueName, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/completeParent.do";

        String time = String.valueOf(System.currentTimeMillis());
        String jid = DesCrypto.getJid(activity);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", trueName);
        params.put("jid", jid);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("userName", trueName);
        requestParams.c("jid", jid);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("completeParent.do", params);
        requestParams.c("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);
    }

    public static void completeOtherParent(Activity activity, String trueName, String child, String inviteCode, final BaseHttpTask
            callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/completeOtherParent.do";

        String time = String.valueOf(System.currentTimeMillis());
        String jid = DesCrypto.getJid(activity);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", trueName);
        params.put("jid", jid);
        params.put("childName", child);
        params.put("inviteCode", inviteCode);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("userName", trueName);
        requestParams.c("jid", jid);
        requestParams.c("childName", child);
        requestParams.c("inviteCode", inviteCode);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("completeOtherParent.do", params);
        requestParams.c("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);
    }

    public static void changePassword(Activity activity, String jid, String password, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/changePwd.do";

        String time = String.valueOf(System.currentTimeMillis());
        DesCrypto.saveUserPassword(password, activity);
        String encryptedPassword = password;
        try {
            DesCipher cipher = new DesCipher(activity.getResources().getString(R.string.web_pwd_key));
            encryptedPassword = cipher.encryptToHex(encryptedPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("password", encryptedPassword);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("password", encryptedPassword);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("changePwd.do", params);
        requestParams.c("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);
    }

    public static void sendCustomerMessage(Activity activity, String type, String content, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/app-common-service/customerMess.do";
        String jid = DesCrypto.getJid(activity);
        c requestParams = new c();
        requestParams.c("uid", jid);
        requestParams.c("content", content);
        requestParams.c("appId", "581");
        requestParams.c("type", type);

        postRequest(activity, uriString, requestParams, callback);
    }

    public static void addFriend(Activity activity, String friendJid, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/addFriend.do";

        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("friendId", friendJid);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("friendId", friendJid);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("addFriend.do", params);
        requestParams.c("sign", sn);

        postRequest(activity, uriString, requestParams, callback);

    }

    public static void deleteFriend(Activity activity, String friendJid, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/delFriend.do";

        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("friendId", friendJid);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("friendId", friendJid);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("delFriend.do", params);
        requestParams.c("sign", sn);

        postRequest(activity, uriString, requestParams, callback);

    }

    public static synchronized void uploadFile(String filePath, BaseHttpTask callback) {
        String uriString = "http://up.im.fenvolio.net/imfiles_common/v1.1.1//appfileupload.php?uid=123&toUid=123";
        c params = new c();
        params.a("file[]", new File(filePath));
        postRequest(null, uriString, params, callback);
    }

    public static synchronized void uploadFilesBySite(Activity activity, List<String> files, boolean teacher, final BaseHttpTask
            callback) {
        if (teacher)
            uploadFilesToUrl(activity, files, "http://web.fenvolio.com/yuxiwang_aixue/study/uploadFile.do", callback);
        else
            uploadFilesToUrl(activity, files, "http://school.fenvolio.com/ett-app-service/uploadify/taskfileupload.jsp", callback);
    }

    public static synchronized void uploadFiles(Activity activity, List<String> files, final BaseHttpTask callback) {
        uploadFilesBySite(activity, files, false, callback);
    }

    public static synchronized void uploadFilesToUrl(Activity activity, List<String> files, String url, final BaseHttpTask callback) {
        String jid = DesCrypto.getJid(activity);
        String uType = String.valueOf(SharedPrefs.getIntOrDefault(activity, "uType", 3));
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("userType", uType);
        params.put("schoolId", schoolId);
        params.put("time", time);

        c requestParams = new c();
        for (int i = 0; i < files.size(); i++) {
            String file = files.get(i);
            requestParams.a("file" + (i + 1), new File(file));
        }

        requestParams.c("jid", jid);
        requestParams.c("userType", uType);
        requestParams.c("schoolId", schoolId);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign(url.endsWith(".jsp") ? "taskfileupload.php" : "uploadFile.do", params);
        requestParams.c("sign", sn);

        postRequestWithTimeout(null, url, requestParams, 60, callback);
    }

    public static void pushClassDynamic(Activity activity, String classId, String title, String content, String resourceUrl,
                                        final BaseHttpTask callback) {
        pushReply(activity, classId, 1, classId, title, 1, content, resourceUrl, callback);
    }

    public static void pushReplyToTask(Activity activity, String objectId, String taskId, int type, int objectType, String
            content, final BaseHttpTask callback) {
        pushReply(activity, objectId, objectType, taskId, null, type, content, null, callback);
    }

    public static void pushReply(Activity activity, String objectId, int objectType, String taskId, String title,
                                 int type, String content, String resourceUrl, final BaseHttpTask callback) {
        String uriString = "http://school.fenvolio.com/ett-app-service/im2.0.3?m=pushReply.do";
        String jid = DesCrypto.getJid(activity);
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("schoolId", schoolId);
        params.put("objectId", objectId);
        params.put("objectType", String.valueOf(objectType));
        if (taskId != null)
            params.put("taskId", taskId);
        if (title != null)
            params.put("title", title);
        params.put("type", String.valueOf(type));
        if (content != null)
            params.put("content", content);
        if (resourceUrl != null)
            params.put("resourceList", resourceUrl);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("schoolId", schoolId);
        requestParams.c("objectId", objectId);
        requestParams.c("objectType", String.valueOf(objectType));
        if (taskId != null)
            requestParams.c("taskId", taskId);
        if (title != null)
            requestParams.d("title", title);
        requestParams.c("type", String.valueOf(type));
        if (content != null)
            requestParams.d("content", content);
        if (resourceUrl != null)
            requestParams.c("resourceList", resourceUrl);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("pushReply.do", params);
        requestParams.c("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    public static void pushPaperAnswer(Activity activity, String taskId, String resourceUrl, boolean teacher, final BaseHttpTask
            callback) {
        String uriString = "http://school.fenvolio.com/ett-app-service/im2.0.4?m=pushPaperAnswer.do";
        if (teacher) {
            uriString = "http://web.fenvolio.com/yuxiwang_aixue/study/pushPaperAnswer.do";
        }
        String jid = DesCrypto.getJid(activity);
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        if (!teacher)
            params.put("schoolId", schoolId);
        params.put("taskId", taskId);
        if (resourceUrl != null)
            params.put("resourceList", resourceUrl);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        if (!teacher)
            requestParams.c("schoolId", schoolId);
        requestParams.c("taskId", taskId);
        if (resourceUrl != null)
            requestParams.d("resourceList", resourceUrl);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("pushPaperAnswer.do", params);
        requestParams.c("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    public static synchronized void remindHomeWorkNoClass(Activity activity, String id, final BaseHttpTask callback) {
        remindHomeWork(activity, id, null, callback);
    }

    public static synchronized void remindHomeWork(Activity activity, String id, String classId, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/remindHomeWork.do";

        String jid = DesCrypto.getJid(activity);
        String uType = String.valueOf(SharedPrefs.getIntOrDefault(activity, "uType", 3));
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("taskId", id);
        params.put("schoolId", schoolId);
        params.put("uType", uType);
        params.put("time", time);
        params.put("classId", classId);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("taskId", id);
        requestParams.c("schoolId", schoolId);
        requestParams.c("uType", uType);
        requestParams.c("time", time);
        requestParams.c("classId", classId);
        String sn = SignUtil.buildSign("remindHomeWork.do", params);
        requestParams.c("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    public static void saveVideoTime(Activity activity, String taskId, String time) {
        String uriString = "http://school.fenvolio.com/ett-app-service/im2.0?m=saveVideoTime.do";

        String jid = DesCrypto.getJid(activity);
        String currentTime = String.valueOf(System.currentTimeMillis());
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("taskId", taskId);
        params.put("schoolId", schoolId);
        params.put("playTime", time);
        params.put("time", currentTime);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("taskId", taskId);
        requestParams.c("schoolId", schoolId);
        requestParams.c("playTime", time);
        requestParams.c("time", currentTime);
        String sn = SignUtil.buildSign("saveVideoTime.do", params);
        requestParams.c("sign", sn);

        postRequest(activity, uriString, requestParams, new BaseHttpTask() {
            @Override
            public void onMessage(String msg) {
            }

            @Override
            public void onProgress(long count, long current, boolean forUpload) {
            }

            @Override
            public void onResult(com.a.a.d.c result, String msg) {
            }
        });
    }

    public static void addOrCancelCollect(Activity activity, String dynamicId, int source, int flag, final BaseHttpTask
            callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/addOrCancelCollect.do";

        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("targetId", dynamicId);
        params.put("targetType", String.valueOf(source));
        params.put("collect", String.valueOf(flag));
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("targetId", dynamicId);
        requestParams.c("targetType", String.valueOf(source));
        requestParams.c("collect", String.valueOf(flag));
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("addOrCancelCollect.do", params);
        requestParams.c("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    public static void clearCollect(Activity activity, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/clearCollect.do";

        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("clearCollect.do", params);
        requestParams.c("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    public static void pushShaiDynamicByType(Activity activity, int teacherType, String title, String resourceUrl, int indexBoolean, final
    BaseHttpTask callback) {
        pushShaiDynamicFull(activity, null, 0, teacherType, 1, title, resourceUrl, indexBoolean, callback);
    }

    public static void pushShaiDynamicSimple(Activity activity, String shaiId, int shaiType, int teacherType, int classType, String
            title, final BaseHttpTask callback) {
        pushShaiDynamicFull(activity, shaiId, shaiType, teacherType, classType, title, null, 0, callback);
    }

    public static void pushShaiDynamicFull(Activity activity, String shaiId, int shaiType, int teacherType, int classType, String
            title, String resourceUrl, int indexBoolean, final BaseHttpTask callback) {
        pushShaiDynamicCore(activity, shaiId, shaiType, teacherType, classType, title, resourceUrl, indexBoolean, callback, 0, null,
                null);
    }

    public static void pushShaiDynamicCore(Activity activity, String shaiId, int shaiType, int teacherType, int classType, String
            title, String resourceUrl, int indexBoolean, final BaseHttpTask callback, int range, String dynamicTitle, String classIds)
    {
        if (range == 1)
            range = 2;
        else if (range == 2)
            range = 1;

        String uriString = "http://i.im.fenvolio.net/shaishai_2_0_0/shaiDynamic/pushDynamic.do";
        String jid = DesCrypto.getJid(activity);
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("schoolId", schoolId);
        params.put("objectId", shaiId);
        params.put("objectType", String.valueOf(shaiType));
        params.put("belong", String.valueOf(teacherType));
        params.put("isBoth", String.valueOf(indexBoolean));
        params.put("type", String.valueOf(classType));
        if (title != null)
            params.put("content", title);
        if (resourceUrl != null)
            params.put("resourceUrl", resourceUrl);
        params.put("time", time);
        params.put("lookType", String.valueOf(range));
        if (dynamicTitle != null)
            params.put("title", dynamicTitle);
        if (classIds != null)
            params.put("classStr", classIds);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("schoolId", schoolId);
        requestParams.c("objectId", shaiId);
        requestParams.c("objectType", String.valueOf(shaiType));
        requestParams.c("belong", String.valueOf(teacherType));
        requestParams.c("isBoth", String.valueOf(indexBoolean));
        requestParams.c("type", String.valueOf(classType));
        if (title != null)
            requestParams.d("content", title);
        if (resourceUrl != null)
            requestParams.d("resourceUrl", resourceUrl);
        requestParams.c("time", time);
        requestParams.c("lookType", String.valueOf(range));
        if (dynamicTitle != null)
            requestParams.d("title", dynamicTitle);
        if (classIds != null)
            requestParams.c("classStr", classIds);

        String sn = SignUtil.buildSign("pushDynamic.do", params);
        requestParams.c("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    public static void pushShaiDynamicForClass(Activity activity, String classes, String title, String content, String resourceUrl, int
            range, int subject, final BaseHttpTask callback) {
        pushShaiDynamicCore(activity, null, 0, 3, subject, content, resourceUrl, 0, callback, range, title, classes);
    }

    public static void pushShaiDynamicTyped(Activity activity, String shaiId, int shaiType, int classType, String title, final BaseHttpTask
            callback) {
        pushShaiDynamicFull(activity, shaiId, shaiType, 3, classType, title, null, 0, callback);
    }

    public static void loadDynamicMessages(Context context) {
        String uid = DesCrypto.getJid(context);
        String curTime = System.currentTimeMillis() + "";
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(context, "schoolId", 0));

        String uriString = "http://i.im.fenvolio.net/shaishai_2_0_0/shaiDynamic/dynamicMessageList.do";
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", uid);
        params.put("type", "2");
        params.put("pageNum", "1");
        params.put("schoolId", schoolId);
        params.put("time", curTime);

        c requestParams = new c();
        requestParams.c("jid", uid);
        requestParams.c("type", "2");
        requestParams.c("pageNum", "1");
        requestParams.c("schoolId", schoolId);
        requestParams.c("time", curTime);
        String sn = SignUtil.buildSign("dynamicMessageList.do", params);
        requestParams.c("sign", sn);

        postRequest(null, uriString, requestParams, new BaseHttpTask() {
            @Override
            public void onMessage(String msg) {
            }

            @Override
            public void onProgress(long count, long current, boolean forUpload) {
            }

            @Override
            public void onResult(com.a.a.d.c result, String msg) {
            }
        });
    }

    public static void praiseVideoPoint(Activity activity, long kPointId, long videoId, final BaseHttpTask callback) {
        String uriString = "http://web.fenvolio.com/yuxiwang_aixue/study/praiseKPointVideo.do";

        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("kPointId", String.valueOf(kPointId));
        params.put("videoId", String.valueOf(videoId));
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("kPointId", String.valueOf(kPointId));
        requestParams.c("videoId", String.valueOf(videoId));
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("praiseKPointVideo.do", params);
        requestParams.c("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    public static void updateVideoProgress(Activity activity, long kPointId, long videoId, long videoDuration, int nowProgress, int
            lastProgress, final BaseHttpTask callback) {
        String uriString = "http://web.fenvolio.com/yuxiwang_aixue/study/updateVideoProgress.do";

        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("kPointId", String.valueOf(kPointId));
        params.put("videoId", String.valueOf(videoId));
        params.put("videoDuration", String.valueOf(videoDuration));
        params.put("nowProgress", String.valueOf(nowProgress));
        params.put("lastProgress", String.valueOf(lastProgress));
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("kPointId", String.valueOf(kPointId));
        requestParams.c("videoId", String.valueOf(videoId));
        requestParams.c("videoDuration", String.valueOf(videoDuration));
        requestParams.c("nowProgress", String.valueOf(nowProgress));
        requestParams.c("lastProgress", String.valueOf(lastProgress));
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("updateVideoProgress.do", params);
        requestParams.c("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    public static void saveDeviceTokens(Context context, String jid, String token) {
        String uriString = "http://i.im.fenvolio.net/app-common-service/saveTokens.do";

        String time = "" + System.currentTimeMillis();
        String version = AppInstallUtil.getVersionName(context);

        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("appId", "581");
        params.put("deviceToken", token);
        params.put("deviceType", "2");
        params.put("versionName", version);
        params.put("time", time);

        c requestParams = new c();
        requestParams.d("jid", jid);
        requestParams.d("appId", "581");
        requestParams.d("deviceToken", token);
        requestParams.d("deviceType", "2");
        requestParams.d("versionName", version);
        requestParams.d("time", time);
        String sign = SignUtil.buildSign("saveTokens.do", params);
        requestParams.d("sign", sign);

        postRequest(null, uriString, requestParams, new BaseHttpTask() {
            @Override
            public void onMessage(String msg) {
                try {
                    SuperBean superBean = new Gson().fromJson
                            (msg, SuperBean.class);
                    if (superBean.getResult() > 0)
                        tokenSaved = true;
                } catch (Exception e) {
                    Logger.logError(e.toString());
                }
            }

            @Override
            public void onProgress(long count, long current, boolean forUpload) {
            }

            @Override
            public void onResult(com.a.a.d.c result, String msg) {
            }
        });
    }

    public static void deleteDeviceTokens(String jid, String token) {
        String uriString = "http://i.im.fenvolio.net/app-common-service/delTokens.do";

        String time = "" + System.currentTimeMillis();
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("appId", "581");
        params.put("deviceToken", token);
        params.put("deviceType", "2");
        params.put("time", time);

        c requestParams = new c();
        requestParams.d("jid", jid);
        requestParams.d("appId", "581");
        requestParams.d("deviceToken", token);
        requestParams.d("deviceType", "2");
        requestParams.d("time", time);
        String sign = SignUtil.buildSign("delTokens.do", params);
        requestParams.d("sign", sign);

        postRequest(null, uriString, requestParams, new BaseHttpTask() {
            @Override
            public void onMessage(String msg) {
            }

            @Override
            public void onProgress(long count, long current, boolean forUpload) {
            }

            @Override
            public void onResult(com.a.a.d.c result, String msg) {
            }
        });
    }

    public static synchronized void uploadActivityImages(Activity activity, List<String> imgFiles, final Handler handler) {
        String jid = DesCrypto.getJid(activity);
        String uType = String.valueOf(SharedPrefs.getIntOrDefault(activity, "uType", 0));
        String time = String.valueOf(System.currentTimeMillis());

        final Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("userType", uType);
        params.put("time", time);
        params.put("standard", "1");

        final Map<String, File> files = new HashMap<String, File>();
        for (String path : imgFiles) {
            File file = new File(path);
            files.put(file.getName(), file);
        }

        new Thread() {
            @Override
            public void run() {
                String response;
                try {
                    String sign = SignUtil.buildRequestUrlWithoutPrefix("taskfileupload.php", params);
                    String url = "http://up.im.fenvolio.net/imfiles_common/v1.1.1//taskfileupload.php?" + sign;

                    response = postMultipart(url, new HashMap<String, String>(), files, handler);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                    return;
                }
                Logger.logNetResult("updateActivityImg " + response);
                handler.obtainMessage(1, response).sendToTarget();
            }
        }.start();
    }

    public static void manageClassByInvitation(Activity activity, String inviteCode, String classStr, final BaseHttpTask callback) {
        manageClass(activity, inviteCode, null, null, classStr, callback);
    }

    public static void manageClassBySchool(Activity activity, String schoolId, String schoolClassId, String classStr, final
    BaseHttpTask callback) {
        manageClass(activity, null, schoolId, schoolClassId, classStr, callback);
    }

    public static void manageClass(Activity activity, String inviteCode, String schoolId, String schoolClassId, String classStr,
                                   final BaseHttpTask callback) {
        String uriString = "http://school.fenvolio.com/ett-app-service/im2.0?m=managerClass.do";

        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        if (inviteCode != null)
            params.put("invitationCode", inviteCode);
        else {
            params.put("schoolId", schoolId);
            params.put("classId", schoolClassId);
        }
        params.put("subjectStr", classStr);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        if (inviteCode != null)
            requestParams.c("invitationCode", inviteCode);
        else {
            requestParams.c("schoolId", schoolId);
            requestParams.c("classId", schoolClassId);
        }
        requestParams.c("subjectStr", classStr);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("managerClass.do", params);
        requestParams.c("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    public static void createClass(Activity activity, String name, String gradeId, String classStr, String schoolId, final
    BaseHttpTask callback) {
        String uriString = "http://school.fenvolio.com/ett-app-service/im2.0?m=createClass.do";

        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> param = new HashMap<String, String>();
        param.put("jid", jid);
        param.put("schoolId", schoolId);
        param.put("className", name);
        param.put("gradeId", gradeId);
        param.put("subjectStr", classStr);
        param.put("time", time);

        c params = new c();
        params.c("jid", jid);
        params.c("schoolId", schoolId);
        params.d("className", name);
        params.c("gradeId", gradeId);
        params.c("subjectStr", classStr);
        params.c("time", time);
        String sn = SignUtil.buildSign("createClass.do", param);
        params.c("sign", sn);

        postRequest(activity, uriString, params, callback);
    }

    public static void manageClassMemberSimple(Activity activity, String userId, String classId, int flag, final BaseHttpTask
            callback) {
        manageClassMember(activity, userId, classId, String.valueOf(flag), null, null, callback);
    }

    public static void manageClassMemberBySubject(Activity activity, String userId, String classId, String classStr, String
            isMaster, final BaseHttpTask callback) {
        manageClassMember(activity, userId, classId, null, classStr, isMaster, callback);
    }

    public static void manageClassMember(Activity activity, String userId, String schoolClassId, String status, String classStr,
                                         String isMaster, final BaseHttpTask callback) {
        String uriString = "http://school.fenvolio.com/ett-app-service/im2.0?m=managerClassMember.do";

        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        Map<String, String> param = new HashMap<String, String>();
        param.put("jid", jid);
        param.put("schoolId", schoolId);
        param.put("classId", schoolClassId);
        param.put("changeUid", userId);
        if (status != null)
            param.put("isDel", status);
        else {
            param.put("isDel", "0");
            param.put("subjectStr", classStr);
            param.put("isMaster", isMaster);
        }
        param.put("time", time);

        c params = new c();
        params.c("jid", jid);
        params.c("schoolId", schoolId);
        params.c("classId", schoolClassId);
        params.c("changeUid", userId);
        if (status != null)
            params.c("isDel", status);
        else {
            params.c("isDel", "0");
            params.c("subjectStr", classStr);
            params.c("isMaster", isMaster);
        }
        params.c("time", time);
        String sn = SignUtil.buildSign("managerClassMember.do", param);
        params.c("sign", sn);

        postRequest(activity, uriString, params, callback);
    }

    /* 上传文件至服务器的方法 */
    public static String postMultipart(String url, Map<String, String> params, Map<String, File> files, Handler handler) throws
            IOException {
        String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data"; // 内容类型

        URL uri = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
        // connect timeout 15s, read timeout 35s
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(35000);
        conn.setDoInput(true); // 允许输入流
        conn.setDoOutput(true); // 允许输出流
        conn.setUseCaches(false); // 不允许使用缓存
        conn.setRequestMethod("POST"); // 请求方式
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("Charsert", "UTF-8");
        conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) { // 构建表单字段内容
            sb.append(PREFIX);
            sb.append(BOUNDARY);
            sb.append(LINE_END);
            sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
            sb.append(
                    "Content-Type: text/plain; charset=" + "UTF-8" + LINE_END);
            sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
            sb.append(LINE_END);
            sb.append(entry.getValue());
            sb.append(LINE_END);
        }

        DataOutputStream outStream = null;
        try {
            outStream = new DataOutputStream(conn.getOutputStream());
            outStream.write(sb.toString().getBytes());
            // 发送文件数据
            if (files != null) {
                int index = 0;

                for (Map.Entry<String, File> file : files.entrySet()) {
                    StringBuilder sb1 = new StringBuilder();
                    sb1.append(PREFIX);
                    sb1.append(BOUNDARY);
                    sb1.append(LINE_END);

                    sb1.append("Content-Disposition: form-data; name=\"file[]\"; filename=\"" + file.getKey() + "\"" + LINE_END);
                    sb1.append(
                            "Content-Type: application/octet-stream; charset=" + "UTF-8" + LINE_END);
                    sb1.append(LINE_END);
                    outStream.write(sb1.toString().getBytes());
                    InputStream is = new FileInputStream(file.getValue());
                    try {
                        byte[] buffer = new byte[512];
                        int len = 0;
                        long current = 0;
                        long start = System.currentTimeMillis();
                        while ((len = is.read(buffer)) != -1) {
                            current += len;
                            int lenth = (int) (current / 1000);
                            int total = (int) (file.getValue().length() / 1000);
                            handler.obtainMessage(2, lenth + index * total, total * files.entrySet().size()).sendToTarget();
                            outStream.write(buffer, 0, len);
                        }
                    } finally {
                        is.close();
                    }
                    outStream.write(LINE_END.getBytes());
                    index++;
                }

            }

            // 请求结束标志
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
            outStream.write(end_data);
            outStream.flush();
            // 得到响应码
            int res = conn.getResponseCode();
            InputStream in = conn.getInputStream();
            InputStreamReader isReader = new InputStreamReader(in);
            BufferedReader bufReader = new BufferedReader(isReader);
            String line = "";
            String data = "";

            while ((line = bufReader.readLine()) != null) {
                data += line;
            }

            if (res == 200) {
                int ch;
                StringBuilder sb2 = new StringBuilder();
                while ((ch = in.read()) != -1) {
                    sb2.append((char) ch);
                }
            }
            return data;
        } finally {
            try {
                if (outStream != null)
                    outStream.close();
            } finally {
                conn.disconnect();
            }
        }
    }

    public static void createLesson(Activity activity, String subjectId, String gradeId,
                                    String classList, String title, String content, String lessonId, final BaseHttpTask callback) {
        String uriString = "http://school.fenvolio.com/ett-app-service/im2.0?m=createLesson.do";
        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("schoolId", schoolId);
        params.put("subjectId", subjectId);
        params.put("gradeId", gradeId);
        if (lessonId == null)
            params.put("lessonName", title);
        else
            params.put("lessonId", lessonId);
        if (content != null)
            params.put("lessonInfo", content);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("schoolId", schoolId);
        requestParams.c("subjectId", subjectId);
        requestParams.c("gradeId", gradeId);
        requestParams.c("classList", classList);
        if (lessonId == null)
            requestParams.d("lessonName", title);
        else
            requestParams.c("lessonId", lessonId);
        if (content != null)
            requestParams.d("lessonInfo", content);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("createLesson.do", params);
        requestParams.c("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    public static void deleteLesson(Activity activity, String lessonId, final BaseHttpTask callback) {
        String uriString = "http://school.fenvolio.com/ett-app-service/im2.0?m=detLesson.do";
        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("schoolId", schoolId);
        params.put("lessonId", lessonId);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("schoolId", schoolId);
        requestParams.c("lessonId", lessonId);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("detLesson.do", params);
        requestParams.c("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    public static void deleteTask(Activity activity, String taskId, final BaseHttpTask callback) {
        String uriString = "http://school.fenvolio.com/ett-app-service/im2.0?m=delTask.do";
        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("schoolId", schoolId);
        params.put("taskId", taskId);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("schoolId", schoolId);
        requestParams.c("taskId", taskId);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("delTask.do", params);
        requestParams.c("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    public static void shareLesson(Activity activity, String lessonId, String classList, final BaseHttpTask callback) {
        String uriString = "http://school.fenvolio.com/ett-app-service/im2.0?m=shareLesson.do";
        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("schoolId", schoolId);
        params.put("shareType", classList);
        params.put("lessonId", lessonId);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("schoolId", schoolId);
        requestParams.c("shareType", classList);
        requestParams.c("lessonId", lessonId);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("shareLesson.do", params);
        requestParams.c("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    public static void queryFriendInfo(Activity activity, String friendId, BaseHttpTask callback) {
        queryUserInfo(activity, friendId, "1", callback);
    }

    public static void queryOwnInfo(Activity activity, BaseHttpTask callback) {
        String myId = DesCrypto.getJid(activity);
        queryUserInfo(activity, myId, "1", callback);
    }

    public static void queryUserInfo(Activity activity, String friendId, String returnType, BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/userInfo.do";
        String userId = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());

        Map<String, String> params = new HashMap<String, String>();
        params.put("userJid", userId);
        params.put("flag", returnType);
        params.put("friendJid", friendId);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("userJid", userId);
        requestParams.c("flag", returnType);
        requestParams.c("friendJid", friendId);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("userInfo.do", params);
        requestParams.c("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    public static void updateUserCity(Activity activity, String cityId, String provinceId, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/app-common-service/updateUserCity.do";
        String jid = DesCrypto.getJid(activity);
        String uType = String.valueOf(SharedPrefs.getIntOrDefault(activity, "uType", 0));
        String time = String.valueOf(System.currentTimeMillis());

        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("cityId", cityId);
        params.put("provinceId", provinceId);
        params.put("userType", uType);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("cityId", cityId);
        requestParams.c("provinceId", provinceId);
        requestParams.c("userType", uType);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("updateUserCity.do", params);
        requestParams.c("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    public static void changeSex(Activity activity, String sex, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/changeSex.do";
        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());

        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("sex", sex);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("sex", sex);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("changeSex.do", params);
        requestParams.c("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    public static void updateUserPhone(Activity activity, String inputPhone, String validateCode, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/app-common-service/updateUserPhone.do";
        String jid = DesCrypto.getJid(activity);
        String uType = String.valueOf(SharedPrefs.getIntOrDefault(activity, "uType", 0));
        String time = String.valueOf(System.currentTimeMillis());

        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("phoneNum", inputPhone);
        params.put("volidateCode", validateCode);
        params.put("userType", uType);
        params.put("appId", "581");
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("phoneNum", inputPhone);
        requestParams.c("volidateCode", validateCode);
        requestParams.c("userType", uType);
        requestParams.c("appId", "581");
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("updateUserPhone.do", params);
        requestParams.c("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    public static void changePwdByOldPwd(Activity activity, String old_password, String new_pwd, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/changePwdByOldPwd.do";
        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());

        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("pwd", old_password);
        params.put("newPwd", new_pwd);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("pwd", old_password);
        requestParams.c("newPwd", new_pwd);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("changePwdByOldPwd.do", params);
        requestParams.c("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    public static void updateUserName(Activity activity, String name, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/updateUserName.do";

        String jid = DesCrypto.getJid(activity);
        String uType = String.valueOf(SharedPrefs.getIntOrDefault(activity, "uType", 0));
        String time = String.valueOf(System.currentTimeMillis());

        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("userType", uType);
        params.put("userName", name);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("userType", uType);
        requestParams.d("userName", name);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("updateUserName.do", params);
        requestParams.c("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    public static void setFriendAlias(Activity activity, String friendId, String aliasName,
                                      final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/alias.do";

        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());

        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("friendId", friendId);
        if (aliasName.length() != 0)
            params.put("friendNick", aliasName);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("friendId", friendId);
        if (aliasName.length() != 0)
            requestParams.d("friendNick", aliasName);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("alias.do", params);
        requestParams.c("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    public static void uploadUserPhoto(Activity activity, String filePath, final BaseHttpTask callback) {
        String uriString = "http://i.m.fenvolio.com/app-common-service/uploadUserPhoto.do";
        String jid = DesCrypto.getJid(activity);
        String uType = String.valueOf(SharedPrefs.getIntOrDefault(activity, "uType", 0));
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("userType", uType);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("userType", uType);
        requestParams.a("photo", new File(filePath));
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("uploadUserPhoto.do", params);
        requestParams.c("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    public static void checkBindChild(Activity activity, String childId, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/checkBindChild.do";
        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("inviteCode", childId);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("inviteCode", childId);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("checkBindChild.do", params);
        requestParams.c("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    public static void bindChild(Activity activity, String childId, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/bindChild.do";
        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("inviteCode", childId);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("inviteCode", childId);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("bindChild.do", params);
        requestParams.c("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    public static void blockUser(Activity activity, String blockUid, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/block.do";
        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("blockUserId", blockUid);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("blockUserId", blockUid);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("block.do", params);
        requestParams.c("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    public static void unblockUser(Activity activity, String unblockUid, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/cancleblock.do";
        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("cancleBlockUserId", unblockUid);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("cancleBlockUserId", unblockUid);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("cancleblock.do", params);
        requestParams.c("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    public static void pushTask(Activity activity, String sourceId, String classList, int pushType, String taskBody, int
            duration, String title, String gradeId, String subjectId, final BaseHttpTask callback) {
        String uriString = "http://school.fenvolio.com/ett-app-service/im2.0?m=pushTask.do";
        String jid = DesCrypto.getJid(activity);
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("schoolId", schoolId);
        params.put("type", String.valueOf(pushType));
        params.put("lessonId", sourceId);
        params.put("time", time);
        switch (pushType) {
            case 1:
                params.put("videoId", taskBody);
                break;
            case 2:
                params.put("videoId", taskBody);
                params.put("pagerId", taskBody);
                if (duration != 0)
                    params.put("pagerTime", String.valueOf(duration));
                params.put("pagerTitle", title);
                params.put("gradeId", gradeId);
                params.put("subjectId", subjectId);
                break;
            default:
                break;

        }
        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("schoolId", schoolId);
        requestParams.c("type", String.valueOf(pushType));
        requestParams.c("classList", classList);
        switch (pushType) {
            case 1:
                requestParams.c("videoId", taskBody);
                break;
            case 2:
                requestParams.c("videoId", taskBody);
                requestParams.c("pagerId", taskBody);
                if (duration != 0)
                    requestParams.c("pagerTime", String.valueOf(duration));
                requestParams.d("pagerTitle", title);
                requestParams.c("gradeId", gradeId);
                requestParams.c("subjectId", subjectId);
                break;
            case 3:
                requestParams.d("taskBody", taskBody);
                break;
            default:
                break;
        }
        requestParams.c("lessonId", sourceId);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("pushTask.do", params);
        requestParams.c("sign", sn);
        LessonTaskActivity.needRefresh = true;
        postRequest(activity, uriString, requestParams, callback);
    }

    public static void searchTaskVideo(Activity activity, String subjectId, String classId, String key, String pageNum, final
    BaseHttpTask callback) {
        String uriString = "http://school.fenvolio.com/ett-app-service/im2.0?m=searchTaskVideo.do";

        String jid = DesCrypto.getJid(activity);
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("schoolId", schoolId);
        params.put("subjectId", subjectId);
        params.put("gradeId", classId);
        params.put("searchKey", key);
        params.put("pageNum", pageNum);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("schoolId", schoolId);
        requestParams.c("subjectId", subjectId);
        requestParams.c("gradeId", classId);
        requestParams.d("searchKey", key);
        requestParams.c("pageNum", pageNum);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("searchTaskVideo.do", params);
        requestParams.c("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    public static void delClassGroup(Activity activity, String classId, String groupId, BaseHttpTask callback) {
        String url = "http://school.fenvolio.com/ett-app-service/im2.0.1?m=delClassGroup.do";

        String jid = DesCrypto.getJid(activity);
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("schoolId", schoolId);
        params.put("classId", classId);
        params.put("groupId", groupId);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("schoolId", schoolId);
        requestParams.c("classId", classId);
        requestParams.c("groupId", groupId);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("delClassGroup.do", params);
        requestParams.c("sign", sn);

        postRequest(activity, url, requestParams, callback);
    }

    public static void setPlayPoint(Activity activity, String pointId, BaseHttpTask callback) {
        String url = "http://school.fenvolio.com/ett-app-service/im2.0.1?m=setPlayPoint.do";

        String jid = DesCrypto.getJid(activity);
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("schoolId", schoolId);
        params.put("pointId", pointId);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("schoolId", schoolId);
        requestParams.c("pointId", pointId);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("setPlayPoint.do", params);
        requestParams.c("sign", sn);

        postRequest(activity, url, requestParams, callback);
    }

    public static void saveClassGroup(Activity activity, String classId, String classIds, String groupId, String groupName, final
    BaseHttpTask callback) {
        String jid = DesCrypto.getJid(activity);
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("schoolId", schoolId);
        params.put("classId", classId);
        if (groupId != null)
            params.put("groupId", groupId);
        else
            params.put("subjectId", classIds);
        params.put("groupName", groupName);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("schoolId", schoolId);
        requestParams.c("classId", classId);
        if (groupId != null)
            requestParams.c("groupId", groupId);
        else
            requestParams.c("subjectId", classIds);
        requestParams.d("groupName", groupName);
        requestParams.c("time", time);

        String url = "http://school.fenvolio.com/ett-app-service/im2.0.1?m=createClassGroup.do";
        String action = "createClassGroup.do";
        if (groupId != null) {
            action = "changeClassGroupName.do";
            url = "http://school.fenvolio.com/ett-app-service/im2.0.1?m=changeClassGroupName.do";
        }
        String sn = SignUtil.buildSign(action, params);
        requestParams.c("sign", sn);

        postRequest(activity, url, requestParams, callback);
    }

    public static void changeClassGroupUser(Activity activity, String classId, String lastGroupId, String newGroupId,
                                            String seletedSchoolMember, BaseHttpTask callback) {
        String url = "http://school.fenvolio.com/ett-app-service/im2.0.1?m=changeClassGroupUser.do";

        String jid = DesCrypto.getJid(activity);
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("schoolId", schoolId);
        params.put("classId", classId);
        params.put("fromGroupId", lastGroupId);
        params.put("toGroupId", newGroupId);
        params.put("userListStr", seletedSchoolMember);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("schoolId", schoolId);
        requestParams.c("classId", classId);
        requestParams.c("fromGroupId", lastGroupId);
        requestParams.c("toGroupId", newGroupId);
        requestParams.c("userListStr", seletedSchoolMember);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("changeClassGroupUser.do", params);
        requestParams.c("sign", sn);

        postRequest(activity, url, requestParams, callback);
    }

    public static void pushReplyAgain(Activity activity, String taskId, String id, int type, String content, String files, final BaseHttpTask
                                              callback) {
        String uriString = "http://school.fenvolio.com/ett-app-service/im2.0.1?m=pushReplyAgain.do";

        String jid = DesCrypto.getJid(activity);
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("schoolId", schoolId);
        params.put("answerId", id);
        params.put("taskId", taskId);
        if (type != 0)
            params.put("type", String.valueOf(type));
        params.put("content", content);
        if (files != null)
            params.put("resourceList", files);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("schoolId", schoolId);
        requestParams.c("answerId", id);
        requestParams.c("taskId", taskId);
        if (type != 0)
            requestParams.c("type", String.valueOf(type));
        requestParams.d("content", content);
        if (files != null)
            requestParams.c("resourceList", files);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("pushReplyAgain.do", params);
        requestParams.c("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    public static void uploadItemImages(Activity activity, List<String> paths, String itemId, final BaseHttpTask callback) {

        String jid = DesCrypto.getJid(activity);
        String uType = String.valueOf(SharedPrefs.getIntOrDefault(activity, "uType", 3));
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("userType", uType);
        params.put("schoolId", schoolId);
        params.put("time", time);
        params.put("itemId", itemId);

        c requestParams = new c();
        for (int i = 0; i < paths.size(); i++) {
            String file = paths.get(i);
            requestParams.a("file" + (i + 1), new File(file));
        }

        requestParams.c("jid", jid);
        requestParams.c("userType", uType);
        requestParams.c("schoolId", schoolId);
        requestParams.c("time", time);
        requestParams.c("itemId", itemId);
        String sn = SignUtil.buildSign("uploadItemByCamera.jsp", params);
        requestParams.c("sign", sn);

        postRequestWithTimeout(null, "http://school.fenvolio.com/ett-app-service/uploadify/uploadItemByCamera.jsp", requestParams, 60, callback);
    }

    public static void putQuestion(Activity activity, String workId, String itemId, String question, String analysis, int subject,
                                   int type,
                                   String addId, String allAnswersStr, String answersStr, final BaseHttpTask callback) {
        String url = "http://school.fenvolio.com/ett-app-service/im2.0.4?m=putQuestion.do";

        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("courseId", workId);
        params.put("itemId", itemId);
        params.put("questionImg", question);
        if (analysis != null)
            params.put("answerImg", analysis);
        params.put("answerType", String.valueOf(subject));
        params.put("difficultyType", String.valueOf(type));
        params.put("itemTypeId", addId);
        if (allAnswersStr != null)
            params.put("answerAllStr", allAnswersStr);
        if (answersStr != null)
            params.put("answerRightStr", answersStr);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("courseId", workId);
        requestParams.c("itemId", itemId);
        requestParams.c("questionImg", question);
        if (analysis != null)
            requestParams.c("answerImg", analysis);
        requestParams.c("answerType", String.valueOf(subject));
        requestParams.c("difficultyType", String.valueOf(type));
        requestParams.c("itemTypeId", addId);
        if (allAnswersStr != null)
            requestParams.c("answerAllStr", allAnswersStr);
        if (answersStr != null)
            requestParams.c("answerRightStr", answersStr);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("putQuestion.do", params);
        requestParams.c("sign", sn);

        postRequest(activity, url, requestParams, callback);
    }

    public static void pushReplyWithResources(Activity activity, String id, String filePath, final BaseHttpTask callback) {
        String uriString = "http://school.fenvolio.com/ett-app-service/im2.0.3?m=pushReply.do";

        String jid = DesCrypto.getJid(activity);
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        if (id != null)
            params.put("taskId", id);
        if (filePath != null)
            params.put("resourceList", filePath);
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        if (id != null)
            requestParams.c("taskId", id);
        if (filePath != null)
            requestParams.c("resourceList", filePath);
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("pushReply.do", params);
        requestParams.c("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    public static void complainById(FragmentActivity activity, int itemId, int moduleId, int type, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/shaishai_2_0_0/shaiDynamicV2/complainById.do";

        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("itemId", String.valueOf(itemId));
        params.put("moduleId", String.valueOf(moduleId));
        params.put("type", String.valueOf(type));
        params.put("time", time);

        c requestParams = new c();
        requestParams.c("jid", jid);
        requestParams.c("itemId", String.valueOf(itemId));
        requestParams.c("moduleId", String.valueOf(moduleId));
        requestParams.c("type", String.valueOf(type));
        requestParams.c("time", time);
        String sn = SignUtil.buildSign("complainById.do", params);
        requestParams.c("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    public static void sendFeedback(Context context, int pointId, int videoId, int feedbackType, int reasonType, int othertype, final
    BaseHttpTask callback) {
        String uid = DesCrypto.getJid(context);
        String curTime = System.currentTimeMillis() + "";

        String uriString = "http://item.fenvolio.com/recommendation-service/api/feedback/feedback.do";
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", appId + "");
        params.put("userId", uid);
        params.put("pointId", pointId + "");
        params.put("videoId", videoId + "");
        params.put("time", curTime);

        c requestParams = new c();
        requestParams.c("pointId", pointId + "");
        requestParams.c("videoId", videoId + "");
        requestParams.c("feedbackType", feedbackType + "");
        requestParams.c("resourceType", reasonType + "");
        requestParams.c("reasonId", othertype + "");
        requestParams.c("appId", appId + "");
        requestParams.c("userId", uid);
        requestParams.c("time", curTime);
        String sn = SignUtil.buildSign("feedback.do", params);
        requestParams.c("sign", sn);
        requestParams.c("method", "feedback.do");

        postRequest(null, uriString, requestParams, callback);
    }

    public static void updateBookInfo(Context context, int subjectId, int gradeId, long bookVersionId, int bookId, final BaseHttpTask
            callback) {
        String uid = DesCrypto.getJid(context);
        String curTime = System.currentTimeMillis() + "";

        String uriString = "http://web.fenvolio.com/yuxiwang_aixue/study/updateBookInfo.do";
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", uid);
        params.put("subjectId", subjectId + "");
        params.put("gradeId", gradeId + "");
        params.put("bookVersionId", bookVersionId + "");
        params.put("bookId", bookId + "");
        params.put("time", curTime);

        c requestParams = new c();
        requestParams.c("jid", uid);
        requestParams.c("subjectId", subjectId + "");
        requestParams.c("gradeId", gradeId + "");
        requestParams.c("bookVersionId", bookVersionId + "");
        requestParams.c("bookId", bookId + "");
        requestParams.c("time", curTime);
        String sn = SignUtil.buildSign("updateBookInfo.do", params);
        requestParams.c("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }
}
