/*
 * Plays one micro-lesson and lists it together with its recommended lessons, with collect
 * toggling, sharing and locally saved watch progress. onCreate reads the targetId and gradeId
 * extras, wires the views and calls loadLessonInfo. Its response flows through showLessonList into
 * bindLesson, which fills the screen and the fields targetId, pic, teacher and collected. The
 * inherited player calls showCannotPlayHint to fetch the video URL, which loads the video, seeks
 * to the saved progress and starts playback. Progress is written to VideoRecordDao when switching
 * lessons and in onPause, and the history screen reads it back. Whether otherView is hidden serves
 * as the full-screen flag for the back handling.
 */
package com.fenvolio.wxapp.v2.netschool.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.C2HW_Application;
import com.fenvolio.wxapp.frame.chatdb.VideoRecordDao;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.share.ShareContent;
import com.fenvolio.wxapp.frame.share.ShareDialog;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.ImageFileHelper;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.LessonBean;
import com.fenvolio.wxapp.frame.xhttp.bean.LessonList;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.frame.xhttp.bean.UrlBean;
import com.fenvolio.wxapp.v2.adapter.LessonDataAdapter;
import com.fenvolio.wxapp.v2.task.SuperVideoPlayer;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

public class VideoLessonInfoActivity extends SuperVideoPlayer {

    TextView titleView;
    TextView teacherInfoView;

    View collectButton;
    ImageView collectIcon;
    View otherView;

    ListView chapterList;
    LessonDataAdapter chapterAdapter;
    VideoRecordDao lessonCache;
    ScrollView scrollView;

    /**
     * Starts as the intent extra and is overwritten by bindLesson with the chosen lesson's id;
     * collecting, sharing, URL loading and saving progress all use the current value.
     */
    String targetId;
    /**
     * Kept from the intent for the whole screen; Integer.parseInt is applied to it whenever
     * progress is saved, so a non-numeric extra throws NumberFormatException there.
     */
    String gradeId;
    /**
     * Mirrors the server's collect state: it is set from the lesson data in bindLesson and flipped
     * only after a successful toggle request.
     */
    boolean collected = false;
    /**
     * pic and teacher stay null until the first bindLesson; onPause relies on this to skip saving
     * before any lesson has loaded.
     */
    String pic;
    String teacher;
    String shareUrl;

    ImageView fromImage;


    private UMShareAPI shareApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_netschool_activity_video_topic);
        shareApi = UMShareAPI.get(VideoLessonInfoActivity.this);


        targetId = getIntent().getStringExtra("targetId");
        gradeId = getIntent().getStringExtra("gradeId");

        // The layout is shared with the topic screen, so the topic row and its divider are hidden
        // for a single lesson.
        findViewById(R.id.topic_line).setVisibility(View.GONE);
        findViewById(R.id.topic_view).setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.vl_title);
        teacherInfoView = (TextView) findViewById(R.id.vl_teacher_info);
        collectButton = findViewById(R.id.vl_collect);
        otherView = findViewById(R.id.other_view);
        collectIcon = (ImageView) findViewById(R.id.img_collect);
        fromImage = (ImageView)findViewById(R.id.vl_from_img);

        chapterList = (ListView) findViewById(R.id.vl_list);

        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        lessonCache = VideoRecordDao.getInstance(getApplicationContext());

        // Starts empty and is filled once the lesson info arrives in showLessonList.
        chapterAdapter = new LessonDataAdapter(new ArrayList<LessonBean.LessonData>(), getHostActivity());
        chapterList.setAdapter(chapterAdapter);
        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LessonBean.LessonData lesson = chapterAdapter.getLessons().get(position);
                // Tapping the lesson that is already chosen does nothing; otherwise every flag is
                // cleared and bindLesson marks the new one.
                if (!lesson.isChoice()) {
                    for (LessonBean.LessonData data : chapterAdapter.getLessons()) {
                        data.setIsChoice(false);
                    }

                    // save the progress of the lesson being left before switching
                    LessonList listData = new LessonList();
                    listData.setTargetTitle(titleView.getText().toString());
                    // The position is read before resetPlayer runs, so the progress of the lesson
                    // being left is kept.
                    listData.setProgress(getCurrentPositionSafe());
                    // targetId still holds the old lesson here because bindLesson runs afterwards;
                    // swapping these steps would save the progress under the new lesson.
                    listData.setTargetId(targetId);
                    listData.setGradeId(Integer.parseInt(gradeId));
                    listData.setTeacher(teacher);
                    listData.setPic(pic);
                    lessonCache.saveLesson(listData);

                    bindLesson(lesson);
                    // Marks the player as not prepared and resets it, then scrolls to the top so
                    // the new lesson starts from a clean player.
                    prepared = false;
                    resetPlayer();
                    scrollView.scrollTo(0, 0);
                    chapterAdapter.notifyDataSetChanged();
                }
            }
        });

        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The collect list is flagged for refresh before the request, whether or not it
                // succeeds.
                VideoCollectActivity.needRefresh = true;
                // The last argument asks for the opposite of the current state: 1 when not
                // collected, 0 when collected, e.g. collected=false sends 1.
                EttApiClient.addOrCancelCollect(getHostActivity(), targetId, 2, collected ? 0 : 1, new BaseHttpTask() {
                    @Override
                    public void onMessage(String msg) {
                        try {
                            SuperBean superBean = new Gson().fromJson(msg, SuperBean.class);
                            // A result below 1 is a refusal; the server message is shown and both
                            // the flag and the icon stay unchanged.
                            if (superBean.getResult() < 1) {
                                ToastUtil.showShortToast(getHostActivity(), superBean.getMsg());
                            } else {
                                if (collected) {
                                    collected = false;
                                    collectIcon.setImageResource(R.drawable.v2_podcast_title_collect_normal);
                                } else {
                                    collected = true;
                                    collectIcon.setImageResource(R.drawable.v2_podcast_title_collect_select);
                                }
                            }
                        } catch (Exception e) {
                            // Any parse failure, including a null bean, ends in the network-error
                            // toast.
                            e.printStackTrace();
                            ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                        }
                    }

                    @Override
                    public void onProgress(long total, long current, boolean isUpload) {

                    }

                    @Override
                    public void onResult(HttpException error, String errorMsg) {
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    }


                });
            }
        });



        // Hands the whole window's view tree to the inherited player setup before its back and
        // full-screen listeners are assigned.
        iniView(getWindow().getDecorView());
        setBackClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // otherView is hidden only in landscape, so the first back press leaves full
                // screen and the next one closes the screen.
                if (otherView.getVisibility() == View.GONE) {
                    toggleFullScreen();
                } else {
                    finish();
                }
            }
        });
        // The inherited full-screen control opens the share dialog instead, with the title, the
        // poster and a link built from the current targetId.
        setFullClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareContent content;
                try{
                    content = ShareContent.create(getApplicationContext(),
                            titleView.getText()+"  --分享自爱学",
                            " ",
                            pic,"http://video.example/app-service-1.0/user/shareVideo.do?resourceId="+targetId);

                }catch (Exception e){
                    // If building the full content throws, the share falls back to the link alone.
                    content = ShareContent.create(getApplicationContext(),
                            null,
                            null,
                            null,"http://video.example/app-service-1.0/user/shareVideo.do?resourceId="+targetId);
                }
                new ShareDialog.ShareDialogBuilder(getHostActivity()).build(content).show();

            }
        });

        // The video area is shown before the lesson info is requested, so the poster and duration
        // from bindLesson land in visible views.
        showVideoView();

        loadLessonInfo();

    }


    public void loadLessonInfo() {
        ProgressHelper.showProgress(getHostActivity());
        // A response with result above 0 fills the list, a non-positive result only shows its
        // message, and a transport failure in onResult closes the screen.
        ApiRequests.playMicroLesson(getHostActivity(), targetId, gradeId, new BaseHttpTask() {
            @Override
            public void onMessage(String response) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    Gson gson = new Gson();
                    LessonBean lessonBean = gson.fromJson(response, LessonBean.class);
                    if (lessonBean.getResult() > 0) {
                        VideoLessonInfoActivity.this.showLessonList(lessonBean.getData());
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), lessonBean.getMsg());
                    }
                } catch (Exception e) {
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }

            @Override
            public void onProgress(long total, long current, boolean isUpload) {

            }

            @Override
            public void onResult(HttpException requestError, String errorMsg) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                finish();
            }
        });
    }

    private void showLessonList(LessonBean.LessonData data) {
        // The requested lesson is always row 0, followed by any recommendations; with 3
        // recommendations the list holds 4 rows, and bindLesson marks row 0 as chosen.
        List<LessonBean.LessonData> lessonDatas = new ArrayList<>();
        lessonDatas.add(data);
        if (data.getRecommondLessonList() != null && data.getRecommondLessonList().size() > 0) {

            lessonDatas.addAll(data.getRecommondLessonList());
        }
        chapterAdapter.setLessons(lessonDatas);
        bindLesson(data);
    }

    private void bindLesson(final LessonBean.LessonData lesson) {
        titleView.setText(lesson.getTargetTitle());
        // videoTime is multiplied by 1000 before display, e.g. 90 becomes 90000.
        updateTimeText(lesson.getVideoTime()*1000);
        // From here on, collecting, sharing, URL fetching and progress saving all address this
        // lesson.
        targetId = lesson.getTargetId();
        lesson.setIsChoice(true);
        showPoster(lesson.getPic());
        pic = lesson.getPic();
        teacher = lesson.getTeacher();
        shareUrl = lesson.getShareUrl();
        // A null or empty source image shows the teacher block; otherwise the source logo replaces
        // it.
        if(lesson.getFromImg()==null || lesson.getFromImg().equals("")){
            fromImage.setVisibility(View.GONE);
            findViewById(R.id.layout_teacher_info).setVisibility(View.VISIBLE);
        }else{
            // a source logo replaces the teacher info and links to the source page
            findViewById(R.id.layout_teacher_info).setVisibility(View.GONE);
            fromImage.setVisibility(View.VISIBLE);
            ImageHelper.displayImage(lesson.getFromImg(), fromImage);
            if(lesson.getFromUrl()!=null && !lesson.getFromUrl().equals("")){
                fromImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(lesson.getFromUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                    }
                });
            }else{
                // fromImage is reused across lessons, so a previous lesson's link is cleared when
                // the new one has no URL.
                fromImage.setOnClickListener(null);
            }
        }
        // The introduction is indented with two full-width spaces.
        teacherInfoView.setText("　　" + lesson.getTeacherIntroduce());

        // Only the exact value 1 counts as collected; any other value shows the normal icon.
        if (lesson.getCollected() == 1) {
            collected = true;
            collectIcon.setImageResource(R.drawable.v2_podcast_title_collect_select);
        } else {
            collected = false;
            collectIcon.setImageResource(R.drawable.v2_podcast_title_collect_normal);
        }

    }

    @Override
    protected void showCannotPlayHint(final int type, final int seekTime) {
        ProgressHelper.showProgress(getHostActivity());
        ApiRequests.getVideoUrl(getHostActivity(), targetId, type, new BaseHttpTask() {
            @Override
            public void onMessage(String s) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    Gson gson = new Gson();
                    UrlBean urlBean = gson.fromJson(s, UrlBean.class);
                    // Result 1 plays the video. Another positive result shows the server's
                    // message, and confirming retries with type 1. A result of 0 or below opens
                    // LockedKPointActivity.
                    if (urlBean.getResult() > 0) {
                        if (urlBean.getResult() == 1) {
                            loadVideo(urlBean.getData().getVideoUrl());
                            // A non-zero seek time from the caller takes precedence over the saved
                            // progress.
                            if (seekTime != 0) {
                                seekAndShowLoading(seekTime);
                            } else {
                                // resume from the saved progress, if any
                                final int seekPos = lessonCache.getProgress2(targetId);
                                if (seekPos != 0) {
                                    // The saved position is applied after 1500 ms, ahead of the
                                    // 2000 ms play toggle below; a saved value of 0 means no seek.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            seekAndShowLoading(seekPos);
                                        }
                                    }, 1500);
                                }
                            }
                            // Loading shows at once, and playback is toggled 2000 ms later, after
                            // the video has been handed to loadVideo.
                            showLoading();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    togglePlayPause();
                                }
                            }, 2000);
                        } else {
                            new NormalDialog.Builder(getHostActivity())
                                    .setMessage(urlBean.getMsg())
                                    .setPositiveButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The retry keeps the same seek time, so confirming
                                            // does not lose the requested position.
                                            showCannotPlayHint(1, seekTime);
                                            dialog.cancel();
                                        }
                                    })
                                    .setNegativeButton(R.string.dialog_choice_n, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    } else {
                        startActivity(new Intent(getHostActivity(),LockedKPointActivity.class));
                    }
                } catch (Exception e) {
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }

            }

            @Override
            public void onProgress(long l, long l1, boolean b) {

            }

            @Override
            public void onResult(HttpException requestError, String s) {
                // A failed URL request closes the screen rather than leaving a player with nothing
                // to play.
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                finish();
            }
        });
    }

    @Override
    protected void onPlaybackComplete() {
    }

    @Override
    public void previewImage(List<ImageFileHelper.ImageItem> imageItemList, int selectPosition) {

    }

    @Override
    protected void onLandscapeLayout() {
        // Hiding otherView is what the back handling reads as full screen; the portrait layout
        // shows it again and stops the player.
        otherView.setVisibility(View.GONE);
        onPlayerStart();
    }

    @Override
    protected void onPortraitLayout() {
        otherView.setVisibility(View.VISIBLE);
        onPlayerStop();
    }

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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same rule as the title back button: leave full screen
        // first, then finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (otherView.getVisibility() == View.GONE) {
                toggleFullScreen();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Saving is skipped until a lesson has been bound with both a poster and a teacher; after
        // each save, trimOldRecords is called on the DAO.
        if(pic != null && teacher != null) {
            LessonList listData = new LessonList();
            listData.setTargetTitle(titleView.getText().toString());
            listData.setTargetId(targetId);
            listData.setGradeId(Integer.parseInt(gradeId));
            listData.setProgress(getCurrentPositionSafe());
            listData.setTeacher(teacher);
            listData.setPic(pic);
            lessonCache.saveLesson(listData);
            lessonCache.trimOldRecords();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("auth","on activity re 2");
        // The result is also passed to the share API and, only when the application holds one, to
        // its Tencent client.
        shareApi.onActivityResult(requestCode, resultCode, data);
        Log.d("auth","on activity re 3");
        if(C2HW_Application.getInstance().getTencent()!=null)
            C2HW_Application.getInstance().getTencent().onActivityResult(requestCode, resultCode, data);
    }
}
