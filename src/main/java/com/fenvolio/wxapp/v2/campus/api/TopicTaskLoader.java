/*
 * Fetches a topic's task list page by page through a signed HTTP GET and hands each outcome to
 * listeners on the shared EventBus rather than returning it. One instance holds the page counter:
 * refresh sets it to 1, loadNextPage raises it, and both go through requestTasks, which builds and
 * signs the query, then turns the JSON reply into TaskItemData objects. notifyTaskList wraps each
 * outcome with the list or null and a flag; a reply with result 0 only toasts its msg.
 */
package com.fenvolio.wxapp.v2.campus.api;

import android.app.Activity;
import android.util.Log;

import com.fenvolio.common.codec.util.SignUtil;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.C2HW_Application;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskItemData;
import com.fenvolio.wxapp.v2.campus.api2.ApiClient;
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

public class TopicTaskLoader {

    /**
     * Created lazily by getInstance and shared by every caller, so all of them move the same page
     * counter whatever topic they load.
     */
    private static TopicTaskLoader instance;

    private final String tag = getClass().getSimpleName();

    /**
     * Starts at 0, so a loadNextPage before any refresh asks for page 1.
     */
    private int pageNum = 0;

    private TopicTaskLoader() {
    }

    public static TopicTaskLoader getInstance() {
        if (instance == null) {
            instance = new TopicTaskLoader();
        }
        return instance;
    }

    /**
     * The counter advances before sending and goes back if the request fails in transport. After
     * a refresh (page 1) the next call asks for page 2.
     */
    public void loadNextPage(final Activity activity, String topicId, int type) {
        pageNum ++;

        requestTasks(activity, topicId, pageNum, true, type);
    }

    public void refresh(final Activity activity, String topicId, int type) {
        pageNum = 1;

        requestTasks(activity, topicId, pageNum, false, type);
    }

    /**
     * The pageNum parameter shadows the field; the callbacks capture this sent value and compare
     * it with the field.
     */
    private void requestTasks(final Activity activity, String topicId, int pageNum, final boolean
            isLoadMore, int type) {

        // A school id never stored in preferences goes out as "0".
        final String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        final String jid = DesCrypto.getJid(C2HW_Application.getAppContext());
        final String time = String.valueOf(System.currentTimeMillis());

        // signParams must match the query parameters key for key, sign aside, so that the sign
        // covers exactly what is sent; change both together, time included, which is read once
        // above for that reason, and note belongType is skipped in both when type is 0.
        HashMap<String, String> signParams = new HashMap<>();
        signParams.put("jid", jid);
        signParams.put("topicId", topicId);

        if (type != 0) {
            signParams.put("belongType", String.valueOf(type));
        }

        signParams.put("schoolId", schoolId);
        signParams.put("pageNum", String.valueOf(pageNum));
        signParams.put("time", time);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("jid", jid);
        params.addQueryStringParameter("schoolId", schoolId);
        params.addQueryStringParameter("topicId", topicId);

        if (type != 0) {
            params.addQueryStringParameter("belongType", String.valueOf(type));
        }

        params.addQueryStringParameter("pageNum", String.valueOf(pageNum));
        params.addQueryStringParameter("time", time);

        final String sign = SignUtil.buildSign("getTopicTaskList.do", signParams);
        params.addQueryStringParameter("sign", sign);

        ApiClient.get(activity, "http://school.example/app-service/im2.0?m=getTopicTaskList.do", params,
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
                    // Results 1 and 2 both carry a page; they differ only in the flag for a
                    // non-empty page.
                    if (result == 1 || result == 2) {
                        JSONObject dataObj = object.getJSONObject("data");

                        JSONArray taskArray = dataObj.getJSONArray("taskList");

                        List<TaskItemData> taskList = new ArrayList<TaskItemData>();

                        for (int j = 0; j < taskArray.length(); j++) {
                            JSONObject taskObj = taskArray.getJSONObject(j);

                            // All these keys are required: a missing one throws JSONException,
                            // which drops the whole page, not just this task.
                            String taskId = taskObj.getString("taskId");
                            String taskName = taskObj.getString("taskName");
                            int taskType = taskObj.getInt("taskType");
                            int taskSubType = taskObj.getInt("taskSubType");
                            int isDone = taskObj.getInt("isDone");
                            String dateHint = taskObj.getString("dateHint");
                            String scaleHint = taskObj.getString("scaleHint");
                            String jspUrl = taskObj.getString("jspUrl");

                            TaskItemData task = new TaskItemData();
                            // taskDescribe is the only optional key; without it the description
                            // stays unset.
                            if (taskObj.has("taskDescribe")) {
                                task.setTaskDescribe(taskObj.getString("taskDescribe"));
                            }
                            task.setTaskId(taskId);
                            task.setTaskName(taskName);
                            task.setTaskType(taskType);
                            // Only 1 counts as done; 0, 2 or any other number gives false.
                            task.setIsDone(1 == isDone);
                            task.setTaskSubType(taskSubType);
                            task.setDateHint(dateHint);
                            task.setScaleHint(scaleHint);
                            task.setJspUrl(jspUrl);

                            taskList.add(task);
                        }

                        // Example: result 1 with three tasks sends flag false, result 2 with three
                        // tasks sends true, and an empty page sends true under either result.
                        if (taskList.size() > 0) {
                            notifyTaskList(isLoadMore, taskList, 2 == result);
                        } else {
                            notifyTaskList(isLoadMore, taskList, true);
                        }

                    } else if (result == 3) {

                        notifyTaskList(isLoadMore, null, true);

                    } else if (result == 0) {

                        // Result 0 dispatches nothing, and codes other than 0 to 3 do nothing at
                        // all, so listeners hear of neither.
                        String msg = object.getString("msg");
                        ToastUtil.showShortToast(activity, msg);

                    }
                } catch (JSONException e) {
                    // A malformed reply shows the network-error toast, dispatches no event and
                    // leaves the counter where loadNextPage put it.
                    e.printStackTrace();
                    Logger.logError("EEE " + e.toString());
                    ToastUtil.showShortToastRes(activity, R.string.net_error);
                }

            }

            @Override
            public void onResult(HttpException error, String msg) {
                // Rolls back only if no later call moved the counter. Example: loadNextPage sends
                // page 3 and fails while the counter is still 3, so it returns to 2; if a refresh
                // set it to 1 meanwhile, it stays 1.
                if (isLoadMore && TopicTaskLoader.this.pageNum == pageNum) {
                    TopicTaskLoader.this.pageNum--;
                }
                notifyTaskList(isLoadMore, null, false);
            }
        });
    }

    /**
     * Listeners get value 10 for a refresh and 11 for a next page; list is null after result 3
     * (flag true) or a transport failure (flag false).
     */
    private void notifyTaskList(boolean isLoadMore, List<TaskItemData> list, boolean flag) {
        EventMessage message = new EventMessage();
        if (isLoadMore) {
            message.setValue(11);
        } else {
            message.setValue(10);
        }
        message.setData(list);
        message.setFlag(flag);
        EventBus.getInstance().dispatch(message);
    }
}
