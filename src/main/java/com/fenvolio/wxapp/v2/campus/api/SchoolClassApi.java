/*
 * Joins a class by invite code and lists a school's classes, both through signed requests whose
 * outcomes go out on the app EventBus; saveSchool stores the school name and id in shared
 * preferences. addClassByInvite posts the code with the user's type, grade and real name. On
 * success it raises static refresh flags on other screens, saves the school from the reply through
 * saveSchool, shows the server's message in a dialog and dispatches code 59; failures dispatch 57
 * with the message, or 60. getClassListBySchool dispatches code 13 on every path of its callbacks,
 * with an empty list whenever no class list could be read.
 */
package com.fenvolio.wxapp.v2.campus.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolio.common.codec.util.SignUtil;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.C2HW_Application;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.v2.campus.api2.ApiClient;
import com.fenvolio.wxapp.v2.campus.bean.ClassmatesBean;
import com.fenvolio.wxapp.v2.campus.bean.SchoolBean;
import com.fenvolio.wxapp.v2.campus.event.EventBus;
import com.fenvolio.wxapp.v2.campus.event.EventMessage;
import com.fenvolio.wxapp.v2.ch.activities.ClassmatesActivity;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.show.ShowTabsFragment;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lazily created single instance; only the log tag is kept.
 */
public class SchoolClassApi {

    private final String tag = getClass().getSimpleName();

    private static SchoolClassApi instance;

    private SchoolClassApi(){

    }

    public static SchoolClassApi getInstance() {
        if (instance == null) {
            instance = new SchoolClassApi();
        }
        return instance;
    }

    /**
     * 通过邀请码加入班级
     * @param context
     * @param inviteCode
     */
    public void addClassByInvite(Activity context , String inviteCode){

        String schooId = String.valueOf(SharedPrefs.getIntOrDefault(context, "schoolId", 0));
        // uType, gradeId and realName come from preferences with the defaults 0, 0 and "" when
        // absent, so a user with no stored grade sends gradeId "0".
        String uType = String.valueOf(SharedPrefs.getIntOrDefault(context, "uType", 0));
        String gradeId = String.valueOf(SharedPrefs.getIntOrDefault(context, "gradeId", 0));;
        String userName = String.valueOf(SharedPrefs.getString2(context, "realName", ""));
        String jid = DesCrypto.getJid(C2HW_Application.getAppContext());
        String time = String.valueOf(System.currentTimeMillis());

        // The map for the sign holds all six values, including realName, even though realName
        // travels in the body rather than the query.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("jid", jid);
        paramMap.put("userType", uType);
        paramMap.put("invite", inviteCode);
        paramMap.put("gradeId", gradeId);
        paramMap.put("realName", userName);
        paramMap.put("time", time);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("jid", jid);
        params.addQueryStringParameter("userType", uType);
        params.addQueryStringParameter("invite", inviteCode);
        params.addQueryStringParameter("gradeId", gradeId);
        // realName is the only body parameter; the rest go in the query string.
        params.addBodyParameter("realName", userName);
        params.addQueryStringParameter("time", time);
        params.addQueryStringParameter("sign", SignUtil.buildSign("addClassByInvite.do", paramMap));

        // The endpoint is chosen by the m query value, and the sign uses the same endpoint name.
        String url = "http://school-api.example/app-service/im2.0.4"+"?m=addClassByInvite.do";
        ApiClient.post(context, url, params, new BaseHttpTask() {
            @Override
            public void onResult(HttpException error, String content) {
                // A network failure shows the net_error string and dispatches code 60 with no
                // data.
                ToastUtil.showShortToastRes(context,R.string.net_error);
                EventMessage msg = new EventMessage(60);
                EventBus.getInstance().dispatch(msg);
            }

            @Override
            public void onMessage(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Only a result of exactly 1 counts as success here; any other value,
                    // including 2, goes to the else branch and code 57.
                    if(jsonObject.getInt("result") == 1){
                        // These static flags are set before the reply's data is parsed, so if the
                        // data below is missing they stay set even though the catch reports code
                        // 60.
                        ClassmatesActivity.needRefresh = true;
                        TaskLauncher.hasPendingRetry = true;
                        ShowTabsFragment.needRefresh = true;

                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        // The school from the reply replaces the stored schoolId and schoolName
                        // through saveSchool.
                        int schoolId = jsonData.getInt("schoolId");
                        String schoolName = jsonData.getString("schoolName");

                        SchoolBean schoolBean = new SchoolBean();
                        schoolBean.setSchoolId(String.valueOf(schoolId));
                        schoolBean.setSchoolName(schoolName);
                        saveSchool(context, schoolBean);

                        String msg = jsonObject.getString("msg");

                        // The dialog shows the server's msg with one button that only closes it.
                        new NormalDialog.Builder(context)
                                .setMessage(msg)
                                .setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .create().show();
                        // Marks in preferences that a class was joined, then code 59 announces
                        // success.
                        SharedPrefs.putBoolean(context, "hasAdd2Class", true);
                        EventMessage msg2 = new EventMessage(59);
                        EventBus.getInstance().dispatch(msg2);
                    }else{
                        String msg = jsonObject.getString("msg");
                        // The failure msg is passed as the data of code 57 instead of being shown
                        // as a toast.
                        EventMessage eventMessage = new EventMessage(57);
                        eventMessage.setData(msg);
                        EventBus.getInstance().dispatch(eventMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply dispatches code 60, the same code as a network failure.
                    EventBus.getInstance().dispatch(new EventMessage(60));
                }
            }

            @Override
            public void onProgress(long totaltask, long progress, boolean finish) {

            }
        });
    }
    /**
     * 获取班级列表
     * @param context
     * @param schoolId
     */
    public void getClassListBySchool(Activity context , String schoolId){

        String uType = String.valueOf(SharedPrefs.getIntOrDefault(context, "uType", 0));
        String gradeId = String.valueOf(SharedPrefs.getIntOrDefault(context, "gradeId", 0));;
        String userName = String.valueOf(SharedPrefs.getString2(context, "realName", ""));

        // The schoolId sent here comes from the caller, not from preferences.
        String jid = DesCrypto.getJid(C2HW_Application.getAppContext());
        String time = String.valueOf(System.currentTimeMillis());

        // The sign covers jid, schoolId, gradeId and time, matching the query.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("jid", jid);
        paramMap.put("schoolId", schoolId);
        paramMap.put("gradeId", gradeId);
        paramMap.put("time", time);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("jid", jid);
        params.addQueryStringParameter("schoolId", schoolId);
        params.addQueryStringParameter("gradeId", gradeId);
        params.addQueryStringParameter("time", time);
        params.addQueryStringParameter("sign", SignUtil.buildSign("getClassListBySchool.do", paramMap));

        String url = "http://school-api.example/app-service/im2.0"+"?m=getClassListBySchool.do";
        ApiClient.get(context, url, params, new BaseHttpTask() {
            @Override
            public void onResult(HttpException error, String content) {
                // A network failure also dispatches code 13, carrying an empty list, so listeners
                // receive code 13 on this path too.
                EventMessage eventMessage = new EventMessage(13);
                eventMessage.setData(new ArrayList<>());
                EventBus.getInstance().dispatch(eventMessage);
            }

            @Override
            public void onMessage(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Unlike addClassByInvite, any positive result counts as success.
                    if(jsonObject.getInt("result") > 0){

                        JSONObject jsonData = jsonObject.getJSONObject("data");

                        JSONArray jsonClasses = jsonData.getJSONArray("classList");
                        List<ClassmatesBean> classmatesBeans =new ArrayList<ClassmatesBean>();
                        for(int i=0;i<jsonClasses.length();i++){
                            JSONObject jsonclasmatesBean = jsonClasses.getJSONObject(i);

                            String classId  = jsonclasmatesBean.getString("classId");
                            String className = jsonclasmatesBean.getString("className");
                            // isJoin is true only for the value 1; 0 or any other number means not
                            // joined.
                            boolean isJoin = 1 ==  jsonclasmatesBean.getInt("isJoin");

                            ClassmatesBean classmatesBean = new ClassmatesBean();
                            classmatesBean.setClassId(classId);
                            classmatesBean.setClassName(className);
                            classmatesBean.setIsJoinClass(isJoin);
                            classmatesBeans.add(classmatesBean);

                        }

                        // Code 13 carries the parsed list; an empty classList gives an empty list.
                        EventMessage eventMessage = new EventMessage(13);
                        eventMessage.setData(classmatesBeans);
                        EventBus.getInstance().dispatch(eventMessage);

                    }else{
                        // Shows msg and still dispatches code 13 with an empty list.
                        String msg = jsonObject.getString("msg");
                        ToastUtil.showShortToast(context, msg);
                        EventMessage eventMessage = new EventMessage(13);
                        eventMessage.setData(new ArrayList<>());
                        EventBus.getInstance().dispatch(eventMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors also end with code 13 and an empty list.
                    EventMessage eventMessage = new EventMessage(13);
                    eventMessage.setData(new ArrayList<>());
                    EventBus.getInstance().dispatch(eventMessage);
                }
            }

            @Override
            public void onProgress(long totaltask, long progress, boolean finish) {

            }
        });
    }
    /**
     * 保存学校
     *
     * @param context
     * @param schoolBean
     */
    public void saveSchool(Context context, SchoolBean schoolBean) {
        // The name is written before the id. The id must be decimal text, because Integer.parseInt
        // throws NumberFormatException otherwise; "37", for example, is stored as 37. The id from
        // addClassByInvite is always text made from an int.
        SharedPrefs.putString(context, "schoolName", schoolBean.getSchoolName());
        SharedPrefs.putInt(context, "schoolId", Integer.parseInt(schoolBean.getSchoolId()));
    }
}
