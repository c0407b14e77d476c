/*
 * Shows a student's homework overview in a pull-to-refresh list whose header holds a subject grid,
 * school info and an unfinished-task count. When the view is created, initViews wires the header
 * views and click targets, and initData binds empty adapters, resets the class flags and calls
 * refresh. refresh runs loadWork, which fetches work info, parses it with Gson into a WorkBean and
 * hands the class-type list to renderClassTypes. renderClassTypes decides the empty state, adds
 * the offline-class header, fills the shared subjects list and updates the count and the host's
 * tab dot. Pull-down, a tap on the error view and a pending retry flag seen in onResume all re-run
 * loadWork.
 */
package com.fenvolio.wxapp.v2.campus.study;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.Toast;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.main.StudentGroupActivity;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.v2.adapter.ClassListAdapter;
import com.fenvolio.wxapp.v2.adapter.CourseAdapter;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.campus.activity.Add2ClassActivity;
import com.fenvolio.wxapp.v2.campus.activity.TopicListActivity;
import com.fenvolio.wxapp.v2.campus.activity.TopicListActivity2;
import com.fenvolio.wxapp.v2.campus.adapter.CourseAdapter2;
import com.fenvolio.wxapp.v2.campus.bean.CourseBean;
import com.fenvolio.wxapp.v2.campus.bean.WorkBean;
import com.fenvolio.wxapp.v205.student.UnfinishedTaskListActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkFragment extends Fragment {
    private ImageView appBaseImage, skinImage;
    private ViewGroup offlineHeader, onlineHeader;
    private GridView offlineGrid, onlineGrid;
    private View unfinishedLayout;
    private XListView listView;
    private TextView unfinishedNumText;
    private TextView noHomeworkText;
    View rootView;
    private View emptyView, schoolInfoLayout, noTaskView, errorView;
    private View addSchoolView;
    private TextView schoolText;
    private GridView subjectGrid;
    private CourseAdapter onlineAdapter, offlineAdapter;
    private CourseAdapter2 subjectAdapter;
    /**
     * Replaced by the server's subject lists in renderClassTypes; the grid click listeners index
     * into these lists by position, so they must match what the adapters show.
     */
    private List<CourseBean> onlineCourses, offlineCourses;
    /**
     * Starts empty, so the first updateColumns call gives one column. renderClassTypes replaces it
     * with the subject list of class type 0, and both the header grid's click listener and the
     * unfinished count read from it.
     */
    private List<CourseBean> subjects = new ArrayList<>();
    public View guideView;
    /**
     * Preference key for the first-visit guide; a stored value of -1 (the default) means the guide
     * has not been shown yet.
     */
    private static final String GUIDE_KEY = "student_homework_guide";
    /**
     * Set to 0 on each view creation and to 1 on the first onResume after it, so the delayed
     * adapter reset runs once per created view.
     */
    int initialized;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.v2_bottom_fragment_work, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        initViews(view);
        // initViews must run first, because initData binds an adapter to subjectGrid and its
        // request callbacks use listView and errorView.
        initData();
        initialized = 0;
        // The progress indicator is hidden by whichever loadWork callback fires, on success or on
        // failure.
        ProgressHelper.showProgress(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // TaskLauncher's static flag is cleared before reloading, so each raised flag causes
        // exactly one extra load; the retry counter is reset on every resume either way.
        if (TaskLauncher.hasPendingRetry) {
            TaskLauncher.hasPendingRetry = false;
            loadWork(getActivity());
        }
        TaskLauncher.pendingRetryCount = 0;

        if(initialized == 0) {
            initialized = 1;
            // After 500 ms the list gets a fresh empty ClassListAdapter. The headers stay in
            // place, because they are added to the list view and not held by the adapter.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setAdapter(new ClassListAdapter(new ArrayList(), getActivity()));
                }
            }, 500);
        }

        // Skin icons are reloaded on every resume, with transparent as the fallback colour, so a
        // skin change made elsewhere shows when the user returns.
        BaseActivity.loadSkinIcon(getActivity().getApplicationContext(), skinImage, R.string.fragment_friend_title_br, R.color.transparent);
        BaseActivity.loadSkinIcon(getActivity().getApplicationContext(), appBaseImage, R.string.app_base_br, R.color.transparent);
    }

    private void initViews(View view) {
        ((TextView)view.findViewById(R.id.title_text)).setText("作业");
        view.findViewById(R.id.title_view).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.title_text)).setText(R.string.campus_middle_title);
        // The empty-state button and the header's add-school row both open Add2ClassActivity.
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
        // Only pull-to-refresh is active; the list has no paging.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        // A pull-down reloads all work info; load-more is off and does nothing.
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                loadWork(getActivity());
            }

            @Override
            public void onLoadMore() {

            }
        });
        // The header is inflated without a parent, so its children must be found through
        // studyHeader and not through the fragment's root view.
        View studyHeader = LayoutInflater.from(getActivity()).inflate(R.layout.v2_campus_fragment_study_item_2, null);
        listView.addHeaderView(studyHeader);
        // Pauses image loading while the list is scrolled and while it is flung (both flags true),
        // and resumes it when scrolling stops.
        listView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true));
        subjectGrid = (GridView) studyHeader.findViewById(R.id.study_grid_view);
        addSchoolView = studyHeader.findViewById(R.id.ll_add_school);
        emptyView = view.findViewById(R.id.schoolyard_empty_lin);
        addSchoolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Add2ClassActivity.class);
                getActivity().startActivity(intent);
            }
        });
        schoolInfoLayout = studyHeader.findViewById(R.id.ll_school_info);
        schoolText = (TextView) studyHeader.findViewById(R.id.tv_school);
        noTaskView = view.findViewById(R.id.study_tv_no_task);
        errorView = view.findViewById(R.id.img_error_again);
        // Tapping the error image shows the progress indicator again and retries the same request.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressHelper.showProgress(getActivity());
                loadWork(getActivity());
            }
        });

        subjectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With exactly three subjects, position 1 opens nothing; with three subjects, taps
                // on 0 or 2 open TopicListActivity2. For any other count every cell opens it,
                // passing the CourseBean as a Serializable extra.
                if (!(subjects.size() == 3 && position == 1)) {
                    Intent intent = new Intent(getActivity(), TopicListActivity2.class);
                    intent.putExtra("subjectItem", (Serializable) subjects.get(position));
                    startActivity(intent);
                }
            }
        });

        // The list starts with an empty ClassListAdapter, so only the headers show until data
        // arrives.
        listView.setAdapter(new ClassListAdapter(new ArrayList(), getActivity()));

        unfinishedLayout = studyHeader.findViewById(R.id.ll_unfinish);
        unfinishedNumText = (TextView)studyHeader.findViewById(R.id.tv_unfinish_num);
        noHomeworkText = (TextView)studyHeader.findViewById(R.id.tv_no_homework);

        // The unfinished-count row leads to the full list of unfinished tasks.
        unfinishedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UnfinishedTaskListActivity.class);
                startActivity(intent);
            }
        });
    }

    //添加离线班头部view
    private void addOfflineHeader() {
        // Each call inflates a new header with a two-column grid, hidden until the caller makes it
        // visible. renderClassTypes removes the previous one first, so each load adds a fresh
        // header instead of reusing the old one.
        offlineHeader = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.v2_campus_fragment_study_item_3, null);
        offlineGrid = (GridView) offlineHeader.findViewById(R.id.study_grid_view);
        offlineGrid.setNumColumns(2);
        offlineHeader.findViewById(R.id.iv_school_icon).setBackgroundResource(R.drawable.v21_s_content_offline_class_icon);
        offlineHeader.findViewById(R.id.ll_school_info).setVisibility(View.VISIBLE);
        offlineHeader.findViewById(R.id.view_devider).setVisibility(View.VISIBLE);
        ((TextView)offlineHeader.findViewById(R.id.tv_school)).setText("星河学苑线下班");
        offlineHeader.setVisibility(View.GONE);
        listView.addHeaderView(offlineHeader);
        offlineGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TopicListActivity.class);
                // The tapped offline course is sent with type 2, which sets it apart from the
                // online grid's type 1.
                intent.putExtra("subjectItem", (Serializable)offlineCourses.get(position));
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
    }

    //添加在线班头部view
    private void addOnlineHeader() {
        onlineHeader = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.v2_campus_fragment_study_item_3, null);
        onlineGrid = (GridView) onlineHeader.findViewById(R.id.study_grid_view);
        onlineGrid.setNumColumns(2);
        onlineHeader.findViewById(R.id.iv_school_icon).setBackgroundResource(R.drawable.v21_s_content_online_class_icon);
        onlineHeader.findViewById(R.id.ll_school_info).setVisibility(View.VISIBLE);
        onlineHeader.findViewById(R.id.view_devider).setVisibility(View.VISIBLE);
        ((TextView)onlineHeader.findViewById(R.id.tv_school)).setText("星河学苑在线班");
        onlineHeader.setVisibility(View.GONE);
        listView.addHeaderView(onlineHeader);
        onlineGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TopicListActivity.class);
                intent.putExtra("subjectItem", (Serializable) onlineCourses.get(position));
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
    }

    /**
     * subjectAdapter is bound to the same subjects list object, and the online and offline
     * adapters to fresh empty lists. The host flag and both preference flags are reset to false,
     * so a load can only raise them. The first request then starts.
     */
    private void initData() {
        subjectAdapter = new CourseAdapter2(getActivity());
        updateColumns();
        subjectAdapter.setCourses(subjects);
        subjectGrid.setAdapter(subjectAdapter);

        onlineAdapter = new CourseAdapter(getActivity());
        offlineAdapter = new CourseAdapter(getActivity());

        onlineCourses = new ArrayList<>();
        offlineCourses = new ArrayList<>();
        onlineAdapter.setCourses(onlineCourses);
        offlineAdapter.setCourses(offlineCourses);

        ((StudentGroupActivity)getActivity()).setHasAddedToClass(false);
        SharedPrefs.putBoolean(getActivity(), "offline_class", false);
        SharedPrefs.putBoolean(getActivity(), "online_class", false);
        refresh();
    }

    public void refresh() {
        loadWork(getActivity());
    }

    /**
     * 进入界面时的引导
     */
    private void showGuideIfNeeded() {
        // Shows the guide only when no value is stored, then stores 1 so it never shows again.
        if (SharedPrefs.getIntOrDefault(getContext(), GUIDE_KEY, -1) == -1) {
            guideView.setVisibility(View.VISIBLE);
            SharedPrefs.putInt(getContext(), GUIDE_KEY, 1);
        }
    }

    /**
     * 作业学科Grid的列数
     * @return 该Grid的列数
     */
    private int updateColumns() {
        // Column choice: 0–3 subjects give 1 column, exactly 4 give 2, and 5 or more give 3. For
        // example, 6 subjects lay out as 2 rows of 3.
        int subjectCount = subjects.size();
        int columnCount;
        if(subjectCount <= 3) {
            columnCount = 1;
            subjectGrid.setNumColumns(1);
        } else if(subjectCount == 4) {
            columnCount = 2;
            subjectGrid.setNumColumns(2);
        } else {
            columnCount = 3;
            subjectGrid.setNumColumns(3);
        }
        return columnCount;
    }

    @Override
    public void onDestroy() {
        subjects = null;
        super.onDestroy();
    }

    /**
     * 更新未完成的作业数量
     * @param unfinishedNum 未完成作业数量
     */
    private void updateUnfinishedCount(int unfinishedNum) {
        // Zero or negative hides the row. Positive counts are shown with a ceiling of 99: 42 shows
        // "42", 150 shows "99".
        if(unfinishedNum > 0) {
            unfinishedLayout.setVisibility(View.VISIBLE);
            noHomeworkText.setVisibility(View.GONE);
            if(unfinishedNum < 99) {
                unfinishedNumText.setText(String.valueOf(unfinishedNum));
            } else {
                unfinishedNumText.setText(String.valueOf(99));
            }
        } else {
            unfinishedLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 判断班级分类中是否有classType为0的分类
     * @param classTypeList 班级分类列表
     * @return true/false
     */
    private boolean hasClassTypeZero(List<WorkBean.DataEntity.ClassTypeListEntity> classTypeList) {
        // A null list or a list with no class type 0 returns false.
        if(classTypeList != null) {
            for(WorkBean.DataEntity.ClassTypeListEntity classTypeListEntity : classTypeList) {
                if(classTypeListEntity.getClassType() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private int sumUnfinished(List<CourseBean> courses) {
        int count = 0;
        // Adds each course's unfinished count; an empty list gives 0.
        for(CourseBean course : courses) {
            count += course.getUnfinishedNum();
        }
        return count;
    }

    private int countUnfinished(List<WorkBean.DataEntity.ClassTypeListEntity> classTypeList) {
        int count = 0;
        if(classTypeList != null) {
            // Totals unfinished work across every class type, not only class type 0;
            // renderClassTypes uses it for the tab dot.
            for(WorkBean.DataEntity.ClassTypeListEntity classTypeListEntity : classTypeList) {
                count += sumUnfinished(classTypeListEntity.getSubjectList());
            }
        }
        return count;
    }

    /**
     * 显示不同类型的班级内容
     * @param classTypeList 班级分类列表
     */
    private void renderClassTypes(List<WorkBean.DataEntity.ClassTypeListEntity> classTypeList) {

        // Toggles the dot at index 0 in the host activity whenever any class type has unfinished
        // work.
        if(countUnfinished(classTypeList) > 0) {
            ((StudentGroupActivity)getActivity()).setPointVisible(0, true);
        } else {
            ((StudentGroupActivity)getActivity()).setPointVisible(0, false);
        }

        // The empty view appears only for a null or empty list. The method then returns early,
        // leaving headers, subjects and the count as they were.
        if (hasClassTypeZero(classTypeList)) {
            emptyView.setVisibility(View.GONE);
        } else {
            if(classTypeList != null && classTypeList.size() != 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
        }

        // Drops the headers from the previous load before the loop may add new ones, so repeated
        // refreshes do not stack them.
        listView.removeHeaderView(onlineHeader);
        listView.removeHeaderView(offlineHeader);

        for (WorkBean.DataEntity.ClassTypeListEntity classTypeListEntity : classTypeList) {
            // Class type 1 adds the offline header with its courses, type 2 only raises the online
            // preference flag, and type 0 fills the main header's school info and subject grid.
            if(classTypeListEntity.getClassType() == 1) {
                SharedPrefs.putBoolean(getActivity(), "offline_class", true);
                addOfflineHeader();
                offlineHeader.setVisibility(View.VISIBLE);
                offlineCourses = classTypeListEntity.getSubjectList();
                offlineAdapter.setCourses(offlineCourses);
                if(offlineGrid != null) {
                    offlineGrid.setAdapter(offlineAdapter);
                }
            } else if(classTypeListEntity.getClassType() == 2) {
                SharedPrefs.putBoolean(getActivity(), "online_class", true);
            } else if(classTypeListEntity.getClassType() == 0) {
                ((StudentGroupActivity)getActivity()).setHasAddedToClass(true);
                // The school name is read from preferences, not from the response, and is shown
                // only when it is non-empty.
                String schoolName = String.valueOf(SharedPrefs.getString2(getActivity(),"schoolName",""));
                if(!TextUtils.isEmpty(schoolName)) {
                    schoolInfoLayout.setVisibility(View.VISIBLE);
                    schoolText.setText(schoolName);
                }
                //添加授课课程
                boolean noTask = classTypeListEntity.getSubjectList().size() == 0;
                // With no subjects, the no-task view is used when type 0 is the only class type;
                // otherwise only the smaller no-homework text is shown.
                if(noTask) {
                    subjects = classTypeListEntity.getSubjectList();
                    updateColumns();
                    subjectAdapter.setCourses(subjects);

                    schoolInfoLayout.setVisibility(View.VISIBLE);
                    unfinishedLayout.setVisibility(View.GONE);
                    if(classTypeList.size() == 1) {
                        noTaskView.setVisibility(View.VISIBLE);
                    } else {
                        noHomeworkText.setVisibility(View.VISIBLE);
                    }

                } else {
                    // A non-empty list replaces subjects, recomputes the columns and shows the
                    // unfinished row, hiding both no-task messages.
                    subjects = classTypeListEntity.getSubjectList();
                    updateColumns();
                    subjectAdapter.setCourses(subjects);
                    noHomeworkText.setVisibility(View.GONE);
                    noTaskView.setVisibility(View.GONE);
                    unfinishedLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // Counts only the subjects list. That is the class-type-0 list from this response, or
        // whatever subjects held before if the response has no type 0. For example, subjects with
        // counts 2 and 3 show "5".
        updateUnfinishedCount(sumUnfinished(subjects));
    }

    public void loadWork(final Activity activity) {
        // On any response, the error view is hidden, the progress indicator dismissed and the
        // pull-to-refresh animation stopped before parsing. A positive result with data is
        // rendered. A non-positive result shows the error view. A null bean, which Gson returns
        // for empty input, or a parse exception shows a toast and the error view.
        ApiRequests.getWorkInfo(activity, new BaseHttpTask() {
            @Override
            public void onMessage(String message) {
                WorkFragment.this.errorView.setVisibility(View.GONE);
                ProgressHelper.hideProgress(activity);

                listView.stopRefresh();
                try {
                    Gson gson = new Gson();
                    WorkBean workBean = gson.fromJson(message, WorkBean.class);
                    if(workBean != null) {
                        if(workBean.getResult() > 0) {
                            if(workBean.getData() != null) {
                                renderClassTypes(workBean.getData().getClassTypeList());
                            }
                        } else {
                            // A non-positive result shows the error view without a toast, unlike
                            // the null and exception paths.
                            errorView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        errorView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                    WorkFragment.this.errorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResult(HttpException requestError, String errorMessage) {
                // On a transport failure, progress and refresh are stopped, a network-error toast
                // is shown and the error view offers a retry; a missing string resource is caught
                // here so it does not propagate.
                try {
                    ProgressHelper.hideProgress(activity);
                    listView.stopRefresh();
                    Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                    WorkFragment.this.errorView.setVisibility(View.VISIBLE);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(long sentBytes, long totalBytes, boolean isProgress) {

            }
        });
    }
}
