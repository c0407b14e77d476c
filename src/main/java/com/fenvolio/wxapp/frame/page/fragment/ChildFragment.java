/*
 * Shows a grid of test scores, a list of rankings and a list of milestones inside a scroll view
 * that refreshes when pulled from the top. populateLists builds all three data sets in code and
 * runs on every resume and after every refresh. Each adapter is created and attached once per
 * view, and later calls only replace its data. A refresh sleeps for two seconds in the background,
 * then refills the lists and ends the refresh indicator on the UI thread.
 */
package com.fenvolio.wxapp.frame.page.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.adapter.MilestoneAdapter;
import com.fenvolio.wxapp.frame.adapter.RankAdapter;
import com.fenvolio.wxapp.frame.adapter.TestAdapter;
import com.fenvolio.wxapp.frame.ui.UserInfoBinder;
import com.fenvolio.wxapp.frame.xhttp.bean.ChildMilestoneData;
import com.fenvolio.wxapp.frame.xhttp.bean.ChildRankData;
import com.fenvolio.wxapp.frame.xhttp.bean.ChildTestData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class ChildFragment extends Fragment implements View.OnClickListener {

    GridView testGrid;
    ListView rankList, milestoneList;
    PullToRefreshScrollView refreshView;
    /**
     * Kept so that onResume can hand the inflated view to UserInfoBinder.
     */
    View rootView;

    TestAdapter testAdapter;
    RankAdapter rankAdapter;
    MilestoneAdapter milestoneAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_frame_bottom_fragment_child, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        testGrid = (GridView) view.findViewById(R.id.test_grid);
        rankList = (ListView) view.findViewById(R.id.rank_list);
        milestoneList = (ListView) view.findViewById(R.id.milestone_list);
        // A new view needs its adapters attached again, so populateLists recreates them.
        testAdapter = null;
        rankAdapter = null;
        milestoneAdapter = null;

        refreshView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_list);
        refreshView.getLoadingLayoutProxy().setPullLabel("滑动刷新");
        refreshView.getLoadingLayoutProxy().setRefreshingLabel("刷新中");
        refreshView.getLoadingLayoutProxy().setReleaseLabel("释放刷新");
        // Only pulls from the top are enabled, so the view itself never delivers the PULL_FROM_END
        // case below.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                switch (refreshView.getCurrentMode()) {
                    case PULL_FROM_START:
                        new ChildRefreshTask().execute();
                        break;
                    case PULL_FROM_END:
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning to the fragment rebuilds the same lists and
        // reuses the adapters already attached.
        populateLists();
        // Loads the avatar from a fixed image URL into the root view on every resume.
        UserInfoBinder.loadAvatar(rootView, "https://ss0.baidu.com/6ONWsjip0QIZ8tyhnq/it/u=4060440723,1653212099&fm=58", getActivity());
    }

    /**
     * Builds the three lists and hands them to their adapters. Each adapter is created and
     * attached once per view; later calls only replace its data.
     */
    private void populateLists() {
        // All nine test entries start as score "95", info_state 1. Indices 2, 5, 6 and 8 are then
        // overwritten; index 6, for example, becomes score "65", state 2, info_state 0.
        List<ChildTestData> testData = new ArrayList<ChildTestData>();
        for (int i = 0; i < 9; i ++) {
            ChildTestData data = new ChildTestData();
            data.subject = "科目：";
            data.score = "95";
            data.info = "优秀";
            data.info_state = 1;
            testData.add(data);
        }
        testData.get(2).score = "82";
        testData.get(2).state = 1;
        testData.get(2).info_state = 2;
        testData.get(2).info = "良好";
        testData.get(5).score = "79";
        testData.get(5).state = 1;
        testData.get(5).info_state = 2;
        testData.get(5).info = "良好";
        testData.get(6).score = "65";
        testData.get(6).state = 2;
        testData.get(6).info_state = 0;
        testData.get(6).info = "及格";
        testData.get(8).score = "73";
        testData.get(8).state = 1;
        testData.get(8).info_state = 2;
        testData.get(8).info = "良好";
        // The first call creates the adapter and attaches it to the grid. Later calls go through
        // setTests instead, so the grid keeps the same adapter.
        if (testAdapter == null) {
            testAdapter = new TestAdapter(testData, getActivity());
            testGrid.setAdapter(testAdapter);
        } else {
            testAdapter.setTests(testData);
        }
        List<ChildRankData> rankData = new ArrayList<ChildRankData>();
        // There are five rank entries, each starting at rank 505 and state 0. Only indices 0 to 2
        // are overwritten; index 1 becomes rank 1, state 1. Indices 3 and 4 keep the names built
        // from i, such as "龙榜类型3：".
        for (int i = 0; i < 5; i ++) {
            ChildRankData data = new ChildRankData();
            data.rank_name = "龙榜类型" + i + "：";
            data.rank_num = 505;
            data.state = 0;
            data.info = "(超过了50%的学员)";
            data.suggest = "在短时间内取得这样的进步是十分出色的";
            rankData.add(data);
        }
        rankData.get(0).rank_name = "理之神速榜";
        rankData.get(0).rank_num = 3;
        rankData.get(0).state = 1;
        rankData.get(0).info = "(超过了80%的学员)";
        rankData.get(0).suggest = "在物理学课成绩神速突进30分！荣登神速榜第3名，击败了80%的学员，望再接再厉！";
        rankData.get(1).rank_name = "数之神力榜";
        rankData.get(1).rank_num = 1;
        rankData.get(1).state = 1;
        rankData.get(1).info = "(超过了90%的学员)";
        rankData.get(1).suggest = "数学学课最新测评得分100分！荣登神速榜第1名，击败了90%的学员，望再接再厉！";
        rankData.get(2).rank_name = "语之神行榜";
        rankData.get(2).rank_num = 12;
        rankData.get(2).state = 1;
        rankData.get(2).info = "(超过了60%的学员)";
        rankData.get(2).suggest = "语文学课持续8天测评为优秀！荣登神速榜第1名，击败了60%的学员，望再接再厉！";
        if (rankAdapter == null) {
            rankAdapter = new RankAdapter(rankData, getActivity());
            rankList.setAdapter(rankAdapter);
        } else {
            rankAdapter.setRanks(rankData);
        }
        List<ChildMilestoneData> milestoneData = new ArrayList<ChildMilestoneData>();
        // The seven milestone dates count down as 7 - i, from "5月7日" at index 0 to "5月1日" at index
        // 6. Afterwards, type 1 is set at indices 1 and 6 and type 2 at indices 2 and 4, and the
        // rest stay at type 0.
        for (int i = 0; i < 7; i ++) {
            ChildMilestoneData data = new ChildMilestoneData();
            data.time = "5月" + (7 - i) +"日";
            data.module = 5;
            data.type = 0;
            data.info = "学习了三部课程：《有理数的意义》、《无理数的意义》、《数的意义...》";
            milestoneData.add(data);
        }
        milestoneData.get(1).type = 1;
        milestoneData.get(1).info = "荣登数之神力榜第3名！击败了90%的学员，望再接再厉！";
        milestoneData.get(2).type = 2;
        milestoneData.get(2).info = "出色的完成了任务《数有木有道理》，教师评语：你的思路很独特，方法是正确的，学习就是要多思考多尝试，加油！";
        milestoneData.get(4).type = 2;
        milestoneData.get(4).info = "出色的完成了任务《数果然有道理》，教师评语：做的很正确！你是一个勤奋的孩子，再接再厉！我很看好你！";
        milestoneData.get(6).type = 1;
        milestoneData.get(6).info = "在学霸挑战赛连续击败3名学员！获得三连胜！望再接再厉！";
        if (milestoneAdapter == null) {
            milestoneAdapter = new MilestoneAdapter(milestoneData, getActivity());
            milestoneList.setAdapter(milestoneAdapter);
        } else {
            milestoneAdapter.setMilestones(milestoneData);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the adapters here, and again in onViewCreated, means a new view always gets
        // fresh adapters from populateLists.
        testAdapter = null;
        rankAdapter = null;
        milestoneAdapter = null;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {

        }
    }

    /**
     * The Boolean result is always true and is not read in onPostExecute.
     */
    private class ChildRefreshTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Simulated loading delay before the lists are refilled
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged, and the lists are still refilled.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Runs on the UI thread, so the adapters can be updated here. The lists are refilled
            // before the refresh indicator is closed.
            populateLists();
            refreshView.onRefreshComplete();
        }
    }

}
