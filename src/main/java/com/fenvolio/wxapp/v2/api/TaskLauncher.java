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
        String result = "";
        try {
            StringBuffer sbuffer = new StringBuffer(name);
            int suffixDot = name.lastIndexOf(".");
            sbuffer.insert(suffixDot < 0 ? name.length() : suffixDot, "_1");
            result = sbuffer.toString();
        } catch (Exception e) {

        }
        return result;
    }

    public static void setPendingRetry(String fpath) {
        hasPendingRetry = true;
        pendingRetryId = fpath;

        if (pendingRetryCount > 0) {
            pendingRetryCount--;
        }
    }

    /**
     * 启动该任务
     *
     * @param actvty 当前活动
     * @param item   任务对象
     */
    public static void launchTask(Activity actvty, TaskItemData item) {
        launchTask(actvty, item, null);
    }

    /**
     * 启动该任务
     *
     * @param actvty
     * @param item
     * @param params 附加参数，可含 requestCode
     */
    public static void launchTask(Activity actvty, TaskItemData item, Bundle params) {
        try {
            Intent intt = new Intent();
            intt.putExtra("params", params);

            switch (item.getTaskSubType()) {
                case 1:
                case 7:
                case 8:
                case 9:
                    intt.setClass(actvty, NormalTask.class);
                    intt.putExtra(EXTRA_TASK_ID, item.getTaskId());
                    break;
                case 6:
                    intt.setClass(actvty, NormalTask.class);
                    intt.putExtra(EXTRA_TASK_ID, item.getTaskId());
                    intt.putExtra(EXTRA_IS_LITTLE_SUB_TASK, true);
                    break;

                case 2:
                    intt.setClass(actvty, JspInteractionTask.class);
                    intt.putExtra(EXTRA_TASK_ID, item.getTaskId());
                    intt.putExtra(EXTRA_JSP_URL, item.getJspUrl());
                    break;

                case 3:
                    intt.setClass(actvty, JspTestTask.class);
                    intt.putExtra(EXTRA_TASK_ID, item.getTaskId());
                    intt.putExtra(EXTRA_JSP_URL, item.getJspUrl());
                    break;

                case 4:
                    intt.setClass(actvty, JspTestPaperTask.class);
                    intt.putExtra(EXTRA_TASK_ID, item.getTaskId());
                    intt.putExtra(EXTRA_JSP_URL, item.getJspUrl());
                    intt.putExtra("isVideo", item.isVideo);

                    boolean isFinished = false;
                    if (item.getDateHint() != null && item.getDateHint().equals("已结束")) {
                        isFinished = true;
                    }
                    intt.putExtra("isFinished", isFinished);
                    break;
                case 10:
                    int userType = SharedPrefs.getIntOrDefault(actvty, "uType", 0);

                    if (userType == 1 || userType == 2) {

                        intt.setClass(actvty, TaskNormalScoreActivity.class);
                        intt.putExtra("taskType", 7);
                        intt.putExtra("taskId", item.getTaskId());


                        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(actvty, "schoolId", 0));
                        if (schoolId.equals(actvty.getString(R.string.online_school_id))) {
                            ToastUtil.showShortToast(actvty, "暂不支持在线班查看统计");
                            return;
                        }


                    } else {
                        NormalDialog dialog = new NormalDialog.Builder(actvty).setMessage(R.string.error_live_lesson).setPositiveButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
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

                    int uType = SharedPrefs.getIntOrDefault(actvty, "uType", 0);

                    if (uType == 1 || uType == 2) {

                        intt.setClass(actvty, TaskNormalScoreActivity.class);
                        intt.putExtra("taskId", item.getTaskId());

                        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(actvty, "schoolId", 0));
                        if (schoolId.equals(actvty.getString(R.string.online_school_id))) {
                            ToastUtil.showShortToast(actvty, "暂不支持在线班查看统计");
                            return;
                        }


                    } else {
                        intt.setClass(actvty, JspTestPaperTask.class);
                        intt.putExtra(EXTRA_JSP_URL, item.getJspUrl());
                        intt.putExtra(EXTRA_TASK_ID, item.getTaskId());

                        boolean isTestPaperFinished = false;
                        if (item.getDateHint() != null && item.getDateHint().equals("已结束")) {
                            isTestPaperFinished = true;
                        }
                        intt.putExtra("isFinished", isTestPaperFinished);
                        intt.putExtra("taskType", item.getTaskType());
                    }
                    break;

                case 11:
                    intt.setClass(actvty, JspTestSubjectiveTask.class);
                    intt.putExtra(EXTRA_TASK_ID, item.getTaskId());
                    intt.putExtra(EXTRA_JSP_URL, item.getJspUrl());
                    break;
                case 12:

                    int userType2 = SharedPrefs.getIntOrDefault(actvty, "uType", 0);
                    if ((userType2 == 3 || userType2 == 4) && item.isDone()) {


                        intt.setClass(actvty, JspKnowledgeTask.class);
                    } else {
                        intt.setClass(actvty, JspKnowledgeReply.class);
                    }
                    intt.putExtra(EXTRA_TASK_ID, item.getTaskId());
                    intt.putExtra(EXTRA_JSP_URL, item.getJspUrl());

                    break;
                case 13:
                    intt.setClass(actvty, JspTestPaperTask.class);
                    intt.putExtra(EXTRA_TASK_ID, item.getTaskId());
                    intt.putExtra(EXTRA_JSP_URL, item.getJspUrl());
                    intt.putExtra("isVideo", true);


                    boolean isAbilityFinished = false;
                    if (item.getDateHint() != null && item.getDateHint().equals("已结束")) {
                        isAbilityFinished = true;
                    }
                    intt.putExtra("isFinished", isAbilityFinished);

                    break;
                default:
                    return;
            }
            intt.putExtra("classId", item.getClassId());

            if (params != null) {
                int requestCode = params.getInt("requestCode");
                if (requestCode == 0) {
                    actvty.startActivity(intt);
                } else {
                    actvty.startActivityForResult(intt, requestCode);
                }
            } else {
                actvty.startActivity(intt);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
