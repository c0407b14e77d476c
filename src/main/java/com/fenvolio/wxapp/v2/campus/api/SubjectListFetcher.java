/*
 * Loads the full subject list for the stored school and grade, then dispatches the subjects as
 * CourseBeans on EventBus with code 18. The request is signed over jid, gId, schoolId and time.
 * The progress indicator is hidden when the request fails and when a reply arrives. A zero or
 * negative result shows the server's message as a toast. A malformed reply shows the net_error
 * string resource instead.
 */
package com.fenvolio.wxapp.v2.campus.api;

import android.app.Activity;
import android.util.Log;

import com.fenvolio.wxapp.R;
import com.fenvolio.common.codec.util.SignUtil;
import com.fenvolio.wxapp.frame.C2HW_Application;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.v2.campus.api2.ApiClient;
import com.fenvolio.wxapp.v2.campus.bean.CourseBean;
import com.fenvolio.wxapp.v2.campus.event.EventBus;
import com.fenvolio.wxapp.v2.campus.event.EventMessage;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectListFetcher {

	private final String tag = this.getClass().getSimpleName();

	private static SubjectListFetcher instance;

	private SubjectListFetcher() {
	}

	public static SubjectListFetcher getInstance() {
		if (instance == null) {
			instance = new SubjectListFetcher();
		}
		return instance;
	}

	public void loadSubjects(Activity act) {
		// Unset preferences fall back to 0, so a missing grade is sent as gId "0".
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(act, "schoolId", 0));
		String uType = String.valueOf(SharedPrefs.getIntOrDefault(act, "uType", 0));
		String gId = String.valueOf(SharedPrefs.getIntOrDefault(act, "gradeId", 0));
		String realName = String.valueOf(SharedPrefs.getString(act, "realName", ""));
		String jid = DesCrypto.getJid(C2HW_Application.getAppContext());

		String time = String.valueOf(System.currentTimeMillis());

		HashMap<String, String> dataMap = new HashMap<>();
		dataMap.put("jid", jid);
		dataMap.put("gId", gId);
		dataMap.put("schoolId", schoolId);
		dataMap.put("time", time);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("gId", gId);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("time", time);

		// The method name given to SignUtil matches the endpoint in the URL below. The method sits
		// in the path there, not in an m query parameter as the other fetchers use.
		String sign = SignUtil.buildSign("getAllSubjectList.do",dataMap);
		params.addQueryStringParameter("sign", sign);

		ApiClient.get(act,"http://im.campus.example/app-service-1.0/user/getAllSubjectList.do", params, new BaseHttpTask() {

			@Override
			public void onResult(HttpException error, String msg) {
				// On a request failure, only the progress indicator is hidden; no event or toast
				// follows.
				ProgressHelper.hideProgress(act);
			}

			@Override
			public void onMessage(String jsonStr) {

				// The indicator is hidden before parsing starts, so it is cleared even when
				// parsing throws.
				ProgressHelper.hideProgress(act);

				Log.e(tag, "getAllSubjectList " + jsonStr);

				try {
					JSONObject json = new JSONObject(jsonStr);
					Log.e(tag, jsonStr);
					int result = json.getInt("result");
					if (result > 0) {
						JSONObject data = json.getJSONObject("data");
						JSONArray subjectList = data.getJSONArray("subjectList");
						List<CourseBean> list = new ArrayList<>();
						for (int i = 0; i < subjectList.length(); i++) {
							JSONObject subjectObj = subjectList.getJSONObject(i);
							String subjectId = subjectObj.getString("subjectId");
							String subjectName = subjectObj.getString("subjectName");
							CourseBean subject = new CourseBean();
							// subjectId arrives as text and is parsed into an int for CourseBean.
							subject.setSubjectId(Integer.parseInt(subjectId));
							subject.setSubjectName(subjectName);
							list.add(subject);
						}

						// An empty subjectList still dispatches code 18, with an empty list.
						EventMessage message = new EventMessage(18);
						message.setData(list);
						EventBus.getInstance().dispatch(message);

					} else {
						String msg = json.getString("msg");
						ToastUtil.showShortToast(act, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure shows a generic network-error string rather than any server
					// message.
					ToastUtil.showShortToastRes(act, R.string.net_error);
				}
			}

			@Override
			public void onProgress(long count, long current, boolean done) {
			}
		});


	}


}
