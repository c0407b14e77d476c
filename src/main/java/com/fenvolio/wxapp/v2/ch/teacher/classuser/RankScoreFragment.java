/*
 * Shows the user rank list of a single RankData, with the empty view visible when there are no
 * users. showRankData is the only way data comes in. It turns null data or a null user list into
 * an empty list, toggles the empty view, then creates the adapter on first use or replaces its
 * rows afterwards.
 */
package com.fenvolio.wxapp.v2.ch.teacher.classuser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.RankData;
import com.fenvolio.wxapp.frame.xhttp.bean.RankUserData;
import com.fenvolio.wxapp.v2.adapter.RankUserAdapter;

import java.util.ArrayList;
import java.util.List;

public class RankScoreFragment extends Fragment {

    ListView listView;
    View emptyView;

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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A null rankData and a RankData whose list is null both become an empty list. Both show the
     * empty view and clear any rows shown earlier, instead of failing on size().
     */
    public void showRankData(RankData rankData) {
        List<RankUserData> list;
        if(rankData == null) {
            list = new ArrayList<>();
        } else {
            list = rankData.getUserRankList();
        }
        if (list == null){
            list = new ArrayList<>();
        }
        if (list.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
        // The adapter is created once and attached. Later calls pass the list to replaceItems, so
        // the ListView keeps the same adapter.
        if(adapter == null){
            adapter = new RankUserAdapter(list, getActivity());
            listView.setAdapter(adapter);
        }else{
            adapter.replaceItems(list);
        }

    }
}
