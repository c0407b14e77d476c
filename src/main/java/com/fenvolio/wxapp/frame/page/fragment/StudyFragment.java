/*
 * Study page with a list of sample notices, a banner area sized from the screen, and a start
 * button that scrolls back to the top. loadNotices runs on each resume and after each
 * pull-to-refresh, building ten entries. It either attaches a new GameNoticeAdapter or passes the
 * list to the existing one. A refresh waits two seconds on a worker thread, then reloads and stops
 * the spinner on the UI thread. The adapter is dropped in onDestroyView, so a recreated view gets
 * a fresh adapter attached to its new ListView.
 */
package com.fenvolio.wxapp.frame.page.fragment;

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
import com.fenvolio.wxapp.frame.adapter.GameNoticeAdapter;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.util.ScreenUtil;
import com.fenvolio.wxapp.frame.xhttp.bean.GameNoticeData;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习大关
 */
public class StudyFragment extends Fragment implements View.OnClickListener {

    ListView milestoneList;
    SwipeRefreshLayout refreshLayout;
    ScrollView scrollView;
    View choiceView;

    /**
     * loadNotices treats null as the signal to create an adapter and attach it to the current
     * milestoneList.
     */
    GameNoticeAdapter noticeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_frame_bottom_fragment_study, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        milestoneList = (ListView) view.findViewById(R.id.milestone_list);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_ly);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // A fresh task for every pull, since an AsyncTask runs only once.
                new StudyRefreshTask().execute();
            }
        });
        //设置下拉刷新时的颜色值,颜色值需要定义在xml中
        refreshLayout.setColorScheme(R.color.holo_green_dark, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        choiceView = view.findViewById(R.id.choice_view);
        // The banner spans the screen width minus 20 dp. On a 1080 px screen at 3x density, w =
        // 1080 - 60 = 1020.
        int w = ScreenUtil.getScreenWidth(getActivity()) - DensityUtil.dp2px(getActivity(), 20);
        ViewGroup.LayoutParams lp = choiceView.getLayoutParams();
        // Half the width, using integer division; w = 1020 gives a height of 510.
        lp.height = w / 2;
        lp.width = w;
        choiceView.setLayoutParams(lp);

        view.findViewById(R.id.btn_start_game_fight).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so returning to the page rebuilds the notices.
        loadNotices();
    }

    // 滚动到顶部
    public void scrollToTop(){
        // Same delayed scroll as FriendListFragment: it waits 100 ms and needs a looper on the
        // calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(scrollView!=null)
                    scrollView.scrollTo(0, 0);
            }
        }, 100);
    }

    private void loadNotices(){
        List<GameNoticeData> list = new ArrayList<>();
        // Each text carries 10 - i, so the ten entries count down from 10 at i = 0 to 1 at i = 9.
        for (int i = 0; i < 10; i++) {
            GameNoticeData notice = new GameNoticeData();
            notice.type = 0;
            notice.info = "5月第"+(10-i)+"批获胜名单如下：我，我，还是我，然后又是我，最后依然是我，奖品已发放，第一名获得XXX，第二名获得XXX，第三名获得XXX，祝贺他们";
            list.add(notice);
        }
        // Entries 1 and 6 become type 1 and entries 2 and 4 type 2, each with its own text; the
        // other six stay type 0.
        list.get(1).type = 1;
        list.get(1).info = "5月第二期周赛即将开赛！第一名将获得XXX，第二名将获得XXX，第三名将获得XXX。开赛时间为：XXXXX。";

        list.get(2).type = 2;
        list.get(2).info = "新地图奥之国度已经开启！战斗有机会获得XXX、xxx、XxX等奖励，大家快去新旅程冒险吧！";

        list.get(4).type = 2;
        list.get(4).info = "服务器将于5月12日22:00至5月13日05:00进行升级维护，届时将不能登录游戏，请注意";

        list.get(6).type = 1;
        list.get(6).info = "新地图语之国度已经开启！战斗有机会获得XXX、xxx、XxX等奖励，大家快去新旅程冒险吧！";

        // The adapter is set on the list only the first time for each view. Later loads pass the
        // new data through replaceItems.
        if(noticeAdapter==null) {
            noticeAdapter = new GameNoticeAdapter(list, getActivity());
            milestoneList.setAdapter(noticeAdapter);
        }else{
            noticeAdapter.replaceItems(list);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared here as well, so that if the view is rebuilt while the fragment lives on,
        // loadNotices attaches a new adapter to the new ListView. Otherwise it would update one
        // bound to the old view.
        noticeAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        noticeAdapter = null;
    }

    /**
     * Sleeps on a worker thread, then reloads and stops the spinner on the UI thread.
     */
    private class StudyRefreshTask extends AsyncTask<Void, Void, Boolean> {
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
                // Simulated request time; an interrupt is printed and true is still returned.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Reached from onPostExecute, so it runs on the UI thread where loadNotices can touch the
         * list.
         */
        protected void finishRefresh(Boolean result) {
            super.onPostExecute(result);
            loadNotices();
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_game_fight:
                // Scrolls right away, unlike scrollToTop, which waits 100 ms.
                scrollView.scrollTo(0, 0);
                break;
        }
    }
}
