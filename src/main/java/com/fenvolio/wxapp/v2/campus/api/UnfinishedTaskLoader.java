/*
 * Fetches one page at a time of a subject's unfinished tasks through a signed HTTP GET and
 * publishes them, grouped by topic name, on the shared EventBus. One instance holds the page
 * counter: refresh sets it to 1, loadNextPage raises it, and both call requestTasks, which signs
 * and sends the query and turns the JSON reply into TopicBean groups of TaskItemData.
 * notifyTopicList wraps each outcome with the list or null and a flag. A transport failure and a
 * malformed reply are handled alike: a pending next-page step is undone when the counter allows,
 * and a null list goes out with flag false.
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
import com.fenvolio.wxapp.frame.xhttp.bean.TaskItemData;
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

public class UnfinishedTaskLoader {

    private static UnfinishedTaskLoader instance;

    private String tag;

    /**
     * Shared by every caller of the singleton; its 0 start makes a loadNextPage before any refresh
     * ask for page 1.
     */
    private int pageNum = 0;

    private UnfinishedTaskLoader() {
        tag = getClass().getSimpleName();
    }

    public static UnfinishedTaskLoader getInstance() {
        if (instance == null) {
            instance = new UnfinishedTaskLoader();
        }
        return instance;
    }

    /**
     * The counter goes up before the request and goes back if the request or its parsing fails,
     * so the next call asks for that page again.
     */
    public void loadNextPage(final Activity activity, String subjectId, int type) {
        pageNum ++;

        requestTasks(activity, subjectId, pageNum, true, type);
    }

    public void refresh(final Activity activity, String subjectId, int type) {
        pageNum = 1;

        requestTasks(activity, subjectId, pageNum, false, type);
    }

    private void requestTasks(final Activity activity, String subjectId, int pageNum, final boolean
            isLoadMore, int type) {

        // An unstored school id goes out as "0"; time is read once so the signed and the sent
        // values agree.
        final String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        final String jid = DesCrypto.getJid(C2HW_Application.getAppContext());
        final String time = String.valueOf(System.currentTimeMillis());

        // Keep this map equal to the query parameters below, sign aside, so the sign covers what
        // is sent; belongType is left out of both when type is 0.
        HashMap<String, String> signParams = new HashMap<>();
        signParams.put("jid", jid);
        signParams.put("subjectId", subjectId);
        signParams.put("schoolId", schoolId);

        if (type != 0) {
            signParams.put("belongType", String.valueOf(type));
        }

        signParams.put("pageNum", String.valueOf(pageNum));
        signParams.put("time", time);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("jid", jid);
        params.addQueryStringParameter("schoolId", schoolId);
        params.addQueryStringParameter("subjectId", subjectId);

        if (type != 0) {
            params.addQueryStringParameter("belongType", String.valueOf(type));
        }

        params.addQueryStringParameter("pageNum", String.valueOf(pageNum));
        params.addQueryStringParameter("time", time);

        final String sign = SignUtil.buildSign("getUnfinishedTaskList.do", signParams);
        params.addQueryStringParameter("sign", sign);

        ApiClient.get(activity, "http://school.example/app-service/im2.0?m=getUnfinishedTaskList.do", params,
                new BaseHttpTask() {

            @Override
            public void onProgress(long total, long current, boolean isUploading) {

            }

            @Override
            public void onMessage(String jsonStr) {
                Log.e(tag, "jsonStr" + jsonStr);

                try {
                    JSONObject object = new JSONObject(jsonStr);

                    int result = object.getInt("result");
                    // Results 1 and 2 both return tasks; result 2 only changes the flag for a
                    // non-empty page.
                    if (result == 1 || result == 2) {
                        JSONObject dataObj = object.getJSONObject("data");

                        JSONArray taskArray = dataObj.getJSONArray("taskList");

                        List<TopicBean> topicList = new ArrayList<TopicBean>();

                        for (int j = 0; j < taskArray.length(); j++) {
                            JSONObject taskObj = taskArray.getJSONObject(j);

                            // Every key here, topicName included, is required; one missing key
                            // throws and the whole page is reported as a failure.
                            String taskId = taskObj.getString("taskId");
                            String taskName = taskObj.getString("taskName");
                            int taskType = taskObj.getInt("taskType");
                            int taskSubType = taskObj.getInt("taskSubType");
                            int isDone = taskObj.getInt("isDone");
                            String dateHint = taskObj.getString("dateHint");
                            String scaleHint = taskObj.getString("scaleHint");
                            String jspUrl = taskObj.getString("jspUrl");
                            String topicName = taskObj.getString("topicName");

                            TaskItemData task = new TaskItemData();
                            if (taskObj.has("taskDescribe")) {
                                task.setTaskDescribe(taskObj.getString("taskDescribe"));
                            }
                            task.setTaskId(taskId);
                            task.setTaskName(taskName);
                            task.setTaskType(taskType);
                            task.setIsDone(1 == isDone);
                            task.setTaskSubType(taskSubType);
                            task.setDateHint(dateHint);
                            task.setScaleHint(scaleHint);
                            task.setJspUrl(jspUrl);

                            // Only consecutive tasks sharing a topicName form a group, so the
                            // server's order decides the grouping. Example: names A, A, B, A yield
                            // three groups: A with two tasks, B with one, then A again with one.
                            if (topicList.size() == 0) {
                                // 第一个主题
                                TopicBean topicBean = new TopicBean();
                                topicBean.setTitle(topicName);
                                topicBean.getTaskList().add(task);
                                topicList.add(topicBean);
                            } else if(topicList.get(topicList.size() - 1).getTitle().equals(topicName)) {
                                topicList.get(topicList.size() - 1).getTaskList().add(task);
                            } else {
                                TopicBean topicBean = new TopicBean();
                                topicBean.setTitle(topicName);
                                topicBean.getTaskList().add(task);
                                topicList.add(topicBean);
                            }
                        }

                        // With at least one group the flag is true only for result 2; with none it
                        // is true.
                        if (topicList.size() > 0) {
                            notifyTopicList(isLoadMore, topicList, 2 == result);
                        } else {
                            notifyTopicList(isLoadMore, topicList, true);
                        }

                    } else if (result == 3) {
                        // Result 3 sends a null list with flag true and keeps the counter.
                        notifyTopicList(isLoadMore, null, true);
                    } else if (result == 0) {
                        // Result 0 only toasts the server's msg: no event goes out and an advanced
                        // counter stays advanced.
                        String msg = object.getString("msg");
                        ToastUtil.showShortToast(activity, msg);
                    }
                } catch (JSONException e) {
                    // Parse errors are printed and reported like a failed request.
                    e.printStackTrace();
                    // Same guard as in onResult: the counter drops only while it still equals the
                    // page this request sent.
                    if (isLoadMore && UnfinishedTaskLoader.this.pageNum == pageNum) {
                        UnfinishedTaskLoader.this.pageNum--;
                    }
                    notifyTopicList(isLoadMore, null, false);
                }

            }

            @Override
            public void onResult(HttpException error, String msg) {
                // 获取数据失败
                if (isLoadMore && UnfinishedTaskLoader.this.pageNum == pageNum) {
                    // Example: a next-page request for page 4 fails while the counter is 4, so it
                    // drops to 3 and the next loadNextPage asks for 4 again; had a refresh set it
                    // to 1 meanwhile, it stays 1.
                    UnfinishedTaskLoader.this.pageNum--;
                }
                notifyTopicList(isLoadMore, null, false);
            }
        });
    }

    /**
     * Refresh outcomes carry value 6 and next-page outcomes 8; data is the TopicBean list, or null
     * after result 3 or a failure.
     */
    private void notifyTopicList(boolean isLoadMore, List<TopicBean> list, boolean flag) {
        EventMessage message = new EventMessage();
        if (isLoadMore) {
            message.setValue(8);
        } else {
            message.setValue(6);
        }
        message.setData(list);
        message.setFlag(flag);
        EventBus.getInstance().dispatch(message);
    }
}
