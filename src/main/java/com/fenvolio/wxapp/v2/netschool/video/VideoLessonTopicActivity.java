/*
 * Plays the lessons of one video topic on top of the SuperVideoPlayer base. onCreate reads the
 * topic id and an optional video id from the intent and wires up the lesson list, the collect
 * button and the share button. It then calls loadTopic, whose reply goes to showTopic to pick the
 * starting lesson and fill the texts and the adapter. When the player needs a stream,
 * showCannotPlayHint asks for the URL of the current videoId and resumes from a given or saved
 * position. The fields videoId, teacher and pic, plus the title text, describe the current lesson
 * and are saved as a LessonList record on every lesson switch and in onPause.
 */
package com.fenvolio.wxapp.v2.netschool.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.C2HW_Application;
import com.fenvolio.wxapp.frame.chatdb.VideoRecordDao;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.share.ShareContent;
import com.fenvolio.wxapp.frame.share.ShareDialog;
import com.fenvolio.wxapp.frame.util.ImageFileHelper;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.LessonList;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.frame.xhttp.bean.TopicBean;
import com.fenvolio.wxapp.frame.xhttp.bean.UrlBean;
import com.fenvolio.wxapp.v2.adapter.LessonAdapter;
import com.fenvolio.wxapp.v2.task.SuperVideoPlayer;
import com.google.gson.Gson;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频显示
 */
public class VideoLessonTopicActivity extends SuperVideoPlayer {

    TextView titleView;
    TextView teacherInfoView;
    TextView topicNameView;
    TextView topicInfoView;
    View collectView;
    View otherView;
    ImageView collectImage;
    ListView lessonList;
    ScrollView scrollView;
    LessonAdapter lessonAdapter;
    /**
     * Topic id from the "targetId" extra; it is used to load the topic, in the collect request and
     * in every saved record.
     */
    String topicId;
    /**
     * Current lesson id. It starts as the optional "videoId" extra and is replaced by showTopic
     * with the chosen lesson's id and by each lesson click.
     */
    String videoId;
    /**
     * Mirrors the server's collect flag. showTopic sets it, and it is flipped only after a
     * successful collect request.
     */
    boolean collected;
    /**
     * Fetched in onCreate; each later use re-fetches it first if it is null.
     */
    VideoRecordDao lessonRecorder;
    /**
     * Teacher and poster of the current lesson. They stay null until showTopic finds lessons, and
     * onPause saves nothing while either is null.
     */
    String teacher, pic;
    private UMShareAPI shareApi;
    /**
     * Set by showTopic from the topic data; the share click builds its link from videoId.
     */
    String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_netschool_activity_video_topic);
        // Kept so that onActivityResult can hand share results to it.
        shareApi = UMShareAPI.get(this);

        topicId = getIntent().getStringExtra("targetId");
        videoId = getIntent().getStringExtra("videoId");
        titleView = (TextView) findViewById(R.id.vl_title);
        teacherInfoView = (TextView) findViewById(R.id.vl_teacher_info);
        topicNameView = (TextView) findViewById(R.id.vl_topic_name);
        topicInfoView = (TextView) findViewById(R.id.vl_topic_info);
        collectView = findViewById(R.id.vl_collect);
        otherView = findViewById(R.id.other_view);
        collectImage = (ImageView) findViewById(R.id.img_collect);
        lessonList = (ListView) findViewById(R.id.vl_list);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        lessonRecorder = VideoRecordDao.getInstance(getApplicationContext());
        // Starts empty and receives lessons through setLessons in showTopic. The click handler
        // reads lessonAdapter.getLessons(), so click positions index the same list.
        lessonAdapter = new LessonAdapter(new ArrayList<TopicBean.TopicData.LessonData>(), getHostActivity());
        lessonList.setAdapter(lessonAdapter);

        lessonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicBean.TopicData.LessonData item = lessonAdapter.getLessons().get(position);
                // A click on the lesson that is already chosen does nothing.
                if (!item.isChoice()) {
                    // Every flag is cleared first, so only the clicked item is marked once
                    // setIsChoice(true) runs below.
                    for (TopicBean.TopicData.LessonData data : lessonAdapter.getLessons()) {
                        data.setIsChoice(false);
                    }

                    if (lessonRecorder == null) {
                        lessonRecorder = VideoRecordDao.getInstance(getApplicationContext());
                    }
                    // The lesson being left is saved with its current play position. This must
                    // happen before the fields below are overwritten, because they still describe
                    // the old lesson here.
                    LessonList lesson = new LessonList();
                    lesson.setTargetTitle(titleView.getText().toString());
                    lesson.setProgress(getCurrentPositionSafe());
                    lesson.setTargetId(videoId);
                    lesson.setTeacher(teacher);
                    lesson.setPic(pic);
                    lesson.setTopicId(topicId);
                    lessonRecorder.saveLesson(lesson);

                    teacher = item.getTeacher();
                    pic = item.getPic();
                    titleView.setText(item.getTargetTitle());
                    item.setIsChoice(true);
                    // Clears the inherited prepared flag before the player is reset for the new
                    // lesson.
                    prepared = false;
                    videoId = item.getTargetId();
                    // The lesson's video time is scaled by 1000 for updateTimeText, so 90 becomes
                    // 90000.
                    updateTimeText(item.getVideoTime() * 1000);
                    resetPlayer();
                    showPoster(item.getPic());
                    // Returns the page to the top so the player header is in view.
                    scrollView.scrollTo(0, 0);

                    lessonAdapter.notifyDataSetChanged();

                    if (item.getOutlineList() != null && item.getOutlineList().size() > 0) {
                        loadOutline(item.getOutlineList());
                    }
                }
            }
        });

        collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the request, whatever its outcome.
                VideoCollectActivity.needRefresh = true;
                // The fourth argument is 0 when the topic is already collected and 1 otherwise.
                EttApiClient.addOrCancelCollect(getHostActivity(), topicId, 1, (collected?0:1), new BaseHttpTask() {
                    @Override
                    public void onMessage(String msg) {
                        try {
                            SuperBean bean = new Gson().fromJson(msg, SuperBean.class);
                            // A result below 1 shows the server message and leaves the collect
                            // state unchanged; any other result flips collected and swaps the
                            // icon.
                            if (bean.getResult() < 1) {
                                ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                            } else {
                                if (collected) {
                                    collected = false;
                                    collectImage.setImageResource(R.drawable.v2_podcast_title_collect_normal);
                                } else {
                                    collected = true;
                                    collectImage.setImageResource(R.drawable.v2_podcast_title_collect_select);
                                }
                            }
                        } catch (Exception e) {
                            // A reply that cannot be parsed is only logged, and the icon stays as
                            // it was.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onProgress(long total, long current, boolean isUpload) {

                    }

                    // A failed request leaves the state unchanged and shows nothing.
                    @Override
                    public void onResult(HttpException error, String msg) {
                    }
                });
            }
        });


        iniView(getWindow().getDecorView());
        // When otherView is hidden (the landscape layout), back leaves full screen; otherwise it
        // closes the activity. onKeyDown applies the same rule.
        setBackClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherView.getVisibility() == View.GONE) {
                    toggleFullScreen();
                } else {
                    finish();
                }
            }
        });

        // The listener passed to setFullClickListener opens a share dialog built from the title,
        // poster and a link carrying videoId.
        setFullClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareContent content = null;
                try {
                    content = ShareContent.create(getApplicationContext(),
                            titleView.getText() + "  --分享自爱学", " ",
                            pic, "http://video.share.example/app-service-1.0/user/shareVideo.do?resourceId=" + videoId);

                } catch (Exception e) {
                    // If the full content cannot be built, sharing falls back to the link alone.
                    content = ShareContent.create(getApplicationContext(), null, null, null, "http://video.share.example/app-service-1.0/user/shareVideo.do?resourceId=" + videoId);
                }
                new ShareDialog.ShareDialogBuilder(getHostActivity()).build(content).show();
            }
        });

        showVideoView();
        // Playback details for a lesson are only known after this request reaches showTopic.
        loadTopic();
    }

    public void loadTopic() {
        // The progress indicator is hidden again by both onMessage and onResult.
        ProgressHelper.showProgress(getHostActivity());
        ApiRequests.playTopic(getHostActivity(), topicId, new BaseHttpTask() {
            @Override
            public void onMessage(String msg) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    TopicBean bean = new Gson().fromJson(msg, TopicBean.class);
                    if (bean.getResult() > 0) {
                        showTopic(bean.getData());
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed shows a network error but keeps the screen
                    // open, unlike onResult, which closes it.
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }

            }

            @Override
            public void onProgress(long total, long current, boolean isUpload) {

            }

            @Override
            public void onResult(HttpException error, String msg) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                // A failed topic request closes the activity, because nothing can be shown without
                // the topic.
                finish();
            }
        });
    }

    /**
     * Expects non-null data. It chooses the starting lesson, makes it current, and fills the
     * header texts and the collect icon.
     */
    private void showTopic(TopicBean.TopicData data) {
        if (data.getLessonList() != null && data.getLessonList().size() > 0) {
            int lessonIndex = 0;
            // lessonIndex stays 0 when no videoId was passed or it is not in the list, so the first lesson
            // is shown. If several lessons match, the last one wins.
            if (videoId != null && !videoId.equals("")) {  //有videoIds
                int foundIndex = -1;
                for (int i = 0; i < data.getLessonList().size(); i++) {
                    if (data.getLessonList().get(i).getTargetId().equals(videoId)) {
                        foundIndex = i;
                    }
                }
                if (foundIndex == -1) {
                    // The requested video is not in this topic, so a notice is shown and the saved
                    // record for that id is deleted; lessonIndex stays 0.
                    new NormalDialog.Builder(getHostActivity())
                            .setMessageRes(R.string.video_not_found)
                            .setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create().show();
                    if (lessonRecorder == null) {
                        lessonRecorder = VideoRecordDao.getInstance(getApplicationContext());
                    }
                    lessonRecorder.deleteById(videoId);
                } else {
                    lessonIndex = foundIndex;
                }
            }
            // For example, with lessons A, B and C and videoId equal to B's id, lessonIndex is 1,
            // so the title, time, videoId, choice flag, poster, teacher and pic all come from B.
            titleView.setText(data.getLessonList().get(lessonIndex).getTargetTitle());
            updateTimeText(data.getLessonList().get(lessonIndex).getVideoTime() * 1000);
            videoId = data.getLessonList().get(lessonIndex).getTargetId();
            data.getLessonList().get(lessonIndex).setIsChoice(true);
            showPoster(data.getLessonList().get(lessonIndex).getPic());

            if (data.getLessonList().get(lessonIndex).getOutlineList() != null && data.getLessonList().get(lessonIndex).getOutlineList().size() > 0) {
                loadOutline(data.getLessonList().get(lessonIndex).getOutlineList());
            }

            teacher = data.getLessonList().get(lessonIndex).getTeacher();
            pic = data.getLessonList().get(lessonIndex).getPic();
        }

        // These lines run even when the lesson list is null or empty; in that case teacher and pic
        // keep their previous values.
        shareUrl = data.getShareUrl();
        lessonAdapter.setLessons(data.getLessonList());

        // The two ideographic spaces indent the first line of each introduction.
        teacherInfoView.setText("　　" + data.getTeacherIntroduce());
        topicNameView.setText(data.getTargetTitle());
        topicInfoView.setText("　　" + data.getTopicIntroduce());
        // Only the value 1 counts as collected; any other value shows the normal icon.
        if (data.getCollected() == 1) {
            collected = true;
            collectImage.setImageResource(R.drawable.v2_podcast_title_collect_select);
        } else {
            collected = false;
            collectImage.setImageResource(R.drawable.v2_podcast_title_collect_normal);
        }
    }

    @Override
    protected void showCannotPlayHint(int type, final int seekTo) {
        ProgressHelper.showProgress(getHostActivity());
        ApiRequests.getVideoUrl(getHostActivity(), videoId, type, new BaseHttpTask() {
            @Override
            public void onMessage(String msg) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    UrlBean bean = new Gson().fromJson(msg, UrlBean.class);
                    // 1: playable; other positive results ask before retrying with type 1; otherwise the lesson is locked
                    if (bean.getResult() > 0) {
                        if (bean.getResult() == 1) {

                            // An explicit seekTo wins. Otherwise the progress saved for this
                            // videoId is applied after 1500 ms, and a saved value of 0 means the
                            // lesson plays from the start.
                            loadVideo(bean.getData().getVideoUrl());

                            if (seekTo != 0) {
                                seekAndShowLoading(seekTo);
                            } else {

                                final int progress = lessonRecorder.getProgress2(videoId);
                                if (progress != 0) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            seekAndShowLoading(progress);
                                        }
                                    }, 1500);
                                }
                            }

                            // The delayed togglePlayPause runs 2000 ms after this point, so it
                            // comes after the 1500 ms resume seek.
                            showLoading();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    togglePlayPause();

                                }
                            }, 2000);
                        } else {
                            // Shows the server message. Yes retries with type 1 and keeps the same
                            // seekTo; No only closes the dialog.
                            new NormalDialog.Builder(getHostActivity())
                                    .setMessage(bean.getMsg())
                                    .setPositiveButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showCannotPlayHint(1, seekTo);
                                            dialog.cancel();
                                        }
                                    }).setNegativeButton(R.string.dialog_choice_n, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create().show();
                        }
                    } else {
                        // A result of 0 or less opens LockedKPointActivity instead of playing.
                        startActivity(new Intent(getHostActivity(), LockedKPointActivity.class));
                    }
                } catch (Exception e) {
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }

            }

            @Override
            public void onProgress(long l, long l1, boolean b) {

            }

            @Override
            public void onResult(HttpException error, String msg) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                // A failed URL request closes the activity after the toast.
                finish();
            }
        });
    }

    @Override
    public void previewImage(List<ImageFileHelper.ImageItem> images, int position) {

    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void onReplyFinished() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here: it leaves full screen while otherView is hidden, and
        // otherwise it finishes the activity.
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

    @Override
    protected void onPlaybackComplete() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // remember the current lesson and its play position
        try {
            // Saves only after showTopic has set teacher and pic; trimOldRecords runs after each
            // save.
            if (pic != null && teacher != null) {

                if (lessonRecorder == null) {
                    lessonRecorder = VideoRecordDao.getInstance(getApplicationContext());
                }
                LessonList lesson = new LessonList();
                lesson.setTargetTitle(titleView.getText().toString());
                lesson.setProgress(getCurrentPositionSafe());
                lesson.setTargetId(videoId);
                lesson.setTeacher(teacher);
                lesson.setPic(pic);
                lesson.setTopicId(topicId);
                lessonRecorder.saveLesson(lesson);
                lessonRecorder.trimOldRecords();
            }
        } catch (Exception e) {
            // Errors while saving are only logged, so the pause still completes.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("auth", "on activity re 2");
        // Passes the result to the share API, and below to the getTencent() object when there is
        // one.
        shareApi.onActivityResult(requestCode, resultCode, data);
        Log.d("auth", "on activity re 3");

        if (C2HW_Application.getInstance().getTencent() != null) {
            C2HW_Application.getInstance().getTencent().onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onLandscapeLayout() {
        // Hiding otherView is also the signal the back handlers use to detect the landscape
        // layout.
        otherView.setVisibility(View.GONE);
        onPlayerStart();
    }

    @Override
    public void onAnswerFinished() {

    }

    @Override
    protected void onPortraitLayout() {
        // Showing otherView again makes back close the activity instead of leaving full screen.
        otherView.setVisibility(View.VISIBLE);
        onPlayerStop();
    }
}
