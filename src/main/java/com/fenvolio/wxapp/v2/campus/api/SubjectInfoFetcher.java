/*
 * Loads one subject's topic list page by page and reports the results through EventBus.
 * loadSubjectInfo advances the shared page counter and reloadSubjectInfo resets it to 1; both hand
 * off to loadSubjectInfoPage, which signs and sends the request. A reply with data becomes
 * TopicBeans. They are posted through postTopicList as a load-more (4) or reload (5) event
 * carrying a last-page flag, preceded by a code-9 event with the unfinished count. On failure, a
 * load-more request rolls the counter back so the same page can be asked for again, and code 56 is
 * dispatched.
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
import com.fenvolio.wxapp.v2.campus.bean.TopicBean;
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

public class SubjectInfoFetcher {
    private final String tag = this.getClass().getSimpleName();
    public static SubjectInfoFetcher instance;
    /**
     * The last page number requested. Every caller of the singleton shares it, whatever subject
     * they load. It starts at 0, so a loadSubjectInfo with no reload before it asks for page 1.
     */
    private int mPageCounter = 0;

    private SubjectInfoFetcher() {
    }

    public static SubjectInfoFetcher getInstance() {
        if (instance == null) {
            // Checks again inside the class lock, so two threads that both saw null still create
            // only one instance.
            synchronized (SubjectInfoFetcher.class) {
                if (instance == null) {
                    instance = new SubjectInfoFetcher();
                }
            }

        }
        return instance;
    }


    /**
     * 加载科目更多任务
     *
     * @param activity
     * @param subjectId
     * @param belongType 为0时不传递该字段
     */
    public void loadSubjectInfo(Activity activity, int subjectId, int belongType) {
        // The counter is raised before the request is sent. For example, after a reload (page 1)
        // this asks for page 2, and a failed response steps it back to 1.
        mPageCounter++;
        loadSubjectInfoPage(activity, subjectId, mPageCounter, true, belongType);
    }

    /**
     * 重载科目数据
     *
     * @param activity
     * @param subjectId
     */
    public void reloadSubjectInfo(Activity activity, int subjectId, int belongType) {
        // A reload always restarts at page 1 and passes isLoadMore false, so its failures never
        // touch the counter.
        mPageCounter = 1;
        loadSubjectInfoPage(activity, subjectId, mPageCounter, false,
                belongType);
    }

    /**
     * currPageNum is captured by the callback and compared with mPageCounter, to tell whether a
     * rollback still applies when the response arrives.
     */
    public void loadSubjectInfoPage(Activity activity, final int subjectId, int currPageNum, final boolean isLoadMore, int belongType) {
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        String jid = DesCrypto.getJid(C2HW_Application.getAppContext());
        String time = String.valueOf(System.currentTimeMillis());

        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("jid", jid);
        dataMap.put("schoolId", schoolId);
        // The same condition guards the belongType query parameter below, so the signed map and
        // the query always carry the same keys.
        if (belongType != 0) {
            dataMap.put("belongType", String.valueOf(belongType));
        }
        dataMap.put("subjectId", String.valueOf(subjectId));
        dataMap.put("pageNum", String.valueOf(currPageNum));
        dataMap.put("time", time);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("jid", jid);
        params.addQueryStringParameter("schoolId", schoolId);
        if (belongType != 0) {
            params.addQueryStringParameter("belongType", String.valueOf(belongType));
        }
        params.addQueryStringParameter("subjectId", String.valueOf(subjectId));
        params.addQueryStringParameter("pageNum", String.valueOf(currPageNum));
        params.addQueryStringParameter("time", time);

		String sign = SignUtil.buildSign("getSubjectInfo.do",dataMap);
        params.addQueryStringParameter("sign", sign);


        ApiClient.get(activity, "http://school.campus.example/app-service/im2.0?m=getSubjectInfo.do", params, new BaseHttpTask() {
            @Override
            public void onMessage(String jsonStr) {
                Log.e(tag, "jsonStr" + jsonStr);
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    int result = json.getInt("result");
                    // Result 2 is handled like result 1, except that the page is then marked as
                    // the last one.
                    if (result == 1 || result == 2) {//有数据
                        JSONObject data = json.getJSONObject("data");
                        String unfinishedNum = data.getString("unfinishedNum");
                        JSONArray jsonTopics = data.getJSONArray("topicList");

                        List<TopicBean> list = new ArrayList<TopicBean>();

                        for (int i = 0; i < jsonTopics.length(); i++) {
                            JSONObject jsonTopic = jsonTopics.getJSONObject(i);

                            String topicName = jsonTopic.getString("topicName");
                            String topicId = jsonTopic.getString("topicId");
                            // Only the exact text "1" counts as unfinished; any other value gives
                            // false.
                            boolean isUnfinished = "1".equals(jsonTopic.getString("isUnfinished"));

                            TopicBean topicBean = new TopicBean();
                            topicBean.setId(topicId);
                            topicBean.setTitle(topicName);
                            topicBean.setIsUnfinished(isUnfinished);
                            list.add(topicBean);

                        }
                        // The unfinished count is posted for results 1 and 2 before the topic
                        // list, even when topicList is empty.
                        postUnfinishedNum(unfinishedNum);
                        // An empty page is treated as the last page whatever the result. For
                        // example, result 1 with zero topics still sends isLastPage true.
                        if (list.size() > 0) {
                            postTopicList(isLoadMore, list, 2 == result);
                        } else {
                            postTopicList(isLoadMore, list, true);
                        }
                    } else if (result == 3) {
                        // Result 3 sends a null list marked as the last page, with no
                        // unfinished-count event.
                        postTopicList(isLoadMore, null, true);
                    } else if (result <= 0) {
                        String msg = json.getString("msg");
                        ToastUtil.showShortToast(activity, msg);
                        EventMessage message = new EventMessage(56);
                        EventBus.getInstance().dispatch(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The rollback happens only if no newer load-more has moved the counter since.
                    // For example, if pages 3 and 4 are requested and page 3 then fails, the
                    // counter stays at 4.
                    if (isLoadMore && mPageCounter == currPageNum) {
                        mPageCounter--;
                    }
                    EventMessage message = new EventMessage(56);
                    EventBus.getInstance().dispatch(message);
                }
            }

            @Override
            public void onProgress(long count, long current, boolean done) {

            }

            @Override
            public void onResult(HttpException error, String msg) {
                // Uses the same rollback rule as the parse failure, then posts a null list with
                // isLastPage false alongside code 56.
                if (isLoadMore && mPageCounter == currPageNum) {
                    mPageCounter--;
                }
                postTopicList(isLoadMore, null, false);
                EventMessage message = new EventMessage(56);
                EventBus.getInstance().dispatch(message);
            }
        });
    }

    /**
     * Value 4 marks a load-more and 5 a reload. The flag carries isLastPage, and data may be null.
     */
    private void postTopicList(boolean isLoadMore, List<TopicBean> list, boolean isLastPage) {
        EventMessage eventMsg = new EventMessage();
        if (isLoadMore) {
            eventMsg.setValue(4);
        } else {
            eventMsg.setValue(5);
        }
        eventMsg.setData(list);
        eventMsg.setFlag(isLastPage);
        EventBus.getInstance().dispatch(eventMsg);
    }

    // 科目未完成数字消息
    private void postUnfinishedNum(String unfinished) {
        // The count is forwarded as the raw string from the reply, without being parsed.
        EventMessage eventMsg = new EventMessage(9);
        eventMsg.setData(unfinished);
        EventBus.getInstance().dispatch(eventMsg);
    }

}
