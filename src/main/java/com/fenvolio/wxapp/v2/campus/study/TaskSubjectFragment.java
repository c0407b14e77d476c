/*
 * Loads the homework subject list with ApiRequests.getSchoolInfo and shows it in a grid. The first
 * load runs when the view is created, and pull-to-refresh, the error view and a pending retry flag
 * can start another. Each request ends in one callback: onResult, which always shows the error
 * state, or onMessage, which parses the reply with Gson into a TaskSubjectBean. The CourseAdapter
 * is created lazily on the first successful parse and reused after that. Both callbacks hide the
 * progress dialog and stop the list refresh.
 */
package com.fenvolio.wxapp.v2.campus.study;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskSubjectBean;
import com.fenvolio.wxapp.v2.campus.adapter.CourseAdapter;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v205.student.TopicListActivity;
import com.lidroid.xutils.exception.HttpException;
import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 文件名：TaskSubjectFragment
 * 作用：作业科目页面
 */
public class TaskSubjectFragment extends Fragment {
    // XList
    XListView listView;

    // GridView
    GridView gridView;

    /**
     * Shown when a request fails, a reply fails to parse, or the server reports a non-positive
     * result; tapping it starts a new load.
     */
    View errorView;
    /**
     * Stays null until the first successful reply. It is attached to gridView, not to the list.
     */
    CourseAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_activity_task_subjectlist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //listView
        listView = (XListView) view.findViewById(R.id.xlist);
        errorView = view.findViewById(R.id.img_error_again);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                ProgressHelper.showProgress(getActivity());
                loadSubjects();
            }
        });
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.v2_campus_fragment_study_item_2, null);
        listView.addHeaderView(header);
        gridView = (GridView) view.findViewById(R.id.study_grid_view);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        // On first view creation adapter is still null here, so the list is given no adapter of
        // its own.
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                loadSubjects();
            }

            @Override
            public void onLoadMore() {

            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same rule as in StudyFragment applies: with exactly three subjects, position
                // 1 is ignored. Otherwise the subject at the tapped position is sent to
                // TopicListActivity.
                if (!(adapter.getCourses().size() == 3 && position == 1)) {
                    Intent intent = new Intent(getActivity(), TopicListActivity.class);
                    intent.putExtra("subjectItem", (Serializable) adapter.getCourses().get(position));
                    startActivity(intent);
                }
            }
        });
        // The progress dialog stays up until one of the request callbacks hides it.
        ProgressHelper.showProgress(getActivity());
        loadSubjects();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (TaskLauncher.hasPendingRetry) {
            TaskLauncher.hasPendingRetry = false;

            // The reload is skipped while a progress dialog is showing, for example during the
            // initial load, but the shared flag is cleared either way.
            if (!ProgressHelper.isProgressShowing(getActivity())) {
                loadSubjects();
            }
        }
        TaskLauncher.pendingRetryCount = 0;
    }

    private void loadSubjects() {
        ApiRequests.getSchoolInfo(getActivity(), 0, new BaseHttpTask() {
            @Override
            public void onProgress(long current, long all, boolean isDownload) {

            }

            @Override
            public void onResult(HttpException error, String rawText) {
                errorView.setVisibility(View.VISIBLE);
                ProgressHelper.hideProgress(getActivity());
                listView.stopRefresh();
                ToastUtil.showShortToastRes(getActivity(), R.string.net_error);
            }

            @Override
            public void onMessage(String message) {
                ProgressHelper.hideProgress(getActivity());
                errorView.setVisibility(View.GONE);
                listView.stopRefresh();
                try {
                    Gson gson = new Gson();
                    TaskSubjectBean bean = gson.fromJson(message, TaskSubjectBean.class);
                    // A result above 0 counts as success. Otherwise the server's message is shown
                    // as a toast with the error view. Any exception from parsing, or from a reply
                    // missing its data, is caught and handled as a network error.
                    if (bean.getResult() > 0) {
                        // The adapter is created only once, so a pull-to-refresh replaces its
                        // subjects in place.
                        if (adapter == null) {
                            adapter = new CourseAdapter(getActivity());
                            gridView.setAdapter(adapter);
                        }
                        adapter.setCourses(bean.getData().getSubjectList());

                    } else {
                        ToastUtil.showShortToast(getActivity(), bean.getMsg());
                        errorView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    errorView.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                    ToastUtil.showShortToastRes(getActivity(), R.string.net_error);
                }
            }
        });
    }
}
