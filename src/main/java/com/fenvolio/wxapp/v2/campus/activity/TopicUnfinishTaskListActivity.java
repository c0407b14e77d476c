/*
 * Lists tasks grouped by topic for one subject in an always-expanded list with pull-to-refresh and
 * pull-to-load, and opens a task when its child row is tapped. The subject id and list type come
 * from the intent; the loader is asked for the first or next page, and replies arrive on the event
 * bus as code 6 (replace all topics), 8 (append a page, merging a topic split across pages) or 7
 * (mark one task done by id). topics is the list both the adapter and the click handler read.
 * onResume removes a task the launcher flagged for retry.
 */
package com.fenvolio.wxapp.v2.campus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskItemData;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.campus.adapter.TopicExpandableAdapter;
import com.fenvolio.wxapp.v2.campus.api.UnfinishedTaskLoader;
import com.fenvolio.wxapp.v2.campus.bean.TopicBean;
import com.fenvolio.wxapp.v2.campus.event.EventBus;
import com.fenvolio.wxapp.v2.campus.event.EventListener;
import com.fenvolio.wxapp.v2.campus.event.EventMessage;
import com.fenvolio.wxapp.v2.campus.view.pullexpendablelistview.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 未完成任务列表
 */
public class TopicUnfinishTaskListActivity extends BaseActivity implements EventListener, PullToRefreshLayout.OnRefreshListener {

    private ExpandableListView expandableList;

    private TextView titleView;
    private UnfinishedTaskLoader topicPresenter;
    private TopicExpandableAdapter taskAdapter;
    private String className;
    /**
     * Created in the constructor so the adapter has a list before any event; event 6 swaps the
     * reference, and setGroups is called again after every change.
     */
    private List<TopicBean> topics;
    /**
     * From the intent extra "subjectId", default 0, and sent as a string with every loader call.
     */
    private int subjectId;
    private PullToRefreshLayout refreshLayout;

    int listType = 0;

    public TopicUnfinishTaskListActivity() {
        super();
        className = getClass().getSimpleName();
        topics = new ArrayList<TopicBean>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_campus_activity_topic_unfinish_task);
        listType = getIntent().getIntExtra("type", 0);
        initViews();
        initData();
    }

    private void initViews() {
        titleText().setText(getString(R.string.study_not_finish_task));
        expandableList = (ExpandableListView) findViewById(R.id.classmate_current_class_exlistView);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData() {
        registerListeners();
        subjectId = getIntent().getIntExtra("subjectId",0);
        topicPresenter = UnfinishedTaskLoader.getInstance();
        taskAdapter = new TopicExpandableAdapter(getHostActivity());
        taskAdapter.setGroups(topics);
        expandableList.setAdapter(taskAdapter);
        // Groups are expanded after each setGroups; here topics is still empty, so this loop
        // expands nothing until events refill it.
        for(int i=0;i<taskAdapter.getGroupCount();i++){
            expandableList.expandGroup(i);
        }
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group taps, so the user cannot collapse a group.
                return true;
            }
        });
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // groupPosition and childPosition index topics directly, which works only while the adapter's groups are
                // this same list.
                TaskLauncher.launchTask(getSelfActivity(), topics.get(groupPosition).getTaskList().get(childPosition));
                return false;
            }
        });
        topicPresenter.refresh(this,String.valueOf(subjectId),listType);
    }

    @Override
    public void onEvent(final EventMessage event) {
        getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // The flag check runs for every code. With code 7 the data is a String and the
                    // cast throws, and a null list throws on size(); both are caught so the switch
                    // below still runs. A set flag with an empty list shows the is_last_page
                    // toast.
                    if (event.isFlag()){
                        ArrayList changedList = (ArrayList) event.getData();
                        if (changedList.size()==0){
                            ToastUtil.showShortToastRes(getHostActivity(), R.string.is_last_page);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                switch (event.getValue()) {
                    case 6: {
                        ArrayList<TopicBean> changedList = (ArrayList) event.getData();
                        if(changedList!=null){
                            topics.clear();
                            // The old list is emptied and the reference replaced; the adapter and
                            // the click handler follow the new one through setGroups and topics.
                            topics = changedList;
                            taskAdapter.setGroups(topics);
                            for(int i=0;i<taskAdapter.getGroupCount();i++){
                                expandableList.expandGroup(i);
                            }
                        }
                        break;
                    }
                    case 7:{
                        String taskId = (String) event.getData();
                        // Only the first task with a matching id is marked, and scanning stops at
                        // the topic that holds it; an unknown id changes nothing.
                        for(TopicBean topic : topics){
                            boolean found = false;
                            for(TaskItemData task : topic.getTaskList()){
                                if(task.getTaskId().equals(taskId)){
                                    task.setIsDone(true);
                                    found = true;
                                    break;
                                }
                            }
                            if(found){
                                taskAdapter.setGroups(topics);
                                taskAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        break;
                    }
                    case 8:{
                        ArrayList<TopicBean> changedList = (ArrayList) event.getData();
                        if(changedList!=null && changedList.size()>0){
                            // A topic can be cut across pages: if the last shown topic has the
                            // same title as the first new one, its tasks are merged in and the
                            // duplicate group is dropped. E.g. a page ending with topic X holding
                            // 3 tasks followed by one starting with X holding 2 gives one X group
                            // of 5.
                            if(topics.size()>0 && topics.get(topics.size()-1).getTitle().equals(changedList.get(0).getTitle())){
                                topics.get(topics.size()-1).getTaskList().addAll(changedList.get(0).getTaskList());
                                changedList.remove(0);
                            }
                            topics.addAll(changedList);
                            taskAdapter.setGroups(topics);
                            for(int i=0;i<taskAdapter.getGroupCount();i++){
                                expandableList.expandGroup(i);
                            }
                        }
                        // The load-more footer is released for every reply, including an empty or
                        // null page.
                        refreshLayout.loadMoreFinish(PullToRefreshLayout.SUCCEED);
                        break;
                    }
                }
            }
        });
    }

    private void registerListeners() {

        EventBus.getInstance().register(6, this);
        EventBus.getInstance().register(8,this);
        EventBus.getInstance().register(7,this);
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(6, this);
        EventBus.getInstance().unregister(8,this);
        EventBus.getInstance().unregister(7,this);
        super.onDestroy();
    }

    @Override
    public void onRefresh(PullToRefreshLayout view) {
        // The refresh header is finished as soon as the request is issued, not when event 6
        // arrives.
        topicPresenter.refresh(this,String.valueOf(subjectId),listType);
        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout view) {
        // The footer stays open until event 8 calls loadMoreFinish.
        topicPresenter.loadNextPage(this,String.valueOf(subjectId),listType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removes the retried task from whichever topic holds it and drops that topic if it
        // becomes empty. E.g. a topic with tasks [A, B] and A pending leaves [B]; a topic with
        // only [A] disappears. Returning right after the removal ends both loops before they step
        // on over lists just changed, and only the first match is removed.
        if (TaskLauncher.pendingRetryId != null) {
            if(topics!=null){
                for(TopicBean topicBean : topics){
                    if(topicBean.getTaskList()!=null){
                        for(TaskItemData taskItemData : topicBean.getTaskList()){
                            if(taskItemData.getTaskId().equals(TaskLauncher.pendingRetryId)){
                                topicBean.getTaskList().remove(taskItemData);
                                if(topicBean.getTaskList().size()==0){
                                    topics.remove(topicBean);
                                }
                                taskAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }
    
}
