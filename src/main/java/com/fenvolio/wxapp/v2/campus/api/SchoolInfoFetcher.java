/*
 * Asks the campus service for the stored school's subject list and turns the reply into EventBus
 * events and a stored hasAdd2Class flag. loadSchoolInfo reads the school id and jid, builds a
 * signature over jid, schoolId and time, and sends an asynchronous GET through ApiClient. The
 * callback turns each subject into a CourseBean and dispatches the list with code 1. When the
 * reply parses cleanly, a code-2 event carrying the numeric result follows. Request failures and
 * JSON errors dispatch code 55 instead.
 */
package com.fenvolio.wxapp.v2.campus.api;

import android.app.Activity;
import android.util.Log;

import com.fenvolio.common.codec.util.SignUtil;
import com.fenvolio.wxapp.frame.C2HW_Application;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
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

public class SchoolInfoFetcher {

	private final String tag = this.getClass().getSimpleName();
	public static SchoolInfoFetcher instance;

	private SchoolInfoFetcher() {
	}

	public static SchoolInfoFetcher getInstance() {
		if (instance == null) {
			instance = new SchoolInfoFetcher();
		}
		return instance;
	}

	public void loadSchoolInfo(Activity activity) {

		// An unset schoolId preference falls back to 0, which is sent as the string "0".
		String schId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
		String jid = DesCrypto.getJid(C2HW_Application.getAppContext());
		// One timestamp string goes into both dataMap and the query, so the signed value and the
		// sent value are identical.
		String time = String.valueOf(System.currentTimeMillis());

		HashMap<String, String> dataMap = new HashMap<>();
		dataMap.put("jid", jid);
		dataMap.put("schoolId", schId);
		dataMap.put("time", time);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schId);
		params.addQueryStringParameter("time", time);

		// SignUtil sees only the method name and dataMap, never params, so dataMap must hold the
		// same key/value pairs as the query parameters above.
		String sign = SignUtil.buildSign("getSchoolInfo.do",dataMap);
		params.addQueryStringParameter("sign", sign);

		ApiClient.get(activity,
				"http://school.campus.example/app-service/im2.0?m=getSchoolInfo.do", params,
				new BaseHttpTask() {

					@Override
					public void onResult(HttpException error, String msg) {
						// A request failure gives listeners code 55 with no data and no result
						// code.
						EventMessage message = new EventMessage(55);
						EventBus.getInstance().dispatch(message);
					}

					@Override
					public void onMessage(String jsonStr) {
						Log.e(tag, jsonStr);
						try {
							JSONObject json = new JSONObject(jsonStr);
							int result = json.getInt("result");
							// Only result 1 reads data.subjectList and sets hasAdd2Class true.
							// Results 2 and 3 just clear the flag. Any other value clears it and
							// also dispatches code 55.
							if (result == 1) {
								JSONObject data = json.getJSONObject("data");
								JSONArray jsonSubjects = data
										.getJSONArray("subjectList");
								List<CourseBean> list = new ArrayList<CourseBean>();
								for (int i = 0; i < jsonSubjects.length(); i++) {
									JSONObject jsonSubject = jsonSubjects.getJSONObject(i);

									String subjectName = jsonSubject
											.getString("subjectName");
									String subjectIcon = jsonSubject
											.getString("subjectIcon");
									int sujectId = jsonSubject.getInt("subjectId");
									int unfinishedNum = jsonSubject
											.getInt("unfinishedNum");
									CourseBean subject = new CourseBean();
									subject.setSubjectId(sujectId);
									subject.setUnfinishedNum(unfinishedNum);
									subject.setSubjectName(subjectName);
									subject.setSubjectIcon(subjectIcon);
									list.add(subject);

								}

								// An empty subjectList still sends code 1, with an empty list.
								EventMessage message = new EventMessage(1);
								message.setData(list);
								EventBus.getInstance().dispatch(message);
								SharedPrefs.putBoolean(activity, "hasAdd2Class", true);

							} else if (2 == result || 3 == result) {
								SharedPrefs.putBoolean(activity, "hasAdd2Class", false);

							} else {
								SharedPrefs.putBoolean(activity, "hasAdd2Class", false);
								String msg = json.getString("msg");
								EventMessage message = new EventMessage(55);
								EventBus.getInstance().dispatch(message);
							}

							// This is reached for every result value unless a JSON read above
							// throws. It lets listeners react to results 2 and 3, which send no
							// other event.
							EventMessage resultMessage  = new EventMessage(2);
							resultMessage.setData(Integer.valueOf(result));
							EventBus.getInstance().dispatch(resultMessage);

						} catch (JSONException e) {
							e.printStackTrace();
							EventMessage message = new EventMessage(55);
							EventBus.getInstance().dispatch(message);
						}
					}

					@Override
					public void onProgress(long count, long current,
							boolean done) {
					}

				});

	}

}
