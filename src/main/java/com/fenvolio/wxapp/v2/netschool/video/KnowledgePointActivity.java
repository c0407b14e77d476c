/*
 * Plays the videos of one knowledge point and lets the user praise a video, take its test and open
 * its courseware. onCreate reads the point's id, name and stars from the intent and requests the
 * video list. showVideoList then picks a video, and playVideo makes it currentVideo, which praise,
 * tests, progress reports and row updates all read. The playback position is saved per point and
 * video in private SharedPreferences on each tick and on pause, and queued as a pending seek when
 * a video starts or the screen resumes. Stars rise from test results and periodic progress
 * reports, and each rise sets RESULT_OK.
 */
package com.fenvolio.wxapp.v2.netschool.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.util.DownloadTask;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.ImageFileHelper;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.KnowledgePointVideoBean;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskItemData;
import com.fenvolio.wxapp.frame.xhttp.bean.VideoTestBean;
import com.fenvolio.wxapp.v2.adapter.KnowledgePointVideoAdapter;
import com.fenvolio.wxapp.v2.task.SuperVideoPlayer;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgePointActivity extends SuperVideoPlayer {

    /**
     * Id of the knowledge point, used in every request and in the progress key; it is -1 when the
     * launching intent has no "KPointId" extra.
     */
    private long kPointId;
    private String kPointName, kPointImg, coursewareUrl;

    private KnowledgePointVideoBean videoBean;
    /**
     * Video now loaded in the player. It is null until the list reply first arrives, so a handler
     * that can run earlier has to check it first.
     */
    private KnowledgePointVideoBean.DataEntity.VideoListEntity currentVideo;
    private ListView videoListView;
    private KnowledgePointVideoAdapter videoListAdapter;
    private TextView videoNameText,testButton;
    private ImageView fromImage,praiseImage;
    private Button coursewareButton;
    private TextView praiseNumText;

    /**
     * Set by the landscape and portrait layout callbacks; onBackPressed reads it to leave full
     * screen instead of closing the screen.
     */
    private boolean fullscreen = false;

    private ProgressBar downloadProgressBar;


    /**
     * Passed to the launched test; onActivityResult needs it as both the request code and the
     * result code before it takes a star result.
     */
    private static final int REQUEST_CODE = 2110;
    /**
     * Holds either the download confirmation dialog or the progress dialog; the progress callback
     * in downloadCourseware only builds its dialog while this is null.
     */
    private NormalDialog downloadDialog;
    /**
     * Highest star count known for this point. It starts from the "KPointStar" extra (0 if absent)
     * and is only raised, never lowered, by test results and progress reports.
     */
    private int starCount;//已选几星

    /**
     * Raw JSON of the last test-info reply, kept so launchTask can pass it on unparsed; launchTask
     * resets it to empty after copying it into the bundle.
     */
    private String testJson = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v211_knowledge_point_activity);
        kPointId = getIntent().getLongExtra("KPointId", -1);
        kPointName = getIntent().getStringExtra("KPointName");
        kPointImg = getIntent().getStringExtra("KPointImg");
        starCount = getIntent().getIntExtra("KPointStar", 0);

        setUpViews();
    }

    private void setUpViews() {
        iniView(getWindow().getDecorView());
        // Caps the title width at 160dp, converted to pixels for this screen's density.
        titleText().setMaxWidth(DensityUtil.dp2px(this, 160));
        LinearLayout titleContainer = (LinearLayout) titleBtView();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = DensityUtil.dp2px(this, 10);
        // Adds the inflated star layout to the title bar, vertically centred with a 10dp left
        // margin.
        titleContainer.addView(LayoutInflater.from(this).inflate(R.layout.v211_include_title_star,null,false),params);
        praiseImage = (ImageView) findViewById(R.id.iv_praise);
        findViewById(R.id.ll_praise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Praising needs a chosen video, so before the list loads the tap does nothing.
                if (currentVideo != null) {
                    EttApiClient.praiseVideoPoint(
                            getHostActivity(),
                            kPointId,
                            currentVideo.getVideoId(),
                            new BaseHttpTask() {
                                @Override
                                public void onMessage(String msg) {
                                    try {
                                        // Any exception while handling the reply, such as a shown
                                        // count that is not a number, ends in the same
                                        // network-error toast as a failed request.
                                        handlePraiseResponse(msg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(KnowledgePointActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onProgress(long total, long cur, boolean down) {

                                }

                                @Override
                                public void onResult(HttpException requestError, String msg) {
                                    Toast.makeText(KnowledgePointActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                }

            }
        });

        praiseNumText = (TextView) findViewById(R.id.tv_praise_num);

        videoNameText = (TextView) findViewById(R.id.tv_video_name);
        fromImage = (ImageView) findViewById(R.id.iv_from);

        fromImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentVideo.getFromUrl() != null && currentVideo.getFromUrl().startsWith("http://")) {
                    Uri uri = Uri.parse(currentVideo.getFromUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
        testButton = (TextView) findViewById(R.id.tv_test);
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVideoTest();
            }
        });

        videoListView = (ListView) findViewById(R.id.lv_list);
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes straight into the bean's list, so the adapter has to
                // show that list in the same order.
                KnowledgePointVideoBean.DataEntity.VideoListEntity videoListEntity = videoBean.getData().getVideoList().get(position);
                playVideo(videoListEntity);
            }
        });

        setTitleText(kPointName);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KnowledgePointActivity.this.finish();
            }
        });
        this.coursewareButton = finishButton();
        coursewareButton.setVisibility(View.VISIBLE);
        coursewareButton.setText("学案");
        coursewareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a list reply has supplied a courseware URL.
                if (videoBean == null || videoBean.getData() == null
                        || videoBean.getData().getCoursewareUrl() == null) {
                    return;
                }
                coursewareUrl = videoBean.getData().getCoursewareUrl();
                // Takes the text after the last '/', so ".../docs/plan.doc" gives "plan.doc",
                // looked for as "<point name>_plan.doc" in the download directory; the directory
                // string is joined by plain concatenation with no separator added.
                String fileName = coursewareUrl.substring(coursewareUrl.lastIndexOf("/") + 1);
                File output = new File(FileUtil.getDownloadDir() + kPointName + "_" + fileName);
                // An earlier download is opened directly instead of being fetched again.
                if (output.exists()) {
                    startActivity(createOpenDocIntent(output.getAbsolutePath()));
                } else {
                    downloadDialog = new NormalDialog.Builder(getHostActivity())
                            .setMessage(R.string.down_docs)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    downloadDialog = null;
                                }
                            })
                            .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // Clearing the field before the download starts lets the
                                    // progress callback build its own dialog in this slot.
                                    downloadDialog = null;
                                    downloadCourseware(coursewareUrl);
                                }
                            })
                            .create();
                    downloadDialog.show();
                    // Playback stays paused while the confirmation is open.
                    pausePlayback();
                }
            }
        });

        // Stars from the intent and the player views are set up first; the list request goes last,
        // and the first video is only chosen when its reply arrives.
        showStars(starCount);
        showTitle();
        showVideoView();
        onPlayerStart();
        setBackClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen();
            }
        });
        loadVideoList();
    }

    /**
     * Lights stars up to starNum through the switch fall-through, so 2 lights star2 and then
     * star1. A count below starCount first resets all three to gray, while an equal or higher one
     * only adds lit stars; values above 3 or below 1 light nothing.
     */
    private void showStars(int starNum) {
        findViewById(R.id.ll_stars).setVisibility(View.VISIBLE);

        ImageView star1 = ((ImageView)findViewById(R.id.iv_star1));
        ImageView star2 = ((ImageView) findViewById(R.id.iv_star2));
        ImageView star3 = ((ImageView) findViewById(R.id.iv_star3));
        if (starNum < starCount) {
            star1.setImageResource(R.drawable.v211_video_title_stars_gray_icon);
            star2.setImageResource(R.drawable.v211_video_title_stars_gray_icon);
            star3.setImageResource(R.drawable.v211_video_title_stars_gray_icon);
        }
        switch (starNum) {
            case 3:
                star3.setImageResource(R.drawable.v211_video_title_stars_litght_icon);
            case 2:
                star2.setImageResource(R.drawable.v211_video_title_stars_litght_icon);
            case 1:
                star1.setImageResource(R.drawable.v211_video_title_stars_litght_icon);
            default:
                break;
        }
    }

    /**
     * A positive "result" bumps the praise count in the header, in the visible list row and in the
     * video model. A zero or negative result shows the server's "msg", and a reply without
     * "result", or with bad JSON, shows the network-error toast.
     */
    private void handlePraiseResponse(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            if (jsonObject.has("result")) {
                int result = jsonObject.getInt("result");

                if (result > 0) {
                    praiseImage.setImageResource(R.drawable.v211_knowledge_point_img_praised_pressed);
                    // The count is parsed back from the shown text, so "12" becomes "13".
                    praiseNumText.setText(Integer.valueOf(praiseNumText.getText().toString()) + 1 + "");

                    // The row may be scrolled off screen; then only the header and the model
                    // change.
                    View itemView = getCurrentItemView();
                    if (itemView != null) {
                        TextView numText = (TextView) itemView.findViewById(R.id.tv_praise_num);
                        numText.setText(Integer.valueOf(numText.getText().toString()) + 1 + "");
                    }
                    currentVideo.setPraiseNum(currentVideo.getPraiseNum() + 1);
                    Log.d("zzz", "zan: " + currentVideo.getSchoolName()+"1");
                } else {
                    Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Fetches the test of the current video. The reply goes through handleTestResult and, on
     * success, launchTask.
     */
    private void loadVideoTest() {
        if (currentVideo != null) {
            ApiRequests.getKPointVideoInfo(
                    getHostActivity(),
                    kPointId,
                    currentVideo.getVideoId(),
                    new BaseHttpTask() {
                        @Override
                        public void onMessage(String msg) {
                            try {
                                // Stored before parsing so the raw reply can be forwarded to the
                                // test screen.
                                testJson = msg;
                                VideoTestBean videoTestBean = VideoTestBean.objectFromData(msg);
                                handleTestResult(videoTestBean);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(KnowledgePointActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onProgress(long total, long cur, boolean down) {

                        }

                        @Override
                        public void onResult(HttpException requestError, String msg) {
                            Toast.makeText(KnowledgePointActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * A null parse result shows the network error. A positive result launches the test only when
     * data is present and otherwise does nothing. Any other result shows the server's message.
     */
    private void handleTestResult(VideoTestBean videoTestBean) {
        if (videoTestBean == null) {
            Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
        } else {
            if (videoTestBean.getResult() > 0) {
                if (videoTestBean.getData() != null) {
                    launchTask(videoTestBean);
                }
            } else {
                Toast.makeText(this, videoTestBean.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Builds the task item from the test data and the current video's paper URL, and puts the
     * caller name, the raw reply and REQUEST_CODE in the bundle; an isFinish of 1 adds an end hint
     * to the item.
     */
    private void launchTask(VideoTestBean videoTestBean) {
        VideoTestBean.DataEntity data = videoTestBean.getData();
        if (data != null && currentVideo != null) {
            TaskItemData item = new TaskItemData();
            item.setTaskId(data.getTaskId());
            item.setTaskSubType(4);
            item.setJspUrl(currentVideo.getPaperUrl());
            if (data.getIsFinish() == 1) {
                item.setDateHint("已结束");
            }

            Bundle bundle = new Bundle();
            bundle.putString("from", "KnowledgePointActivity");
            bundle.putString("json", testJson);
            bundle.putInt("requestCode", REQUEST_CODE);
            // Cleared once copied, so the next launch does not carry this reply.
            testJson = "";
            TaskLauncher.launchTask(this, item, bundle);
        }
    }


    /**
     * The progress callback updates a bar in a dialog it creates on the first report. On success,
     * msg is taken as the saved file's path and opened. On failure, any dialog is closed and a
     * failure toast is shown.
     */
    private void downloadCourseware(String url) {
        // Uses the same name prefix as the existence check in the courseware button handler.
        DownloadTask task = new DownloadTask(getHostActivity(), 3, kPointName + "_", new BaseHttpTask() {
            @Override
            public void onMessage(String msg) {
                Log.d("AAA", msg);
                if (downloadDialog != null) {
                    downloadDialog.cancel();
                }
                startActivity(createOpenDocIntent(msg));
            }

            @Override
            public void onProgress(long total, long cur, boolean down) {
                Log.d("AAA", "cur:" + cur + " total:" + total);
                if (downloadDialog == null) {
                    View progressView = LayoutInflater.from(getHostActivity()).inflate(R.layout.v21_download_progress, null);
                    downloadProgressBar = (ProgressBar) progressView.findViewById(R.id.progress);
                    // total and cur are cast to int for the bar, so both have to fit in an int.
                    downloadProgressBar.setMax((int) total);
                    downloadDialog = new NormalDialog.Builder(getHostActivity()).setContentView(progressView).create();
                    downloadDialog.show();
                }
                downloadProgressBar.setProgress((int) cur);
            }

            @Override
            public void onResult(HttpException requestError, String msg) {
                if (downloadDialog != null) {
                    downloadDialog.cancel();
                    downloadDialog = null;
                }
                ToastUtil.showShortToastRes(getHostActivity(), R.string.tag_skin_down_fail);
            }
        });

        task.execute(url);
    }


    /**
     * Requests the point's video list. A parse or request failure shows the network-error toast,
     * and a parse failure leaves videoBean unchanged.
     */
    private void loadVideoList() {
        ApiRequests.getKPointInfo(getHostActivity(), kPointId, new BaseHttpTask() {
            @Override
            public void onMessage(String msg) {
                try {
                    videoBean = KnowledgePointVideoBean.objectFromData(msg);
                    showVideoList(videoBean);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(KnowledgePointActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(long total, long cur, boolean down) {

            }

            @Override
            public void onResult(HttpException requestError, String msg) {
                Toast.makeText(KnowledgePointActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showVideoList(KnowledgePointVideoBean videoBean) {
        if (videoBean.getResult() > 0) {
            if (videoBean.getData() != null) {
                // The adapter is built once, from the first list received; later replies reuse it
                // and only rebind and refresh it.
                if (videoListAdapter == null) {
                    videoListAdapter = new KnowledgePointVideoAdapter(getHostActivity(), videoBean.getData().getVideoList());
                }
                videoListView.setAdapter(videoListAdapter);
                videoListAdapter.notifyDataSetChanged();

                try {
                    // A reload keeps the video already chosen; otherwise the first video starts.
                    // An empty list throws IndexOutOfBoundsException, which the catch only logs.
                    if (currentVideo != null) {
                        playVideo(currentVideo);
                    } else {
                        playVideo(videoBean.getData().getVideoList().get(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, videoBean.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * currentVideo has to be set before restoreProgress, which builds its preference key from that
     * video's id; the saved position is queued as a pending seek before the URL is loaded.
     */
    private void playVideo(KnowledgePointVideoBean.DataEntity.VideoListEntity videoListEntity) {
        this.currentVideo = videoListEntity;
        restoreProgress();
        showPoster(videoListEntity.getVideoImg());
        loadVideo(videoListEntity.getVideoUrl());
        if (videoListEntity.getFromImg() != null && videoListEntity.getFromImg().startsWith("http://")) {
            fromImage.setVisibility(View.VISIBLE);
            ImageHelper.displayImage(videoListEntity.getFromImg(), fromImage);
        } else {
            fromImage.setVisibility(View.GONE);
        }
        videoNameText.setText(videoListEntity.getVideoName());
        praiseNumText.setText(videoListEntity.getPraiseNum() + "");
        // An isDone of 1 gives the test button its results label; any other value gives it the
        // take-test label.
        if (videoListEntity.getIsDone() == 1) {
            testButton.setText("看结果");
        } else {
            testButton.setText("测一测");
        }
        scrollToCurrentVideo();
    }

    private void scrollToCurrentVideo() {
        //当前视频应该显示的位置
        List<KnowledgePointVideoBean.DataEntity.VideoListEntity> list = videoBean.getData().getVideoList();
        // While the list has entries but the ListView has no rows yet, the check is reposted every
        // 100 ms on a Handler for this thread until rows appear. The adapter then marks the
        // position, which is -1 if currentVideo is not in the list.
        int targetPosition = list.indexOf(currentVideo);
        //当第一次加载该页面的时候,videoListView的childCount还未被填充
        if (list.size() > 0 && videoListView.getChildCount() == 0) {
            //等待一段时间,再刷新一次
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToCurrentVideo();
                }
            }, 100);
        } else {
            videoListAdapter.setSelectedPosition(targetPosition);
        }
    }

    //按扩展名打开文件的intent, 未知类型按doc打开
    public static Intent createOpenDocIntent(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory("android.intent.category.DEFAULT");
        // The new-task flag lets callers start the intent from a non-activity context as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extension is the text after the last '.', lower-cased, so "Plan.PDF" yields "pdf"
        // and MimeTypeMap gives "application/pdf". With no dot, the whole path is looked up, and
        // any extension MimeTypeMap does not know falls back to the Word type.
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        intent.setDataAndType(
                FileUtil.getFileUri(new File(path)) , mime != null ? mime : "application/msword");
        return intent;
    }

    @Override
    protected void onPlaybackComplete() {
        // Finishing a video acts like tapping the test button, so its test is fetched and opened
        // right away.
        testButton.performClick();
    }

    @Override
    protected void onLandscapeLayout() {
        this.fullscreen = true;
        hideBrView();
        // Landscape hides everything outside the player; portrait shows it again.
        findViewById(R.id.other_view).setVisibility(View.GONE);
    }

    @Override
    protected void onPortraitLayout() {
        this.fullscreen = false;
        showBrView();
        findViewById(R.id.other_view).setVisibility(View.VISIBLE);
    }

    /**
     * This method and the three callbacks after it do nothing on this screen.
     */
    @Override
    public void previewImage(List<ImageFileHelper.ImageItem> images, int position) {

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
    protected void onPause() {
        saveProgress();
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        resumePlayer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with both codes equal to REQUEST_CODE counts. The test is then marked
        // finished even when no "starNum" extra is sent, because the default of -1 never beats
        // starCount.
        if (requestCode == REQUEST_CODE && resultCode == REQUEST_CODE && data != null) {
            int starNum = data.getIntExtra("starNum", -1);
            markTestFinished();
            // Stars only go up: a result of 2 when starCount is 3 changes nothing, while 3 over 2
            // redraws the stars and sets RESULT_OK for the caller.
            if (starNum > starCount) {
                starCount = starNum;
                showStars(starCount);
                setResult(RESULT_OK);
            }
        }
    }

    /**
     * Counts player ticks for the progress reports below.
     */
    int reportCounter = 0;
    /**
     * Position of the last report the server answered, sent as the start of the next report.
     */
    int lastReportedProgress = 0;

    @Override
    protected void onPlaybackTick() {
        super.onPlaybackTick();
        saveProgress();

        //每30次计时提交一次观看进度
        while (reportCounter++ % 30 == 0) {
            // The counter is advanced by every test, so a report goes out when the tested value is
            // a multiple of 30. A true test is followed by a false one in the same tick, so the
            // body runs at most once per tick and the counter advances by two on those ticks.
            final int position = (int) getCurrentPositionSafe();
            // All three times are sent divided by 1000: the duration, the current position and the
            // last reported position, so a position of 65400 is sent as 65.
            EttApiClient.updateVideoProgress(getHostActivity(), kPointId, currentVideo.getVideoId(),
                    getDuration() / 1000L, position / 1000, lastReportedProgress / 1000,
                    new BaseHttpTask() {
                        @Override
                        public void onMessage(String msg) {
                            // Updated only when the server replies, so after a failed request the
                            // next report still starts from the older position.
                            lastReportedProgress = position;
                            try {
                                handleReportResponse(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(KnowledgePointActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                            }

                        }

                        // A positive result whose data has a "starNumber" at or above starCount
                        // marks the video watched, redraws the stars, stores the new count,
                        // refreshes the list and sets RESULT_OK. JSON errors are only logged.
                        private void handleReportResponse(String msg) {
                            try {
                                JSONObject jsonObject = new JSONObject(msg);
                                if (jsonObject.has("result") && jsonObject.getInt("result") > 0) {
                                    if (jsonObject.has("data") && jsonObject.getJSONObject("data").has("starNumber")) {
                                        int starNum = jsonObject.getJSONObject("data").getInt("starNumber");
                                        if (starNum >= starCount) {
                                            currentVideo.setIsWatched(1);
                                            showStars(starNum);
                                            markVideoWatched();
                                            starCount = starNum;
                                            videoListAdapter.notifyDataSetChanged();
                                            setResult(RESULT_OK);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onProgress(long total, long cur, boolean down) {

                        }

                        @Override
                        public void onResult(HttpException requestError, String msg) {

                        }
                    });
        }
    }


    /**
     * Sets the watched flag on the model and, if the row is on screen, shows the row's info area
     * and its video badge.
     */
    private void markVideoWatched() {
        currentVideo.setIsWatched(1);
        View itemView = getCurrentItemView();
        if (itemView != null) {
            itemView.findViewById(R.id.ll_info).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.iv_finish_video).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Gives the test button its results label, sets isDone and, when the row is visible, shows its
     * info area and test badge.
     */
    private void markTestFinished() {
        testButton.setText("看结果");
        currentVideo.setIsDone(1);
        View itemView = getCurrentItemView();
        if (itemView != null) {
            itemView.findViewById(R.id.ll_info).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.iv_finish_test).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts an adapter position into a child index of the ListView, which only holds visible
     * rows: position 7 with first visible 5 gives child 2.
     */
    private int toListPosition(int position) {
        return position - videoListView.getFirstVisiblePosition();
    }

    /**
     * getChildAt returns null when the index falls outside the visible rows, including -1 for a
     * video not in the list, so every caller null-checks the result.
     */
    private View getCurrentItemView() {
        int targetPosition = videoBean.getData().getVideoList().indexOf(currentVideo);
        int listPosition = toListPosition(targetPosition);
        return videoListView.getChildAt(listPosition);
    }


    /**
     * Preferences file for saved positions; keys take the form "video_<pointId>_<videoId>".
     */
    String progressPrefsName = "video_progress";

    /**
     * commit writes synchronously, and this runs on every player tick as well as on pause.
     */
    private void saveProgress() {
        if (currentVideo != null) {
            getSharedPreferences(progressPrefsName, MODE_PRIVATE).edit().putLong(
                    "video_" + kPointId + "_" + currentVideo.getVideoId(),
                    getCurrentPositionSafe()).commit();
        }
    }

    /**
     * Queues the saved position of the current video again on return to the screen, the
     * counterpart of saveProgress in onPause. Before the first video is chosen there is nothing
     * to restore.
     */
    private void resumePlayer() {
        if (currentVideo != null) {
            restoreProgress();
        }
    }

    /**
     * Reads the saved position of the current video, 0 when none was stored, and hands it to the
     * player as a pending seek; currentVideo must be non-null.
     */
    private void restoreProgress() {
        setPendingSeek((int) getSharedPreferences(progressPrefsName, MODE_PRIVATE).getLong(
                "video_" + kPointId + "_" + currentVideo.getVideoId(),
                0));
    }

    @Override
    public void onBackPressed() {
        if (fullscreen) {
            toggleFullScreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onEnterFullScreen() {
        showTitle();
        // In full screen the title is set to the current video's name.
        setTitle(currentVideo.getVideoName());
    }

    @Override
    protected void onExitFullScreen() {
        super.onExitFullScreen();
        showVideoView();
    }


    @Override
    protected void onPlaybackError() {
        super.onPlaybackError();
        togglePlayPause();
        // playVideo reloads the same video and re-queues its saved position, so a retry resumes
        // from the last saved tick; this repeats on every playback error.
        playVideo(currentVideo);//发生错误时自动重试
    }

}
