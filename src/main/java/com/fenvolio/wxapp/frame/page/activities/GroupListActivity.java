/*
 * Shows the user's groups as a list split into created and joined sections, and opens a group chat
 * when a group row is tapped. onCreate sets up the list and title bar, then requests the groups.
 * The response is parsed with Gson and handed to showGroups, which rebuilds the rows, syncs the
 * XMPP group chats and fills one adapter that is kept for later loads. Pull-to-refresh runs a
 * delay task that ends in the same request, and both request callbacks stop the refresh indicator.
 */
package com.fenvolio.wxapp.frame.page.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.adapter.GroupTreeAdapter;
import com.fenvolio.wxapp.frame.chat.GroupChatActivity;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.GroupData;
import com.fenvolio.wxapp.frame.xhttp.bean.GroupListBean;
import com.fenvolio.wxapp.frame.xmpp.core.XmppManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends BaseActivity
{
    /**
     * Found in initViews; the load callbacks call stopRefresh on it, so it must exist before
     * loadGroups runs.
     */
    XListView listView;
    /**
     * Null until the first successful load creates it; later loads only replace its data through
     * setData.
     */
    GroupTreeAdapter adapter;

    /**
     * initViews must run before loadGroups, because the load callbacks use listView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_group);
        initViews();
        loadGroups();
    }

    /**
     * Configures only the list and the title bar.
     */
    private void initViews()
    {
        listView = (XListView) findViewById(R.id.xlist);
        // Only pull-to-refresh is enabled; the list is loaded whole, with no paging.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.XListViewListener()
        {
            @Override
            public void onRefresh()
            {
                (new RefreshTask()).execute();
            }

            @Override
            public void onLoadMore()
            {
                // Loading more is switched off above, so this only calls stopLoadMore and loads
                // nothing.
                listView.stopLoadMore();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The click position is one past the index in the adapter's groups, so position 1
                // picks the first entry; tapping a section title row does nothing.
                GroupData data = adapter.getGroups().get(position - 1);
                if(!data.isTitle())
                {
                    Intent intent = new Intent(getHostActivity(), GroupChatActivity.class);
                    // The whole GroupData travels as an extra under this key, so it must be a type
                    // an Intent can carry.
                    intent.putExtra("tag_group_data", data);
                    startActivity(intent);
                }
            }
        });

        // The right-hand title image opens the create-group screen.
        ImageView rightImage = titleImage();
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(getSelfActivity(), CreateGroupActivity.class));
            }
        });
        setTitleText("群组");
        titleBackView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Rebuilds the rows from a successful response: each non-empty section gets a title row
     * followed by its groups. With two created groups and no joined ones, groupList holds three
     * entries (the title plus two groups), while groups holds only the two groups. groups has no
     * title rows and goes to the XMPP sync; groupList goes to the adapter.
     */
    private void showGroups(GroupListBean bean)
    {
        List<GroupData> groupList = new ArrayList<>();
        List<GroupData> groups = new ArrayList<>();
        if(bean.getData().getCreateGroups() != null && bean.getData().getCreateGroups().size() > 0)
        {
            groupList.add(new GroupData("我创建的群"));
            groupList.addAll(bean.getData().getCreateGroups());
            groups.addAll(bean.getData().getCreateGroups());
        }
        if(bean.getData().getJoinGroups() != null && bean.getData().getJoinGroups().size() > 0)
        {
            groupList.add(new GroupData("我加入的群"));
            groupList.addAll(bean.getData().getJoinGroups());
            groups.addAll(bean.getData().getJoinGroups());
        }
        // the rooms of the user's groups are joined here, so that their messages arrive
        XmppManager.syncGroupChats(groups, getApplicationContext());
        // The adapter is created once; later loads, such as a refresh, swap its data instead of
        // setting a new adapter.
        if(adapter == null)
        {
            adapter = new GroupTreeAdapter(groupList, getApplicationContext());
            listView.setAdapter(adapter);
        }
        else
        {
            adapter.setData(groupList);
        }
    }

    // Pull-to-refresh task: waits three seconds, then reloads the list
    private class RefreshTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Runs off the main thread, so the three-second sleep does not block the UI; an
         * interruption is only printed and still yields true.
         */
        @Override
        protected Boolean doInBackground(Void... params)
        {
            try
            {
                Thread.sleep(3000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // onPostExecute runs on the main thread, so loadGroups issues the request from there;
            // the refresh indicator stays up until the request answers.
            super.onPostExecute(result);
            loadGroups();
        }
    }

    private void showPermissionDeniedDialog()
    {
    }

    /**
     * Both callbacks stop the pull-to-refresh indicator and hide the progress helper, so the list
     * leaves its refreshing state whether the request succeeds or fails.
     */
    private void loadGroups()
    {

        // Loads the group list. It is requested at creation and again on pull-to-refresh.
        ApiRequests.getGroupList(getSelfActivity(), "1", new BaseHttpTask() {
            @Override
            public void onMessage(String message) {
                // Stopping the refresh first means a parse error below still leaves the list idle.
                listView.stopRefresh();
                ProgressHelper.hideProgress(getSelfActivity());
                try {
                    GroupListBean bean = new Gson().fromJson(message, GroupListBean.class);
                    // Only a result of exactly 1 shows the groups; any other value shows the
                    // server's message as a toast.
                    if(bean.getResult() == 1){
                        showGroups(bean);
                    }else{
                        ToastUtil.showShortToast(getSelfActivity(),bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A malformed body, or a null nested field reached in showGroups, ends up here
                    // and shows the generic network error.
                    ToastUtil.showShortToastRes(getSelfActivity(), R.string.net_error);
                }
            }

            @Override
            public void onProgress(long total, long current, boolean isUploading) {

            }

            @Override
            public void onResult(HttpException error, String err) {
                // The failure callback clears the same indicators as onMessage but shows no
                // message.
                listView.stopRefresh();
                ProgressHelper.hideProgress(getSelfActivity());
            }
        });
    }
}
