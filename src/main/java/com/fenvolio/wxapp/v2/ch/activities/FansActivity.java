/*
 * Lists the user's fans page by page in a pull-to-refresh list, and opens a chat when a user row
 * is tapped. loadFans requests one page and updates pageIndex and the load-more switch based on
 * the server's result code. showFans then either replaces or appends adapter rows, depending on
 * that page count. Each shown user's data is also written to the local user database on a
 * background thread.
 */
package com.fenvolio.wxapp.v2.ch.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chat.ChatActivity;
import com.fenvolio.wxapp.frame.chatdb.UserDbManager;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;
import com.fenvolio.wxapp.frame.xhttp.bean.UserListBean;
import com.fenvolio.wxapp.v2.adapter.FriendAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FansActivity extends BaseActivity {
    XListView listView;
    /**
     * Counts the pages loaded so far. Requests ask for pageIndex + 1, so the first request asks
     * for page 1.
     */
    int pageIndex = 0;
    FriendAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_fans);
        setTitleText(getResources().getString(R.string.title_fans));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (XListView) findViewById(R.id.lv_fans);
        initList();

        //Progress
        ProgressHelper.showProgress(getHostActivity());

        // The progress dialog is hidden by whichever loadFans callback runs first.
        loadFans();
    }

    private void initList(){
        //初始化列表
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the next reply count as page 1, so showFans replaces the
                // list instead of appending to it.
                pageIndex = 0;
                loadFans();
            }

            @Override
            public void onLoadMore() {
                loadFans();
            }
        });
        // The adapter is created once with an empty list. showFans then fills it.
        if (adapter == null) {
            adapter = new FriendAdapter(new ArrayList<FriendAdapter.FriendItem>(), getSelfActivity());
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one because XListView counts its header row as position 0, ahead of
                // the adapter's items.
                FriendAdapter.FriendItem item = adapter.getItems().get(position - 1);
                switch (item.getType()) {
                    case 2:
                        // Tapping your own entry shows an error instead of opening a chat with
                        // yourself.
                        if (item.getUserData().getUserId().equals(DesCrypto.getJid(getHostActivity()))) {
                            ToastUtil.showShortToastRes(getHostActivity(), R.string.create_chat_self_error);
                            break;
                        }
                        Intent intent = new Intent(getHostActivity(), ChatActivity.class);
                        intent.putExtra("tag_friend_data", item.getUserData());
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    private void loadFans() {
        ApiRequests.getFansList(getHostActivity(), pageIndex + 1, new BaseHttpTask() {
            @Override
            public void onProgress(long total, long current, boolean isUploading) {

            }

            @Override
            public void onMessage(String response) {
                // Both list indicators are stopped on every reply, whether it came from a refresh
                // or a load-more.
                ProgressHelper.hideProgress(getHostActivity());
                listView.stopRefresh();
                listView.stopLoadMore();
                try {
                    Gson gson = new Gson();
                    UserListBean bean = gson.fromJson(response, UserListBean.class);
                    if (bean.getResult() > 0) {
                        // Result 1 means more pages follow, 2 means this is the last page with
                        // data, and 3 means no data: only 1 leaves load-more enabled.
                        if (bean.getResult() == 1) {
                            listView.setPullLoadEnable(true);
                        }
                        // Only results 1 and 2 advance pageIndex and show rows. For example, on
                        // the first load, pageIndex goes from 0 to 1, which triggers setItems; a
                        // load-more then asks for page 2, pageIndex becomes 2, and the rows are
                        // appended.
                        switch (bean.getResult()) {
                            case 1:
                                pageIndex++;
                                showFans(bean.getData().getUserList());
                                break;
                            case 2:
                                listView.setPullLoadEnable(false);
                                pageIndex++;
                                showFans(bean.getData().getUserList());
                                break;
                            // Result 3 disables load-more and leaves the rows already on screen as
                            // they are.
                            case 3:
                                listView.setPullLoadEnable(false);
                                break;
                        }
                    } else {
                        // A result of zero or less shows the server's message and leaves pageIndex
                        // unchanged, so the same page is requested again next time.
                        ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError("getFansList E : " + e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.error_get_fans_list);
                }
            }

            @Override
            public void onResult(HttpException requestError, String message) {
                // On a network failure, the indicators are stopped and pageIndex is not changed.
                ProgressHelper.hideProgress(getHostActivity());
                listView.stopRefresh();
                listView.stopLoadMore();
                Logger.logError("getFansList E : " + requestError.toString() + " " + message);
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }
        });
    }

    private void showFans(List<UserData> datas) {
        //显示在list上
        if (datas == null) {
            datas = new ArrayList<>();
        }
        List<String> sqls = new ArrayList<>();
        final UserDbManager userDbManager = UserDbManager.getInstance(getHostActivity());
        List<FriendAdapter.FriendItem> items = new ArrayList<>();
        for (UserData userData : datas) {
            // collectUserSql receives the accumulated list and returns it, adding statements for
            // each user in turn.
            sqls = userDbManager.collectUserSql(userData, sqls);
            items.add(new FriendAdapter.FriendItem(userData.getUserId(), false, false, "", 1, userData));
        }
        // Relies on pageIndex having been incremented before this call: a value of 1 means the
        // first page, and anything larger is a later page.
        if (pageIndex <= 1) {
            adapter.setItems(items);
        } else {
            adapter.addItems(items);
        }

        final List<String> sqlList = sqls;

        // The collected statements run on a new thread, so the database writes happen off the UI
        // thread once the rows are already shown.
        new Thread() {
            @Override
            public void run() {
                super.run();
                userDbManager.executeSqlList(sqlList);
            }
        }.start();

    }


}
