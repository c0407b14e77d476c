/*
 * Lists task reminder messages from the local chat database for the current user, 30 per page, and
 * lets the user open or delete them. loadMessages reads the next page using the adapter's current
 * count as the offset; it creates the adapter on the first call and appends afterwards, and
 * load-more calls it again. A tap opens reply details when the message has a reply id. Otherwise,
 * only for user types 3 and 4, it builds a TaskItemData and hands it to TaskLauncher, first asking
 * the server for the task state for some task types. A long press asks for confirmation, then
 * removes the message's pack from the database and the list.
 */
package com.fenvolio.wxapp.v2.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.chatdb.TalkRecordDbManager;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.NotificationHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.NormalTaskBean;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskItemData;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;
import com.fenvolio.wxapp.v2.adapter.ImMessageAdapter2;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.google.gson.Gson;

import java.util.List;

public class TaskRemindListActivty extends BaseActivity {

    /**
     * Null until the first loadMessages call. Its message list is read by the tap and long-press
     * handlers and is changed in place on delete.
     */
    ImMessageAdapter2 remindAdapter;
    XListView remindList;
    /**
     * User type from the "uType" preference, 0 when unset. Only types 3 and 4 can launch a task
     * from a message that has no reply id.
     */
    int userType;

    /**
     * Expects an index already corrected for the list header, and reads both the reply id and the
     * task id from that message.
     */
    private void openReplyInfo(int position) {
        Intent intent = new Intent(getSelfActivity(), ReplyInfoActivity.class);
        intent.putExtra("tag_reply_id", remindAdapter.getMessages().get(position).replyId);
        intent.putExtra("tag_task_id", remindAdapter.getMessages().get(position).bodyBean.taskInfo.taskId);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_tast_remind_list);
        this.setTitleText(getResources().getString(R.string.hint_task_message));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        userType = SharedPrefs.getIntOrDefault(getApplicationContext(), "uType", 0);
        remindList = (XListView) findViewById(R.id.remind_list);
        remindList.setPullLoadEnable(false);
        // Pull-to-refresh stays off and onRefresh only stops the indicator; further pages come
        // through load-more, which loadMessages switches on and off.
        remindList.setPullRefreshEnable(false);
        remindList.setXListViewListener(new XListView.XListViewListener() {

            @Override
            public void onRefresh() {
                remindList.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                loadMessages();
            }
        });
        remindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list header takes position 0
                int index = position - 1;
                // A message with a non-empty reply id opens reply details for any user type.
                // Without one, user types other than 3 and 4 get no reaction.
                if (remindAdapter.getMessages().get(index).replyId != null && !remindAdapter.getMessages().get(index).replyId.equals("")) {
                    openReplyInfo(index);
                } else if (userType == 3 || userType == 4) {

                    final TaskItemData taskItem = new TaskItemData();
                    taskItem.setTaskId(remindAdapter.getMessages().get(index).bodyBean.taskInfo.taskId);
                    taskItem.setTaskSubType(remindAdapter.getMessages().get(index).bodyBean.taskInfo.taskType);
                    taskItem.setJspUrl(remindAdapter.getMessages().get(index).bodyBean.taskInfo.jspUrl);
                    taskItem.setClassId(remindAdapter.getMessages().get(index).bodyBean.taskInfo.classId);
                    // The task defaults to done, and only the server lookup below can change that.
                    taskItem.setIsDone(true);


                    // Types 2, 3, 4, 11 and 12 launch only after a server lookup of the task
                    // state, and only when jspUrl is non-empty; with a null or empty jspUrl the
                    // tap does nothing. Every other type launches at once, marked done.
                    switch (remindAdapter.getMessages().get(index).bodyBean.taskInfo.taskType) {
                        case 2:
                        case 3:
                        case 4:
                        case 11:
                        case 12:
                            if (remindAdapter.getMessages().get(index).bodyBean.taskInfo.jspUrl != null && remindAdapter.getMessages().get(index).bodyBean.taskInfo.jspUrl.length() != 0) {
                                ApiRequests.getGroupTaskInfo(getHostActivity(), taskItem.getTaskId(), new BaseHttpTask() {
                                    @Override
                                    public void onProgress(long total, long current, boolean isUploading) {

                                    }

                                    @Override
                                    public void onResult(HttpException error, String msg) {
                                        ProgressHelper.hideProgress(getHostActivity());
                                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                                    }

                                    @Override
                                    public void onMessage(String msg) {
                                        ProgressHelper.hideProgress(getHostActivity());
                                        try {
                                            Gson myGson = new Gson();
                                            NormalTaskBean bean = myGson.fromJson(msg, NormalTaskBean.class);
                                            if(bean.getResult()>0){
                                                // A task state of 1 launches the task as done, and
                                                // any other state launches it as not done. A result
                                                // of zero or below shows the server message instead
                                                // of launching.
                                                taskItem.setIsDone(bean.getData().getTaskState() == 1);
                                                TaskLauncher.launchTask(TaskRemindListActivty.this, taskItem);
                                            }else {
                                                ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                                            }
                                        } catch (Exception e) {
                                            ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                                        }
                                    }
                                });
                            }
                            break;
                        default:
                            TaskLauncher.launchTask(getHostActivity(), taskItem);
                            break;
                    }
                }
            }
        });
        remindList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View v, final int index,
                                           long id) {
                new NormalDialog.Builder(getHostActivity())
                        .setTitle("")
                        .setMessage(R.string.hint_del_record)
                        .setPositiveButton(R.string.dialog_choice_y,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Long-press positions include the list header just as
                                        // taps do, so long-press index 1 is the first message, at
                                        // list index 0.
                                        int position = index - 1;
                                        TalkRecordDbManager db = TalkRecordDbManager
                                                .getInstance(TaskRemindListActivty.this
                                                        .getHostActivity());
                                        // The pack's rows are removed from the database first,
                                        // then the item is removed from the adapter's list. The
                                        // adapter is then notified, so the list redraws without a
                                        // reload.
                                        db.deleteMessagesByPack(remindAdapter
                                                .getMessages().get(position).packId);
                                        remindAdapter.getMessages().remove(position);
                                        remindAdapter.notifyDataSetChanged();
                                        dialog.cancel();
                                    }
                                })

                        .setNegativeButton(R.string.dialog_choice_n,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                    }
                                }).create().show();

                // Returning true marks the long press as handled, so the item click listener does
                // not also run for it.
                return true;
            }
        });

        // The same id, 301, is used to mark the stored records read and to cancel the matching
        // notification before the first page loads.
        MeetRecordDao.markRead(this, 301);
        NotificationHelper.cancelNotification(getApplicationContext(), 301);
        loadMessages();
    }

    public void loadMessages() {

        List<ImMessage> tmpList;
        TalkRecordDbManager db = TalkRecordDbManager
                .getInstance(getHostActivity());
        // The offset is the number of messages already in the adapter (0 on the first call) and
        // the page size is 30, so successive calls read rows 0–29, then 30–59, and so on.
        tmpList = db.getTaskMessages(DesCrypto.getJid(getApplicationContext()),
                remindAdapter == null ? 0 : remindAdapter.getCount(), 30);
        if (remindAdapter == null) {
            remindAdapter = new ImMessageAdapter2(
                    getApplicationContext(), tmpList);
            remindList.setAdapter(remindAdapter);
        } else {
            remindAdapter.addMessages(tmpList);
        }
        // A short page means the end was reached. With 45 stored messages, the first call gets 30
        // and keeps load-more on, and the second gets 15 and turns it off. A page of exactly 30
        // keeps it on even if nothing follows.
        if (tmpList.size() < 30) {
            remindList.setPullLoadEnable(false);
        } else {
            remindList.setPullLoadEnable(true);
        }
        // Ends the load-more indicator whether or not any rows were found.
        remindList.stopLoadMore();
    }
}
