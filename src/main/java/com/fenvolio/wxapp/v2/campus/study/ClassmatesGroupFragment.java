/*
 * Shows classmate groups in an expandable list whose header row opens Add2ClassActivity. Data
 * arrives by events: initData registers this fragment on EventBus for codes 15 and 16, then asks
 * ClassmatesApi for the class list. A code 15 message replaces the groups; expanding a GRADE group
 * stores it in selectedGroup and requests its users, and the code 16 message that follows attaches
 * them to that group. onEvent moves its work onto the UI thread, and onDestroyView unregisters
 * both codes.
 */
package com.fenvolio.wxapp.v2.campus.study;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.v2.campus.activity.Add2ClassActivity;
import com.fenvolio.wxapp.v2.campus.adapter.ClassmatesExpandableAdapter;
import com.fenvolio.wxapp.v2.campus.api.ClassmatesApi;
import com.fenvolio.wxapp.v2.campus.bean.ClassmatesGroupBean;
import com.fenvolio.wxapp.v2.campus.bean.ClassmatesGroupType;
import com.fenvolio.wxapp.v2.campus.event.EventBus;
import com.fenvolio.wxapp.v2.campus.event.EventListener;
import com.fenvolio.wxapp.v2.campus.event.EventMessage;
import com.fenvolio.wxapp.v2.campus.view.pullexpendablelistview.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ClassmatesGroupFragment extends Fragment implements View.OnClickListener, EventListener, PullToRefreshLayout.OnRefreshListener {
    private String TAG = getClass().getSimpleName();
    private ExpandableListView listView;
    private ClassmatesExpandableAdapter adapter;
    private ClassmatesApi dataManager;
    private RelativeLayout addClassLayout;
    private PullToRefreshLayout refreshLayout;
    private List<ClassmatesGroupBean> groups = new ArrayList<ClassmatesGroupBean>();
    /**
     * Group whose users were last requested; each code 16 message is attached to whichever GRADE
     * group was expanded most recently.
     */
    private ClassmatesGroupBean selectedGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_campus_fragment_classmates, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because initData sets the adapter and listeners on the
        // listView that initViews looks up.
        initViews(view);
        initData();
    }

    private void initViews(View v) {
        listView = (ExpandableListView) v.findViewById(R.id.classmate_current_class_exlistView);
        View header_view = LayoutInflater.from(getActivity()).inflate(R.layout.v2_campus_fragment_classmates_headview, null);
        addClassLayout = (RelativeLayout) header_view.findViewById(R.id.classmate_add2Class_rel);
        listView.addHeaderView(header_view);
        addClassLayout.setOnClickListener(this);

        refreshLayout = (PullToRefreshLayout) v.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
    }

    private void initData() {
        // Registered before getClassList is called, so any code 15 or 16 message dispatched during
        // that call already reaches this fragment.
        EventBus.getInstance().register(15, this);
        EventBus.getInstance().register(16, this);
        dataManager = ClassmatesApi.getInstance();
        adapter = new ClassmatesExpandableAdapter(getActivity());
        adapter.setGroups(groups);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning false reports child clicks as not handled.
                return false;
            }
        });
        setGroupListeners();
        dataManager.getClassList(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.classmate_add2Class_rel:
                Intent intent = new Intent(getActivity(), Add2ClassActivity.class);
                getActivity().startActivity(intent);
                break;
        }
    }

    private void loadGroupClasses(int groupPosition) {
        ClassmatesGroupBean group = groups.get(groupPosition);
        // Only GRADE groups request users; other groups just expand.
        if(group.getGroupType()== ClassmatesGroupType.GRADE)
        {
            selectedGroup = group;
            dataManager.getClassUserList(getActivity(), group.getClassId());
        }
    }

    private void setGroupListeners() {
        // The expand state is mirrored onto each bean and the adapter redrawn; every expand of a
        // GRADE group also re-requests its users, even when they were loaded before.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                ((ClassmatesGroupBean) adapter.getGroup(groupPosition)).setIsExpend(true);
                adapter.notifyDataSetChanged();
                loadGroupClasses(groupPosition);
            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                ((ClassmatesGroupBean) adapter.getGroup(groupPosition)).setIsExpend(false);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The reload only sends the request; the new groups appear later through a code 15
        // message.
        dataManager.getClassList(getActivity());
        // The pull indicator is closed right away with SUCCEED, whatever the request's outcome.
        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Loading more pages is not supported; the footer is just closed.
        refreshLayout.loadMoreFinish(PullToRefreshLayout.SUCCEED);
    }

    @Override
    public void onEvent(final EventMessage eventMessage) {
        // Messages that arrive while the fragment has no activity are dropped.
        if (getActivity() != null) {
            // dispatch runs listeners on the sender's thread, so adapter and view updates are
            // posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (eventMessage.getValue()) {
                        case 15:
                            List<ClassmatesGroupBean> grades = (List<ClassmatesGroupBean>) eventMessage.getData();
                            // A null or empty list leaves the current groups as they are.
                            if (grades != null && grades.size() > 0) {
                                groups = grades;
                                adapter.setGroups(groups);

                                // With exactly one group it is opened at once; expandGroup fires
                                // onGroupExpand, so a single GRADE group also loads its users.
                                if (groups.size() == 1) {
                                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                                        listView.expandGroup(i);
                                    }
                                }
                            }
                            break;
                        case 16:
                            List users = (List) eventMessage.getData();
                            if(users!=null && users.size()>0)
                            {
                                // Relies on loadGroupClasses having set selectedGroup before any
                                // code 16 message arrives.
                                selectedGroup.setUserList(users);
                                // Passing the same list again makes the adapter redraw with the
                                // new users.
                                adapter.setGroups(groups);
                            }
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initData; the bus map is static, so without this it would
        // keep calling this fragment after its views are gone.
        EventBus.getInstance().unregister(15, this);
        EventBus.getInstance().unregister(16, this);
        super.onDestroyView();
    }
}
