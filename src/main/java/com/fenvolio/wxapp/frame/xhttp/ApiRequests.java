/*
 * Builds signed GET requests for many server endpoints and sends them all through one shared
 * dispatcher, `request`. Each wrapper reads the user's jid through `DesCrypto` and, where needed,
 * `schoolId`, `gradeId` or `uType` from `SharedPrefs`. It takes the current time in milliseconds
 * as one string and puts the signed fields into a `HashMap`. The same values go into the query,
 * plus a `sign` that `SignUtil.buildSign` computes from the method name and that map. `request`
 * logs the query, creates a new `HttpUtils` for each call, gives it to the `BaseHttpTask`, and
 * routes the library's callbacks to `ProgressHelper`, `ToastUtil` and the task. A few endpoints
 * send extra unsigned parameters, and one sends no sign at all.
 */
package com.fenvolio.wxapp.frame.xhttp;

import android.app.Activity;
import android.content.Context;

import com.fenvolio.common.codec.util.SignUtil;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.AppInstallUtil;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.xmpp.core.XmppManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.HashMap;

import org.apache.http.NameValuePair;

/**
 * 接口调用
 */
public class ApiRequests {

	/**
	 * Sent as `appId` only by `getResource` and `getPlayUrl`. The other endpoints that carry an
	 * `appId` use their own string literals, so changing this constant affects just those two
	 * requests.
	 */
	public final static int APP_ID = 103;

	/**
	 * Shared dispatcher for every wrapper below. It logs the full query, creates a new client,
	 * attaches that client to the listener, and issues an asynchronous GET. The `activity`
	 * argument is the one given to `ProgressHelper` and `ToastUtil` in every callback. Most
	 * wrappers pass null here and show progress themselves with their own activity. The listener's
	 * `onProgress`, `onResult` and `onMessage` are the only route back to the caller.
	 */
	public static void request(final Activity activity, String url, RequestParams params, final BaseHttpTask listener) {

		// This string exists only for logging and is never sent. Values are appended raw, with no
		// URL encoding. For url `u` with params `a=1` and `b=2` the log reads `u?a=1&b=2&`, with a
		// trailing ampersand. With null params it reads `u?`.
		StringBuilder sb = new StringBuilder();
		sb.append(url).append("?");
		if (null != params) {
			for (NameValuePair nvPair : params.getQueryStringParams()) {
				sb.append(nvPair.getName()).append("=").append(nvPair.getValue()).append("&");
			}
		}
		Logger.logNetResult(sb.toString());
		// Each call gets its own `HttpUtils` instance, so nothing is shared between concurrent
		// requests. Giving it to the listener lets that task reach the client that carries its own
		// request.
		HttpUtils httpClient = new HttpUtils();
		if (null != listener) {
			listener.setHttpClient(httpClient);
		}
		// Configures this client's HTTP cache expiry with 10000 before the send. The setting
		// applies only to the client just created above, not to other requests.
		httpClient.configCurrentHttpCacheExpiry(10000L);

		// The library builds the real URL from `url` plus the params' query string. The callbacks
		// below run once the send completes, and they are the only way results reach the listener.
		httpClient.send(HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// Shows the progress indicator for the activity passed to `request`. Wrappers that
				// passed null already showed it with their own activity before calling `request`.
				ProgressHelper.showProgress(activity);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// Forwards the library's total and current byte counts and the upload flag to the
				// listener unchanged.
				listener.onProgress(total, current, isUploading);
			}

			@Override
			public void onFailure(HttpException requestError, String message) {
				// On failure the order is: log the URL and the exception, hide progress, show the
				// `net_error` toast, then give the exception and message to the listener. The
				// caller therefore sees the error only after the UI has been reset.
				Logger.logError("onFailure : " + url + " " + requestError.toString());
				ProgressHelper.hideProgress(activity);
				ToastUtil.showShortToastRes(activity, R.string.net_error);
				listener.onResult(requestError, message);
			}

			@Override
			public void onSuccess(ResponseInfo<String> httpResponse) {
				// On success progress is hidden first. The raw response body is logged with the
				// URL and handed to the listener as an unparsed string, so each caller parses it
				// itself.
				ProgressHelper.hideProgress(activity);
				Logger.logNetResult(url + " " + httpResponse.result);
				listener.onMessage(httpResponse.result);
			}

		});
	}

	/**
	 * Group list for the stored jid. The progress indicator is shown with the caller's activity
	 * before dispatch, while `request` gets a null activity.
	 */
	public static void getGroupList(Activity activity, String timestamp, BaseHttpTask httpTask) {
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "groupList.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("time", time);
		// 签名时 timestamp 固定为 "1"，请求参数使用传入的值
		map.put("timestamp", "1");
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("timestamp", timestamp);
		// `buildSign` runs on the finished map, so every signed field must be put before this
		// line. Here the query's `timestamp` can differ from the signed one: a caller passing "42"
		// sends `timestamp=42` but signs "1".
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/app-service-1.0/user/groupList.do";
		ProgressHelper.showProgress(activity);
		request(null, url, params, httpTask);
	}

	/**
	 * Chat history for a group room. The room is addressed by a full MUC name derived from the
	 * live XMPP connection, so this needs `XmppManager` to hold a connection when called.
	 */
	public static void getGroupChatList(Activity activity, String roomName, String timestamp, BaseHttpTask httpTask) {
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "listGroupChat.do";
		String mucRoomName = roomName.trim() + "@muc."
				+ XmppManager.getInstance().getTcpConnection().getServiceName();

		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("mucRoomName", mucRoomName);
		map.put("timestamp", timestamp);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("mucRoomName", mucRoomName);
		params.addQueryStringParameter("timestamp", timestamp);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/app-service-1.0/listGroupChat.do";
		request(null, url, params, httpTask);
	}

	/**
	 * Version check. It signs jid, the fixed `appId` and `deviceType` literals, the installed
	 * version name and the time.
	 */
	public static void checkAppVersion(Activity activity, BaseHttpTask httpTask) {
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "checkAppVersion.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		String appId = "4";
		String deviceType = "2";
		map.put("jid", jid);
		map.put("appId", appId);
		map.put("deviceType", deviceType);
		// `getVersionName` is called once for the map and again for the query. Both calls must
		// return the same text, or the sent version will differ from the signed one.
		map.put("version", AppInstallUtil.getVersionName(activity));
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("appId", appId);
		params.addQueryStringParameter("deviceType", deviceType);
		params.addQueryStringParameter("version", AppInstallUtil.getVersionName(activity));
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/app-common-service/checkAppVersion.do";
		request(null, url, params, httpTask);
	}

	/**
	 * Requests a phone validation code. It sends no jid, so it relies only on the phone number,
	 * type id, a fixed `appId` literal and the time.
	 */
	public static void getPhoneValidateCode(Activity activity, String phoneNum, String typeId, String userType, BaseHttpTask httpTask) {
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getPhoneValidateCodeForEttApp.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		String appId = "581";
		map.put("time", time);
		map.put("appId", appId);
		// When `userType` is null, `uType` is left out of both the signed map and the query.
		// Keeping the two null checks in step keeps the sign matching the parameters actually
		// sent.
		if (null != userType)
			map.put("uType", userType);
		map.put("typeId", typeId);
		map.put("phoneNum", phoneNum);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("appId", appId);
		params.addQueryStringParameter("typeId", typeId);
		if (null != userType)
			params.addQueryStringParameter("uType", userType);
		params.addQueryStringParameter("phoneNum", phoneNum);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/app-common-service/getPhoneValidateCodeForEttApp.do";
		ProgressHelper.showProgress(activity);
		request(null, url, params, httpTask);
	}

	/**
	 * One page of the user's fans. The int page number is turned into a string twice, once for the
	 * map and once for the query, giving identical text. Progress is shown with the caller's
	 * activity before dispatch.
	 */
	public static void getFansList(Activity activity, int pageNum, BaseHttpTask httpTask) {
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getFansList.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("pageNum", String.valueOf(pageNum));
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("pageNum", String.valueOf(pageNum));
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/app-service-1.0/user/getFansList.do";
		ProgressHelper.showProgress(activity);
		request(null, url, params, httpTask);
	}

	/**
	 * Profile lookup. The `user` argument is sent and signed as `friendId`, next to the caller's
	 * own jid. Progress is shown before dispatch, and `request` gets a null activity.
	 */
	public static void getUserInfo(Activity activity, String user, final BaseHttpTask httpTask) {
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getUserInfo.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("friendId", user);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("friendId", user);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/app-service-1.0/user/getUserInfo.do";
		ProgressHelper.showProgress(activity);
		request(null, url, params, httpTask);
	}

	/**
	 * @param activity
	 * @param taskId
	 * @param httpTask
	 */
	public static void getStudyTaskInfo(Activity activity, String taskId, final BaseHttpTask httpTask) {
		// Study task detail. `schoolId` falls back to 0 when nothing is stored, and that "0" is
		// signed and sent like a real id. The method name carries a "2" suffix and matches the
		// URL's `m` value.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getStudyTaskInfo2.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("taskId", taskId);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("taskId", taskId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0.1?m=getStudyTaskInfo2.do";
		request(null, url, params, httpTask);
	}

	/**
	 * @param activity
	 * @param taskId
	 * @param httpTask
	 */
	public static void getGroupTaskInfo(Activity activity, String taskId, final BaseHttpTask httpTask) {
		// Same fields as the study-task request, but it signs under `getGroupTaskInfo.do` and uses
		// the `im2.0` path rather than `im2.0.1`.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getGroupTaskInfo.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("taskId", taskId);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("taskId", taskId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0?m=getGroupTaskInfo.do";
		request(null, url, params, httpTask);
	}

	/**
	 * 小任务详情
	 * 
	 * @param activity
	 * @param taskId
	 * @param httpTask
	 */
	public static void getLittleTaskInfo(Activity activity, String taskId, final BaseHttpTask httpTask) {
		// Same field set as `getStudyTaskInfo`, but it signs and calls `getLittleTaskInfo2.do`.
		// `schoolId` defaults to 0.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getLittleTaskInfo2.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("taskId", taskId);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("taskId", taskId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0.1?m=getLittleTaskInfo2.do";
		request(null, url, params, httpTask);
	}

	/**
	 * 评论列表（不限班级）
	 * 
	 * @param activity
	 * @param taskId
	 * @param lastTime
	 * @param pageNum
	 * @param httpTask
	 */
	public static void getReplyList(Activity activity, String taskId, String lastTime, String pageNum,
			final BaseHttpTask httpTask) {
		// Delegates with a null `classId`, so the class filter is left out of both the sign and
		// the query.
		getClassReplyList(activity, null, taskId, lastTime, pageNum, httpTask);
	}

	/**
	 * 评论列表，classId 为 null 时不按班级过滤
	 * 
	 * @param activity
	 * @param classId
	 * @param taskId
	 * @param lastTime
	 * @param pageNum
	 * @param httpTask
	 */
	public static void getClassReplyList(Activity activity, String classId, String taskId, String lastTime,
			String pageNum, final BaseHttpTask httpTask) {
		// Paged reply list for a task. `lastTime` and `pageNum` are passed through as given
		// strings, and both are signed.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getReplyList2.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("taskId", taskId);
		map.put("lastTime", lastTime);
		map.put("pageNum", pageNum);
		map.put("time", time);

		// Adding `classId` to the map only when it is non-null keeps the sign in step with the
		// conditional query parameter below. Removing either check alone makes them differ.
		if (null != classId) {
			map.put("classId", classId);
		}
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("taskId", taskId);
		params.addQueryStringParameter("lastTime", lastTime);
		params.addQueryStringParameter("pageNum", pageNum);
		if (null != classId) {
			params.addQueryStringParameter("classId", classId);
		}
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0.1?m=getReplyList2.do";
		request(null, url, params, httpTask);
	}

	/**
	 * 二级评论
	 * 
	 * @param activity
	 * @param replyId
	 * @param pageNum
	 * @param httpTask
	 */
	public static void getSecondaryReplyList(Activity activity, String taskId, String replyId, String pageNum,
			final BaseHttpTask httpTask) {
		// Second-level replies under `replyId`, paged by `pageNum`. `taskId` and `schoolId` are
		// also signed, and the request goes to the `im2.0` path.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getSecondaryReplyList.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("taskId", taskId);
		map.put("replyId", replyId);
		map.put("pageNum", pageNum);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("taskId", taskId);
		params.addQueryStringParameter("replyId", replyId);
		params.addQueryStringParameter("pageNum", pageNum);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0?m=getSecondaryReplyList.do";
		request(null, url, params, httpTask);
	}

	/**
	 * Checks a phone validation code without any jid. It signs only time, `phoneNum` and
	 * `validateCode`, and shows progress with the caller's activity first.
	 */
	public static void getPasswordValidate(Activity activity, String phone, String validateCode, final BaseHttpTask httpTask) {
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getPasswordValidate.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("time", time);
		map.put("phoneNum", phone);
		map.put("validateCode", validateCode);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("phoneNum", phone);
		params.addQueryStringParameter("validateCode", validateCode);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/app-service-1.0/user/getPasswordValidate.do";
		ProgressHelper.showProgress(activity);
		request(null, url, params, httpTask);
		// Runs after `request` has handed the GET to the library, so this log line does not wait
		// for the response.
		Logger.logTest(url);
	}

	/**
	 * User search by keyword. `uType` falls back to 3 when nothing is stored. The activity is
	 * passed to `request`, so its callbacks drive progress and the failure toast with it.
	 */
	public static void getUserList(Activity activity, String keyword, BaseHttpTask httpTask) {
		String jid = DesCrypto.getJid(activity);
		String uType = String.valueOf(SharedPrefs.getIntOrDefault(activity, "uType", 3));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getUserList.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("uType", uType);
		map.put("keyword", keyword);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("uType", uType);
		params.addQueryStringParameter("keyword", keyword);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/app-service-1.0/user/getUserList.do";
		request(activity, url, params, httpTask);
	}

	/**
	 * 学校列表
	 * 
	 * @param activity
	 * @param httpTask
	 */
	public static void getSchoolList(Activity activity, BaseHttpTask httpTask) {
		// Only `time` is signed and sent besides `sign`, so this works without a stored jid.
		// Progress is shown with the caller's activity.
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getSchoolList.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("time", time);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0?m=getSchoolList.do";
		ProgressHelper.showProgress(activity);
		request(null, url, params, httpTask);
	}

	/**
	 * The int `isRealClass` is converted to text for both the map and the query. `schoolId`
	 * defaults to 0, and the request uses the `im2.1` path.
	 */
	public static void getClassInfo(Activity activity, int isRealClass, BaseHttpTask httpTask) {
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getClassInfo.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("isRealClass", String.valueOf(isRealClass));
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("isRealClass", String.valueOf(isRealClass));
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.1?m=getClassInfo.do";
		request(null, url, params, httpTask);
	}

	/**
	 * Members of one class. It signs jid, `classId` and time, and the parameter is named
	 * `listener` rather than `httpTask`.
	 */
	public static void getClassUserList(Activity activity, String classId, BaseHttpTask listener) {
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getClassUserList.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("classId", classId);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("classId", classId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/app-service-1.0/user/getClassUserList.do";
		request(null, url, params, listener);
	}

	/**
	 * 好友列表
	 */
	public static void getFriendList(Activity activity, long timestamp, final BaseHttpTask listener) {
		// Friend list since a given access time. The long `timestamp` is sent and signed as
		// `lastAccessTime`. `userType` comes from the stored `uType`, which defaults to 3.
		String jid = DesCrypto.getJid(activity);
		int userType = SharedPrefs.getIntOrDefault(activity, "uType", 3);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "friend.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("userType", String.valueOf(userType));
		map.put("lastAccessTime", String.valueOf(timestamp));
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("userType", String.valueOf(userType));
		params.addQueryStringParameter("lastAccessTime", String.valueOf(timestamp));
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/app-service-1.0/user/friend.do";
		request(null, url, params, listener);
	}

	public static void getParentHomePage(Activity activity, final BaseHttpTask listener) {
		// Signs only jid and time. The target is the `im2.0.3` path.
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getParentHomePage.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0.3?m=getParentHomePage.do";
		request(null, url, params, listener);
	}

	public static void getChildStudyState(Activity activity, String userId, int schoolType, int dateType, String subject,
			final BaseHttpTask listener) {
		// userId 为空时使用当前用户
		if (null == userId || "".equals(userId)) {
			userId = DesCrypto.getJid(activity);
		}
		// From here on `userId` is the resolved id: the caller's value, or the stored jid when the
		// caller passed null or "". The resolved value is what gets signed and sent as `jid`.
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getChildStudyState.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", userId);
		map.put("schoolType", String.valueOf(schoolType));
		map.put("dateType", String.valueOf(dateType));
		// `subject` goes out as `tag` only when non-null. The map and the query share the same
		// condition, so an omitted tag is also unsigned.
		if (null != subject) {
			map.put("tag", subject);
		}
		map.put("time", time);
		params.addQueryStringParameter("jid", userId);
		params.addQueryStringParameter("schoolType", String.valueOf(schoolType));
		params.addQueryStringParameter("dateType", String.valueOf(dateType));
		if (null != subject) {
			params.addQueryStringParameter("tag", subject);
		}
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0.3?m=getChildStudyState.do";
		request(null, url, params, listener);
	}

	public static void getCurrentChildStudyState(Activity activity, int schoolType, int dateType, String subject, final BaseHttpTask listener) {
		// The empty string makes `getChildStudyState` fall back to the stored jid. This wrapper
		// therefore always asks about the current user.
		String userId = "";
		getChildStudyState(activity, userId, schoolType, dateType, subject, listener);

	}

	/**
	 * @param activity
	 * @param dateType
	 * @param tag
	 * @param httpTask
	 */
	public static void getCurrentChildStudySelfState(Activity activity, int dateType, String tag, BaseHttpTask httpTask) {
		// A null jid makes `getChildStudySelfState` substitute the stored jid.
		getChildStudySelfState(activity, null, dateType, tag, httpTask);
	}

	/**
	 * Like `getChildStudyState`, but without `schoolType`, and sent to a different path. The
	 * fallback to the stored jid applies when `jid` is null or "".
	 */
	public static void getChildStudySelfState(Activity activity, String jid, int dateType, String tag, BaseHttpTask httpTask) {
		// jid 为空时使用当前用户
		if (null == jid || "".equals(jid)) {
			jid = DesCrypto.getJid(activity);
		}
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getChildStudySelfState.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("dateType", String.valueOf(dateType));
		// The optional tag is added to the map and the query under matching null checks, keeping
		// the sign aligned with the query.
		if (null != tag) {
			map.put("tag", tag);
		}
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("dateType", String.valueOf(dateType));
		if (null != tag) {
			params.addQueryStringParameter("tag", tag);
		}
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/app-service-1.0/user/getChildStudySelfState.do";
		request(null, url, params, httpTask);
	}

	/**
	 * Unfinished tasks grouped by subject. `belongType` is always sent here, even when it is 0,
	 * unlike `getSchoolInfo` and `getSubjectInfo`.
	 */
	public static void getUnFinTaskListBySubject(Activity activity, int belongType, BaseHttpTask httpTask) {
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getUnFinTaskListBySub.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("belongType", String.valueOf(belongType));
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		// `schoolId` is already a string here, so `String.valueOf` returns the same text. The
		// signed and sent values are therefore equal.
		map.put("schoolId", String.valueOf(schoolId));
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("belongType", String.valueOf(belongType));
		params.addQueryStringParameter("schoolId", String.valueOf(schoolId));
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0.3?m=getUnFinTaskListBySub.do";
		request(null, url, params, httpTask);
	}

	/**
	 * Detail of one reply within a task. It signs jid, `schoolId`, `replyId`, `taskId` and time
	 * under `getReplyInfo2.do`.
	 */
	public static void getReplyInfo(Activity activity, String replyId, String taskId, BaseHttpTask httpTask) {
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getReplyInfo2.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("replyId", replyId);
		map.put("taskId", taskId);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("replyId", replyId);
		params.addQueryStringParameter("taskId", taskId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0.1?m=getReplyInfo2.do";
		request(null, url, params, httpTask);
	}

	/**
	 * 主题播放
	 * 
	 * @param activity
	 * @param targetId
	 * @param httpTask
	 */
	public static void playTopic(Activity activity, String targetId, BaseHttpTask httpTask) {
		// The activity is passed to `request`, so the start, success and failure callbacks show
		// and hide progress and toast with it. `targetId` is signed and sent unchanged.
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "topicPlay.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("targetId", targetId);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("targetId", targetId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/app-service-1.0/user/topicPlay.do";
		request(activity, url, params, httpTask);
	}

	/**
	 * 微课堂播放
	 * 
	 * @param activity
	 * @param targetId
	 * @param gradeId
	 * @param httpTask
	 */
	public static void playMicroLesson(Activity activity, String targetId, String gradeId, BaseHttpTask httpTask) {
		// Like `playTopic`, but it also signs and sends `gradeId` as given by the caller, not read
		// from preferences.
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "microLessonPlay.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("gradeId", gradeId);
		map.put("targetId", targetId);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("gradeId", gradeId);
		params.addQueryStringParameter("targetId", targetId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/app-service-1.0/user/microLessonPlay.do";
		request(activity, url, params, httpTask);
	}

	/**
	 * 获取视频地址
	 * 
	 * @param activity
	 * @param targetId
	 * @param isConfirm
	 * @param httpTask
	 */
	public static void getVideoUrl(Activity activity, String targetId, int isConfirm, BaseHttpTask httpTask) {
		// The int `isConfirm` is converted to text for both the signed map and the query. The
		// activity is passed through, so `request` handles progress and the failure toast.
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getVideoUrl.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("isConfirm", String.valueOf(isConfirm));
		map.put("targetId", targetId);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("isConfirm", String.valueOf(isConfirm));
		params.addQueryStringParameter("targetId", targetId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/app-service-1.0/user/getVideoUrl.do";
		request(activity, url, params, httpTask);
	}

	/**
	 * 搜索
	 * 
	 * @param activity
	 * @param keyWord
	 * @param pageNum
	 * @param xyHttpTask
	 */
	public static void search(Activity activity, String keyWord, int pageNum, BaseHttpTask xyHttpTask) {
		// `keyWord` goes out as `searchKey`. `gradeId` comes from preferences and defaults to 1
		// here, while some requests below default it to 0.
		String jid = DesCrypto.getJid(activity);
		String gradeId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "gradeId", 1));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "search.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("gradeId", gradeId);
		map.put("searchKey", keyWord);
		map.put("pageNum", String.valueOf(pageNum));
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("gradeId", gradeId);
		params.addQueryStringParameter("searchKey", keyWord);
		params.addQueryStringParameter("pageNum", String.valueOf(pageNum));
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/app-service-1.0/user/search.do";
		request(activity, url, params, xyHttpTask);
	}

	/**
	 * 收藏列表
	 * 
	 * @param activity
	 * @param pageNum
	 * @param xyHttpTask
	 */
	public static void getCollectLessons(Activity activity, int pageNum, BaseHttpTask xyHttpTask) {
		// Progress is shown here with the activity, and `request` receives the same activity, so
		// its `onStart` shows it again. Only `onSuccess` or `onFailure` hides it.
		String jid = DesCrypto.getJid(activity);
		String gradeId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "gradeId", 1));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getCollectLessons.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("gradeId", gradeId);
		map.put("pageNum", String.valueOf(pageNum));
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("gradeId", gradeId);
		params.addQueryStringParameter("pageNum", String.valueOf(pageNum));
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/app-service-1.0/user/getCollectLessons.do";
		ProgressHelper.showProgress(activity);
		request(activity, url, params, xyHttpTask);
	}

	/**
	 * 获取动态数据
	 * 
	 * @param activity
	 * @param tag
	 *            作为 type 参数发送
	 * @param timestamp
	 *            作为 pageNum 参数发送
	 * @param xyHttpTask
	 */
	public static void getDynamicList(Activity activity, int tag, int timestamp, BaseHttpTask xyHttpTask) {
		// `schoolId` defaults to 0. The arguments are renamed on the wire as its Javadoc states.
		// Both ints are converted with `String.valueOf` once for the map and once for the query.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getDynamicList.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("type", String.valueOf(tag));
		map.put("schoolId", schoolId);
		map.put("pageNum", String.valueOf(timestamp));
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("type", String.valueOf(tag));
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("pageNum", String.valueOf(timestamp));
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/shaishai_2_0_0/shaiDynamicV2/getDynamicList.do";
		request(null, url, params, xyHttpTask);
	}

	/**
	 * 获取其他人的动态
	 * 
	 * @param activity
	 * @param tag
	 * @param timestamp
	 * @param xyHttpTask
	 */
	public static void getPersonalDynamicList(Activity activity, String aimId, int tag, int timestamp, BaseHttpTask xyHttpTask) {
		// Another user's feed. `aimId` is sent and signed as `aimJid`, next to the caller's own
		// jid. `tag` and `timestamp` map to `type` and `pageNum` as in `getDynamicList`.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getPersonalDynamicList.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("aimJid", aimId);
		map.put("type", String.valueOf(tag));
		map.put("schoolId", schoolId);
		map.put("pageNum", String.valueOf(timestamp));
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("aimJid", aimId);
		params.addQueryStringParameter("type", String.valueOf(tag));
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("pageNum", String.valueOf(timestamp));
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/shaishai_2_0_0/shaiDynamicV2/getPersonalDynamicList.do";
		request(null, url, params, xyHttpTask);
	}

	/**
	 * 动态详情
	 * 
	 * @param activity
	 * @param tag
	 * @param dynamicId
	 * @param xyHttpTask
	 */
	public static void getDynamicById(Activity activity, int tag, String dynamicId, BaseHttpTask xyHttpTask) {
		// Uses the `shaiDynamic` path rather than `shaiDynamicV2`. The int `tag` goes out as
		// `type`, and `dynamicId` is signed as given.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getDynamicById.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("type", String.valueOf(tag));
		map.put("schoolId", schoolId);
		map.put("dynamicId", dynamicId);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("type", String.valueOf(tag));
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("dynamicId", dynamicId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/shaishai_2_0_0/shaiDynamic/getDynamicById.do";
		request(null, url, params, xyHttpTask);
	}

	/**
	 * 教师端：获取科目列表
	 */
	public static void getTeacherSubjectList(Activity activity, final BaseHttpTask xyHttpTask) {

		// Signs jid, `schoolId` (default 0) and time under `getTeacherSubjectList.do` on the
		// `im2.0.5` path.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getTeacherSubjectList.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0.5?m=getTeacherSubjectList.do";
		request(null, url, params, xyHttpTask);
	}

	/**
	 * Book list for a subject and grade, both given by the caller rather than read from
	 * preferences.
	 */
	public static void getBookList(Activity activity, String subjectId, String gradeId, BaseHttpTask v5Task) {
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getBookList.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("subjectId", subjectId);
		map.put("gradeId", gradeId);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("subjectId", subjectId);
		params.addQueryStringParameter("gradeId", gradeId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0?m=getBookList.do";
		request(null, url, params, v5Task);
	}

	/**
	 * 获取书本列表<br>
	 * params: <p style="text-indent:2em">jid 用户id</p>
	 * <p style="text-indent:2em">subjectId 课程id</p>
	 * <p style="text-indent:2em">gradeId 年级id</p>
	 * <p style="text-indent:2em">time 当前时间</p> 
	 * @param activity
	 * @param subjectId
	 * @param gradeId
	 * @param listener
	 */
	public static void getStudyBookList(Activity activity, String subjectId, String gradeId, BaseHttpTask listener) {
		// Signs the same method name and fields as `getBookList` but sends them to a different
		// host and path. The two can therefore return different data for the same arguments.
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getBookList.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("subjectId", subjectId);
		map.put("gradeId", gradeId);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("subjectId", subjectId);
		params.addQueryStringParameter("gradeId", gradeId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://portal.example/study_app/study/getBookList.do";
		request(null, url, params, listener);
	}

	/**
	 * 获取书本详情
	 * 
	 * @param activity
	 * @param bookId
	 *            书本id
	 * @param type
	 * @param subjectId
	 *            科目
	 * @param gradeId
	 *            年级
	 */
	public static void getBookInfo(Activity activity, String bookId, String type, String subjectId, String gradeId,
			final BaseHttpTask httpTask) {
		// Book detail. All of `bookId`, `type`, `subjectId` and `gradeId` come from the caller,
		// and only `schoolId` (default 0) and jid are read from storage.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getBookInfo.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("bookId", bookId);
		map.put("type", type);
		map.put("subjectId", subjectId);
		map.put("gradeId", gradeId);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("bookId", bookId);
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("subjectId", subjectId);
		params.addQueryStringParameter("gradeId", gradeId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0?m=getBookInfo.do";
		request(null, url, params, httpTask);
	}

	/**
	 * 课次列表
	 * 
	 * @param activity
	 * @param subjectId
	 *            科目
	 * @param gradeId
	 *            年级
	 * @param pageNum
	 */
	public static void getLessonList(Activity activity, String subjectId, String gradeId, String pageNum,
			BaseHttpTask httpTask) {
		// Paged lesson list. `pageNum` is put into the map last and added to the query before
		// `time`. The order is irrelevant to the sign because the map is a `HashMap`.
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));

		String method = "getLessonList.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("subjectId", subjectId);
		map.put("gradeId", gradeId);
		map.put("time", time);
		map.put("pageNum", pageNum);

		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("subjectId", subjectId);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("gradeId", gradeId);
		params.addQueryStringParameter("pageNum", pageNum);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0?m=getLessonList.do";
		request(null, url, params, httpTask);
	}

	public static void getClassList(Activity activity, BaseHttpTask httpTask) {
		// `isRealClass` is fixed at 0 for this request, unlike `getClassInfo`, which takes it from
		// the caller.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getClassList.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("isRealClass", String.valueOf(0));
		map.put("schoolId", schoolId);
		map.put("time", time);

		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("isRealClass", String.valueOf(0));
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/app-service-1.0/user/getClassList.do";
		request(null, url, params, httpTask);
	}

	public static void getTeacherClassUserList(Activity activity, String classId, BaseHttpTask httpTask) {
		// Class members as seen by a teacher. It signs jid, `classId`, `schoolId` (default 0) and
		// time.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getTeacherClassUserList.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("classId", classId);
		map.put("schoolId", schoolId);
		map.put("time", time);

		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("classId", classId);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/app-service-1.0/user/getTeacherClassUserList.do";

		request(null, url, params, httpTask);
	}

	/**
	 * 知识点列表
	 * 
	 * @param activity
	 * @param subjectId
	 * @param gradeId
	 * @param listener
	 */
	public static void getPointList(Activity activity, String subjectId, String gradeId, BaseHttpTask listener) {
		// Knowledge points for a subject and grade, scoped by the stored `schoolId`, which
		// defaults to 0.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getPointList.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("subjectId", subjectId);
		map.put("schoolId", schoolId);
		map.put("gradeId", gradeId);
		map.put("time", time);

		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("subjectId", subjectId);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("gradeId", gradeId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0.1?m=getPointList.do";
		request(null, url, params, listener);
	}

	/**
	 * @param activity
	 * @param subjectId
	 * @param classId
	 * @param isGroup
	 * @param httpTask
	 */
	public static void getPointInfo(Activity activity, String subjectId, String classId, String isGroup,
			BaseHttpTask httpTask) {
		// `isGroup` is passed as text and signed. The query lists `time` before `isGroup`, which
		// does not change the sign because only the map's contents feed it.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getPointInfo.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("subjectId", subjectId);
		map.put("schoolId", schoolId);
		map.put("classId", classId);
		map.put("isGroup", isGroup);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("subjectId", subjectId);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("classId", classId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("isGroup", isGroup);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0.1?m=getPointInfo.do";
		request(null, url, params, httpTask);
	}

	/**
	 * @param activity
	 * @param subjectId
	 * @param gradeId
	 * @param lessonId
	 * @param listener
	 */
	public static void getLessonPointList(Activity activity, String subjectId, String gradeId, String lessonId,
			BaseHttpTask listener) {
		// Knowledge points of one lesson. It signs `subjectId`, `gradeId`, `lessonId`, `schoolId`
		// and jid along with time.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getLessonPointList.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("subjectId", subjectId);
		map.put("schoolId", schoolId);
		map.put("gradeId", gradeId);
		map.put("lessonId", lessonId);
		map.put("time", time);

		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("subjectId", subjectId);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("gradeId", gradeId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("lessonId", lessonId);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0.1?m=getLessonPointList.do";
		request(null, url, params, listener);
	}

	/**
	 * @param activity
	 * @param subjectId
	 * @param classId
	 * @param isGroup
	 * @param pointId
	 *            作为 lessonId 参数发送
	 * @param listener
	 */
	public static void getLessonPointInfo(Activity activity, String subjectId, String classId, String isGroup,
			String pointId, BaseHttpTask listener) {
		// `pointId` is sent and signed as `lessonId`. The remaining fields match `getPointInfo`,
		// so the same value for `isGroup` and `classId` must reach both the map and the query.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getLessonPointInfo.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("subjectId", subjectId);
		map.put("schoolId", schoolId);
		map.put("classId", classId);
		map.put("isGroup", isGroup);
		map.put("lessonId", pointId);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("subjectId", subjectId);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("classId", classId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("isGroup", isGroup);
		params.addQueryStringParameter("lessonId", pointId);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));

		String url = "http://campus.example/app-service/im2.0.1?m=getLessonPointInfo.do";
		request(null, url, params, listener);
	}

	/**
	 * `type` here is the stored `uType`, which defaults to 0 in this method, whereas `getUserList`
	 * and `getFriendList` default it to 3.
	 */
	public static void getActivityList(Activity activity, String pageNum, final BaseHttpTask httpTask) {
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String type = String.valueOf(SharedPrefs.getIntOrDefault(activity, "uType", 0));
		String time = String.valueOf(System.currentTimeMillis());

		String method = "getActivityList.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("jid", jid);
		map.put("type", type);
		map.put("schoolId", schoolId);
		map.put("pageNum", pageNum);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("pageNum", pageNum);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/shaishai_2_0_0/shaiDynamic/getActivityList.do";
		request(null, url, params, httpTask);
	}

	/* 获取皮肤列表 */
	public static void getSkinList(Activity activity, BaseHttpTask httpTask) {
		// The method name is passed directly to `buildSign` instead of through a local variable.
		// It must still match the endpoint's name for the sign to correspond.
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign("getSkinList.do", map));
		String url = "http://messaging.example/app-service-1.0/user/getSkinList.do";
		request(null, url, params, httpTask);
	}

	/* 获取活动详情 */
	public static void getActivityInfo(Activity activity, String activityId, String pageNum, final BaseHttpTask httpTask) {
		// Paged detail of one activity. It signs jid, `schoolId` (default 0), `activityId`,
		// `pageNum` and time.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());

		String method = "getActivityInfo.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("activityId", activityId);
		map.put("pageNum", pageNum);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("activityId", activityId);
		params.addQueryStringParameter("pageNum", pageNum);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/shaishai_2_0_0/shaiDynamic/getActivityInfo.do";
		request(null, url, params, httpTask);
	}

	/* 班级列表 */
	public static void getClassListBySchool(Activity activity, String schoolId, final BaseHttpTask httpTask) {
		// `schoolId` comes from the caller, not from preferences. `gradeId` is fixed at "-1" in
		// both the map and the query.
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());

		String method = "getClassListBySchool.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("gradeId", "-1");
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("gradeId", "-1");
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0?m=getClassListBySchool.do";
		request(null, url, params, httpTask);
	}

	/* 公告列表 */
	public static void getNoticeList(Activity activity, String pageNum, final BaseHttpTask httpTask) {
		// Paged notice list for the stored school (default 0).
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getNoticeList.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("pageNum", pageNum);
		map.put("time", time);

		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("pageNum", pageNum);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0?m=getNoticeList.do";
		request(null, url, params, httpTask);
	}

	// 老师端任务列表，subjectId 作为 topicId 发送，catTag 作为 pageNum 发送
	public static void getTeacherTaskList(Activity activity, String subjectId, String catTag, final BaseHttpTask httpTask) {
		// Teacher task list. The argument renaming in the comment above applies to both the signed
		// map and the query. `schoolId` defaults to 0.
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String method = "getTeacherTaskList.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("topicId", subjectId);
		map.put("time", time);
		map.put("pageNum", catTag);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("topicId", subjectId);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("pageNum", catTag);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0?m=getTeacherTaskList.do";
		request(null, url, params, httpTask);
	}

	/**
	 * Signs jid, `lessonId`, `schoolId` and time under `getLessonState.do`.
	 */
	public static void getLessonState(Activity activity, String lessonId, final BaseHttpTask httpTask) {
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getLessonState.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("lessonId", lessonId);
		map.put("schoolId", schoolId);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("lessonId", lessonId);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0?m=getLessonState.do";
		request(null, url, params, httpTask);
	}

	/**
	 * The activity is passed to `request`, so progress and the failure toast are driven by its
	 * callbacks for this request.
	 */
	public static void getVideoTaskRecommend(Activity activity, String lessonId, final BaseHttpTask httpTask) {
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getVideoTaskRecommend.do";

		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("lessonId", lessonId);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("lessonId", lessonId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0?m=getVideoTaskRecommend.do";

		request(activity, url, params, httpTask);
	}

	/**
	 * Like `getVideoTaskRecommend`, it passes the activity through. It signs `videoId` with jid,
	 * `schoolId` and time.
	 */
	public static void getTaskVideo(Activity activity, String videoId, final BaseHttpTask httpTask) {
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getTaskVideo.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("videoId", videoId);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("videoId", videoId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0?m=getTaskVideo.do";
		request(activity, url, params, httpTask);
	}

	/**
	 * Signs only jid and time.
	 */
	public static void getNetClassInfo(Activity activity, final BaseHttpTask httpTask) {
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getNetClassInfo.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0?m=getNetClassInfo.do";
		request(null, url, params, httpTask);
	}

	/**
	 * Signs jid, `schoolId` (default 0) and time on the `im2.1` path.
	 */
	public static void getWorkInfo(Activity activity, final BaseHttpTask httpTask) {
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getWorkInfo.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.1?m=getWorkInfo.do";
		request(null, url, params, httpTask);
	}

	/* 网校任务未读数量 */
	public static void getNetTaskUnNum(Activity activity, final BaseHttpTask httpTask) {
		// Unread count request. It signs only jid and time.
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getNetTaskUnNum.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0?m=getNetTaskUnNum.do";
		request(null, url, params, httpTask);
	}

	/**
	 * `gradeId` defaults to 1 when unset. It is converted to text once for the map and once for
	 * the query.
	 */
	public static void getNetVideoInfo(Activity activity, BaseHttpTask httpTask) {
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		int gradeId = SharedPrefs.getIntOrDefault(activity, "gradeId", 1);
		String method = "getNetVideoInfo.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("gradeId", String.valueOf(gradeId));
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("gradeId", String.valueOf(gradeId));
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/app-service-1.0/getNetVideoInfo.do";
		request(null, url, params, httpTask);
	}

	/**
	 * `belongType` is converted to text once, up front, so the map and the query share one string.
	 */
	public static void getSchoolInfo(Activity activity, int belongType, final BaseHttpTask httpTask) {
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String belongTypes = String.valueOf(belongType);
		String method = "getSchoolInfo.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("schoolId", schoolId);
		// belongType 为 0 时不发送
		if (0 != belongType) {
			map.put("belongType", belongTypes);
		}
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		// This must test the same condition as the map insertion above. Otherwise a 0 value would
		// be sent unsigned, or signed but not sent.
		if (0 != belongType) {
			params.addQueryStringParameter("belongType", belongTypes);
		}
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0?m=getSchoolInfo.do";
		request(null, url, params, httpTask);
	}

	/**
	 * Classes linked to a task. It signs jid, `schoolId` (default 0), `taskId` and time.
	 */
	public static void getClassListByTask(Activity activity, String taskId, BaseHttpTask httpTask) {
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getClassListByTask.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("taskId", taskId);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("taskId", taskId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0?m=getClassListByTask.do";
		request(null, url, params, httpTask);
	}

	/**
	 * 查看当前班级的完成状态
	 * 
	 * @param activity
	 * @param taskId
	 * @param classId
	 * @param httpTask
	 */
	public static void getTeacherStudyTaskInfo(Activity activity, String taskId, String classId, BaseHttpTask httpTask) {
		// Completion state of a task for one class. `classId` is always signed and sent here, with
		// no null check.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getTeacherStudyTaskInfo2.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("taskId", taskId);
		map.put("classId", classId);
		map.put("time", time);

		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("taskId", taskId);
		params.addQueryStringParameter("classId", classId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0.1?m=getTeacherStudyTaskInfo2.do";
		request(null, url, params, httpTask);

	}

	/**
	 * 查看当前班级的小任务完成状态
	 * 
	 * @param activity
	 * @param taskId
	 * @param classId
	 * @param httpTask
	 */
	public static void getTeacherLittleTaskInfo(Activity activity, String taskId, String classId, final BaseHttpTask httpTask) {
		// Same fields as `getTeacherStudyTaskInfo`, but signed and sent under
		// `getTeacherLittleTaskInfo2.do`.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getTeacherLittleTaskInfo2.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("taskId", taskId);
		map.put("classId", classId);
		map.put("time", time);

		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("taskId", taskId);
		params.addQueryStringParameter("classId", classId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0.1?m=getTeacherLittleTaskInfo2.do";
		request(null, url, params, httpTask);
	}

	/* 任务统计 */
	public static void getTaskStatistics(Activity activity, String taskId, BaseHttpTask listener) {
		// `belongType` is fixed at "0" and is always sent, unlike the methods that drop it when it
		// is 0.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getTaskStatistics2.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("taskId", taskId);
		map.put("schoolId", schoolId);
		map.put("belongType", "0");
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("taskId", taskId);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("belongType", "0");
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0.1?m=getTaskStatistics2.do";
		request(null, url, params, listener);
	}

	/**
	 * 正在播放的知识点
	 * 
	 * @param activity
	 * @param listener
	 */
	public static void getPlayPointList(Activity activity, final BaseHttpTask listener) {
		// Signs jid, `schoolId` (default 0) and time.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getPlayPointList.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("time", time);

		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0.1?m=getPlayPointList.do";
		request(null, url, params, listener);
	}

	/* 分组列表 */
	public static void getClassGroupList(Activity activity, String classId, String subject, final BaseHttpTask httpTask) {
		// The `subject` argument is sent and signed as `subjectId`, next to `classId` and the
		// stored `schoolId`.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getClassGroupList.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("classId", classId);
		map.put("schoolId", schoolId);
		map.put("subjectId", subject);
		map.put("time", time);

		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("classId", classId);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("subjectId", subject);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0.1?m=getClassGroupList.do";
		request(null, url, params, httpTask);
	}

	/* 分组详情 */
	public static void getClassGroupInfo(Activity activity, String classId, String groupId, final BaseHttpTask httpTask) {
		// Detail of one group in a class. It signs jid, `classId`, `schoolId` and `groupId` with
		// time.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getClassGroupInfo.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("classId", classId);
		map.put("schoolId", schoolId);
		map.put("groupId", groupId);
		map.put("time", time);

		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("classId", classId);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("groupId", groupId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0.1?m=getClassGroupInfo.do";
		request(null, url, params, httpTask);
	}

	/**
	 * 教师首页信息
	 * 
	 * @param activity
	 * @param listener
	 */
	public static void getTeacherHomePageInfo(Activity activity, final BaseHttpTask listener) {
		// Teacher home page data. It signs jid, `schoolId` (default 0) and time under
		// `getTeacherHomePageInfo.do`.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getTeacherHomePageInfo.do";

		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("time", time);

		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0.5?m=getTeacherHomePageInfo.do";
		request(null, url, params, listener);
	}

	/**
	 * 教师首页信息
	 * 
	 * @param activity
	 * @param listener
	 */
	public static void getTeacherHomePage(Activity activity, final BaseHttpTask listener) {
		// Builds exactly the same request as `getTeacherHomePageInfo`: same method name, fields
		// and URL. Callers of either get the same endpoint.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getTeacherHomePageInfo.do";

		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("jid", jid);
		map.put("schoolId", schoolId);
		map.put("time", time);

		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0.5?m=getTeacherHomePageInfo.do";
		request(null, url, params, listener);

	}

	/**
	 * Signs only jid and time. The method name `getEttWordInfo.do` matches the URL's last segment.
	 */
	public static void getWordInfo(Activity activity, final BaseHttpTask listener) {
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getEttWordInfo.do";

		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("jid", jid);
		map.put("time", time);

		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://messaging.example/app-service-1.0/getEttWordInfo.do";
		request(null, url, params, listener);

	}

	// 获得知识点信息
	public static void getKPointInfo(Activity activity, long kPointId, final BaseHttpTask listener) {
		// The long `kPointId` is converted to text for both the map and the query before signing.
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getKPointInfo.do";

		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("jid", jid);
		map.put("kPointId", String.valueOf(kPointId));
		map.put("time", time);

		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("kPointId", String.valueOf(kPointId));
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://portal.example/study_app/study/getKPointInfo.do";
		request(null, url, params, listener);

	}

	/**
	 * 获取学科书本列表<br>
	 * <p style="text-indent:2.5em">params: jid: 用户id</p>
	 * <p style="text-indent:2.5em">gradeId: 年级id</p>
	 * <p style="text-indent:2.5em">time: 当前时间</p> 
	 * @param activity
	 * @param listener
	 */
	public static void getSubBookList(Activity activity, final BaseHttpTask listener) {
		// `gradeId` defaults to 0 here, whereas `search` and `getNetVideoInfo` default it to 1.
		String jid = DesCrypto.getJid(activity);
		String gradeId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "gradeId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getSubBookList.do";

		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("jid", jid);
		map.put("gradeId", gradeId);
		map.put("time", time);

		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("gradeId", gradeId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://portal.example/study_app/study/getSubBookList.do";
		request(null, url, params, listener);

	}

	/**
	 * 获取知识点视频详情<br>
	 * <p style="text-indent:2.5em">params: jid: 用户id</p>
	 * <p style="text-indent:2.5em">kPointId: 知识点id</p>
	 * <p style="text-indent:2.5em">videoId: 视频id</p>
	 * <p style="text-indent:2.5em">time: 当前时间</p> 
	 * @param activity
	 * @param kPointId
	 * @param videoId
	 * @param listener
	 */
	public static void getKPointVideoInfo(Activity activity, long kPointId, long videoId, final BaseHttpTask listener) {
		// Signs under `getGroupTaskInfo.do`, the same name as its URL's last segment. It sends
		// `kPointId` and `videoId` as text.
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getGroupTaskInfo.do";

		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("jid", jid);
		map.put("kPointId", String.valueOf(kPointId));
		map.put("videoId", String.valueOf(videoId));
		map.put("time", time);

		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("kPointId", String.valueOf(kPointId));
		params.addQueryStringParameter("videoId", String.valueOf(videoId));
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://portal.example/study_app/study/getGroupTaskInfo.do";
		request(null, url, params, listener);

	}

	/**
	 * 获取学科章节列表<br>
	 * <p style="text-indent:2.5em">params: jid: 用户id</p>
	 * <p style="text-indent:2.5em">bookId: 书本id</p>
	 * <p style="text-indent:2.5em">subjectId: 科目id</p>
	 * <p style="text-indent:2.5em">gradeId: 年级id</p>
	 * <p style="text-indent:2.5em">time: 当前时间</p> 
	 * @param activity
	 * @param bookId
	 * @param subjectId
	 * @param listener
	 */
	public static void getChapterList(Activity activity, long bookId, int subjectId, final BaseHttpTask listener) {
		// The numeric `bookId` and `subjectId` are turned into strings once and reused, so the map
		// and the query carry identical text. `gradeId` defaults to 0.
		String jid = DesCrypto.getJid(activity);
		String bookIdText = String.valueOf(bookId);
		String subjectIdText = String.valueOf(subjectId);
		String gradeId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "gradeId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getChapterList.do";

		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("jid", jid);
		map.put("bookId", bookIdText);
		map.put("subjectId", subjectIdText);
		map.put("gradeId", gradeId);
		map.put("time", time);

		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("bookId", bookIdText);
		params.addQueryStringParameter("subjectId", subjectIdText);
		params.addQueryStringParameter("gradeId", gradeId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://portal.example/study_app/study/getChapterList.do";
		request(null, url, params, listener);

	}

	/**
	 * 获取统计列表<br>
	 * <p style="text-indent:2.5em">params: jid：用户id</p>
	 * <p style="text-indent:2.5em">time: 时间戳</p> 
	 * @param activity
	 * @param listener
	 */
	public static void getStatisticsList(Activity activity, final BaseHttpTask listener) {
		// Signs only jid and time.
		String jid = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getStatisticsList.do";

		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("jid", jid);

		map.put("time", time);

		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://portal.example/study_app/study/getStatisticsList.do";
		request(null, url, params, listener);
	}

	/**
	 * 班级类型
	 * <p style="text-indent:2em">params: jid 用户ID</p>
	 * <p style="text-indent:2em">time 时间戳</p>
	 * @param activity
	 * @param stuId
	 * @param listener
	 */
	public static void getClassesType(Activity activity, String stuId, final BaseHttpTask listener) {
		// The caller's `stuId` is used as `jid` in place of the stored jid, and `activity` is not
		// read. A null or empty `stuId` is passed through unchanged.
		String jid = stuId;
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getClassesType.do";

		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.1.1?m=getClassesType.do";
		request(null, url, params, listener);
	}

	/**
	 * 获取订单信息
	 * <p style="text-indent:2em">params: jid：用户ID</p>
	 * <p style="text-indent:2em">gradeId： 用户年级</p>
	 * @param activity
	 * @param httpTask
	 */
	public static void getPayOrderInfo(Activity activity, final BaseHttpTask httpTask) {
		// The int `gradeId` defaults to 0 and is converted to text for both the map and the query.
		String jid = DesCrypto.getJid(activity);
		int gradeId = SharedPrefs.getIntOrDefault(activity, "gradeId", 0);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getPayOrderInfo.do";

		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("jid", jid);
		map.put("gradeId", String.valueOf(gradeId));
		map.put("time", time);

		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("gradeId", String.valueOf(gradeId));
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://portal.example/study_app/study/getPayOrderInfo.do";
		request(null, url, params, httpTask);
	}

	/**
	 * 提交支付信息（不签名）
	 * 
	 * @param payInfo
	 * @param listener
	 */
	public static void submitPayInfo(String payInfo, final BaseHttpTask listener) {
		// Sends only `payInfoStr`, with no jid, time or sign. Whatever the caller encoded into
		// `payInfo` is the entire request.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("payInfoStr", payInfo);
		String url = "http://portal.example/study_app/alipay/submitPayInfo.do";
		request(null, url, params, listener);

	}

	/**
	 * 科目信息
	 * 
	 * @param activity
	 * @param belongType
	 *            为 0 时不发送
	 * @param subject
	 *            科目
	 * @param timeStamp
	 *            作为 pageNum 发送
	 * @param httpTask
	 */
	public static void getSubjectInfo(Activity activity, int belongType, int subject, int timeStamp, final BaseHttpTask httpTask) {
		// `belongType` is dropped from both the map and the query when it is 0, as in
		// `getSchoolInfo`. `subject` goes out as `subjectId`.
		String jid = DesCrypto.getJid(activity);
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getSubjectInfo.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jid", jid);
		map.put("schoolId", schoolId);
		if (0 != belongType) {
			map.put("belongType", String.valueOf(belongType));
		}
		map.put("subjectId", String.valueOf(subject));
		map.put("pageNum", String.valueOf(timeStamp));
		map.put("time", time);
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		if (0 != belongType) {
			params.addQueryStringParameter("belongType", String.valueOf(belongType));
		}
		params.addQueryStringParameter("subjectId", String.valueOf(subject));
		params.addQueryStringParameter("pageNum", String.valueOf(timeStamp));
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		String url = "http://campus.example/app-service/im2.0?m=getSubjectInfo.do";
		request(null, url, params, httpTask);
	}

	/**
	 * 推荐资源
	 * @param activity
	 * @param resourceCount
	 * @param httpTask
	 */
	public static void getRecommendResource(Activity activity, int resourceCount, BaseHttpTask httpTask) {
		// Passes 0 as `supply`. Both numbers end up as unsigned query parameters in `getResource`.
		getResource(activity, resourceCount, 0, httpTask);
	}

	/**
	 * Signs only `appId`, `userId` and time. `count` and `supply` are sent but left out of the
	 * map, so they are not covered by the sign.
	 */
	public static void getResource(Activity activity, int count, int supply, BaseHttpTask httpTask) {
		String userId = DesCrypto.getJid(activity);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getResource.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("appId", String.valueOf(APP_ID));
		map.put("userId", userId);
		map.put("time", time);
		params.addQueryStringParameter("count", count + "");
		params.addQueryStringParameter("supply", supply + "");
		params.addQueryStringParameter("appId", String.valueOf(APP_ID));
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		// `method` is added after the sign is computed and never enters the map. It therefore
		// travels unsigned alongside the sign.
		params.addQueryStringParameter("method", method);
		String url = "http://catalog.example/recommendation-service/api/recommendation/getResource.do";
		request(null, url, params, httpTask);
	}

	/**
	 * 获取视频播放地址
	 * @param context
	 * @param videoId
	 * @param pointId
	 * @param httpTask
	 */
	public static void getPlayUrl(Context context, long videoId, long pointId, BaseHttpTask httpTask) {
		// Takes a `Context` rather than an `Activity`, and only uses it to read the jid. Here
		// `videoId` and `pointId` are signed, unlike `count` and `supply` in `getResource`.
		String userId = DesCrypto.getJid(context);
		String time = String.valueOf(System.currentTimeMillis());
		String method = "getPlayUrl.do";
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("appId", String.valueOf(APP_ID));
		map.put("userId", userId);
		map.put("videoId", String.valueOf(videoId));
		map.put("pointId", String.valueOf(pointId));

		map.put("time", time);
		params.addQueryStringParameter("videoId", videoId + "");
		params.addQueryStringParameter("pointId", pointId + "");
		params.addQueryStringParameter("appId", String.valueOf(APP_ID));
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("time", time);
		params.addQueryStringParameter("sign", SignUtil.buildSign(method, map));
		// As in `getResource`, the method name is appended as an unsigned query parameter after
		// the sign.
		params.addQueryStringParameter("method", method);
		String url = "http://catalog.example/recommendation-service/api/microVideo/getPlayUrl.do";
		request(null, url, params, httpTask);
	}

}
