/*
 * Shows a paged, pull-to-refresh list of activities fetched from the server, and lets users whose
 * stored type is 1 or 2 add and delete entries. onCreate sets up the title button, list callbacks
 * and adapter, then calls loadActivities for the first page. Each request asks for pageIndex + 1:
 * refresh resets pageIndex to 0, and load-more keeps the last page number the server returned.
 * Every successful response also rebuilds classBean, which the add button needs before it opens
 * the creation screen. The static needRefresh flag makes onResume reload from page one.
 */
package com.fenvolio.wxapp.v2.ch.teacher;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.NotificationHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.ActivityBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SecondaryReplyData;
import com.fenvolio.wxapp.v2.adapter.ActivityAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;

/**
 * 活动
 */
public class ActivitiesActivity extends BaseActivity implements ActivityAdapter.OnDeleteClickListener {

    XListView listView;
    ActivityAdapter adapter;
    /**
     * Last page number returned by the server; 0 means nothing is loaded yet, so the next request
     * asks for page 1.
     */
    int pageIndex = 0;
    /**
     * Stays null until the first successful response, so taps on the add button before then do
     * nothing.
     */
    ClassBean classBean;
    View emptyView;
    /**
     * Public and static so it can be set from outside this class; onResume checks it and clears it
     * after starting a reload.
     */
    public static boolean needRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_teacher_activity_ac);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setTitleText(getResources().getString(R.string.title_activities));
        ImageView btnAdd = titleImage();
        btnAdd.setImageResource(R.drawable.base_frame_img_friend_add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The creation screen opens only when a response has supplied a non-empty class
                // list; otherwise the tap is ignored.
                if (classBean != null && classBean.getClassList() != null && classBean.getClassList().size() != 0) {
                    Intent intent = new Intent(getHostActivity(), ActivityCreateActivity.class);
                    intent.putExtra("classBean", classBean);
                    startActivity(intent);
                }

            }
        });

        emptyView=findViewById(R.id.empty_view);

        listView = findViewById(R.id.list_book);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a response with result 1 turns it on.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the request ask for page 1, and the handler then replaces
                // the items instead of appending.
                pageIndex = 0;
                loadActivities();
            }


            @Override
            public void onLoadMore() {

                // pageIndex is left unchanged, so this asks for the page after the last one
                // received.
                loadActivities();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions are one ahead of adapter indexes here, so tapping list position 1
                // opens item 0.
                ActivityBean.ActivityData.ActivityListData activityListData = adapter.getItems().get(position - 1);
                Intent intent = new Intent(getHostActivity(), ActivityInfoActivity.class);
                intent.putExtra("id", activityListData.getActivityId());
                startActivity(intent);

            }
        });

        // A missing "uType" counts as 3. Only types 1 and 2 see the add button and get this
        // activity as the delete listener; all others get a null listener.
        int type= SharedPrefs.getIntOrDefault(getApplicationContext(),"uType",3);
        if (type==1||type==2){
            btnAdd.setVisibility(View.VISIBLE);
            adapter = new ActivityAdapter(new ArrayList<ActivityBean.ActivityData.ActivityListData>(), this.getApplicationContext(), this);
        }else {
            btnAdd.setVisibility(View.GONE);
            adapter = new ActivityAdapter(new ArrayList<ActivityBean.ActivityData.ActivityListData>(), this.getApplicationContext(), null);
        }

        listView.setAdapter(adapter);

        // The same id, 403, is used both to mark records read and to cancel the notification.
        MeetRecordDao.markRead(this, 403);
        NotificationHelper.cancelNotification(getApplicationContext(), 403);
        ProgressHelper.showProgress(getHostActivity());
        loadActivities();
        // Cleared after the first load has started, so the onResume that follows onCreate does not
        // start a second load.
        needRefresh = false;
    }

    public void loadActivities() {
        // Pull-refresh stays off while a request is in flight, so a second refresh cannot overlap;
        // both callbacks turn it back on.
        listView.setPullRefreshEnable(false);
        // Evaluated left to right as an int sum and then a string, so pageIndex 2 sends "3".
        ApiRequests.getActivityList(getHostActivity(), pageIndex + 1 + "", new BaseHttpTask() {
            @Override
            public void onMessage(String msg) {
                ProgressHelper.hideProgress(getHostActivity());
                listView.stopLoadMore();
                listView.stopRefresh();
                listView.setPullRefreshEnable(true);
                try {

                    Gson gson = new Gson();
                    ActivityBean bean = gson.fromJson(msg, ActivityBean.class);

                    // Any result of 0 or less shows the server's message and leaves the list, page
                    // and class list unchanged.
                    if (bean.getResult() > 0) {

                        classBean = new ClassBean();
                        classBean.setClassList(bean.getData().getClassList());

                        // The empty view appears only for result 2 or higher on page 1 with a null
                        // or empty list. A result of 1 never shows it, even with no items.
                        if (bean.getResult()>=2&&bean.getData().getPageNum()==1&&(bean.getData().getActivityList()==null||bean.getData().getActivityList().size()==0)){
                            emptyView.setVisibility(View.VISIBLE);
                        }else {
                            emptyView.setVisibility(View.GONE);
                            // Result 1 turns load-more on and result 2 turns it off; both then
                            // store the page and load the items. Result 3 only turns load-more off
                            // and leaves the items as they are.
                            switch (bean.getResult()) {
                                case 1:
                                case 2:
                                    if (bean.getResult() == 1) {
                                        listView.setPullLoadEnable(true);
                                    } else {
                                        listView.setPullLoadEnable(false);
                                    }
                                    // The page counter follows the server's pageNum rather than a
                                    // local increment, and page 1 decides between replacing and
                                    // appending.
                                    pageIndex = bean.getData().getPageNum();
                                    if (pageIndex == 1) {
                                        adapter.setItems(bean.getData().getActivityList());
                                    } else {
                                        adapter.addItems(bean.getData().getActivityList());
                                    }
                                    break;
                                case 3:
                                    listView.setPullLoadEnable(false);
                                    break;
                            }
                        }

                    } else {
                        ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                    }


                } catch (Exception ex) {
                    // Parse failures and missing data, such as a null getData(), end up here and
                    // are reported as a network error.
                    ex.printStackTrace();
                    Logger.logError(ex.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error );
                }

            }

            @Override
            public void onResult(HttpException error, String msg) {
                // The failure path resets the list state like the success path but leaves
                // pageIndex alone, so a retry asks for the same page.
                listView.setPullRefreshEnable(true);
                ProgressHelper.hideProgress(getHostActivity());
                listView.stopLoadMore();
                listView.stopRefresh();
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error );
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize, boolean isDownloading) {

            }
        });
    }


    //删除回调
    @Override
    public void onDeleteClick(final int position) {
        // The positive button only dismisses the dialog; the deletion runs from the negative
        // button.
        NormalDialog.Builder builder = new NormalDialog.Builder(getHostActivity());
        builder.setMessage(R.string.hint_want_to_del_show);
        builder.setPositiveButton(R.string.dialog_choice_n,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(R.string.dialog_choice_y,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                        ProgressHelper.showProgress(getHostActivity());
                        // Sends the activity id at the position captured when the dialog opened,
                        // with 1 as the second argument.
                        SecondaryReplyHelper.sendReply(getHostActivity(), adapter.getItems().get(position).getActivityId(), 1, new SecondaryReplyHelper.ReplyCallback() {
                            @Override
                            public void onSuccess(SecondaryReplyData data) {
                                ProgressHelper.hideProgress(getHostActivity());
                                // On success the row is removed locally and the list redrawn, with
                                // no reload from the server.
                                adapter.getItems().remove(position);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(String msg) {
                                // On failure only the progress indicator is hidden, and the item
                                // stays in the list.
                                ProgressHelper.hideProgress(getHostActivity());
                            }
                        });
                    }
                }).create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            // Reloads from page 1 so the adapter replaces its whole list.
            pageIndex = 0;
            loadActivities();
            needRefresh = false;
            ProgressHelper.showProgress(getHostActivity());
        }
    }

}
