/*
 * Plays one task video and lets the teacher send it as a task. It extends SuperVideoPlayer.
 * onCreate reads the video id and subject, binds the views and starts the player. loadVideoInfo
 * then fetches the title, poster and video URL and passes them to showPoster and loadVideo. The
 * send button opens PushTaskActivity with type 1. The visibility of otherView tracks orientation:
 * landscape hides it, portrait shows it, and both the back button and the back key branch on it.
 */
package com.fenvolio.wxapp.v2.ch.teacher.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.ImageFileHelper;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.SubLessonBean;
import com.fenvolio.wxapp.frame.xhttp.bean.VideoInfoBean;
import com.fenvolio.wxapp.v2.task.SuperVideoPlayer;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

public class CreateTaskVideoInfo extends SuperVideoPlayer {

    /**
     * Passed through unchanged to the publish screen.
     */
    SubLessonBean.SubLessonData.SubjectListData subjectListData;

    /**
     * Video id from the "id" extra set by the video list and sent again on publish.
     */
    String videoId;

    TextView titleView;

    /**
     * Panel outside the player. GONE means landscape, so back leaves full screen instead of
     * closing.
     */
    View otherView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_task_create_video_info);

        videoId = getIntent().getStringExtra("id");
        subjectListData = (SubLessonBean.SubLessonData.SubjectListData) getIntent().getSerializableExtra("subjectListData");
        titleView = (TextView) findViewById(R.id.txt_name);
        otherView = findViewById(R.id.other_view);
        iniView(getWindow().getDecorView());
        setBackClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the panel hidden, back calls toggleFullScreen instead of finishing.
                if (otherView.getVisibility() == View.GONE) {
                    toggleFullScreen();
                } else {
                    finish();
                }
            }
        });
        onPlayerStart();
        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostActivity(), PushTaskActivity.class);
                intent.putExtra("subjectListData", subjectListData);
                intent.putExtra("id", videoId);
                // Type 1 marks a video task; the web task page opens the same screen with type 2
                // for a paper.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        showVideoView();
        loadVideoInfo();
    }

    /**
     * Shows progress before the request and hides it in both callbacks. Any positive result counts
     * as success, unlike the list screen, which accepts exactly 1. The poster is set before the
     * video URL is loaded.
     */
    public void loadVideoInfo() {
        ProgressHelper.showProgress(getHostActivity());
        ApiRequests.getTaskVideo(getHostActivity(), videoId, new BaseHttpTask() {
            @Override
            public void onMessage(String result) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    VideoInfoBean bean = new Gson().fromJson(result, VideoInfoBean.class);
                    if (bean.getResult() > 0) {
                        titleView.setText(bean.getData().getVideoTitle());
                        showPoster(bean.getData().getVideoPic());
                        loadVideo(bean.getData().getVideoUrl());
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                    }
                } catch (Exception e) {
                    // A parse failure or missing data is shown as a network error.
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize, boolean isDone) {

            }

            @Override
            public void onResult(HttpException error, String msg) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }
        });
    }

    /**
     * SuperVideoPlayer requires this and the next four callbacks; this screen gives them no work.
     */
    @Override
    public void onAnswerFinished() {

    }

    @Override
    public void onReplyFinished() {

    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void previewImage(List<ImageFileHelper.ImageItem> items, int currIndex) {

    }

    @Override
    protected void onPlaybackComplete() {

    }

    @Override
    protected void onLandscapeLayout() {
        // Hiding the panel in landscape is what the back handlers use to detect full screen.
        otherView.setVisibility(View.GONE);
    }

    @Override
    protected void onPortraitLayout() {
        otherView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Behaves the same as the on-screen back button: leave full screen first, otherwise
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (otherView.getVisibility() == View.GONE) {
                toggleFullScreen();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
