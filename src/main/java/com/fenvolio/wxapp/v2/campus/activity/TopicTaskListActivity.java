/*
 * Shows the tasks of one topic, passed in the intent as "topicBean", in a pull-to-refresh list,
 * and opens a task when its row is tapped. Loading is asynchronous: the loader is asked to refresh
 * or fetch the next page, and results come back through the event bus as code 10 (replace the
 * list) or code 11 (append a page), which onEvent applies on the UI thread. taskItems is the list
 * the adapter shows, and it is swapped or extended there. A one-time description guide is anchored
 * to a visible row after a refresh, and onResume resets the done flag of a task the launcher
 * marked for retry.
 */
package com.fenvolio.wxapp.v2.campus.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.view.guide.GuideBuilder;
import com.fenvolio.wxapp.frame.view.guide.GuideDirection;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskItemData;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.campus.adapter.TopicTaskAdapter;
import com.fenvolio.wxapp.v2.campus.api.TopicTaskLoader;
import com.fenvolio.wxapp.v2.campus.bean.TopicBean;
import com.fenvolio.wxapp.v2.campus.event.EventBus;
import com.fenvolio.wxapp.v2.campus.event.EventListener;
import com.fenvolio.wxapp.v2.campus.event.EventMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题任务列表
 */
public class TopicTaskListActivity extends BaseActivity implements EventListener {

    private XListView listView;

    private TextView titleView;
    private TopicTaskLoader taskPresenter;
    private TopicTaskAdapter taskAdapter;
    private boolean loaded;
    /**
     * Shared with the adapter through setTasks; event 10 replaces this reference, so every later
     * setTasks call must pass the current one.
     */
    private List<TaskItemData> taskItems = new ArrayList<>();
    private TopicBean topicBean;
    /**
     * Posts the delayed guide; its callbacks are cleared in onDestroy so the guide never runs
     * after the activity is gone.
     */
    private final Handler guideHandler = new Handler();

    /**
     * Read from the intent extra "type" (default 0) and passed unchanged to every loader call.
     */
    int listType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_campus_activity_topic_task);
        listType = getIntent().getIntExtra("type", 0);
        initViews();
        initData();
    }

    private void initViews() {
        titleView = titleText();
        listView = findViewById(R.id.study_topic_task_listView);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until the first result event sets it from the event's flag.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Without a topic there is nothing to load, so the pull indicator is stopped at
                // once instead of spinning; onLoadMore below does the same.
                if(topicBean != null){
                    taskPresenter.refresh(TopicTaskListActivity.this, String.valueOf(topicBean.getId()), listType);
                }else{
                    listView.stopRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                if(topicBean != null){
                    taskPresenter.loadNextPage(TopicTaskListActivity.this, String.valueOf(topicBean.getId()), listType);
                }else{
                    listView.stopLoadMore();
                }
            }
        });
        initBackButton();
    }

    private void initBackButton() {
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData() {
        // Listeners are registered before the first refresh is issued, so its reply event cannot
        // arrive unheard.
        registerEventListeners();
        topicBean = (TopicBean) getIntent().getSerializableExtra("topicBean");
        taskPresenter = TopicTaskLoader.getInstance();
        taskAdapter = new TopicTaskAdapter(this);
        taskAdapter.setTasks(taskItems);
        listView.setAdapter(taskAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions are offset by one: position 0 is not a task, and tapping position 3
                // launches taskItems.get(2).
                if (position >= 1) {
                    TaskLauncher.launchTask(getSelfActivity(), taskItems.get(position - 1));
                }
            }
        });
        if (topicBean != null) {
            titleView.setText(topicBean.getTitle());
            // Only the first page is requested here; the rows appear when event 10 arrives.
            taskPresenter.refresh(this, String.valueOf(topicBean.getId()), listType);
        } else {
            titleView.setText(R.string.topic_title_details);
        }
    }

    @Override
    public void onEvent(final EventMessage event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event.getValue()) {
                    case 10: {
                        // A null payload keeps the current rows but still resets the pull
                        // indicators below.
                        ArrayList<TaskItemData> changedList = (ArrayList) event.getData();
                        if (changedList!=null){
                            taskItems.clear();
                            taskItems = changedList;
                            taskAdapter.setTasks(taskItems);
                        }
                        // A set flag switches pull-to-load off and a clear one switches it on;
                        // both indicators are stopped whatever the payload.
                        if (event.isFlag()){
                            listView.setPullLoadEnable(false);
                        }else{
                            listView.setPullLoadEnable(true);
                        }
                        listView.stopLoadMore();
                        listView.stopRefresh();

                        // Checked on every refresh result until the guide has actually been shown;
                        // the 1000 ms delay gives the new rows time to be laid out before
                        // showGuideOnVisibleItem looks for them.
                        if(!isGuideShown()){
                            guideHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showGuideOnVisibleItem();
                                }
                            }, 1000);

                        }
                        break;
                    }

                    case 11:{
                        ArrayList<TaskItemData> changedList = (ArrayList) event.getData();
                        if (changedList!=null){
                            // Page results are appended to the same list object, so no reference
                            // swap is needed before setTasks.
                            taskItems.addAll(changedList);
                        }
                        if (event.isFlag()) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                        listView.stopLoadMore();
                        listView.stopRefresh();
                        taskAdapter.setTasks(taskItems);
                        break;
                    }
                }
            }
        });
    }

    private void showGuideOnVisibleItem() {
        // Child views are the rows on screen, not adapter positions; child 0 is skipped and
        // children 1 to 4 are tried in order, the guide going to the first whose iv_description
        // icon is shown. If none qualifies, no guide appears and the preference stays unset, so a
        // later refresh tries again.
        View itemS0 = listView.getChildAt(1);
        View itemS1 = listView.getChildAt(2);
        View itemS2 = listView.getChildAt(3);
        View itemS3 = listView.getChildAt(4);
        if(itemS0!=null && itemS0.findViewById(R.id.iv_description)!=null && itemS0.findViewById(R.id.iv_description).isShown()){
            showGuideOn(itemS0);
        }else if(itemS1!=null && itemS1.findViewById(R.id.iv_description)!=null && itemS1.findViewById(R.id.iv_description).isShown()){
            showGuideOn(itemS1);
        }else if(itemS2!=null && itemS2.findViewById(R.id.iv_description)!=null && itemS2.findViewById(R.id.iv_description).isShown()){
            showGuideOn(itemS2);
        }else if(itemS3!=null && itemS3.findViewById(R.id.iv_description)!=null && itemS3.findViewById(R.id.iv_description).isShown()){
            showGuideOn(itemS3);
        }
    }

    private void registerEventListeners() {
        EventBus.getInstance().register(11, this);
        EventBus.getInstance().register(10, this);
    }

    @Override
    protected void onDestroy() {
        // Mirrors registerEventListeners code for code.
        EventBus.getInstance().unregister(11, this);
        EventBus.getInstance().unregister(10, this);
        guideHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When a task was sent back for retry, its row is marked not done here. needUpdate ends
        // true only if no task is done after the pass; the reset comes before the isDone check, so
        // the retried task itself never counts. E.g. tasks A (the retried one, done) and B (not
        // done) leave needUpdate true.
        if (TaskLauncher.pendingRetryId != null) {
            if(taskItems!=null){
                boolean needUpdate=true;
                for(TaskItemData taskItemData : taskItems){
                    if(taskItemData.getTaskId().equals(TaskLauncher.pendingRetryId)){
                        taskItemData.setIsDone(false);
                    }
                    if(taskItemData.isDone()){
                        needUpdate=false;
                    }
                }
                // Flags were changed in place on the adapter's own items, so the adapter is only
                // told to redraw.
                taskAdapter.notifyDataSetChanged();
                // 列表中没有 isDone 的任务时记录当前主题 id
                if(needUpdate && topicBean != null){
                    TaskLauncher.pendingRetryUrl=topicBean.getId();
                }
            }
        }
    }

    private void showGuideOn(View itemS) {
        // isShown is checked again because a second has passed since the row was picked;
        // saveGuideShown runs only after show(), so once the preference is stored the guide is not
        // offered again.
        if (itemS.isShown()) {
            ImageView view = new ImageView(getHostActivity());
            view.setImageResource(R.drawable.v211_tasklist_descript_guide_page);
            GuideBuilder builder = GuideBuilder.with(getHostActivity());
            builder.setTargetView(itemS).setGuideView(view).setDirection(GuideDirection.BOTTOM).useDefaults().setOffset(0, 10).setCancelable(true).build().show();
            saveGuideShown();
        }
    }

    /**
     * Uses the same preference key as isGuideShown, which defaults to false when nothing has been
     * stored yet.
     */
    private void saveGuideShown() {
        SharedPrefs.putBoolean(this, "show_guide_on_topic_task_list", true);
    }

    private boolean isGuideShown() {
        return SharedPrefs.getBooleanOrDefault(this, "show_guide_on_topic_task_list", false);
    }
}
