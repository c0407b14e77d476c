/*
 * Fetches unfinished tasks for the stored schoolId and the jid read through DesCrypto, and reports
 * the outcome through the shared EventBus rather than a return value. requestTasks builds the
 * query, signs it with SignUtil and issues a GET. The callback parses the JSON into TaskItemData
 * objects and calls dispatchResult, which turns the outcome into one of three message values: 22
 * with the list, 23 when there is nothing to show, and 24 on failure. Callers must register for
 * those values before calling loadTasks to receive the result.
 */
package com.fenvolio.wxapp.v205.student;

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

public class TaskListLoader {
    private static TaskListLoader instance;
    private final String logTag = this.getClass().getSimpleName();

    private TaskListLoader() {
    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static TaskListLoader getInstance() {
        if (instance == null) {
            instance = new TaskListLoader();
        }
        return instance;
    }

    /**
     * Returns at once; the result arrives later as an EventBus message, not through this method.
     */
    public void loadTasks(Activity activity, int sort) {
        requestTasks(activity, sort);
    }

    private void requestTasks(final Activity activity, int sort) {

        // A missing schoolId preference is sent as "0".
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
        String jid = DesCrypto.getJid(C2HW_Application.getAppContext());

        String time = String.valueOf(System.currentTimeMillis()); // 毫秒级的时间戳

        // The sign map holds the same four key-value pairs that are added to the query below, and
        // not the sign itself.
        HashMap<String, String> signValues = new HashMap<>();
        signValues.put("jid", jid);
        signValues.put("schoolId", schoolId);
        signValues.put("orderType", String.valueOf(sort));
        signValues.put("time", time);

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("jid", jid);
        requestParams.addQueryStringParameter("schoolId", schoolId);
        requestParams.addQueryStringParameter("orderType", String.valueOf(sort)); //1:时间排序，2：学科排序

        requestParams.addQueryStringParameter("time", time);
        // SignUtil combines the method name with the four values. The query's time parameter is
        // the timestamp captured above, so the sign and the query carry the same millisecond
        // value.
        requestParams.addQueryStringParameter("sign", SignUtil.buildSign("getStuUnFinTaskList.do", signValues));

        ApiClient.get(activity, "https://school.example/app-service/im2.0.5?m=getStuUnFinTaskList.do", requestParams, new BaseHttpTask() {
            @Override
            public void onProgress(long bytesWritten, long totalSize, boolean isUploading) {

            }

            @Override
            public void onResult(HttpException error, String content) {
                // Every call here is reported as a failure (24), whatever the error argument
                // holds.
                dispatchResult(null, false, true);
            }

            @Override
            public void onMessage(String jsonStr) {
                Log.e(logTag, "jsonStr"+jsonStr);
                try {

                    JSONObject root = new JSONObject(jsonStr);
                    int ret = root.getInt("result");

                    // Result codes 1 and 2 are both handled as success; any other value shows the
                    // network-error toast and dispatches 24.
                    if (ret == 1 || ret == 2) {
                        JSONObject data = root.getJSONObject("data");

                        JSONArray jsonArray;

                        // A data object without lastTaskList is reported as no tasks (23) rather
                        // than as a failure, and no toast is shown.
                        try {
                            jsonArray = data.getJSONArray("lastTaskList");
                        } catch (JSONException e) {
                            dispatchResult(null, false, false);
                            return;
                        }

                        List<TaskItemData> list = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject taskItemJsonObj = jsonArray.getJSONObject(i);
                            // taskIcon, taskId, taskName, taskType, taskSubType and dateHint are
                            // required. A missing one throws JSONException, which the outer catch
                            // turns into a toast and a 24 message, dropping the items already
                            // parsed.
                            String taskIcon = taskItemJsonObj.getString("taskIcon");
                            String taskId = taskItemJsonObj.getString("taskId");
                            String taskName = taskItemJsonObj.getString("taskName");
                            int taskType = taskItemJsonObj.getInt("taskType");
                            int taskSubType = taskItemJsonObj.getInt("taskSubType");
                            // scaleHint, jspUrl and urgentHint are optional and default to an
                            // empty string, which the adapter treats as absent.
                            String scaleHint;
                            try {
                                scaleHint = taskItemJsonObj.getString("scaleHint");
                            } catch (JSONException e) {
                                scaleHint = "";
                            }
                            String jspUrl;
                            try {
                                jspUrl = taskItemJsonObj.getString("jspUrl");
                            } catch (JSONException e) {
                                jspUrl = "";
                            }
                            String dateHint = taskItemJsonObj.getString("dateHint");
                            String urgentHint;
                            try {
                                urgentHint = taskItemJsonObj.getString("urgentHint");
                            } catch (JSONException e) {
                                urgentHint = "";
                            }

                            TaskItemData taskItem = new TaskItemData();
                            // taskDescribe is set only when the key exists; otherwise the object
                            // keeps whatever default TaskItemData gives it.
                            if (taskItemJsonObj.has("taskDescribe"))
                                taskItem.setTaskDescribe(taskItemJsonObj.getString("taskDescribe"));

                            taskItem.setTaskIconUri(taskIcon);
                            taskItem.setTaskId(taskId);
                            taskItem.setTaskName(taskName);
                            taskItem.setTaskType(taskType);
                            taskItem.setTaskSubType(taskSubType);
                            taskItem.setScaleHint(scaleHint);
                            taskItem.setJspUrl(jspUrl);
                            taskItem.setDateHint(dateHint);
                            taskItem.setUrgentHint(urgentHint);
                            list.add(taskItem);
                        }

                        // An empty array yields 23; the empty list is passed along, but the
                        // message carries no data in that branch.
                        if (list.size() > 0) {
                            dispatchResult(list, true, false);
                        } else {
                            dispatchResult(list, false, false);
                        }
                    } else {
                        ToastUtil.showShortToastRes(activity, R.string.net_error);
                        dispatchResult(null, false, true);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Logger.logError("EEE "+e1.toString());
                    ToastUtil.showShortToastRes(activity, R.string.net_error);
                    dispatchResult(null, false, true);
                }
            }
        });
    }

    // 24：获取失败，22：有任务，23：没有任务
    private void dispatchResult(List<TaskItemData> list, boolean isOk, boolean isFail) {
        EventMessage message = new EventMessage();
        // isFail is checked first, so it wins when both flags are true. With neither flag set the
        // result is 23, and the list is not attached.
        if (isFail) {
            message.setValue(24);
        } else if (isOk) {
            message.setValue(22);
            message.setData(list);
        } else {
            message.setValue(23);
        }
        EventBus.getInstance().dispatch(message);
    }
}
