/*
 * Fetches per-class statistics for one subject and publishes them on EventBus with code 17.
 * loadSubjectStat signs jid, schoolId, subjectId, userType and time, plus belongType when it is
 * non-zero, and sends the same values as query parameters. Each class in the reply becomes a
 * ClassmatesBean holding its score, task count, presence count and a ranked list of Student
 * objects built from studentRankList. A zero or negative result toasts the server's msg. A parse
 * error toasts net_error and logs the exception. A request failure is ignored.
 */
package com.fenvolio.wxapp.v2.campus.api;

import android.app.Activity;
import android.util.Log;

import com.fenvolio.wxapp.R;
import com.fenvolio.common.codec.util.SignUtil;
import com.fenvolio.wxapp.frame.C2HW_Application;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.v2.campus.api2.ApiClient;
import com.fenvolio.wxapp.v2.campus.bean.ClassmatesBean;
import com.fenvolio.wxapp.v2.campus.bean.Student;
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

public class SubjectStatFetcher {

	private final String tag = this.getClass().getSimpleName();

	private static SubjectStatFetcher instance;

	private SubjectStatFetcher() {
	}

	public static SubjectStatFetcher getInstance() {
		if (instance == null) {
			instance = new SubjectStatFetcher();
		}
		return instance;
	}

	public void loadSubjectStat(Activity act, String id, final int belogType) {
		// schoolId and uType fall back to 0 when the preferences are unset.
		String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(act, "schoolId", 0));
		String uType = String.valueOf(SharedPrefs.getIntOrDefault(act, "uType", 0));
		String jid = DesCrypto.getJid(C2HW_Application.getAppContext());

		String time = String.valueOf(System.currentTimeMillis());

		HashMap<String, String> dataMap = new HashMap<>();
		dataMap.put("jid", jid);
		dataMap.put("schoolId", schoolId);
		dataMap.put("subjectId", id);
		// A belogType of 0 leaves belongType out of both the signed map and the query, so the two
		// stay in step.
		if (belogType != 0) {
			dataMap.put("belongType", String.valueOf(belogType));
		}
		dataMap.put("userType", uType);
		dataMap.put("time", time);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("jid", jid);
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("subjectId", id);
		params.addQueryStringParameter("userType", uType);
		if (belogType != 0) {
			params.addQueryStringParameter("belongType", String.valueOf(belogType));
		}
		params.addQueryStringParameter("time", time);

		String sign = SignUtil.buildSign("getSubjectStat.do",dataMap);
		params.addQueryStringParameter("sign", sign);

		ApiClient.get(act,
						"http://school.campus.example/app-service/im2.0.1?m=getSubjectStat.do", params,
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
									if (result > 0) {
										JSONObject data = json
												.getJSONObject("data");
										JSONArray jsonClasses = data
												.getJSONArray("classList");
										List<ClassmatesBean> list = new ArrayList<ClassmatesBean>();
										for (int i = 0; i < jsonClasses.length(); i++) {
											JSONObject jsonClass = jsonClasses
													.getJSONObject(i);

											String classId = jsonClass.getString("classId");
											String className = jsonClass.getString("className");
											// userScore and doTaskNum are read as ints, while
											// presenceNum is kept as text.
											int userScore = jsonClass.getInt("userScore");
											int doTaskNum = jsonClass.getInt("doTaskNum");
											String presenceNum = jsonClass
													.getString("presenceNum");

											ClassmatesBean classBean = new ClassmatesBean();
											classBean.setClassName(className);
											classBean.setClassId(classId);
											classBean
													.setUserScore(userScore);
											classBean
													.setDoTaskNum(doTaskNum);
											classBean
													.setPresenceNum(presenceNum);

											JSONArray studentRankJa = jsonClass
													.getJSONArray("studentRankList");

											List<Student> stuList = new ArrayList<>();
											for (int j = 0; j < studentRankJa
													.length(); j++) {
												JSONObject stuJb = studentRankJa
														.getJSONObject(j);
												Student stu = new Student();

												// This local jid shadows the request's jid inside
												// the student loop.
												String jid = stuJb
														.getString("jid");
												// getString returns a JSON null as the text "null",
												// so it is mapped to "0" before parsing. A student
												// whose jid is null ends up with jid 0.
												if (jid.equals("null")) {
													jid = "0";
												}
												stu.setJid(Integer
														.parseInt(jid));
												stu.setTeamName(stuJb
														.getString("teamName"));
												stu.setuName(stuJb
														.getString("uName"));
												// uPosition is read as an int, but uScore stays a
												// string.
												stu.setuPosition(stuJb
														.getInt("uPosition"));
												stu.setuScore(stuJb
														.getString("uScore"));
												String photo = "";
												// uPhoto is optional, and a student without it gets
												// an empty string. Every other student key is
												// required; a missing one sends the whole reply to
												// the catch block.
												if (stuJb.has("uPhoto")) {
													photo = stuJb
															.getString("uPhoto");
												}
												stu.setuPhoto(photo);
												stuList.add(stu);

											}
											classBean
													.setStudentRankList(stuList);
											list.add(classBean);
										}

										// This is dispatched once, after all classes are parsed,
										// so a single malformed entry means no code-17 event at
										// all.
										EventMessage message = new EventMessage(17);
										message.setData(list);
										EventBus.getInstance().dispatch(message);

									} else {
										String msg = json.getString("msg");
										ToastUtil.showShortToast(act, msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil.showShortToastRes(
											act,
											R.string.net_error);
									Logger.logTest("jsonSub "
											+ e.toString());
								}
							}

							@Override
							public void onProgress(long count, long current,
								boolean done) {
							}

						});

	}

}
