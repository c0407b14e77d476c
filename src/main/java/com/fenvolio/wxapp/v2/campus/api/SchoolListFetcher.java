/*
 * Fetches the list of schools from the campus service and publishes the parsed SchoolBean list on
 * EventBus with code 12. The request carries no user or school fields; only time is signed. A zero
 * or negative result shows the server's msg as a toast. Request failures and JSON errors produce
 * neither an event nor a toast, so a listener waiting for code 12 receives nothing in those cases.
 */
package com.fenvolio.wxapp.v2.campus.api;

import android.app.Activity;
import android.util.Log;

import com.fenvolio.common.codec.util.SignUtil;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.v2.campus.api2.ApiClient;
import com.fenvolio.wxapp.v2.campus.bean.SchoolBean;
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

public class SchoolListFetcher {
	private final String tag = this.getClass().getSimpleName();
	private static SchoolListFetcher instance;

	private SchoolListFetcher() {
	}

	public static SchoolListFetcher getInstance() {
		if (instance == null) {
			instance = new SchoolListFetcher();
		}
		return instance;
	}

	public void loadSchools(Activity act) {
		String time = String.valueOf(System.currentTimeMillis());

		HashMap<String, String> dataMap = new HashMap<>();

		dataMap.put("time", time);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("time", time);

		String sign = SignUtil.buildSign("getSchoolList.do",dataMap);
		params.addQueryStringParameter("sign", sign);

		ApiClient.get(act,
				"http://school.campus.example/app-service/im2.0?m=getSchoolList.do", params,
				new BaseHttpTask() {

					@Override
					public void onResult(HttpException error, String msg) {
					}

					@Override
					public void onMessage(String jsonStr) {
						try {
							JSONObject json = new JSONObject(jsonStr);
							Log.e(tag, jsonStr);
							int result = json.getInt("result");
							// Any positive result counts as success; zero or negative goes to the
							// toast branch.
							if (result > 0) {
								JSONObject data = json.getJSONObject("data");
								JSONArray jsonSchools = data
										.getJSONArray("schoolList");
								List<SchoolBean> list = new ArrayList<SchoolBean>();

								for (int i = 0; i < jsonSchools.length(); i++) {
									JSONObject jsonSchool = jsonSchools.getJSONObject(i);

									// schoolId is kept as text here, whereas the other fetchers
									// read it from an int preference.
									String schoolId = jsonSchool.getString("schoolId");
									String schoolName = jsonSchool.getString("schoolName");
									SchoolBean school = new SchoolBean();

									school.setSchoolId(schoolId);
									school.setSchoolName(schoolName);

									list.add(school);

								}

								// An empty schoolList still dispatches code 12, with an empty
								// list.
								EventMessage message = new EventMessage(12);
								message.setData(list);
								EventBus.getInstance().dispatch(message);
							} else {
								String msg = json.getString("msg");
								ToastUtil.showShortToast(act, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onProgress(long count, long current,
							boolean done) {
					}

				});

	}

}
