/*
 * Opens the screen that matches a task item's sub-type. The Intent carries the task id, page URL
 * and flags that screen reads, plus the class id and the caller's params bundle. Some sub-types
 * choose the screen from the user type stored under "uType". Score screens are refused when the
 * stored school id matches online_school_id. The static retry fields hold state shared by every
 * caller, which setPendingRetry updates, and addRetrySuffix inserts "_1" into a file name.
 */
package com.fenvolio.wxapp.v2.api;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskItemData;
import com.fenvolio.wxapp.v2.ch.teacher.task.TaskNormalScoreActivity;
import com.fenvolio.wxapp.v2.task.JspInteractionTask;
import com.fenvolio.wxapp.v2.task.JspKnowledgeReply;
import com.fenvolio.wxapp.v2.task.JspKnowledgeTask;
import com.fenvolio.wxapp.v2.task.JspTestPaperTask;
import com.fenvolio.wxapp.v2.task.JspTestSubjectiveTask;
import com.fenvolio.wxapp.v2.task.JspTestTask;
import com.fenvolio.wxapp.v2.task.NormalTask;

/**
 * 启动任务页面
 */
public class TaskLauncher {
    /**
     * 所有子任务中的JSP地址
     */
    public static String EXTRA_JSP_URL = "jsp_url";

    /**
     * Static, so the values last for the process and every caller sees the same ones; within this
     * class the count is only ever decremented.
     */
    public static boolean hasPendingRetry = false;
    public static int pendingRetryCount = 0;
    public static String pendingRetryId = null;
    public static String pendingRetryUrl = null;
    /**
     * 所有任务的ID
     */
    public static String EXTRA_TASK_ID = "tag_task_id";

    /**
     * little sub task 标记
     */
    public static String EXTRA_IS_LITTLE_SUB_TASK = "is_little_sub_task";

    /**
     * 将附加后缀的文件名返回，如：
     * 作业.png --> 作业_1.png
     *
     * @param name 传入的文件名
     * @return 返回加上后缀的文件名
     */
    public static String addRetrySuffix(String name) {
        // Returns "" when name is null, because the StringBuffer constructor throws and the
        // exception is swallowed.
        String result = "";
        try {
            StringBuffer sbuffer = new StringBuffer(name);
            int suffixDot = name.lastIndexOf(".");
            // Inserts before the last dot, or at the end when there is none: "a.tar.gz" becomes
            // "a.tar_1.gz" and "readme" becomes "readme_1".
            sbuffer.insert(suffixDot < 0 ? name.length() : suffixDot, "_1");
            result = sbuffer.toString();
        } catch (Exception e) {

        }
        return result;
    }

    public static void setPendingRetry(String fpath) {
        hasPendingRetry = true;
        pendingRetryId = fpath;

        // Keeps the count from going below zero: 0 stays 0, and 2 becomes 1.
        if (pendingRetryCount > 0) {
            pendingRetryCount--;
        }
    }

    /**
     * 启动该任务
     *
     * @param activity 当前活动
     * @param item   任务对象
     */
    public static void launchTask(Activity activity, TaskItemData item) {
        launchTask(activity, item, null);
    }

    /**
     * 启动该任务
     *
     * @param activity
     * @param item
     * @param params 附加参数，可含 requestCode
     */
    public static void launchTask(Activity activity, TaskItemData item, Bundle params) {
        try {
            Intent intent = new Intent();
            // The bundle is attached under "params" even when it is null, so target screens read
            // it back as null.
            intent.putExtra("params", params);

            // Each branch sets the target class and its extras. A sub-type with no case returns
            // without starting anything, and an early return inside a case also skips the class id
            // and the launch.
            switch (item.getTaskSubType()) {
                case 1:
                case 7:
                case 8:
                // Sub-types 1, 7, 8 and 9 open the plain task screen with only the task id, and 6
                // also adds the little-sub-task flag.
                case 9:
                    intent.setClass(activity, NormalTask.class);
                    intent.putExtra(EXTRA_TASK_ID, item.getTaskId());
                    break;
                case 6:
                    intent.setClass(activity, NormalTask.class);
                    intent.putExtra(EXTRA_TASK_ID, item.getTaskId());
                    intent.putExtra(EXTRA_IS_LITTLE_SUB_TASK, true);
                    break;

                case 2:
                    intent.setClass(activity, JspInteractionTask.class);
                    intent.putExtra(EXTRA_TASK_ID, item.getTaskId());
                    intent.putExtra(EXTRA_JSP_URL, item.getJspUrl());
                    break;

                case 3:
                    intent.setClass(activity, JspTestTask.class);
                    intent.putExtra(EXTRA_TASK_ID, item.getTaskId());
                    intent.putExtra(EXTRA_JSP_URL, item.getJspUrl());
                    break;

                case 4:
                    intent.setClass(activity, JspTestPaperTask.class);
                    intent.putExtra(EXTRA_TASK_ID, item.getTaskId());
                    intent.putExtra(EXTRA_JSP_URL, item.getJspUrl());
                    intent.putExtra("isVideo", item.isVideo);

                    boolean isFinished = false;
                    // Finished is true only when the date hint is exactly "已结束". A null hint
                    // counts as not finished.
                    if (item.getDateHint() != null && item.getDateHint().equals("已结束")) {
                        isFinished = true;
                    }
                    intent.putExtra("isFinished", isFinished);
                    break;
                case 10:
                    // A missing "uType" reads as 0, which goes to the dialog branch.
                    int userType = SharedPrefs.getIntOrDefault(activity, "uType", 0);

                    if (userType == 1 || userType == 2) {

                        intent.setClass(activity, TaskNormalScoreActivity.class);
                        // The score screen gets its id under "taskId" rather than EXTRA_TASK_ID,
                        // and this branch passes task type 7.
                        intent.putExtra("taskType", 7);
                        intent.putExtra("taskId", item.getTaskId());


                        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
                        // The stored int school id is compared as text with the string resource,
                        // and a missing value becomes "0". On a match a toast is shown and nothing
                        // is launched.
                        if (schoolId.equals(activity.getString(R.string.online_school_id))) {
                            ToastUtil.showShortToast(activity, "暂不支持在线班查看统计");
                            return;
                        }


                    } else {
                        // Users other than types 1 and 2 get a dialog whose single button closes
                        // it, and no screen opens.
                        NormalDialog dialog = new NormalDialog.Builder(activity).setMessage(R.string.error_live_lesson).setPositiveButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();
                        dialog.show();
                        return;
                    }
                    break;
                case 5:

                    int uType = SharedPrefs.getIntOrDefault(activity, "uType", 0);

                    // Types 1 and 2 get the score screen with no task type. Other users open the
                    // test paper screen, which receives the item's own task type.
                    if (uType == 1 || uType == 2) {

                        intent.setClass(activity, TaskNormalScoreActivity.class);
                        intent.putExtra("taskId", item.getTaskId());

                        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity, "schoolId", 0));
                        if (schoolId.equals(activity.getString(R.string.online_school_id))) {
                            ToastUtil.showShortToast(activity, "暂不支持在线班查看统计");
                            return;
                        }


                    } else {
                        intent.setClass(activity, JspTestPaperTask.class);
                        intent.putExtra(EXTRA_JSP_URL, item.getJspUrl());
                        intent.putExtra(EXTRA_TASK_ID, item.getTaskId());

                        boolean isTestPaperFinished = false;
                        if (item.getDateHint() != null && item.getDateHint().equals("已结束")) {
                            isTestPaperFinished = true;
                        }
                        intent.putExtra("isFinished", isTestPaperFinished);
                        intent.putExtra("taskType", item.getTaskType());
                    }
                    break;

                case 11:
                    intent.setClass(activity, JspTestSubjectiveTask.class);
                    intent.putExtra(EXTRA_TASK_ID, item.getTaskId());
                    intent.putExtra(EXTRA_JSP_URL, item.getJspUrl());
                    break;
                case 12:

                    int userType2 = SharedPrefs.getIntOrDefault(activity, "uType", 0);
                    // A type 3 or 4 user whose item is done opens JspKnowledgeTask. Every other
                    // case, including types 1 and 2, opens JspKnowledgeReply.
                    if ((userType2 == 3 || userType2 == 4) && item.isDone()) {


                        intent.setClass(activity, JspKnowledgeTask.class);
                    } else {
                        intent.setClass(activity, JspKnowledgeReply.class);
                    }
                    intent.putExtra(EXTRA_TASK_ID, item.getTaskId());
                    intent.putExtra(EXTRA_JSP_URL, item.getJspUrl());

                    break;
                case 13:
                    intent.setClass(activity, JspTestPaperTask.class);
                    intent.putExtra(EXTRA_TASK_ID, item.getTaskId());
                    intent.putExtra(EXTRA_JSP_URL, item.getJspUrl());
                    // Unlike sub-type 4, isVideo is always true here instead of being taken from
                    // the item.
                    intent.putExtra("isVideo", true);


                    boolean isAbilityFinished = false;
                    if (item.getDateHint() != null && item.getDateHint().equals("已结束")) {
                        isAbilityFinished = true;
                    }
                    intent.putExtra("isFinished", isAbilityFinished);

                    break;
                default:
                    return;
            }
            intent.putExtra("classId", item.getClassId());

            if (params != null) {
                // getInt returns 0 when "requestCode" is absent, and 0 means a plain start. For
                // example, requestCode 100 calls startActivityForResult(intent, 100), so the
                // caller's onActivityResult receives code 100.
                int requestCode = params.getInt("requestCode");
                if (requestCode == 0) {
                    activity.startActivity(intent);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
            } else {
                activity.startActivity(intent);
            }

        } catch (Exception e) {
            // Any exception, such as one from a null item, is only printed, so the caller gets no
            // sign that the launch failed.
            e.printStackTrace();
        }
    }
}
