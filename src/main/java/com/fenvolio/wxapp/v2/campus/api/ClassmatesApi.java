/*
 * Fetches a user's class lists and one class's member list through signed HTTP GET requests, turns
 * each JSON reply into beans, and broadcasts them on the app EventBus: code 15 for class lists and
 * code 16 for members. Both methods follow the same steps. They read the ids, take the current
 * time in milliseconds, put the same values into a map for SignUtil.buildSign and into the query,
 * and then parse the reply inside a BaseHttpTask callback. Results never go back to the caller, so
 * a screen must listen for the event codes. A reply whose result is not positive only shows its
 * msg as a toast.
 */
package com.fenvolio.wxapp.v2.campus.api;

import android.app.Activity;
import android.util.Log;

import com.fenvolio.common.codec.util.SignUtil;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.C2HW_Application;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.UserBean;
import com.fenvolio.wxapp.v2.campus.api2.ApiClient;
import com.fenvolio.wxapp.v2.campus.bean.ClassmatesGroupBean;
import com.fenvolio.wxapp.v2.campus.bean.ClassmatesGroupType;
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

/**
 * A single instance, created lazily by getInstance; it keeps no state besides the log tag.
 */
public class ClassmatesApi {
    private final String tag = getClass().getSimpleName();

    private static ClassmatesApi instance;

    private ClassmatesApi(){

    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static ClassmatesApi getInstance() {
        if (instance == null) {
            instance = new ClassmatesApi();
        }
        return instance;
    }

    /**
     * 教师/学生获取班级列表
     * 包含往期班级
     * @param context
     */
    public void getClassList(Activity context ){

        // The stored school id as text; when none was stored, the default 0 given here is sent as
        // "0".
        String schooId = String.valueOf(SharedPrefs.getIntOrDefault(context, "schoolId", 0));
        String jid = DesCrypto.getJid(C2HW_Application.getAppContext());
        String time = String.valueOf(System.currentTimeMillis());

        // paramMap repeats the query values so the sign covers jid, schoolId and time; a parameter
        // added to the query but not to this map is left out of the sign.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("jid", jid);
        paramMap.put("schoolId", schooId);
        paramMap.put("time", time);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("jid", jid);
        params.addQueryStringParameter("schoolId", schooId);
        params.addQueryStringParameter("time", time);
        // The sign is built from the endpoint name, the same name the url below ends with.
        params.addQueryStringParameter("sign", SignUtil.buildSign("getClassList.do", paramMap));

        String url = "http://im-api.example/app-service-1.0/user/getClassList.do";
        ApiClient.get(context, url, params, new BaseHttpTask() {
            @Override
            public void onResult(HttpException error, String content) {
                Log.e(tag , "onFailure"+content);
            }

            @Override
            public void onMessage(String content) {
                try {
                    Log.e(tag , "getClassList  "+content);
                    JSONObject jsonObject = new JSONObject(content);
                    // Any positive result counts as success; zero or a negative value goes to the
                    // toast branch.
                    if(jsonObject.getInt("result")>0){

                        JSONObject jsonData = jsonObject.getJSONObject("data");

                        // getJSONArray throws JSONException when the key is missing, which lands
                        // in the catch below and dispatches nothing.
                        JSONArray jsonNowClasses = jsonData.getJSONArray("nowClassList");
                        List<ClassmatesGroupBean> groupBeanList =new ArrayList<ClassmatesGroupBean>();
                        for(int i=0;i<jsonNowClasses.length();i++){
                            JSONObject jsonclasmatesBean = jsonNowClasses.getJSONObject(i);

                            String classId  = jsonclasmatesBean.getString("classId");
                            String className = jsonclasmatesBean.getString("className");
                            int studentNum =  jsonclasmatesBean.getInt("studentNum");
                            ClassmatesGroupBean classmatesGroupBean = new ClassmatesGroupBean();
                            classmatesGroupBean.setClassId(classId);
                            classmatesGroupBean.setClassName(className);
                            // The student count arrives as an int and is stored as its decimal
                            // text, so 42 becomes "42".
                            classmatesGroupBean.setStudentNumber(String.valueOf(studentNum));
                            classmatesGroupBean.setGroupType(ClassmatesGroupType.GRADE);
                            groupBeanList.add(classmatesGroupBean);
                        }


                        // 往期班级
                        JSONArray jsonOldClasses = jsonData.getJSONArray("oldClassList");
                        // Past classes are appended after the current ones under one header row;
                        // with no past classes, no header is added. Example: 2 current and 3 past
                        // classes give a list of 6 in the order current, current, header, past,
                        // past, past.
                        if (jsonOldClasses.length()>0){
                            // 增加班级分类显示 往期班级
                            ClassmatesGroupBean groupHistory = new ClassmatesGroupBean();
                            groupHistory.setClassName(context.getString(R.string.classmates_history_class));
                            // The header is marked by classId "-1" and type GROUP, while every
                            // real class, current or past, gets type GRADE.
                            groupHistory.setClassId("-1");
                            groupHistory.setGroupType(ClassmatesGroupType.GROUP);
                            groupBeanList.add(groupHistory);

                            for(int i=0;i<jsonOldClasses.length();i++){
                                JSONObject jsonclasmatesBean = jsonOldClasses.getJSONObject(i);

                                String classId  = jsonclasmatesBean.getString("classId");
                                String className = jsonclasmatesBean.getString("className");
                                // Past classes carry no student number; only current ones set it.
                                ClassmatesGroupBean classmatesGroupBean = new ClassmatesGroupBean();
                                classmatesGroupBean.setClassId(classId);
                                classmatesGroupBean.setClassName(className);
                                classmatesGroupBean.setGroupType(ClassmatesGroupType.GRADE);
                                groupBeanList.add(classmatesGroupBean);
                            }
                        }


                        // The whole flattened list goes out as the data of a code-15 message.
                        EventMessage eventMessage = new EventMessage(15);
                        eventMessage.setData(groupBeanList);
                        EventBus.getInstance().dispatch(eventMessage);

                    }else{
                        // Only the server's msg is shown; no event is dispatched, so a listener
                        // waiting for code 15 receives nothing when the server reports failure.
                        String msg = jsonObject.getString("msg");
                        ToastUtil.showShortToast(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(long totaltask, long progress, boolean finish) {

            }
        });
    }
    /**
     * 获取班级学生列表
     * @param context
     * @param classId
     */
    public void getClassUserList(Activity context , String classId){

        // jid comes from DesCrypto using the application context rather than the passed activity.
        String jid = DesCrypto.getJid(C2HW_Application.getAppContext());
        String time = String.valueOf(System.currentTimeMillis());

        // The sign covers jid, classId and time, matching the three query values below.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("jid", jid);
        paramMap.put("classId", classId);
        paramMap.put("time", time);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("jid", jid);
        params.addQueryStringParameter("classId", classId);
        params.addQueryStringParameter("time", time);
        params.addQueryStringParameter("sign", SignUtil.buildSign("getClassUserList.do", paramMap));

        // Calls buildSign a second time over the same map and the same time, so the logged sign
        // equals the one sent.
        Log.e(tag , "classId.."+classId+" jid.."+jid+"  time  "+time+" 加密 "+SignUtil.buildSign("getClassUserList.do", paramMap));

        String url = "http://im-api.example/app-service-1.0/user/getClassUserList.do";
        ApiClient.get(context, url, params, new BaseHttpTask() {
            @Override
            public void onResult(HttpException error, String content) {
                Log.e(tag , "onFailure"+content);
            }

            @Override
            public void onMessage(String content) {
                try {
                    Log.e(tag , "getClassUserList  "+content);
                    JSONObject jsonObject = new JSONObject(content);
                    if(jsonObject.getInt("result")>0){
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        // Members arrive grouped; the loop flattens them into one list where each
                        // group's header row comes first and its users follow.
                        JSONArray jsonarry = jsonData.getJSONArray("groupList");
                        List<UserBean> userBeans =new ArrayList<UserBean>();
                        for(int i=0;i<jsonarry.length();i++){
                            JSONObject jsonGroup = jsonarry.getJSONObject(i);
                            String groupId = jsonGroup.getString("groupId");
                            String groupName = jsonGroup.getString("groupName");
                            String subjectName = jsonGroup.getString("subjectName");
                            UserBean groupBean = new UserBean();
                            // Header rows reuse UserBean: the group id goes into user_id, the
                            // group name into user_name and the subject name into user_photo, with
                            // isSpecial true to tell them apart from users.
                            groupBean.setUser_id(groupId);
                            groupBean.setUser_name(groupName);
                            groupBean.setUser_photo(subjectName);
                            groupBean.setIsSpecial(true);
                            // A group whose id is "0" gets no header row, yet its users are still
                            // added below. Example: group "5" with two users and group "0" with
                            // one user give four entries: header 5, its two users, then the lone
                            // user with no header of its own.
                            if (!"0".equals(groupId)){
                                // 去除 其他
                                userBeans.add(groupBean);
                            }


                            // 用户列表
                            JSONArray userArrry = jsonGroup.getJSONArray("userList");

                            for (int j=0;j<userArrry.length();j++){
                                JSONObject jsonobject = userArrry.getJSONObject(j);

                                UserBean userBean = new UserBean();
                                // userId is read as an int and stored as text.
                                userBean.setUser_id(String.valueOf(jsonobject.getInt("userId")));
                                userBean.setUser_name(jsonobject.getString("userName"));
                                userBean.setUser_photo(jsonobject.getString("userPhoto"));
                                userBean.setUserType(jsonobject.getInt("userType"));
                                // block and isReadyUser become true only when the value is exactly
                                // 1; any other number gives false.
                                userBean.setBlock(1==jsonobject.getInt("block"));
                                userBean.setIsReadyUser(1==jsonobject.getInt("isReadyUser"));
                                userBean.setIsSpecial(false);
                                userBeans.add(userBean);
                            }

                        }

                        // The flattened list is sent as the data of a code-16 message.
                        EventMessage eventMessage = new EventMessage(16);
                        eventMessage.setData(userBeans);
                        EventBus.getInstance().dispatch(eventMessage);

                    }else{
                        String msg = jsonObject.getString("msg");
                        ToastUtil.showShortToast(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(long totaltask, long progress, boolean finish) {

            }
        });
    }
}
