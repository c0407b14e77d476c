/*
 * Shows one subject's topics in a pull-to-refresh list, with the data arriving as EventBus
 * messages rather than as return values. onCreate reads the subject and type from the intent.
 * initData registers for five event codes and asks the shared SubjectInfoFetcher to reload.
 * onEvent then replaces the list, appends to it, flags an error, reloads or updates the pending
 * count, all on the UI thread. A list header shows the pending task count held in static
 * TaskLauncher fields, which onResume reads and then clears. Each code registered in
 * registerListeners needs a matching unregister in onDestroy.
 */
package com.fenvolio.wxapp.v2.campus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.v2.campus.adapter.TopicListAdapter;
import com.fenvolio.wxapp.v2.campus.api.SubjectInfoFetcher;
import com.fenvolio.wxapp.v2.campus.bean.CourseBean;
import com.fenvolio.wxapp.v2.campus.bean.TopicBean;
import com.fenvolio.wxapp.v2.campus.event.EventBus;
import com.fenvolio.wxapp.v2.campus.event.EventListener;
import com.fenvolio.wxapp.v2.campus.event.EventMessage;
import com.fenvolio.wxapp.v2.api.TaskLauncher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络课堂作业主题列表页
 */
public class TopicListActivity extends BaseActivity implements View.OnClickListener, EventListener {
    private final String tag = this.getClass().getSimpleName();
    /**
     * Holds this activity so the Runnable in onEvent can pass it to reloadSubjectInfo, because
     * inside that anonymous class "this" is the Runnable.
     */
    private Activity activity;
    private View backView;
    private TextView tvSubjectName;
    private XListView listView;
    private TopicListAdapter adapter;

    private View errorView;
    /**
     * Starts empty so the adapter has a list before any event arrives. Event 5 replaces this
     * reference, so adapter.setTopics must be called again after each swap.
     */
    private List<TopicBean> topicList;
    private SubjectInfoFetcher manager = null;
    private CourseBean subject;
    private ImageView ivTitleRight;
    private Button btnStatistics;
    private TextView tvUnfinishNum;//未完成任务数
    private View unfinishLayout;
    /**
     * Read from the intent with a default of 0. It is forwarded to every fetch and to each screen
     * opened from here.
     */
    int type = 0;

    public TopicListActivity() {
        this.activity = this;
        this.topicList = new ArrayList<TopicBean>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_campus_activity_topic_list_old);
        // May be null if the extra is absent. initData and the error view check for that, but the
        // pull callbacks and onClick read it unchecked, so callers are expected to pass it.
        subject = (CourseBean) getIntent().getSerializableExtra("subjectItem");
        type = getIntent().getIntExtra("type", 0);
        // initViews binds the views and listeners and must run first, because
        // initData sets the adapter on listView and writes tvSubjectName.
        initViews();
        initData();
    }

    private void initViews() {
        ivTitleRight = titleImage();
        ivTitleRight.setVisibility(View.GONE);
        tvSubjectName = titleText();
        listView = (XListView) findViewById(R.id.study_subject_listView);
        backView = findViewById(R.id.title_back);
        errorView = findViewById(R.id.img_error_again);
        //科目统计
        btnStatistics = finishButton2();
        btnStatistics.setBackgroundResource(R.drawable.btn_selector_line_round_5_white_to_deep);
        // This line only ever makes the button visible, so for type 1 it keeps whatever visibility
        // finishButton2 gave it.
        if (type != 1) {
            btnStatistics.setVisibility(View.VISIBLE);
        }
        btnStatistics.setText(R.string.subject_statistics);
        //head
        View headView = LayoutInflater.from(this).inflate(R.layout.v2_campus_activity_topic_list_headview_old, null);
        tvUnfinishNum = (TextView) headView.findViewById(R.id.campus_topic_tv_unfinishNum);
        unfinishLayout = headView.findViewById(R.id.campus_topic_unfinishNum_lin);
        listView.addHeaderView(headView);

        listView.setPullRefreshEnable(true);
        // Load-more starts disabled and is switched on only when event 5 or 4 reports that more
        // pages exist.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // manager is only assigned in initData. These callbacks run on
                // user gestures, which come after that.
                manager.reloadSubjectInfo(TopicListActivity.this, subject.getSubjectId(), type);
            }

            @Override
            public void onLoadMore() {
                manager.loadSubjectInfo(TopicListActivity.this, subject.getSubjectId(), type);
            }
        });
        backView.setOnClickListener(this);
        btnStatistics.setOnClickListener(this);
        unfinishLayout.setOnClickListener(this);

        // A tap hides the error image and asks for a fresh load. Event 56 shows the image again if
        // that load fails too.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                // 错误提示界面点击重新请求
                if (subject != null) {
                    manager.reloadSubjectInfo(getHostActivity(), subject.getSubjectId(), type);
                }
            }
        });
    }


    private void initData() {
        // Registering before the first reload means a reply posted during or after that call finds
        // this listener.
        registerListeners();
        manager = SubjectInfoFetcher.getInstance();
        adapter = new TopicListAdapter(this);
        adapter.setTopics(topicList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e(tag, "position" + position);
                // position counts header rows as well, so headCount is subtracted to index
                // topicList. With two header views, position 3 opens topicList.get(1).
                int headCount = listView.getHeaderViewsCount();
                if (position > 1) {
                    Intent intent = new Intent(getHostActivity(), TopicTaskListActivity.class);
                    intent.putExtra("topicBean", (Serializable) topicList.get(position - headCount));
                    intent.putExtra("type", type);
                    getHostActivity().startActivity(intent);
                }
            }
        });
        // Without a subject nothing is requested and the title keeps its default text.
        if (subject != null) {
            manager.reloadSubjectInfo(this, subject.getSubjectId(), type);
            tvSubjectName.setText(subject.getSubjectName());
        }
    }

    private void registerListeners() {
        // These five codes are the cases handled in onEvent.
        EventBus.getInstance().register(56, this);
        EventBus.getInstance().register(5, this);
        EventBus.getInstance().register(4, this);
        EventBus.getInstance().register(9, this);
        EventBus.getInstance().register(7, this);
    }


    @Override
    protected void onDestroy() {
        // Mirrors registerListeners. A code added there must be removed here too.
        EventBus.getInstance().unregister(56, this);
        EventBus.getInstance().unregister(5, this);
        EventBus.getInstance().unregister(4, this);
        EventBus.getInstance().unregister(9, this);
        EventBus.getInstance().unregister(7, this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //更改未完成个数
        if (TaskLauncher.pendingRetryCount > 0) {
            tvUnfinishNum.setText(String.valueOf(TaskLauncher.pendingRetryCount));
            unfinishLayout.setVisibility(View.VISIBLE);
        } else {
            unfinishLayout.setVisibility(View.GONE);
        }

        //将对应主题标记为已完成
        if (TaskLauncher.pendingRetryUrl != null && topicList != null) {
            for (TopicBean topicBean : topicList) {
                if (topicBean.getId().equals(TaskLauncher.pendingRetryUrl)) {
                    topicBean.setIsUnfinished(false);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
        // Both fields are cleared after every resume, so each mark is applied only once.
        TaskLauncher.pendingRetryId = null;
        TaskLauncher.pendingRetryUrl = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.title_finish2://科目统计
                Intent statistics = new Intent(this, TopicSubjectStatisticsActivity.class);
                statistics.putExtra("subjectId", subject.getSubjectId());
                statistics.putExtra("type", type);
                startActivity(statistics);
                break;
            case R.id.campus_topic_unfinishNum_lin://未完成
                Intent unfinish = new Intent(this, TopicUnfinishTaskListActivity.class);
                unfinish.putExtra("subjectId", subject.getSubjectId());
                unfinish.putExtra("type", type);
                startActivity(unfinish);
                break;
        }
    }

    @Override
    public void onEvent(final EventMessage event) {
        // Events may be posted from any thread, so all view work is moved to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The error image is hidden for every event, including 56, which then shows it
                // again.
                errorView.setVisibility(View.GONE);
                switch (event.getValue()) {
                    case 5: {//刷新列表
                        // Event 5 carries a full first page. A null payload keeps the current list
                        // but still ends the refresh animation.
                        ArrayList<TopicBean> topicList = (ArrayList<TopicBean>) event.getData();
                        if (topicList != null) {
                            // The old list is emptied before the reference is replaced, then the
                            // adapter is given the new list.
                            TopicListActivity.this.topicList.clear();
                            TopicListActivity.this.topicList = topicList;
                            adapter.setTopics(TopicListActivity.this.topicList);
                        }
                        // A true flag means the server has no more pages, so load-more is turned
                        // off. Otherwise it is turned on.
                        if (event.isFlag()) {
                            //没有更多数据了
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                        // Both stop calls are made because this reply may answer either a
                        // pull-to-refresh or a load-more gesture.
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        break;
                    }
                    case 4: {//加载更多
                        ArrayList<TopicBean> moreTopicList = (ArrayList<TopicBean>) event.getData();
                        if (moreTopicList != null) {
                            // Event 4 appends the next page to the current list in place, then the
                            // adapter is given the list again.
                            topicList.addAll(moreTopicList);
                        }
                        if (event.isFlag()) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        adapter.setTopics(topicList);
                        break;
                    }
                    case 56://显示错误提示
                        errorView.setVisibility(View.VISIBLE);
                        break;
                    case 7://重新加载
                        if (subject != null) {
                            // Event 7 asks for a full reload and rewrites the title from the same
                            // subject.
                            manager.reloadSubjectInfo(activity, subject.getSubjectId(), type);
                            tvSubjectName.setText(subject.getSubjectName());
                        }
                        break;
                    case 9://未完成
                        // The payload is a count sent as a String. Its text is set before parsing,
                        // so a non-numeric value is still displayed but leaves pendingRetryCount
                        // and the header visibility unchanged.
                        tvUnfinishNum.setText((String) event.getData());
                        try {
                            TaskLauncher.pendingRetryCount = Integer.parseInt((String) event.getData());
                            if (TaskLauncher.pendingRetryCount == 0) {
                                unfinishLayout.setVisibility(View.GONE);
                            } else {
                                unfinishLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }
}
