/*
 * Lists school notices page by page in an XListView and opens a tapped notice's URL in
 * NoticeJspActivity. onCreate builds the list over an empty NoticeAdapter, calls
 * MeetRecordDao.markRead and NotificationHelper.cancelNotification with the same id, then loads
 * the first page. loadNotices reads pageNum, which each response sets and pull-to-refresh resets
 * to 0, so every call asks for the page after the last one received. Load-more starts disabled and
 * only a response with result 1 turns it on.
 */
package com.fenvolio.wxapp.v2.ch.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.NotificationHelper;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.NoticeBean;
import com.fenvolio.wxapp.v2.adapter.NoticeAdapter;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;

public class NoticeActivity extends BaseActivity {

    XListView noticeList;
    NoticeAdapter noticeAdapter;
    /**
     * Last page number returned; 0 means nothing is loaded yet, so the next request asks for page
     * 1.
     */
    int pageNum = 0;
    View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_teacher_activity_ac);

        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoticeActivity.this.finish();
            }
        });
        setTitleText(getResources().getString(R.string.tag_school_notice));
        emptyView = findViewById(R.id.empty_view);

        noticeList = (XListView) findViewById(R.id.list_book);
        noticeList.setPullRefreshEnable(true);
        // Load-more stays off until a response with result 1 switches it on.
        noticeList.setPullLoadEnable(false);
        noticeList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting pageNum makes loadNotices ask for page 1, and that page's response
                // replaces the whole list.
                pageNum = 0;
                loadNotices();
            }

            @Override
            public void onLoadMore() {
                loadNotices();
            }
        });

        noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one ahead of the notice index, e.g. position 1 opens
                // notice 0; the notice's URL is passed under EXTRA_JSP_URL.
                NoticeBean.NoticeData.NoticeListData notice = noticeAdapter.getNotices().get(position - 1);
                Intent intent = new Intent(getHostActivity(), NoticeJspActivity.class);
                intent.putExtra(TaskLauncher.EXTRA_JSP_URL, notice.getNoticeUrl());
                startActivity(intent);
            }
        });

        noticeAdapter = new NoticeAdapter(new ArrayList<NoticeBean.NoticeData.NoticeListData>(), getApplicationContext());
        noticeList.setAdapter(noticeAdapter);

        // Both calls run before the first load, whether or not that load later succeeds.
        MeetRecordDao.markRead(this,403);
        NotificationHelper.cancelNotification(getApplicationContext(),403);
        // The progress dialog is shown only for this first load, but every response hides it.
        ProgressHelper.showProgress(getHostActivity());
        loadNotices();
    }


    public void loadNotices() {
        // Requests pageNum + 1 as a string, e.g. "1" after onCreate or a refresh, "2" after page 1
        // arrived.
        ApiRequests.getNoticeList(getHostActivity(), (pageNum + 1) + "", new BaseHttpTask() {
            @Override
            public void onMessage(String resultInfo) {
                ProgressHelper.hideProgress(getHostActivity());
                noticeList.stopLoadMore();
                noticeList.stopRefresh();

                try {
                    NoticeBean response = new com.google.gson.Gson().fromJson(resultInfo, NoticeBean.class);
                    // Every positive result is handled here, while zero or below shows the server
                    // message. For result 2 or more, a null or empty list on page 1 shows the
                    // empty view and skips the adapter update.
                    if (response.getResult() > 0) {
                        if (response.getResult() >= 2 && response.getData().getPageNum() == 1 && (response.getData().getNoticeList() == null || response.getData().getNoticeList().size() == 0)) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            // Result 1 enables load-more and result 2 disables it; both store the
                            // page number and either replace the list (page 1) or append. Result 3
                            // only disables load-more and returns without touching the list or
                            // pageNum.
                            switch (response.getResult()) {
                                case 1:
                                case 2:
                                    if (response.getResult() == 1) {
                                        noticeList.setPullLoadEnable(true);
                                    } else {
                                        noticeList.setPullLoadEnable(false);
                                    }
                                    pageNum = response.getData().getPageNum();
                                    if (pageNum == 1) {
                                        noticeAdapter.setNotices(response.getData().getNoticeList());
                                    } else {
                                        noticeAdapter.addNotices(response.getData().getNoticeList());
                                    }
                                    break;
                                case 3:
                                    noticeList.setPullLoadEnable(false);
                                    return;
                            }
                        }
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), response.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }

            }

            @Override
            public void onResult(HttpException error, String msg) {
                // A failure stops both indicators and leaves pageNum as it was, so the next pull
                // retries the same page.
                ProgressHelper.hideProgress(getHostActivity());
                noticeList.stopLoadMore();
                noticeList.stopRefresh();

                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }

            @Override
            public void onProgress(long lcount, long lcurrent, boolean uploading) {

            }
        });
    }
}
