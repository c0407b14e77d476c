/*
 * Shows the topics of one course, taken from the "subjectItem" intent extra, as a grid placed in
 * the header of a pull-to-refresh XListView. Reloads and page loads are requested from the shared
 * SubjectInfoFetcher with the course's subject id and the intent's type. onEvent then reacts to
 * EventBus codes: 5 replaces the topics, 4 appends more, 7 asks for a reload and 56 shows the
 * error view. Tapping a topic opens TopicTaskListActivity, the statistics button opens
 * TopicSubjectStatisticsActivity, and onResume clears the unfinished flag of the topic whose id
 * matches TaskLauncher.pendingRetryUrl.
 */
package com.fenvolio.wxapp.v205.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.view.sroll.list.ScrollGridView;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.v2.adapter.ClassListAdapter;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.campus.adapter.TopicAdapter;
import com.fenvolio.wxapp.v2.campus.activity.TopicSubjectStatisticsActivity;
import com.fenvolio.wxapp.v2.campus.activity.TopicTaskListActivity;
import com.fenvolio.wxapp.v2.campus.api.SubjectInfoFetcher;
import com.fenvolio.wxapp.v2.campus.bean.CourseBean;
import com.fenvolio.wxapp.v2.campus.bean.TopicBean;
import com.fenvolio.wxapp.v2.campus.event.EventBus;
import com.fenvolio.wxapp.v2.campus.event.EventListener;
import com.fenvolio.wxapp.v2.campus.event.EventMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopicListActivity extends BaseActivity implements View.OnClickListener, EventListener {

    private final String tag = getClass().getSimpleName();

    /**
     * Lets the anonymous listeners below pass this activity to the fetcher.
     */
    private Activity activity = this;

    private ImageView headerImage;

    private TextView subjectNameText;
    private CourseBean course;
    private ScrollGridView gridView;
    private TopicAdapter topicAdapter;
    private XListView listView;
    /**
     * Starts empty and is handed to the adapter. Event 5 replaces it with the event's list and
     * event 4 appends to it, and grid clicks index into it by position.
     */
    private List<TopicBean> topics = new ArrayList<>();
    private SubjectInfoFetcher presenter;
    private View backView,errorView;
    private Button statisticsButton;
    View campusTopicLayout;
    /**
     * type comes from the intent and is forwarded to the fetcher and to both child screens.
     * firstResumeFlag stays 0 only until the first onResume.
     */
    int type = 0, firstResumeFlag = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_campus_activity_topic_list);
        campusTopicLayout = findViewById(R.id.layout_campus_topic);
        Intent intent = getIntent();
        // course is null when the extra is missing. Every use of it below checks for null first
        // and otherwise does nothing, or just stops the list's refresh or load-more.
        course = (CourseBean) intent.getSerializableExtra("subjectItem");
        type = intent.getIntExtra("type", 0);
        // Order matters: initTopics uses gridView and subjectNameText, which
        // bindViews assigns.
        bindViews();
        initTopics();
    }

    private void bindViews() {
        headerImage = titleImage();
        headerImage.setVisibility(View.GONE);
        subjectNameText = titleText();
        backView = findViewById(R.id.title_back);
        errorView = findViewById(R.id.img_error_again);
        statisticsButton = finishButton2();
        statisticsButton.setBackgroundResource(R.drawable.btn_selector_line_round_5_white_to_deep);
        // The button is made visible only when type is not 1; for type 1 it keeps whatever
        // visibility the title bar gave it.
        if(type != 1) {
            statisticsButton.setVisibility(View.VISIBLE);
        }
        statisticsButton.setText(R.string.subject_statistics);
        backView.setOnClickListener(this);
        statisticsButton.setOnClickListener(this);

        // Hides the error view and asks for a full reload. presenter is assigned in initTopics,
        // which onCreate runs right after this method.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                if (course != null) {
                    presenter.reloadSubjectInfo(getHostActivity(), course.getSubjectId(),type);
                }
            }
        });
        listView = (XListView) findViewById(R.id.xlistview_campus_topic);
        // Paging starts disabled; events 4 and 5 turn it on unless their flag says otherwise.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                if (course != null) {
                    presenter.reloadSubjectInfo(activity, course.getSubjectId(),type);
                } else {
                    // Without a course there is nothing to fetch, so the refresh ends at once.
                    listView.stopRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                if (course != null) {
                    presenter.loadSubjectInfo(activity, course.getSubjectId(),type);
                } else {
                    listView.stopLoadMore();
                }
            }
        });
        // The topic grid lives in this header view. The list's own adapter below is given an empty
        // list.
        View headerView = LayoutInflater.from(getHostActivity()).inflate(R.layout.v205_campus_topic_gridview, null);
        listView.addHeaderView(headerView);
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        gridView = (ScrollGridView) headerView.findViewById(R.id.study_grid_view);
        listView.setAdapter(new ClassListAdapter(new ArrayList<>(), getHostActivity()));
    }

    private void initTopics() {
        registerEvents();

        presenter = SubjectInfoFetcher.getInstance();

        topicAdapter = new TopicAdapter(this);
        // Passes the same list object the field holds, so the adapter and the click handler share
        // it until event 5 swaps it.
        topicAdapter.setTopics(topics);
        gridView.setAdapter(topicAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e(tag,"position"+position);
                Intent intent = new Intent(getHostActivity(), TopicTaskListActivity.class);
                // The grid is its own view inside the header, so its position indexes topics
                // directly with no header offset.
                intent.putExtra("topicBean", (Serializable) topics.get(position));
                intent.putExtra("type",type);
                getHostActivity().startActivity(intent);
            }
        });

        if (course != null) {
            presenter.reloadSubjectInfo(this, course.getSubjectId(),type);
            subjectNameText.setText(course.getSubjectName());
        }
    }

    private void registerEvents() {
        // These four codes must match those unregistered in onDestroy, or the bus keeps calling
        // this activity after it is destroyed.
        EventBus.getInstance().register(56, this);
        EventBus.getInstance().register(5, this);
        EventBus.getInstance().register(4, this);
        EventBus.getInstance().register(7, this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(56, this);
        EventBus.getInstance().unregister(5, this);
        EventBus.getInstance().unregister(4, this);
        EventBus.getInstance().unregister(7, this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first topic whose id equals the pending value gets its unfinished flag cleared;
        // the grid is then redrawn.
        if (TaskLauncher.pendingRetryUrl != null && topics != null) {
            for (TopicBean topic : topics) {
                if (topic.getId().equals(TaskLauncher.pendingRetryUrl)) {
                    topic.setIsUnfinished(false);
                    break;
                }
            }

            topicAdapter.notifyDataSetChanged();
        }

        // Both pending values are cleared on every resume, whether or not a topic matched.
        TaskLauncher.pendingRetryId = null;
        TaskLauncher.pendingRetryUrl = null;

        // Runs on the first resume only: 500 ms later the list's adapter is replaced by a new
        // empty ClassListAdapter.
        if(firstResumeFlag == 0) {
            firstResumeFlag = 1;
            Handler handler = new Handler();
            Runnable resetAdapter=new Runnable() {
                @Override
                public void run() {
                    listView.setAdapter(new ClassListAdapter(new ArrayList<>(), getHostActivity()));
                }
            };
            handler.postDelayed(resetAdapter, 500);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.title_back :
                onBackPressed();
                break;
            case R.id.title_finish2 :
                // The statistics screen needs the course's subject id, so with no course the click
                // does nothing.
                if (course == null) {
                    break;
                }
                intent = new Intent(TopicListActivity.this,TopicSubjectStatisticsActivity.class);
                intent.putExtra("subjectId",course.getSubjectId());
                intent.putExtra("type",type);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onEvent(EventMessage event) {
        // All view changes run on the UI thread. Before handling the event code, every event first
        // hides the progress view, stops the refresh and hides the error view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressHelper.hideProgressView(campusTopicLayout);
                listView.stopRefresh();
                errorView.setVisibility(View.GONE);
                switch (event.getValue()) {
                    case 7:
                        if (course != null) {
                            presenter.reloadSubjectInfo(activity, course.getSubjectId(),type);
                        }
                        break;
                    case 5:
                        // The payload is cast without a check. The old list is cleared, then the
                        // field and the adapter both switch to the event's list.
                        ArrayList<TopicBean> newTopics = (ArrayList<TopicBean>) event.getData();
                        if (newTopics != null) {
                            topics.clear();
                            topics = newTopics;
                            topicAdapter.setTopics(topics);
                        }
                        // A true flag turns paging off; false turns it on, so pulling up next
                        // calls loadSubjectInfo.
                        if (event.isFlag()) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                        listView.stopLoadMore();
                        listView.stopRefresh();
                        break;
                    case 4:
                        ArrayList<TopicBean> moreTopics = (ArrayList<TopicBean>) event.getData();
                        if (moreTopics != null) {
                            // Appends to the current list and hands it to the adapter again so the
                            // grid redraws.
                            topics.addAll(moreTopics);
                            topicAdapter.setTopics(topics);
                        }
                        if (event.isFlag()) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                        listView.stopLoadMore();
                        listView.stopRefresh();
                        break;
                    case 56:
                        // Shown only for code 56; since every event hides it first, any later
                        // event clears an error already on screen.
                        errorView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

    }
}
