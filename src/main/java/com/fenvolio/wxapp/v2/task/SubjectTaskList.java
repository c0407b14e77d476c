/*
 * Shows the subjects for one task type, read from the "type" extra, as a grid placed in the header
 * of a pull-to-refresh list. onCreate wires the views and starts the first load. loadSubjects
 * fetches the subject list from the server; on success it creates the grid adapter once and sizes
 * the grid's columns through setGridColumns. Failures show a tappable error view that retries the
 * load. onResume reloads when TaskLauncher has flagged a pending retry, and tapping a subject
 * opens TopicListActivity with that subject and the same type.
 */
package com.fenvolio.wxapp.v2.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskSubjectBean;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.campus.adapter.OldCourseAdapter;
import com.fenvolio.wxapp.v2.campus.activity.TopicListActivity;
import com.google.gson.Gson;

import java.io.Serializable;

public class SubjectTaskList extends BaseActivity {

    ImageView classUserImage;

    XListView taskList;

    OldCourseAdapter subjectAdapter;

    GridView subjectGrid;

    View errorView;

    /**
     * Task type from the launching intent, 0 when absent. It is sent with the subject request,
     * given to the adapter and forwarded to TopicListActivity, and the value 1 keeps the
     * class-user image from being made visible.
     */
    int taskType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_task_subjectlist);

        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.setTitleText(getResources().getString(R.string.title_subject_task));
        taskType = getIntent().getIntExtra("type", 0);
        taskList = (XListView) findViewById(R.id.xlist);
        errorView = findViewById(R.id.img_error_again);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error view hides itself before retrying, so it cannot be tapped again until
                // another failure shows it.
                errorView.setVisibility(View.GONE);
                ProgressHelper.showProgress(getHostActivity());
                loadSubjects();
            }
        });
        View studyGrid = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.v2_campus_fragment_study_item_2, null);
        // The grid sits in a header row of the list, so pulling the list down reloads the subjects
        // shown in the grid.
        taskList.addHeaderView(studyGrid);
        subjectGrid = (GridView) findViewById(R.id.study_grid_view);
        taskList.setPullRefreshEnable(true);
        taskList.setPullLoadEnable(false);
        // subjectAdapter is still null at this point; the grid gets its adapter on the first
        // successful load.
        taskList.setAdapter(subjectAdapter);
        taskList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                loadSubjects();
            }

            @Override
            public void onLoadMore() {

            }
        });
        classUserImage = titleImage();
        classUserImage.setImageResource(R.drawable.v2_class_user_img);
        classUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostActivity(), UserClassActivity.class);
                startActivity(intent);
            }
        });
        if (taskType != 1) {
            classUserImage.setVisibility(View.VISIBLE);
        }
        subjectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With exactly three subjects, a tap on position 1 does nothing; in every other
                // case the tapped course is passed on as a Serializable extra with the current
                // type.
                if (subjectAdapter.getCourses().size() == 3 && position == 1) {

                } else {
                    Intent intent = new Intent(getHostActivity(), TopicListActivity.class);
                    intent.putExtra("subjectItem", (Serializable) subjectAdapter.getCourses().get(position));
                    intent.putExtra("type", taskType);
                    startActivity(intent);
                }
            }
        });
        ProgressHelper.showProgress(getHostActivity());
        loadSubjects();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (TaskLauncher.hasPendingRetry) {
            // The stored time is reset to 0 and the flag cleared before reloading, so one flagged
            // retry causes at most one reload.
            SharedPrefs.putInt(getHostActivity(), "last_get_task_time", 0);
            TaskLauncher.hasPendingRetry = false;
            // While the initial load from onCreate is still pending, its progress is showing, so
            // no second request is sent.
            if (!ProgressHelper.isProgressShowing(getHostActivity())) {
                loadSubjects();
            }
        }
    }

    private void loadSubjects() {
        ApiRequests.getSchoolInfo(getHostActivity(), taskType, new BaseHttpTask() {
            @Override
            public void onProgress(long total, long current, boolean isUploading) {

            }

            @Override
            public void onResult(HttpException error, String msg) {
                // onResult is the failure path: it shows the error view, ends both the progress
                // and the refresh indicators, and shows a network error toast.
                errorView.setVisibility(View.VISIBLE);
                ProgressHelper.hideProgress(getHostActivity());
                taskList.stopRefresh();
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }

            @Override
            public void onMessage(String msg) {
                ProgressHelper.hideProgress(getHostActivity());
                errorView.setVisibility(View.GONE);
                taskList.stopRefresh();
                try {
                    Gson myGson = new Gson();
                    TaskSubjectBean taskSubjectBean = myGson.fromJson(msg, TaskSubjectBean.class);
                    // A result above zero is success. Any other result shows the server message
                    // and the error view, and leaves the previously shown subjects in place.
                    if (taskSubjectBean.getResult() > 0) {
                        // The adapter is created only on the first successful response; later
                        // refreshes just replace its courses.
                        if (subjectAdapter == null) {
                            subjectAdapter = new OldCourseAdapter(getHostActivity(), taskType);
                            subjectGrid.setAdapter(subjectAdapter);
                        }
                        subjectAdapter.setCourses(taskSubjectBean.getData().getSubjectList());
                        setGridColumns(taskSubjectBean.getData().getSubjectList().size());
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), taskSubjectBean.getMsg());
                        errorView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // A parse failure or missing data object also ends in the error view and a
                    // network error toast.
                    errorView.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }
        });

    }

    /**
     * 设置网格格式
     */
    private int setGridColumns(int subjectCount) {
        // Up to three subjects use one column, exactly four use two columns (a 2x2 grid), and five
        // or more use three. For example, 4 gives 2, 7 gives 3 and 0 gives 1; the applied count is
        // also returned.
        int columns = 1;
        if (subjectCount <= 3) {
            columns = 1;
            subjectGrid.setNumColumns(1);
        } else if (subjectCount == 4) {
            columns = 2;
            subjectGrid.setNumColumns(2);
        } else {
            columns = 3;
            subjectGrid.setNumColumns(3);
        }
        return columns;
    }

}
