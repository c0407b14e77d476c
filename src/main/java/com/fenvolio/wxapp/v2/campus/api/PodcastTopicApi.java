/*
 * Requests the playback details of one lesson by targetId through a signed GET. On success it
 * dispatches a PodcastLessonBean with code 19 on the app EventBus; the bean holds the title, video
 * url, picture and outline points. A non-positive result shows the server's msg, and a parse
 * failure shows a fixed toast; neither dispatches an event.
 */
package com.fenvolio.wxapp.v2.campus.api;

import android.app.Activity;
import android.util.Log;

import com.fenvolio.common.codec.util.SignUtil;
import com.fenvolio.wxapp.frame.C2HW_Application;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.v2.campus.api2.ApiClient;
import com.fenvolio.wxapp.v2.campus.bean.PodcastLessonBean;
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
 * A lazily created single instance holding only the log tag.
 */
public class PodcastTopicApi {

    private final String tag = getClass().getSimpleName();
    private static PodcastTopicApi instance;

    private PodcastTopicApi(){

    }

    public static PodcastTopicApi getInstance() {
        if (instance == null) {
            instance = new PodcastTopicApi();
        }
        return instance;
    }
    /*
     * 课程点列表
     */
    public void getTopicPlay(Activity context, String targetId) {

        // The sign covers jid, targetId and time, the same three values sent in the query.
        String jid = DesCrypto.getJid(C2HW_Application.getAppContext());
        String time = String.valueOf(System.currentTimeMillis());

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("jid", jid);
        paramMap.put("targetId", targetId);
        paramMap.put("time", time);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("jid", jid);
        params.addQueryStringParameter("targetId", targetId);
        params.addQueryStringParameter("time", time);
        params.addQueryStringParameter("sign", SignUtil.buildSign("topicPlay.do", paramMap));

        String url = "http://im-api.example/app-service-1.0/user/topicPlay.do";

        ApiClient.get(context, url, params, new BaseHttpTask() {
            // Network failures reach this empty handler, so the caller sees neither a toast nor a
            // code-19 event.
            @Override
            public void onResult(HttpException error, String content) {

            }

            @Override
            public void onMessage(String content) {
                Log.e(tag , content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if(jsonObject.getInt("result")>0){

                        JSONObject jsonData = jsonObject.getJSONObject("data");

                        // This local targetId is read from the reply and hides the method's String
                        // parameter, so the bean gets the server's id.
                        long targetId = jsonData.getLong("targetId");
                        String targetTitle = jsonData.getString("targetTitle");
                        String videoUrl = jsonData.getString("videoUrl");
                        String pic = jsonData.getString("pic");

                        JSONArray jsonOutlines = jsonData.getJSONArray("outline");
                        List<PodcastLessonBean.Outline> outlines = new ArrayList<PodcastLessonBean.Outline>();

                        // Each outline entry becomes one Outline with its title and int moment,
                        // kept in the order the server sent them.
                        for (int i=0;i<jsonOutlines.length();i++){

                            JSONObject jsonOutline = jsonOutlines.getJSONObject(i);
                            String title = jsonOutline.getString("title");
                            int moment = jsonOutline.getInt("moment");
                            // Outline is an inner class, so creating one needs an enclosing
                            // PodcastLessonBean. A temporary bean is made for each entry to serve
                            // as that enclosing instance; it is not the podcastLessonBean built
                            // below.
                            PodcastLessonBean lesson = new PodcastLessonBean();
                            PodcastLessonBean.Outline line = lesson.new Outline();
                            line.setMoment(moment);
                            line.setTitle(title);
                            outlines.add(line);
                        }
                        // Built only after every outline has been parsed; a missing key in any
                        // outline aborts the whole result.
                        PodcastLessonBean podcastLessonBean = new PodcastLessonBean();
                        podcastLessonBean.setTargetId(targetId);
                        podcastLessonBean.setTargetTitle(targetTitle);
                        podcastLessonBean.setVideoUrl(videoUrl);
                        podcastLessonBean.setPic(pic);
                        podcastLessonBean.setListOutLine(outlines);

                        // Code 19 carries the single lesson bean, not a list.
                        EventMessage eventMessage = new EventMessage(19);
                        eventMessage.setData(podcastLessonBean);
                        EventBus.getInstance().dispatch(eventMessage);


                    }else{
                        String msg = jsonObject.getString("msg");
                        ToastUtil.showShortToast(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Besides the stack trace, the user sees a fixed parse-failure toast.
                    ToastUtil.showShortToast(context, "数据解析失败");
                }
            }

            @Override
            public void onProgress(long totaltask, long progress, boolean finish) {

            }
        });

    }
}
