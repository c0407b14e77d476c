/*
 * Shows the friend list page, where a pull-to-refresh starts a background task that waits two
 * seconds and then calls reloadData and stops the spinner. onViewCreated looks up the views, makes
 * the group row open GroupListActivity and runs reloadData once. MessageTabFragment calls
 * scrollToTop whenever this page is selected. The refresh task is an inner class, so once its
 * background step ends it reads this fragment's refreshLayout on the UI thread.
 */
package com.fenvolio.wxapp.frame.page.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.adapter.UserListAdapter;
import com.fenvolio.wxapp.frame.page.activities.GroupListActivity;

/**
 * 朋友列表
 */
public class FriendListFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onViewCreated and read again by FriendRefreshTask when it finishes, so it must be
     * assigned before any refresh can start.
     */
    SwipeRefreshLayout refreshLayout;

    ListView listView;
    ScrollView scrollView;

    UserListAdapter friendAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_frame_bottom_fragment_message_friend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        view.findViewById(R.id.group_layout).setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_ly);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Holds the spinner on until finishRefresh sets refreshing back to false after the
                // task completes.
                refreshLayout.setRefreshing(true);
                // A new task is made for each pull because an AsyncTask instance can be executed
                // only once.
                new FriendRefreshTask().execute();
            }
        });

        //设置下拉刷新时的颜色值,颜色值需要定义在xml中
        refreshLayout.setColorScheme(R.color.holo_green_dark, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);

        // Runs the first load as soon as the views are bound, before any refresh.
        reloadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        friendAdapter = null;
    }

    // 滚动到顶部
    public void scrollToTop(){
        // The 100 ms delay lets the page switch and layout settle before scrolling. new Handler()
        // binds to the calling thread's looper, so this must be called from a looper thread such
        // as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Covers a call that arrives before onViewCreated has looked up the scroll view.
                if(scrollView!=null)
                    scrollView.scrollTo(0, 0);
            }
        }, 100);
    }

    public void reloadData(){

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.group_layout:
                startActivity(new Intent(getActivity(), GroupListActivity.class));
                break;
        }
    }

    /**
     * Runs fetchData on a worker thread and hands its Boolean to finishRefresh on the UI thread.
     */
    private class FriendRefreshTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return fetchData(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            finishRefresh(result);
        }

        protected Boolean fetchData(Void... params) {
            // 模拟请求耗时
            try {
                // Simulated request time; when interrupted it prints the trace and still returns
                // true.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Called from onPostExecute, so it runs on the UI thread and may touch the views. The
         * result is passed along but not checked, so the reload and spinner stop happen on every
         * completion.
         */
        protected void finishRefresh(Boolean result) {
            super.onPostExecute(result);
            // 加载数据
            reloadData();
            // 结束 下拉刷新 动画
            refreshLayout.setRefreshing(false);
        }
    }

}
