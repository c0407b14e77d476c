/*
 * Loads the user's collected lessons and clears the collection through signed GET requests, and
 * reports results on the app EventBus rather than to the caller. getCollectLessons parses the
 * lesson list into PodcastBean objects and dispatches them with code 20. clearCollect dispatches a
 * bare code-21 message once the server reports success. In both methods, a non-positive result
 * only shows the server's msg as a toast.
 */
package com.fenvolio.wxapp.v2.campus.api;

import android.app.Activity;
import android.util.Log;

import com.fenvolio.common.codec.util.SignUtil;
import com.fenvolio.wxapp.frame.C2HW_Application;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.v2.campus.api2.ApiClient;
import com.fenvolio.wxapp.v2.campus.bean.PodcastBean;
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
 * A lazily created single instance with no state besides the log tag.
 */
public class PodcastCollectApi {

    private final String tag = getClass().getSimpleName();

    private static PodcastCollectApi instance;

    private PodcastCollectApi(){

    }

    public static PodcastCollectApi getInstance() {
        if (instance == null) {
            instance = new PodcastCollectApi();
        }
        return instance;
    }

    /**
     * 获取收藏的课程
     * @param context
     */
    public void getCollectLessons(Activity context ){

        // The grade id from stored preferences, sent as "0" when none was stored; it is part of
        // both the query and the sign.
        String gradeId = String.valueOf(SharedPrefs.getIntOrDefault(context, "gradeId", 0));;
        String jid = DesCrypto.getJid(C2HW_Application.getAppContext());
        String time = String.valueOf(System.currentTimeMillis());

        // This map mirrors the query values and is what buildSign sees, so the two must be kept in
        // step.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("jid", jid);
        paramMap.put("gradeId", gradeId);
        paramMap.put("time", time);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("jid", jid);
        params.addQueryStringParameter("gradeId", gradeId);
        params.addQueryStringParameter("time", time);
        params.addQueryStringParameter("sign", SignUtil.buildSign("getCollectLessons.do", paramMap));

        String url = "http://im-api.example/app-service-1.0/user/getCollectLessons.do";
        ApiClient.get(context, url, params, new BaseHttpTask() {
            // Receives the HttpException case; the body is empty, so a network failure produces
            // neither a toast nor a code-20 event.
            @Override
            public void onResult(HttpException error, String content) {

            }

            @Override
            public void onMessage(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    Log.e(tag , content);
                    // A positive result is success; 0 or below goes to the toast branch.
                    if(jsonObject.getInt("result")>0){

                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        JSONArray jsonLessons = jsonData.getJSONArray("lessonList");

                        List<PodcastBean> beans = new ArrayList<PodcastBean>();

                        for(int i=0;i<jsonLessons.length();i++){
                            JSONObject jsonLesson = jsonLessons.getJSONObject(i);

                            long targetId  = jsonLesson.getLong("targetId");
                            int targetType = jsonLesson.getInt("targetType");
                            // This per-lesson int is read from each JSON entry and hides the
                            // request's gradeId string inside the loop.
                            int gradeId = jsonLesson.getInt("gradeId");
                            String targetTitle = jsonLesson.getString("targetTitle");
                            String teacher = jsonLesson.getString("teacher");
                            String subTitle = jsonLesson.getString("subTitle");
                            // Every field is read with a throwing getter, so one lesson missing
                            // any of these keys aborts the whole list and jumps to the catch.
                            String pic = jsonLesson.getString("pic");

                            PodcastBean bean = new PodcastBean();
                            bean.setTargetId(targetId);
                            bean.setTargetType(targetType);
                            bean.setGradeId(gradeId);
                            bean.setTargetTitle(targetTitle);
                            bean.setTeacher(teacher);
                            bean.setSubTitle(subTitle);
                            bean.setPic(pic);
                            beans.add(bean);

                        }
                        // Code 20 carries the full list; an empty lessonList still dispatches an
                        // empty list.
                        EventMessage eventMessage = new EventMessage(20);
                        eventMessage.setData(beans);
                        EventBus.getInstance().dispatch(eventMessage);

                    }else{
                        // On a server error no code-20 event is sent, unlike the parse-error path
                        // below.
                        String msg = jsonObject.getString("msg");
                        ToastUtil.showShortToast(context,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure still dispatches code 20 with an empty list, so the listener
                    // receives an empty list instead of nothing.
                    EventMessage eventMessage = new EventMessage(20);
                    eventMessage.setData(new ArrayList<PodcastBean>());
                    EventBus.getInstance().dispatch(eventMessage);
                }
            }

            @Override
            public void onProgress(long totaltask, long progress, boolean finish) {

            }
        });
    }
    /**
     * 清空收藏
     * @param context
     */
    public void clearCollect(Activity context ){

        // Only jid and time are signed and sent; clearing takes no lesson ids.
        String jid = DesCrypto.getJid(C2HW_Application.getAppContext());
        String time = String.valueOf(System.currentTimeMillis());

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("jid", jid);
        paramMap.put("time", time);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("jid", jid);
        params.addQueryStringParameter("time", time);
        params.addQueryStringParameter("sign", SignUtil.buildSign("clearCollect.do", paramMap));

        String url = "http://im-api.example/app-service-1.0/user/clearCollect.do";
        ApiClient.get(context, url, params, new BaseHttpTask() {
            // Network failures are ignored here: there is no toast and no code-21 event.
            @Override
            public void onResult(HttpException error, String content) {

            }

            @Override
            public void onMessage(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    Log.e(tag , content);
                    if(jsonObject.getInt("result")>0){

                        // Code 21 carries no data; it only signals that the server accepted the
                        // clear.
                        EventMessage eventMessage = new EventMessage(21);
                        EventBus.getInstance().dispatch(eventMessage);

                    }else{
                        String msg = jsonObject.getString("msg");
                        ToastUtil.showShortToast(context, msg);
                    }
                } catch (JSONException e) {
                    // A malformed reply is printed, and nothing is dispatched or shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(long totaltask, long progress, boolean finish) {

            }
        });
    }
}
