/*
 * Lists the recommended videos for the lesson passed in the intent and lets the teacher search or
 * pick one. onCreate reads subjectListData, then wires the search view to CreateTaskVideoSearch
 * and grid taps to CreateTaskVideoInfo. It then calls loadRecommendVideos, which fetches the list
 * by lesson id and installs the adapter. Both follow-on screens receive the same subjectListData.
 */
package com.fenvolio.wxapp.v2.ch.teacher.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.RecommendVideoBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SubLessonBean;
import com.fenvolio.wxapp.v2.adapter.VideoListAdapter;
import com.google.gson.Gson;

/**
 * 老师布置作业视频列表
 *
 */
public class CreateTaskVideoActivity extends BaseActivity {

    /**
     * Tapping it opens the search screen with the current subject.
     */
    View searchView;

    GridView videoGridView;

    SubLessonBean.SubLessonData.SubjectListData subjectListData;

    /**
     * Set only after a successful response. Until then the grid has no adapter and no item to tap.
     */
    VideoListAdapter videoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_task_create_video);
        setTitleText(getResources().getString(R.string.title_task_choice_video));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        subjectListData = (SubLessonBean.SubLessonData.SubjectListData) getIntent().getSerializableExtra("subjectListData");

        searchView = findViewById(R.id.search_view);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostActivity(), CreateTaskVideoSearch.class);
                intent.putExtra("subjectListData", subjectListData);
                startActivity(intent);
            }
        });

        videoGridView = (GridView) findViewById(R.id.list_view);
        videoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getHostActivity(), CreateTaskVideoInfo.class);
                intent.putExtra("subjectListData", subjectListData);
                // The tapped position indexes the adapter's video list directly, and the resulting
                // video id is sent as "id".
                intent.putExtra("id", videoAdapter.getVideos().get(position).getVideoId());
                startActivity(intent);
            }
        });
        loadRecommendVideos();
    }

    private void loadRecommendVideos() {
        // The list is requested by lesson id. Both the success and the failure callback hide the
        // progress indicator.
        ApiRequests.getVideoTaskRecommend(getHostActivity(), subjectListData.getLessonId(), new BaseHttpTask() {
            @Override
            public void onMessage(String result) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    RecommendVideoBean bean = new Gson().fromJson(result, RecommendVideoBean.class);
                    // Only result 1 fills the grid. A null list shows the server's message, and
                    // other codes leave the grid unchanged.
                    if (bean.getResult() == 1) {
                        if (bean.getData().getVideoList() == null) {
                            ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                            return;
                        }

                        videoAdapter = new VideoListAdapter(bean.getData().getVideoList(), getApplicationContext());
                        videoGridView.setAdapter(videoAdapter);
                    }

                } catch (Exception e) {
                    // Malformed JSON or missing data ends here and is reported as a network error.
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize, boolean isDone) {

            }

            @Override
            public void onResult(HttpException error, String msg) {
                // A transport failure also shows the network error toast.
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }
        });
    }
}
