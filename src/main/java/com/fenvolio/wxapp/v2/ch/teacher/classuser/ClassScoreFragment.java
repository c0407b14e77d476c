/*
 * Shows a flat list of per-user rank entries gathered from several group rank records, with an
 * empty view when there are none. The adapter field is the state that links the methods. refresh
 * goes through requestData, which asks the hosting ScoreInfoActivity to load group ranks only
 * while that field is null. Results arrive through showRankList, which creates the adapter on
 * first use and replaces its rows after that. clearAdapter empties the rows and drops the adapter,
 * so the next refresh loads again.
 */
package com.fenvolio.wxapp.v2.ch.teacher.classuser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseFragment;
import com.fenvolio.wxapp.frame.xhttp.bean.RankData;
import com.fenvolio.wxapp.frame.xhttp.bean.RankUserData;
import com.fenvolio.wxapp.v2.adapter.RankUserAdapter;
import com.fenvolio.wxapp.v2.ch.teacher.ScoreInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class ClassScoreFragment extends BaseFragment {

    ListView listView;
    View emptyView;

    /**
     * Null until the first showRankList call and again after clearAdapter. requestData reads this
     * null state to decide whether to ask the host for data.
     */
    RankUserAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_teacher_fragment_class_user_score, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view)
    {
        listView = (ListView) view.findViewById(R.id.list_user);
        emptyView = view.findViewById(R.id.empty_view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void refresh() {
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void requestData()
    {
        // A null adapter means no rank list has been shown since creation or the last
        // clearAdapter, and only then does refresh ask the host to load the group ranks. The cast
        // throws if the host is not a ScoreInfoActivity, and the catch keeps that from crashing.
        if(adapter == null){
            try {
                ((ScoreInfoActivity)getActivity()).loadGroupRank();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearAdapter(){
        if(adapter != null){
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
            // Dropping the adapter makes the next showRankList build a new one and the next
            // refresh load the group ranks again.
            adapter = null;
        }
    }

    /**
     * Flattens every RankData's user list into one list in group order. Each user is tagged with
     * its group's name when that name is not null, and groups whose user list is null are skipped.
     * For example, group A with 2 users and group B with 3 users give 5 rows: A's two, then B's
     * three. The group name is written onto the RankUserData objects passed in, not onto copies.
     */
    public void showRankList(List<RankData> rankDatas) {
        if(rankDatas != null && rankDatas.size() > 0){
            List<RankUserData> rankUserDatas = new ArrayList<>();
            for (RankData data : rankDatas) {
                if(data.getUserRankList() != null){
                    if(data.getGroupName()!=null){
                        for (RankUserData rankUserData : data.getUserRankList()) {
                            rankUserData.setGroupName(data.getGroupName());
                        }
                    }
                    rankUserDatas.addAll(data.getUserRankList());
                }
            }
            // The first call builds the adapter and attaches it to the list. Later calls only swap
            // the rows, so the list keeps the same adapter object.
            if(adapter == null){
                adapter = new RankUserAdapter(rankUserDatas, getActivity());
                listView.setAdapter(adapter);
            }else{
                adapter.replaceItems(rankUserDatas);
            }
            emptyView.setVisibility(View.GONE);
        }else {
            emptyView.setVisibility(View.VISIBLE);
            ArrayList<RankUserData> temp = new ArrayList<>();
            if(adapter == null){
                adapter = new RankUserAdapter(temp, getActivity());
                listView.setAdapter(adapter);
            }else{
                adapter.replaceItems(temp);
            }
        }
    }
}
