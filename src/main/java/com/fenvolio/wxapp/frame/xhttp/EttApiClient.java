package com.fenvolio.wxapp.frame.xhttp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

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

/**
 * Holds no instance state: callers use the static methods directly, and the only mutable field is
 * tokenSaved.
 */
public class EttApiClient {

    /**
     * Sent as the appId field by sendFeedback only. The other methods that send an appId
     * (sendCustomerMessage, saveDeviceTokens, deleteDeviceTokens, updateUserPhone) use a literal
     * string instead of this constant.
     */
    private final static int appId = 103;
    /**
     * Within this class the flag is reset to false by login, loginByToken and otherLogin. It is
     * set to true only inside the saveDeviceTokens callback, when the parsed reply has a result
     * above zero. After a fresh login it therefore stays false until a token save succeeds again.
     */
    public static boolean tokenSaved = false;

    /**
     * Passes 30 as the timeOut argument of postRequestWithTimeout. Most endpoint methods go
     * through here instead of choosing a timeout themselves; only the multi-file uploads pass 60.
     */
    public static void postRequest(final Activity activity, String uriString, RequestParams params, final BaseHttpTask callback) {
        postRequestWithTimeout(activity, uriString, params, 30, callback);
    }

    /**
     * Logs the request shape, then posts params to uriString with a new HttpUtils instance. It
     * maps the xUtils callbacks onto BaseHttpTask: loading progress goes to onProgress, failure to
     * onResult with the HttpException and message, and success to onMessage with the raw body
     * string. The callback must be non-null, because each of these branches calls it
     * unconditionally. activity may be null, as many query and upload methods pass; that null then
     * reaches ProgressHelper.hideProgress and ToastUtil too.
     */
    public static void postRequestWithTimeout(final Activity activity, final String uriString, RequestParams params, int timeOut,
                                              final BaseHttpTask callback) {
        // The logging step has its own try block, so an exception while reading the parameter list
        // is only logged and the request is still sent. Only query-string parameters are listed;
        // body parameters and files never appear in this line. Example: a uri u with query
        // parameters jid, time and sign logs as u&jid&time&sign&.
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(uriString).append("&");
            if (params != null) {
                for (NameValuePair pair : params.getQueryStringParams()) {
                    // only parameter names are logged so that passwords and tokens stay out of the log
                    sb.append(pair.getName()).append("&");
                }
            }
            Logger.logTest(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(e.toString());
        }
        HttpUtils httpClient = new HttpUtils();
        httpClient.send(HttpMethod.POST, uriString, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long count, long current, boolean forUpload) {
                super.onLoading(count, current, forUpload);
                callback.onProgress(count, current, forUpload);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The dialog is hidden first in both outcomes. A dialog opened by login,
                // registration or a similar caller therefore closes before the callback runs, even
                // if the callback throws.
                ProgressHelper.hideProgress(activity);
                Logger.logNetResult(error.toString());
                // Every failed request shows the generic network-error toast, in addition to
                // whatever the callback does with the error.
                ToastUtil.showShortToastRes(activity, R.string.net_error);
                callback.onResult(error, msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                // As on failure, hiding comes before the callback, so callers that opened a dialog
                // do not need to close it themselves.
                ProgressHelper.hideProgress(activity);
                // The whole response body is logged next to the URI. The body is not inspected
                // here; interpreting it is left entirely to onMessage.
                Logger.logNetResult(uriString + " " + response.result);
                callback.onMessage(response.result);
            }
        });
    }

    /**
     * Stores the username and the plain password locally before the request is made, so both are
     * kept even if the server later rejects the login. The password is encrypted with a DesCipher
     * keyed by the web_pwd_key string resource and sent as hex. If building the cipher or
     * encrypting throws, the exception is printed and the unencrypted value is sent instead. uType
     * is optional: when null it is left out of both the signed map and the request.
     */
    public static void login(Activity activity, String username, String password, String uType, final BaseHttpTask callback) {
        // Clearing the flag here means a new successful saveDeviceTokens reply is needed after
        // every login before tokenSaved is true again.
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

        // The same keys and values go into this map and into requestParams. The map is used only
        // as input to SignUtil.buildSign. The sign field is added to the request after it is
        // computed and is never put into the map, so every other field must be in place before
        // signing.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uName", username);
        params.put("pwd", encryptedPassword);
        params.put("time", time);
        if (uType != null)
            params.put("uType", uType);

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("uName", username);
        requestParams.addQueryStringParameter("pwd", encryptedPassword);
        requestParams.addQueryStringParameter("time", time);
        if (uType != null)
            requestParams.addQueryStringParameter("uType", uType);
        // The action name passed to the signer here matches the last path segment of the endpoint
        // URL, login.do.
        String sn = SignUtil.buildSign("login.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * Signs and sends only the token and the time. Unlike login, it stores no username or password
     * locally, but it still shows the progress dialog and clears tokenSaved.
     */
    public static void loginByToken(Activity activity, String tokenNum, final BaseHttpTask callback) {
        tokenSaved = false;
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/loginByToken.do";
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", tokenNum);
        params.put("time", time);

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("token", tokenNum);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("loginByToken.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * Overwrites the stored username and password with empty strings before sending. This request
     * carries a token, a nickname and oType rather than a password. uType is optional and, when
     * null, is omitted from both the map and the request.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("tokenNum", tokenNum);
        requestParams.addQueryStringParameter("nickName", nickName);
        requestParams.addQueryStringParameter("oType", oType);
        requestParams.addQueryStringParameter("time", time);
        if (uType != null)
            requestParams.addQueryStringParameter("uType", uType);
        // The sign is computed inline from the finished map. The same rule applies as elsewhere:
        // every field must already be in the map when this line runs.
        requestParams.addQueryStringParameter("sign", SignUtil.buildSign("otherLogin.do", params));

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * Encrypts pwd as login does, falling back to the plain value if encryption throws, and sends
     * it under the key password. The validation code goes out under the key spelled volidateCode,
     * and that spelling is used in both the signed map and the request. All five fields are always
     * sent, and the progress dialog is shown before posting.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("phoneNum", phoneNum);
        requestParams.addQueryStringParameter("volidateCode", validateCode);
        requestParams.addQueryStringParameter("password", encryptedPassword);
        requestParams.addQueryStringParameter("trueName", trueName);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("registeredStudent.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);

    }

    /**
     * Follows registerStudent but sends childName and inviteCode instead of trueName. Both are
     * always put into the map and the request, whatever their values.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("phoneNum", phoneNum);
        requestParams.addQueryStringParameter("volidateCode", validateCode);
        requestParams.addQueryStringParameter("password", encryptedPassword);
        requestParams.addQueryStringParameter("childName", childName);
        requestParams.addQueryStringParameter("inviteCode", inviteCode);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("registeredParent.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);

    }

    /**
     * inviteId must not be null, because its length is read twice. An empty string leaves schoolId
     * out of both the map and the request; any other value is sent as schoolId. The password is
     * encrypted as in login, with the same fallback to plain text.
     */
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
        // The same length test guards the map here and the request below, which keeps the signed
        // fields and the sent fields identical.
        if (inviteId.length() > 0)
            params.put("schoolId", inviteId);
        params.put("time", time);

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("phoneNum", phoneNum);
        requestParams.addQueryStringParameter("volidateCode", validateCode);
        requestParams.addQueryStringParameter("password", encryptedPassword);
        requestParams.addQueryStringParameter("trueName", trueName);
        if (inviteId.length() > 0)
            requestParams.addQueryStringParameter("schoolId", inviteId);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("registeredTeacher.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);

    }

    /**
     * Sends the arguments under different keys: trueName as userName, nickName as jid, cityCode as
     * cityId and schoolId as gradeId. The jid here comes from the caller, not from DesCrypto.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("userName", trueName);
        requestParams.addQueryStringParameter("jid", nickName);
        requestParams.addQueryStringParameter("cityId", cityCode);
        requestParams.addQueryStringParameter("gradeId", schoolId);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("completeStudent.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * Same key mapping as completeStudent, plus other_username sent under trueName. The request
     * goes to its own endpoint with its own signing action.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("userName", trueName);
        requestParams.addQueryStringParameter("jid", nickName);
        requestParams.addQueryStringParameter("cityId", cityCode);
        requestParams.addQueryStringParameter("gradeId", schoolId);
        requestParams.addQueryStringParameter("trueName", other_username);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("completeOtherStudent.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * Reads the current user's jid from DesCrypto instead of taking it as an argument, and sends
     * it with trueName under userName.
     */
    public static void completeTeacher(Activity activity, String trueName, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/completeTeacher.do";

        String time = String.valueOf(System.currentTimeMillis());
        String jid = DesCrypto.getJid(activity);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", trueName);
        params.put("jid", jid);
        params.put("time", time);

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("userName", trueName);
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("completeTeacher.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * Posts to the same endpoint and signs with the same action as completeTeacher, adding two
     * fields: city under the key trueName and school under schoolName.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("userName", trueName);
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("trueName", city);
        requestParams.addQueryStringParameter("schoolName", school);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("completeTeacher.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * Same shape as completeTeacher, using the stored jid, but posts to the parent endpoint and
     * signs as completeParent.do.
     */
    public static void completeParent(Activity activity, String trueName, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/completeParent.do";

        String time = String.valueOf(System.currentTimeMillis());
        String jid = DesCrypto.getJid(activity);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", trueName);
        params.put("jid", jid);
        params.put("time", time);

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("userName", trueName);
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("completeParent.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * Adds child under childName and inviteCode under inviteCode to the stored jid and trueName.
     * All fields are always sent.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("userName", trueName);
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("childName", child);
        requestParams.addQueryStringParameter("inviteCode", inviteCode);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("completeOtherParent.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * Saves the new plain password locally before sending, then encrypts it as login does; if
     * encryption throws, the unencrypted value is sent. Unlike most methods, jid comes from the
     * caller here and is not read from DesCrypto.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("password", encryptedPassword);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("changePwd.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        ProgressHelper.showProgress(activity);
        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * Unlike the signed methods, this sends uid, content, appId and type with no time or sign
     * field. It opens no progress dialog.
     */
    public static void sendCustomerMessage(Activity activity, String type, String content, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/app-common-service/customerMess.do";
        String jid = DesCrypto.getJid(activity);
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("uid", jid);
        requestParams.addQueryStringParameter("content", content);
        requestParams.addQueryStringParameter("appId", "581");
        requestParams.addQueryStringParameter("type", type);

        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * Opens no progress dialog, though postRequestWithTimeout still calls hideProgress on the
     * activity when the reply arrives.
     */
    public static void addFriend(Activity activity, String friendJid, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/addFriend.do";

        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("friendId", friendJid);
        params.put("time", time);

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("friendId", friendJid);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("addFriend.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(activity, uriString, requestParams, callback);

    }

    /**
     * Mirrors addFriend against the delete endpoint, with the same fields and no progress dialog.
     */
    public static void deleteFriend(Activity activity, String friendJid, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/delFriend.do";

        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("friendId", friendJid);
        params.put("time", time);

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("friendId", friendJid);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("delFriend.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(activity, uriString, requestParams, callback);

    }

    /**
     * Uploads one file as the body part file[], with no signature and a null activity. The uid and
     * toUid query values are fixed in the URL string. Because the method is static synchronized,
     * it shares the class lock with the other synchronized methods for as long as it runs. That
     * covers building the request and the call into postRequest, but not the reply callbacks.
     */
    public static synchronized void uploadFile(String filePath, BaseHttpTask callback) {
        String uriString = "http://up.im.fenvolio.net/imfiles_common/v1.1.1//appfileupload.php?uid=123&toUid=123";
        RequestParams params = new RequestParams();
        params.addBodyParameter("file[]", new File(filePath));
        postRequest(null, uriString, params, callback);
    }

    /**
     * Chooses one of two upload endpoints. The choice also fixes the signing action inside
     * uploadFilesToUrl: the non-teacher endpoint ends in .jsp and the teacher endpoint does not.
     */
    public static synchronized void uploadFilesBySite(Activity activity, List<String> files, boolean teacher, final BaseHttpTask
            callback) {
        if (teacher)
            uploadFilesToUrl(activity, files, "http://web.fenvolio.com/yuxiwang_aixue/study/uploadFile.do", callback);
        else
            uploadFilesToUrl(activity, files, "http://school.fenvolio.com/ett-app-service/uploadify/taskfileupload.jsp", callback);
    }

    /**
     * Always uses the non-teacher endpoint, so the request is signed as taskfileupload.php.
     */
    public static synchronized void uploadFiles(Activity activity, List<String> files, final BaseHttpTask callback) {
        uploadFilesBySite(activity, files, false, callback);
    }

    /**
     * uType defaults to 3 and schoolId to 0 when nothing is stored. The activity is used only to
     * read stored values and is not passed on, so no progress dialog is shown or hidden. An empty
     * list sends only the fields and the sign.
     */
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

        RequestParams requestParams = new RequestParams();
        // Files become body parts named file1, file2 and so on, in list order; a list of three
        // paths gives file1, file2 and file3. These parts are not in the signing map.
        for (int i = 0; i < files.size(); i++) {
            String file = files.get(i);
            requestParams.addBodyParameter("file" + (i + 1), new File(file));
        }

        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("userType", uType);
        requestParams.addQueryStringParameter("schoolId", schoolId);
        requestParams.addQueryStringParameter("time", time);
        // Example: the .jsp URL that uploadFilesBySite picks for non-teachers signs as
        // taskfileupload.php. The teacher URL signs as uploadFile.do, and so does any other URL
        // that does not end in .jsp.
        String sn = SignUtil.buildSign(url.endsWith(".jsp") ? "taskfileupload.php" : "uploadFile.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        // Uploads pass 60 as the timeout argument instead of the 30 that postRequest passes.
        postRequestWithTimeout(null, url, requestParams, 60, callback);
    }

    /**
     * Reuses pushReply with classId as both objectId and taskId, objectType 1 and type 1.
     */
    public static void pushClassDynamic(Activity activity, String classId, String title, String content, String resourceUrl,
                                        final BaseHttpTask callback) {
        pushReply(activity, classId, 1, classId, title, 1, content, resourceUrl, callback);
    }

    /**
     * Passes null title and resourceUrl, so pushReply leaves both out of the map and the request.
     */
    public static void pushReplyToTask(Activity activity, String objectId, String taskId, int type, int objectType, String
            content, final BaseHttpTask callback) {
        pushReply(activity, objectId, objectType, taskId, null, type, content, null, callback);
    }

    /**
     * Each nullable argument (taskId, title, content, resourceUrl) is left out of both the signed
     * map and the request when null. title and content travel as body parameters while the rest go
     * in the query string, yet all of them are signed alike. objectId is always added, and the
     * reply goes through postRequest with the caller's activity.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("schoolId", schoolId);
        requestParams.addQueryStringParameter("objectId", objectId);
        requestParams.addQueryStringParameter("objectType", String.valueOf(objectType));
        if (taskId != null)
            requestParams.addQueryStringParameter("taskId", taskId);
        if (title != null)
            requestParams.addBodyParameter("title", title);
        requestParams.addQueryStringParameter("type", String.valueOf(type));
        if (content != null)
            requestParams.addBodyParameter("content", content);
        if (resourceUrl != null)
            requestParams.addQueryStringParameter("resourceList", resourceUrl);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("pushReply.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * For teachers the request goes to a different endpoint, and schoolId is omitted from both the
     * map and the request; otherwise schoolId is included. Both branches sign as
     * pushPaperAnswer.do. resourceList, when present, is sent as a body parameter.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        if (!teacher)
            requestParams.addQueryStringParameter("schoolId", schoolId);
        requestParams.addQueryStringParameter("taskId", taskId);
        if (resourceUrl != null)
            requestParams.addBodyParameter("resourceList", resourceUrl);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("pushPaperAnswer.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * Delegates with a null classId. Because this is a synchronized method calling another
     * synchronized method of the same class, it reenters the class lock it already holds.
     */
    public static synchronized void remindHomeWorkNoClass(Activity activity, String id, final BaseHttpTask callback) {
        remindHomeWork(activity, id, null, callback);
    }

    /**
     * uType defaults to 3 and schoolId to 0. classId may be null: it is still put into the signing
     * map, which a HashMap allows, and still passed to addQueryStringParameter. The request is
     * sent with a null activity.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("taskId", id);
        requestParams.addQueryStringParameter("schoolId", schoolId);
        requestParams.addQueryStringParameter("uType", uType);
        requestParams.addQueryStringParameter("time", time);
        requestParams.addQueryStringParameter("classId", classId);
        String sn = SignUtil.buildSign("remindHomeWork.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    /**
     * The caller's time argument goes out as playTime, while the time field carries the current
     * clock. The reply is discarded by an empty callback. A failure still triggers the
     * network-error toast in postRequestWithTimeout, which receives this activity.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("taskId", taskId);
        requestParams.addQueryStringParameter("schoolId", schoolId);
        requestParams.addQueryStringParameter("playTime", time);
        requestParams.addQueryStringParameter("time", currentTime);
        String sn = SignUtil.buildSign("saveVideoTime.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        // An empty callback is needed because postRequestWithTimeout calls the callback on every
        // outcome.
        postRequest(activity, uriString, requestParams, new BaseHttpTask() {
            @Override
            public void onMessage(String msg) {
            }

            @Override
            public void onProgress(long count, long current, boolean forUpload) {
            }

            @Override
            public void onResult(HttpException error, String msg) {
            }
        });
    }

    /**
     * Sends source under targetType and flag under collect, both as decimal strings, with
     * dynamicId as targetId.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("targetId", dynamicId);
        requestParams.addQueryStringParameter("targetType", String.valueOf(source));
        requestParams.addQueryStringParameter("collect", String.valueOf(flag));
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("addOrCancelCollect.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * Sends only jid and time, signed as clearCollect.do.
     */
    public static void clearCollect(Activity activity, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/clearCollect.do";

        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("time", time);

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("clearCollect.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * Posts a feed item with no object: shaiId null, shaiType 0 and classType 1, plus the given
     * resourceUrl and isBoth flag.
     */
    public static void pushShaiDynamicByType(Activity activity, int teacherType, String title, String resourceUrl, int indexBoolean, final
    BaseHttpTask callback) {
        pushShaiDynamicFull(activity, null, 0, teacherType, 1, title, resourceUrl, indexBoolean, callback);
    }

    /**
     * Sends no resourceUrl and an isBoth value of 0.
     */
    public static void pushShaiDynamicSimple(Activity activity, String shaiId, int shaiType, int teacherType, int classType, String
            title, final BaseHttpTask callback) {
        pushShaiDynamicFull(activity, shaiId, shaiType, teacherType, classType, title, null, 0, callback);
    }

    /**
     * Fixes range to 0 and passes no dynamicTitle or classIds. Range 0 passes through the swap in
     * pushShaiDynamicCore unchanged, so this path sends lookType 0.
     */
    public static void pushShaiDynamicFull(Activity activity, String shaiId, int shaiType, int teacherType, int classType, String
            title, String resourceUrl, int indexBoolean, final BaseHttpTask callback) {
        pushShaiDynamicCore(activity, shaiId, shaiType, teacherType, classType, title, resourceUrl, indexBoolean, callback, 0, null,
                null);
    }

    /**
     * Every other pushShaiDynamic method ends here. shaiId is put into the map and added to the
     * request even when null. title, resourceUrl, dynamicTitle and classIds are skipped when null.
     * The title argument is sent as content, and dynamicTitle as title, both in the body.
     */
    public static void pushShaiDynamicCore(Activity activity, String shaiId, int shaiType, int teacherType, int classType, String
            title, String resourceUrl, int indexBoolean, final BaseHttpTask callback, int range, String dynamicTitle, String classIds)
    {
        // Swaps the caller's range before it is sent as lookType. Example: range 1 goes out as 2
        // and range 2 as 1; 0 or any other value is sent unchanged.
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
        // lookType uses the swapped value, so the map and the request agree even after the swap.
        params.put("lookType", String.valueOf(range));
        if (dynamicTitle != null)
            params.put("title", dynamicTitle);
        if (classIds != null)
            params.put("classStr", classIds);

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("schoolId", schoolId);
        requestParams.addQueryStringParameter("objectId", shaiId);
        requestParams.addQueryStringParameter("objectType", String.valueOf(shaiType));
        requestParams.addQueryStringParameter("belong", String.valueOf(teacherType));
        requestParams.addQueryStringParameter("isBoth", String.valueOf(indexBoolean));
        requestParams.addQueryStringParameter("type", String.valueOf(classType));
        if (title != null)
            requestParams.addBodyParameter("content", title);
        if (resourceUrl != null)
            requestParams.addBodyParameter("resourceUrl", resourceUrl);
        requestParams.addQueryStringParameter("time", time);
        requestParams.addQueryStringParameter("lookType", String.valueOf(range));
        if (dynamicTitle != null)
            requestParams.addBodyParameter("title", dynamicTitle);
        if (classIds != null)
            requestParams.addQueryStringParameter("classStr", classIds);

        String sn = SignUtil.buildSign("pushDynamic.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * Calls the core with teacherType 3, subject as classType, content as the content field, title
     * as dynamicTitle, classes as classStr and the caller's range.
     */
    public static void pushShaiDynamicForClass(Activity activity, String classes, String title, String content, String resourceUrl, int
            range, int subject, final BaseHttpTask callback) {
        pushShaiDynamicCore(activity, null, 0, 3, subject, content, resourceUrl, 0, callback, range, title, classes);
    }

    /**
     * Same as pushShaiDynamicSimple but with teacherType fixed at 3.
     */
    public static void pushShaiDynamicTyped(Activity activity, String shaiId, int shaiType, int classType, String title, final BaseHttpTask
            callback) {
        pushShaiDynamicFull(activity, shaiId, shaiType, 3, classType, title, null, 0, callback);
    }

    /**
     * Requests the first page of type 2 dynamic messages and discards the reply. It takes a
     * Context rather than an Activity and passes a null activity, so no dialog is involved.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", uid);
        requestParams.addQueryStringParameter("type", "2");
        requestParams.addQueryStringParameter("pageNum", "1");
        requestParams.addQueryStringParameter("schoolId", schoolId);
        requestParams.addQueryStringParameter("time", curTime);
        String sn = SignUtil.buildSign("dynamicMessageList.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(null, uriString, requestParams, new BaseHttpTask() {
            @Override
            public void onMessage(String msg) {
            }

            @Override
            public void onProgress(long count, long current, boolean forUpload) {
            }

            @Override
            public void onResult(HttpException error, String msg) {
            }
        });
    }

    /**
     * Sends the two long ids as decimal strings with a null activity, so the caller's activity is
     * used only to read the jid.
     */
    public static void praiseVideoPoint(Activity activity, long kPointId, long videoId, final BaseHttpTask callback) {
        String uriString = "http://web.fenvolio.com/yuxiwang_aixue/study/praiseKPointVideo.do";

        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("kPointId", String.valueOf(kPointId));
        params.put("videoId", String.valueOf(videoId));
        params.put("time", time);

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("kPointId", String.valueOf(kPointId));
        requestParams.addQueryStringParameter("videoId", String.valueOf(videoId));
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("praiseKPointVideo.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    /**
     * nowProgress, lastProgress and videoDuration are sent as given; no range check is made here.
     * Example: kPointId 7 and nowProgress 30 go out as the strings 7 and 30.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("kPointId", String.valueOf(kPointId));
        requestParams.addQueryStringParameter("videoId", String.valueOf(videoId));
        requestParams.addQueryStringParameter("videoDuration", String.valueOf(videoDuration));
        requestParams.addQueryStringParameter("nowProgress", String.valueOf(nowProgress));
        requestParams.addQueryStringParameter("lastProgress", String.valueOf(lastProgress));
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("updateVideoProgress.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    /**
     * Unlike most methods, every field here, including sign, is a body parameter. deviceType is
     * fixed to 2 and versionName comes from AppInstallUtil. The reply is parsed as SuperBean JSON:
     * a result above zero sets tokenSaved, any other result leaves it unchanged, and a network
     * failure reaches the empty onResult.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("jid", jid);
        requestParams.addBodyParameter("appId", "581");
        requestParams.addBodyParameter("deviceToken", token);
        requestParams.addBodyParameter("deviceType", "2");
        requestParams.addBodyParameter("versionName", version);
        requestParams.addBodyParameter("time", time);
        String sign = SignUtil.buildSign("saveTokens.do", params);
        requestParams.addBodyParameter("sign", sign);

        postRequest(null, uriString, requestParams, new BaseHttpTask() {
            @Override
            public void onMessage(String msg) {
                try {
                    // A malformed body, or a parse that yields null, ends in the catch block and
                    // is only logged, so tokenSaved keeps its previous value.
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
            public void onResult(HttpException error, String msg) {
            }
        });
    }

    /**
     * Mirrors saveDeviceTokens without versionName, and ignores the reply. tokenSaved is not
     * touched here.
     */
    public static void deleteDeviceTokens(String jid, String token) {
        String uriString = "http://i.im.fenvolio.net/app-common-service/delTokens.do";

        String time = "" + System.currentTimeMillis();
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("appId", "581");
        params.put("deviceToken", token);
        params.put("deviceType", "2");
        params.put("time", time);

        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("jid", jid);
        requestParams.addBodyParameter("appId", "581");
        requestParams.addBodyParameter("deviceToken", token);
        requestParams.addBodyParameter("deviceType", "2");
        requestParams.addBodyParameter("time", time);
        String sign = SignUtil.buildSign("delTokens.do", params);
        requestParams.addBodyParameter("sign", sign);

        postRequest(null, uriString, requestParams, new BaseHttpTask() {
            @Override
            public void onMessage(String msg) {
            }

            @Override
            public void onProgress(long count, long current, boolean forUpload) {
            }

            @Override
            public void onResult(HttpException error, String msg) {
            }
        });
    }

    /**
     * Uploads images through postMultipart on a new thread and reports through the handler. It
     * sends what 2 for progress, what 1 with the response string as obj on success, and an empty
     * what 0 on IOException. The class lock is released as soon as the thread starts, so separate
     * calls may upload at the same time.
     */
    public static synchronized void uploadActivityImages(Activity activity, List<String> imgFiles, final Handler handler) {
        String jid = DesCrypto.getJid(activity);
        // uType defaults to 0 here, unlike the default of 3 used by uploadFilesToUrl.
        String uType = String.valueOf(SharedPrefs.getIntOrDefault(activity, "uType", 0));
        String time = String.valueOf(System.currentTimeMillis());

        final Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("userType", uType);
        params.put("time", time);
        params.put("standard", "1");

        // Keyed by file name, so two paths ending in the same name keep only the later file.
        // HashMap iteration order decides the upload order, not the list order.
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
                    // The result is appended after the question mark of the upload URL, so the
                    // signed fields travel in the query string, not in the multipart body.
                    String sign = SignUtil.buildRequestUrlWithoutPrefix("taskfileupload.php", params);
                    String url = "http://up.im.fenvolio.net/imfiles_common/v1.1.1//taskfileupload.php?" + sign;

                    // An empty map is passed for form fields, so the body holds only file parts.
                    response = postMultipart(url, new HashMap<String, String>(), files, handler);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Only IOException is caught here. Sending what 0 ends the attempt, and no
                    // success message follows.
                    handler.sendEmptyMessage(0);
                    return;
                }
                Logger.logNetResult("updateActivityImg " + response);
                // The raw response text goes out as obj of a what 1 message, after it has been
                // logged.
                handler.obtainMessage(1, response).sendToTarget();
            }
        }.start();
    }

    /**
     * Identifies the class by invitation code, leaving schoolId and schoolClassId null.
     */
    public static void manageClassByInvitation(Activity activity, String inviteCode, String classStr, final BaseHttpTask callback) {
        manageClass(activity, inviteCode, null, null, classStr, callback);
    }

    /**
     * Identifies the class by school and class id, leaving inviteCode null.
     */
    public static void manageClassBySchool(Activity activity, String schoolId, String schoolClassId, String classStr, final
    BaseHttpTask callback) {
        manageClass(activity, null, schoolId, schoolClassId, classStr, callback);
    }

    /**
     * Exactly one route is sent. A non-null inviteCode sends invitationCode alone; otherwise
     * schoolId and classId are sent, even if null. subjectStr and time are always added.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        if (inviteCode != null)
            requestParams.addQueryStringParameter("invitationCode", inviteCode);
        else {
            requestParams.addQueryStringParameter("schoolId", schoolId);
            requestParams.addQueryStringParameter("classId", schoolClassId);
        }
        requestParams.addQueryStringParameter("subjectStr", classStr);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("managerClass.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * className is sent as a body parameter; the other fields go in the query string. schoolId
     * comes from the caller here rather than from SharedPrefs.
     */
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

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("jid", jid);
        params.addQueryStringParameter("schoolId", schoolId);
        params.addBodyParameter("className", name);
        params.addQueryStringParameter("gradeId", gradeId);
        params.addQueryStringParameter("subjectStr", classStr);
        params.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("createClass.do", param);
        params.addQueryStringParameter("sign", sn);

        postRequest(activity, uriString, params, callback);
    }

    /**
     * String.valueOf never returns null for an int, so this path always takes the isDel branch.
     * Example: flag 1 sends isDel 1 with no subjectStr or isMaster.
     */
    public static void manageClassMemberSimple(Activity activity, String userId, String classId, int flag, final BaseHttpTask
            callback) {
        manageClassMember(activity, userId, classId, String.valueOf(flag), null, null, callback);
    }

    /**
     * Passes a null status, so manageClassMember sends isDel 0 together with classStr and
     * isMaster.
     */
    public static void manageClassMemberBySubject(Activity activity, String userId, String classId, String classStr, String
            isMaster, final BaseHttpTask callback) {
        manageClassMember(activity, userId, classId, null, classStr, isMaster, callback);
    }

    /**
     * A non-null status is sent as isDel. A null status sends isDel 0 plus subjectStr and
     * isMaster, even if those are null. schoolId is read from SharedPrefs, with 0 as the default.
     */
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

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("jid", jid);
        params.addQueryStringParameter("schoolId", schoolId);
        params.addQueryStringParameter("classId", schoolClassId);
        params.addQueryStringParameter("changeUid", userId);
        if (status != null)
            params.addQueryStringParameter("isDel", status);
        else {
            params.addQueryStringParameter("isDel", "0");
            params.addQueryStringParameter("subjectStr", classStr);
            params.addQueryStringParameter("isMaster", isMaster);
        }
        params.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("managerClassMember.do", param);
        params.addQueryStringParameter("sign", sn);

        postRequest(activity, uriString, params, callback);
    }

    /* 上传文件至服务器的方法 */
    public static String postMultipart(String url, Map<String, String> params, Map<String, File> files, Handler handler) throws
            IOException {
        // Writes a multipart/form-data body by hand over HttpURLConnection and returns the
        // response text. The call blocks and does network I/O, so on Android it has to run off the
        // main thread, as uploadActivityImages does. The handler receives progress messages and
        // must be non-null whenever files has entries.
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
        // The boundary in this header must equal the one written between parts, which is why both
        // come from the single BOUNDARY string.
        conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

        StringBuilder sb = new StringBuilder();
        // Each text field becomes one part: boundary line, three header lines, a blank line, the
        // value and a line end. With the empty map from uploadActivityImages this loop adds
        // nothing.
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
            // getBytes with no argument uses the platform default charset, which on Android is
            // UTF-8. That matches the charset named in the part headers.
            outStream.write(sb.toString().getBytes());
            // 发送文件数据
            if (files != null) {
                int index = 0;

                for (Map.Entry<String, File> file : files.entrySet()) {
                    StringBuilder fileHeader = new StringBuilder();
                    fileHeader.append(PREFIX);
                    fileHeader.append(BOUNDARY);
                    fileHeader.append(LINE_END);

                    // Every file part uses the field name file[], with the map key as its
                    // filename.
                    fileHeader.append("Content-Disposition: form-data; name=\"file[]\"; filename=\"" + file.getKey() + "\"" + LINE_END);
                    fileHeader.append(
                            "Content-Type: application/octet-stream; charset=" + "UTF-8" + LINE_END);
                    fileHeader.append(LINE_END);
                    outStream.write(fileHeader.toString().getBytes());
                    InputStream is = new FileInputStream(file.getValue());
                    try {
                        // Files are copied in 512-byte chunks, so a large file produces many
                        // progress messages.
                        byte[] buffer = new byte[512];
                        int len = 0;
                        long current = 0;
                        long start = System.currentTimeMillis();
                        while ((len = is.read(buffer)) != -1) {
                            current += len;
                            // Progress is counted in units of 1000 bytes, with integer division.
                            // arg1 is the amount read of the current file plus index times the
                            // current file's size; arg2 is the current file's size times the
                            // number of files. Example: two 5000-byte files give arg2 10, and
                            // after 2000 bytes of the second file arg1 is 2 + 1×5 = 7. A file
                            // under 1000 bytes gives total 0.
                            int lenth = (int) (current / 1000);
                            int total = (int) (file.getValue().length() / 1000);
                            // The message is sent before the chunk is written, so it counts bytes
                            // read from the file rather than bytes already written.
                            handler.obtainMessage(2, lenth + index * total, total * files.entrySet().size()).sendToTarget();
                            outStream.write(buffer, 0, len);
                        }
                    } finally {
                        // Closing in finally releases the file even when a write to the connection
                        // throws.
                        is.close();
                    }
                    // A line end closes each file part before the next boundary or the final
                    // delimiter.
                    outStream.write(LINE_END.getBytes());
                    index++;
                }

            }

            // 请求结束标志
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
            // The closing delimiter is the boundary with two dashes on each side; it marks where
            // the last part ends.
            outStream.write(end_data);
            outStream.flush();
            // 得到响应码
            int res = conn.getResponseCode();
            // For error statuses, HttpURLConnection throws IOException from getInputStream, so the
            // caller gets an exception instead of an error body.
            InputStream in = conn.getInputStream();
            InputStreamReader isReader = new InputStreamReader(in);
            BufferedReader bufReader = new BufferedReader(isReader);
            String line = "";
            String data = "";

            // Lines are joined without their line breaks, so a multi-line reply comes back as one
            // string.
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
            // The nested finally makes disconnect run even if closing the output stream throws.
            try {
                if (outStream != null)
                    outStream.close();
            } finally {
                conn.disconnect();
            }
        }
    }

    /**
     * A null lessonId creates a lesson named by title, sent in the body. A non-null lessonId sends
     * lessonId and no name. classList is added to the request but not to the signing map, so it is
     * not part of the sign input. lessonInfo is sent in the body only when content is non-null.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("schoolId", schoolId);
        requestParams.addQueryStringParameter("subjectId", subjectId);
        requestParams.addQueryStringParameter("gradeId", gradeId);
        requestParams.addQueryStringParameter("classList", classList);
        if (lessonId == null)
            requestParams.addBodyParameter("lessonName", title);
        else
            requestParams.addQueryStringParameter("lessonId", lessonId);
        if (content != null)
            requestParams.addBodyParameter("lessonInfo", content);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("createLesson.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * Both the endpoint and the signing action use the name detLesson.do as written.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("schoolId", schoolId);
        requestParams.addQueryStringParameter("lessonId", lessonId);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("detLesson.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * Sends jid, the stored schoolId (default 0), taskId and time, signed as delTask.do.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("schoolId", schoolId);
        requestParams.addQueryStringParameter("taskId", taskId);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("delTask.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * classList is sent and signed under the key shareType.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("schoolId", schoolId);
        requestParams.addQueryStringParameter("shareType", classList);
        requestParams.addQueryStringParameter("lessonId", lessonId);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("shareLesson.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * Passes flag 1 with the friend's id.
     */
    public static void queryFriendInfo(Activity activity, String friendId, BaseHttpTask callback) {
        queryUserInfo(activity, friendId, "1", callback);
    }

    /**
     * Uses the current user's jid as the friend id, so userJid and friendJid carry the same value.
     */
    public static void queryOwnInfo(Activity activity, BaseHttpTask callback) {
        String myId = DesCrypto.getJid(activity);
        queryUserInfo(activity, myId, "1", callback);
    }

    /**
     * returnType goes out as flag. The request is sent with a null activity, so no dialog is shown
     * or hidden by this call.
     */
    public static void queryUserInfo(Activity activity, String friendId, String returnType, BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/userInfo.do";
        String userId = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());

        Map<String, String> params = new HashMap<String, String>();
        params.put("userJid", userId);
        params.put("flag", returnType);
        params.put("friendJid", friendId);
        params.put("time", time);

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("userJid", userId);
        requestParams.addQueryStringParameter("flag", returnType);
        requestParams.addQueryStringParameter("friendJid", friendId);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("userInfo.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    /**
     * uType defaults to 0 and is sent as userType, with cityId and provinceId as given.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("cityId", cityId);
        requestParams.addQueryStringParameter("provinceId", provinceId);
        requestParams.addQueryStringParameter("userType", uType);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("updateUserCity.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    /**
     * Sends sex as given, with the stored jid, using a null activity.
     */
    public static void changeSex(Activity activity, String sex, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/changeSex.do";
        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());

        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("sex", sex);
        params.put("time", time);

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("sex", sex);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("changeSex.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    /**
     * Uses the same volidateCode key spelling as registration, and the fixed appId string. uType
     * defaults to 0.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("phoneNum", inputPhone);
        requestParams.addQueryStringParameter("volidateCode", validateCode);
        requestParams.addQueryStringParameter("userType", uType);
        requestParams.addQueryStringParameter("appId", "581");
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("updateUserPhone.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    /**
     * Both passwords are sent as the caller passes them; this method does no encryption and saves
     * nothing locally.
     */
    public static void changePwdByOldPwd(Activity activity, String old_password, String new_pwd, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/changePwdByOldPwd.do";
        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());

        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("pwd", old_password);
        params.put("newPwd", new_pwd);
        params.put("time", time);

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("pwd", old_password);
        requestParams.addQueryStringParameter("newPwd", new_pwd);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("changePwdByOldPwd.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    /**
     * userName is sent as a body parameter and still signed. uType defaults to 0.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("userType", uType);
        requestParams.addBodyParameter("userName", name);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("updateUserName.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    /**
     * aliasName must not be null, because its length is read. An empty alias leaves friendNick out
     * of both the map and the body; any other value is sent in the body.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("friendId", friendId);
        if (aliasName.length() != 0)
            requestParams.addBodyParameter("friendNick", aliasName);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("alias.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    /**
     * Posts to a different host. The photo is a body file part named photo that is not in the
     * signing map, so only jid, userType and time feed the sign.
     */
    public static void uploadUserPhoto(Activity activity, String filePath, final BaseHttpTask callback) {
        String uriString = "http://i.m.fenvolio.com/app-common-service/uploadUserPhoto.do";
        String jid = DesCrypto.getJid(activity);
        String uType = String.valueOf(SharedPrefs.getIntOrDefault(activity, "uType", 0));
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("userType", uType);
        params.put("time", time);

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("userType", uType);
        requestParams.addBodyParameter("photo", new File(filePath));
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("uploadUserPhoto.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    /**
     * childId is sent and signed under the key inviteCode.
     */
    public static void checkBindChild(Activity activity, String childId, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/checkBindChild.do";
        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("inviteCode", childId);
        params.put("time", time);

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("inviteCode", childId);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("checkBindChild.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    /**
     * Same fields as checkBindChild, posted to the binding endpoint and signed as bindChild.do.
     */
    public static void bindChild(Activity activity, String childId, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/bindChild.do";
        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("inviteCode", childId);
        params.put("time", time);

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("inviteCode", childId);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("bindChild.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    /**
     * Sends the target under blockUserId, signed as block.do.
     */
    public static void blockUser(Activity activity, String blockUid, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/block.do";
        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("blockUserId", blockUid);
        params.put("time", time);

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("blockUserId", blockUid);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("block.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    /**
     * The target goes under cancleBlockUserId, and both the endpoint and the action use the
     * cancleblock spelling as written.
     */
    public static void unblockUser(Activity activity, String unblockUid, final BaseHttpTask callback) {
        String uriString = "http://i.im.fenvolio.net/ett-app-service-1.0/user/cancleblock.do";
        String jid = DesCrypto.getJid(activity);
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", jid);
        params.put("cancleBlockUserId", unblockUid);
        params.put("time", time);

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("cancleBlockUserId", unblockUid);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("cancleblock.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    /**
     * The task content depends on pushType. Both switches must agree on which keys are signed and
     * sent. classList is sent but never put into the signing map.
     */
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
        // Type 1 signs videoId only. Type 2 signs taskBody as both videoId and pagerId, plus
        // pagerTitle, gradeId, subjectId and, when duration is non-zero, pagerTime. Example:
        // pushType 2 with duration 0 sends no pagerTime.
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
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("schoolId", schoolId);
        requestParams.addQueryStringParameter("type", String.valueOf(pushType));
        requestParams.addQueryStringParameter("classList", classList);
        switch (pushType) {
            case 1:
                requestParams.addQueryStringParameter("videoId", taskBody);
                break;
            case 2:
                requestParams.addQueryStringParameter("videoId", taskBody);
                requestParams.addQueryStringParameter("pagerId", taskBody);
                if (duration != 0)
                    requestParams.addQueryStringParameter("pagerTime", String.valueOf(duration));
                // pagerTitle is a body parameter, while the other type 2 fields go in the query
                // string.
                requestParams.addBodyParameter("pagerTitle", title);
                requestParams.addQueryStringParameter("gradeId", gradeId);
                requestParams.addQueryStringParameter("subjectId", subjectId);
                break;
            // Type 3 sends taskBody in the body but has no matching case in the first switch, so
            // it is not in the signing map.
            case 3:
                requestParams.addBodyParameter("taskBody", taskBody);
                break;
            default:
                break;
        }
        requestParams.addQueryStringParameter("lessonId", sourceId);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("pushTask.do", params);
        requestParams.addQueryStringParameter("sign", sn);
        // The refresh flag is set before the request is sent, so it is true whatever the outcome.
        LessonTaskActivity.needRefresh = true;
        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * classId is sent and signed under gradeId. searchKey goes in the body, and pageNum is passed
     * through as a string.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("schoolId", schoolId);
        requestParams.addQueryStringParameter("subjectId", subjectId);
        requestParams.addQueryStringParameter("gradeId", classId);
        requestParams.addBodyParameter("searchKey", key);
        requestParams.addQueryStringParameter("pageNum", pageNum);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("searchTaskVideo.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * Sends jid, the stored schoolId, classId and groupId, signed as delClassGroup.do.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("schoolId", schoolId);
        requestParams.addQueryStringParameter("classId", classId);
        requestParams.addQueryStringParameter("groupId", groupId);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("delClassGroup.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(activity, url, requestParams, callback);
    }

    /**
     * Sends pointId with the stored jid and schoolId, signed as setPlayPoint.do.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("schoolId", schoolId);
        requestParams.addQueryStringParameter("pointId", pointId);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("setPlayPoint.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(activity, url, requestParams, callback);
    }

    /**
     * A null groupId creates a group, sending classIds under subjectId. A non-null groupId renames
     * that group and omits subjectId. groupName is always a body parameter.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("schoolId", schoolId);
        requestParams.addQueryStringParameter("classId", classId);
        if (groupId != null)
            requestParams.addQueryStringParameter("groupId", groupId);
        else
            requestParams.addQueryStringParameter("subjectId", classIds);
        requestParams.addBodyParameter("groupName", groupName);
        requestParams.addQueryStringParameter("time", time);

        // The URL and action are chosen after the fields are in place; the sign must be computed
        // after this choice, because the action name feeds it.
        String url = "http://school.fenvolio.com/ett-app-service/im2.0.1?m=createClassGroup.do";
        String action = "createClassGroup.do";
        if (groupId != null) {
            action = "changeClassGroupName.do";
            url = "http://school.fenvolio.com/ett-app-service/im2.0.1?m=changeClassGroupName.do";
        }
        String sn = SignUtil.buildSign(action, params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(activity, url, requestParams, callback);
    }

    /**
     * Moves the members listed in seletedSchoolMember from lastGroupId to newGroupId, sending them
     * as userListStr.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("schoolId", schoolId);
        requestParams.addQueryStringParameter("classId", classId);
        requestParams.addQueryStringParameter("fromGroupId", lastGroupId);
        requestParams.addQueryStringParameter("toGroupId", newGroupId);
        requestParams.addQueryStringParameter("userListStr", seletedSchoolMember);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("changeClassGroupUser.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(activity, url, requestParams, callback);
    }

    /**
     * A type of 0 leaves the type field out. content is always put into the map and the body, even
     * if null. files, when non-null, is sent as resourceList.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("schoolId", schoolId);
        requestParams.addQueryStringParameter("answerId", id);
        requestParams.addQueryStringParameter("taskId", taskId);
        if (type != 0)
            requestParams.addQueryStringParameter("type", String.valueOf(type));
        requestParams.addBodyParameter("content", content);
        if (files != null)
            requestParams.addQueryStringParameter("resourceList", files);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("pushReplyAgain.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * Files become body parts file1, file2 and so on, as in uploadFilesToUrl. itemId joins the
     * signed fields, the sign is computed with the action uploadItemByCamera.jsp, and 60 is passed
     * as the timeout argument with a null activity.
     */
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

        RequestParams requestParams = new RequestParams();
        for (int i = 0; i < paths.size(); i++) {
            String file = paths.get(i);
            requestParams.addBodyParameter("file" + (i + 1), new File(file));
        }

        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("userType", uType);
        requestParams.addQueryStringParameter("schoolId", schoolId);
        requestParams.addQueryStringParameter("time", time);
        requestParams.addQueryStringParameter("itemId", itemId);
        String sn = SignUtil.buildSign("uploadItemByCamera.jsp", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequestWithTimeout(null, "http://school.fenvolio.com/ett-app-service/uploadify/uploadItemByCamera.jsp", requestParams, 60, callback);
    }

    /**
     * Sends workId as courseId, question as questionImg, subject as answerType, type as
     * difficultyType and addId as itemTypeId. analysis, allAnswersStr and answersStr are each
     * omitted from both map and request when null.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("courseId", workId);
        requestParams.addQueryStringParameter("itemId", itemId);
        requestParams.addQueryStringParameter("questionImg", question);
        if (analysis != null)
            requestParams.addQueryStringParameter("answerImg", analysis);
        requestParams.addQueryStringParameter("answerType", String.valueOf(subject));
        requestParams.addQueryStringParameter("difficultyType", String.valueOf(type));
        requestParams.addQueryStringParameter("itemTypeId", addId);
        if (allAnswersStr != null)
            requestParams.addQueryStringParameter("answerAllStr", allAnswersStr);
        if (answersStr != null)
            requestParams.addQueryStringParameter("answerRightStr", answersStr);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("putQuestion.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(activity, url, requestParams, callback);
    }

    /**
     * Uses the same endpoint and action as pushReply but sends only jid, an optional taskId, an
     * optional resourceList and time.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        if (id != null)
            requestParams.addQueryStringParameter("taskId", id);
        if (filePath != null)
            requestParams.addQueryStringParameter("resourceList", filePath);
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("pushReply.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(activity, uriString, requestParams, callback);
    }

    /**
     * Takes a FragmentActivity only to read the jid; the request is sent with a null activity.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("itemId", String.valueOf(itemId));
        requestParams.addQueryStringParameter("moduleId", String.valueOf(moduleId));
        requestParams.addQueryStringParameter("type", String.valueOf(type));
        requestParams.addQueryStringParameter("time", time);
        String sn = SignUtil.buildSign("complainById.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }

    /**
     * Only appId, userId, pointId, videoId and time go into the signing map. feedbackType,
     * resourceType and reasonId are sent but not signed.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("pointId", pointId + "");
        requestParams.addQueryStringParameter("videoId", videoId + "");
        requestParams.addQueryStringParameter("feedbackType", feedbackType + "");
        requestParams.addQueryStringParameter("resourceType", reasonType + "");
        requestParams.addQueryStringParameter("reasonId", othertype + "");
        requestParams.addQueryStringParameter("appId", appId + "");
        requestParams.addQueryStringParameter("userId", uid);
        requestParams.addQueryStringParameter("time", curTime);
        String sn = SignUtil.buildSign("feedback.do", params);
        requestParams.addQueryStringParameter("sign", sn);
        // The method field is added after the sign is computed, so it is sent but not signed.
        requestParams.addQueryStringParameter("method", "feedback.do");

        postRequest(null, uriString, requestParams, callback);
    }

    /**
     * Sends the book selection as decimal strings, including the long bookVersionId, with a null
     * activity.
     */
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

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", uid);
        requestParams.addQueryStringParameter("subjectId", subjectId + "");
        requestParams.addQueryStringParameter("gradeId", gradeId + "");
        requestParams.addQueryStringParameter("bookVersionId", bookVersionId + "");
        requestParams.addQueryStringParameter("bookId", bookId + "");
        requestParams.addQueryStringParameter("time", curTime);
        String sn = SignUtil.buildSign("updateBookInfo.do", params);
        requestParams.addQueryStringParameter("sign", sn);

        postRequest(null, uriString, requestParams, callback);
    }
}
