/*
 * Shows the student's courses as a grid inside the header of a pull-to-refresh list, and updates
 * the title, the empty and error views, and the unfinished-homework badge from messages on an
 * EventBus. Loading starts through SchoolInfoFetcher.loadSchoolInfo, and the results come back as
 * EventMessage values to onEvent, which switches on the value on the UI thread. The courses list
 * is the shared state: the grid adapter, the column count and the unfinished total are all derived
 * from it. initViews must run before initPresenter, because initPresenter uses subjectGrid. The
 * six ids registered in initPresenter are unregistered in onDestroy.
 */
package com.fenvolio.wxapp.v2.campus.study;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.main.StudentGroupActivity;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.v2.adapter.ClassListAdapter;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.campus.activity.Add2ClassActivity;
import com.fenvolio.wxapp.v2.campus.api.SchoolInfoFetcher;
import com.fenvolio.wxapp.v2.campus.bean.CourseBean;
import com.fenvolio.wxapp.v2.campus.event.EventBus;
import com.fenvolio.wxapp.v2.campus.event.EventListener;
import com.fenvolio.wxapp.v2.campus.event.EventMessage;
import com.fenvolio.wxapp.v2.campus.adapter.CourseAdapter;
import com.fenvolio.wxapp.v205.student.TopicListActivity;
import com.fenvolio.wxapp.v205.student.UnfinishedTaskListActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StudyFragment extends Fragment implements EventListener {

    /**
     * The list's own rows come from an empty ClassListAdapter, so its visible content is the
     * header that holds subjectGrid.
     */
    private XListView listView;

    private TextView titleText;
    private ImageView appBaseImage;

    private ImageView skinImage;
    private TextView unfinishedNumText;
    private SchoolInfoFetcher presenter;

    private CourseAdapter subjectAdapter;
    private GridView subjectGrid;
    private View noTaskView;
    private View errorView;//网络错误界面

    private View emptyView;
    View rootView;
    public View guideView;
    /**
     * 0未加载，1已加载
     */
    int loadState;

    /**
     * Replaced wholesale by the list in an event-1 message, and set to null in onDestroy;
     * subjectAdapter and the click handler both read it.
     */
    private List<CourseBean> courses = new ArrayList<>();

    /**
     * The preference under this key stays absent, read back as -1, until the homework guide has
     * been shown once.
     */
    private static final String HOMEWORK_GUIDE_KEY = "student_homework_guide";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_campus_fragment_study, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        initViews(view);
        initPresenter();
        // This progress view is hidden at the start of handling any event in onEvent, not only a
        // load result.
        ProgressHelper.showProgressView(rootView, getActivity());
        loadState = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // TaskLauncher.hasPendingRetry is a shared static flag. It is cleared before reloading, so
        // only the first resumed reader acts on it. pendingRetryCount is reset on every resume,
        // whether or not a reload happens.
        if (TaskLauncher.hasPendingRetry) {
            TaskLauncher.hasPendingRetry = false;
            presenter.loadSchoolInfo(getActivity());
        }
        TaskLauncher.pendingRetryCount = 0;
        // On the first resume, set a fresh list adapter again after a short delay
        if (loadState == 0) {
            loadState = 1;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setAdapter(new ClassListAdapter(new ArrayList<>(), getActivity()));
                }
            }, 500);
        }
        // Both skin icons are reloaded on every resume, not just the first one.
        BaseActivity.loadSkinIcon(getActivity().getApplicationContext(), skinImage, R.string.fragment_friend_title_br, R.color.transparent);
        BaseActivity.loadSkinIcon(getActivity().getApplicationContext(), appBaseImage, R.string.app_base_br, R.color.transparent);
    }

    public void onLayoutChanged(View top, View bottom) {
    }

    private void initViews(View view) {
        //titleText
        titleText = (TextView) view.findViewById(R.id.title_text);
        emptyView = view.findViewById(R.id.schoolyard_empty_lin);
        // The title bar is hidden, but titleText is still set here and later changed by event-2
        // messages.
        view.findViewById(R.id.title_view).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.title_text)).setText(R.string.campus_middle_title);
        view.findViewById(R.id.schoolyard_empty_lin_add2class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Add2ClassActivity.class);
                getActivity().startActivity(intent);
            }
        });
        appBaseImage = (ImageView) view.findViewById(R.id.app_base_br);
        skinImage = (ImageView) view.findViewById(R.id.title_skin_br);
        listView = (XListView) view.findViewById(R.id.xlist);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                presenter.loadSchoolInfo(getActivity());
            }

            @Override
            public void onLoadMore() {

            }
        });
        // The grid lives in this header, so it scrolls together with the list instead of sitting
        // above it.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.v2_campus_fragment_study_item_2, null);
        listView.addHeaderView(header);
        // With both flags true, ImageLoader pauses loading while the list scrolls and while it
        // flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        subjectGrid = (GridView) header.findViewById(R.id.study_grid_view);
        //noTaskView
        noTaskView = view.findViewById(R.id.study_tv_no_task);

        //errorView
        errorView = view.findViewById(R.id.img_error_again);
        // Retrying only hides the error view. It comes back if another event 55 arrives.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadSchoolInfo(getActivity());
                errorView.setVisibility(View.GONE);
            }
        });
        subjectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With exactly three courses, a tap at position 1 is ignored: for [A, B, C],
                // tapping B does nothing, but with four courses position 1 opens B. Other
                // positions index courses directly, so the grid order must match the courses list.
                if (!(courses.size() == 3 && position == 1)) {
                    Intent intent = new Intent(getActivity(), TopicListActivity.class);
                    intent.putExtra("subjectItem", (Serializable) courses.get(position));
                    startActivity(intent);
                }
            }
        });

        listView.setAdapter(new ClassListAdapter(new ArrayList<>(), getActivity()));
        //未完成作业
        unfinishedNumText = (TextView) view.findViewById(R.id.text_unfinished_homework_num);
        unfinishedNumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UnfinishedTaskListActivity.class);
                startActivity(intent);
            }
        });

        //guide
        guideView = view.findViewById(R.id.rl_guide);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the grid adapter over the still-empty courses list, so the first column count is 1.
     * It then calls refresh, which starts the first load.
     */
    private void initPresenter() {
        presenter = SchoolInfoFetcher.getInstance();
        EventBus.getInstance().register(55, this);
        EventBus.getInstance().register(1, this);
        EventBus.getInstance().register(7, this);
        EventBus.getInstance().register(14, this);
        EventBus.getInstance().register(2, this);
        EventBus.getInstance().register(3, this);
        subjectAdapter = new CourseAdapter(getActivity());
        updateGridColumns();
        subjectAdapter.setCourses(courses);
        subjectGrid.setAdapter(subjectAdapter);
        refresh();
    }


    /**
     * Does nothing until initPresenter has set presenter, so it is safe to call before the view
     * exists.
     */
    public void refresh() {
        if (presenter != null) {
            presenter.loadSchoolInfo(getActivity());
        }
    }

    private void showGuideIfFirstTime() {
        // Only a -1 value, meaning the key was never written, shows the guide. Writing 1 keeps
        // later calls from showing it again.
        int firstShow = SharedPrefs.getIntOrDefault(getContext(), HOMEWORK_GUIDE_KEY, -1);
        if (firstShow == -1) {
            guideView.setVisibility(View.VISIBLE);
            SharedPrefs.putInt(getContext(), HOMEWORK_GUIDE_KEY, 1);
        }
    }

    /**
     * 更新课程分组列数
     *
     * @return 列数
     */
    private int updateGridColumns() {
        int columns = 1;
        int courseCount = courses.size();
        if (courseCount <= 3) {
            columns = 1;
            subjectGrid.setNumColumns(1);
        } else if (courseCount == 4) {
            columns = 2;
            subjectGrid.setNumColumns(2);
        } else {
            columns = 3;
            subjectGrid.setNumColumns(3);
        }
        return columns;
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(2, this);
        EventBus.getInstance().unregister(3, this);
        EventBus.getInstance().unregister(55, this);
        EventBus.getInstance().unregister(1, this);
        EventBus.getInstance().unregister(7, this);
        EventBus.getInstance().unregister(14, this);
        courses = null;
        super.onDestroy();
    }

    @Override
    public void onEvent(final EventMessage message) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressHelper.hideProgressView(rootView);
                    listView.stopRefresh();
                    errorView.setVisibility(View.GONE);
                    switch (message.getValue()) {
                        // class membership state
                        case 2:
                            // The data must be an Integer here. A joinState other than 1, 2 or 3
                            // changes nothing, and 2 and 3 are handled the same way.
                            int joinState = (int) message.getData();
                            if (joinState == 1) {
                                final String schoolName = String.valueOf(SharedPrefs.getString2(getActivity(), "schoolName", ""));
                                // If no school name is stored, joinState 1 leaves the title, the empty
                                // view and the host flag unchanged.
                                if (!TextUtils.isEmpty(schoolName)) {
                                    ((StudentGroupActivity) getActivity()).setHasAddedToClass(true);
                                    emptyView.setVisibility(View.GONE);
                                    titleText.setText(schoolName);
                                }
                            } else if (joinState == 2) {
                                titleText.setText(getText(R.string.campus_middle_title));
                                emptyView.setVisibility(View.VISIBLE);
                                ((StudentGroupActivity) getActivity()).setHasAddedToClass(false);
                            } else if (joinState == 3) {
                                titleText.setText(getText(R.string.campus_middle_title));
                                emptyView.setVisibility(View.VISIBLE);
                                ((StudentGroupActivity) getActivity()).setHasAddedToClass(false);
                            }
                            break;
                        case 7:
                            // Events 7 and 14 only start a reload. Its outcome comes back later as
                            // an event 1 or 55.
                            presenter.loadSchoolInfo(getActivity());
                            break;
                        case 14:
                            presenter.loadSchoolInfo(getActivity());
                            break;
                        // loading failed
                        case 55:
                            errorView.setVisibility(View.VISIBLE);
                            break;
                        // course list loaded
                        case 1:
                            // This is an unchecked cast; the message data is assumed to be a List
                            // of CourseBean.
                            List<CourseBean> list = (List<CourseBean>) message.getData();
                            if (list != null && list.size() > 0) {
                                noTaskView.setVisibility(View.GONE);
                                // courses must be assigned first, because updateGridColumns and
                                // updateUnfinishedCount both read it.
                                courses = list;
                                updateGridColumns();
                                subjectAdapter.setCourses(courses);
                                updateUnfinishedCount();
                            } else {
                                // An empty or null list sends event 3 with 0. Since this fragment
                                // is registered for 3, the message returns here and hides the
                                // badge and the host's indicator.
                                noTaskView.setVisibility(View.VISIBLE);
                                EventMessage eventMessage = new EventMessage(3);
                                eventMessage.setData(Integer.valueOf(0));
                                EventBus.getInstance().dispatch(eventMessage);
                            }
                            break;
                        // unfinished homework count
                        case 3:
                            int unfinishedCount = (int) message.getData();
                            if (unfinishedCount > 0) {
                                unfinishedNumText.setVisibility(View.VISIBLE);
                                // The guide can appear only when there is unfinished homework, and
                                // only the first time that happens.
                                showGuideIfFirstTime();
                                StudentGroupActivity activity = (StudentGroupActivity) getActivity();
                                // Index 0 of the host activity's indicators follows whether the
                                // count is positive.
                                activity.setPointVisible(0, true);
                                // The badge is capped at 99: a count of 150 shows "99", and 99
                                // itself also takes the else branch and shows "99".
                                if (unfinishedCount < 99) {
                                    unfinishedNumText.setText(String.valueOf(unfinishedCount));
                                } else {
                                    unfinishedNumText.setText(String.valueOf(99));
                                }
                            } else {
                                unfinishedNumText.setVisibility(View.GONE);
                                StudentGroupActivity activity = (StudentGroupActivity) getActivity();
                                activity.setPointVisible(0, false);
                            }
                            break;
                    }
                }
            });
        }

    }

    /**
     * Sums the unfinished count over all courses: for example 2 + 0 + 5 gives 7. The total is sent
     * as event 3 instead of being shown directly, so the badge has a single update path in
     * onEvent.
     */
    private void updateUnfinishedCount() {
        int count = 0;
        for (CourseBean item : courses) {
            count += item.getUnfinishedNum();
        }
        EventMessage eventMessage = new EventMessage(3);
        eventMessage.setData(Integer.valueOf(count));
        EventBus.getInstance().dispatch(eventMessage);
    }
}
