/*
 * Shows one task to a student or teacher: its title, text, optional audio, video, images or
 * downloadable file, and the list of replies under it, plus an area for writing an answer.
 * onCreate reads the task id, class id and superTaskMode from the intent, then calls
 * loadNormalTask or loadLittleTask. Teachers first fetch the task's class list and then load the
 * chosen class's view of the task; students load the task directly. showNormalTask or
 * showLittleTask renders the result and either opens the answer area or hands the replies to
 * showReplies, and loadMoreReplies pages further replies. classId, teacherClasses, replyPage and
 * taskState are shared by the loaders, the class selector and the lifecycle hooks that report
 * video progress.
 */
package com.fenvolio.wxapp.v2.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.util.DownloadTask;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.ImageFileHelper;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.face.FaceHelper;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.view.photoview.ImagePagerAdapter;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.voice.VoicePlayer;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;
import com.fenvolio.wxapp.frame.xhttp.bean.LittleTaskBean;
import com.fenvolio.wxapp.frame.xhttp.bean.MoreReplyBean;
import com.fenvolio.wxapp.frame.xhttp.bean.NormalTaskBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ReplyData;
import com.fenvolio.wxapp.frame.xhttp.bean.ResourcesData;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskItemData;
import com.fenvolio.wxapp.frame.xhttp.bean.TeacherClassBean;
import com.fenvolio.wxapp.v2.adapter.ClassChoiceAdapter;
import com.fenvolio.wxapp.v2.adapter.ReplyAdapter2;
import com.fenvolio.wxapp.v2.adapter.ResourceGridAdapter2;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.api.TaskSubmitHelper;
import com.fenvolio.wxapp.v2.ch.activities.PersonalInfoActivity;
import com.fenvolio.wxapp.v2.ch.teacher.task.TaskNormalScoreActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that passes itself to ReplyAdapter2 and ImagePagerAdapter as their listener, and
 * overrides the SuperVideoPlayer hooks for rotation, first play and playback end. Members such as
 * superTaskMode, imageItems, answerEdit, answerVoiceView, sendButton and messageHandler are
 * inherited, not declared here.
 */
public class NormalTask extends SuperVideoPlayer implements ImagePagerAdapter.PhotoActionListener, ReplyAdapter2.ReplyActionListener {
    /**
     * titleView through imgGridView come from the list header inflated in onCreate; saveImgView,
     * imgGlanceView, replyListView and photoPager come from the activity layout itself.
     */
    View titleView;
    TextView titleText2;
    TextView voiceTitleText;
    TextView contentText;
    TextView analyticalText;
    View saveImgView;
    ImageView fileImg;
    ImageView taskImg;
    ImageView fromImg;
    GridView imgGridView;
    View imgGlanceView;
    XListView replyListView;
    ViewPager photoPager;

    //本任务ID
    private String taskId;
    /**
     * Starts as the "classId" intent extra and is overwritten whenever a class is loaded or
     * picked; loadMoreReplies sends it and refreshClassSelector marks it as selected.
     */
    private String classId;
    /**
     * Created on the first refreshClassSelector call and reused after that, so later calls only
     * swap its items.
     */
    private ClassChoiceAdapter classAdapter;
    /**
     * Its visibility doubles as the full-screen flag: onLandscapeLayout sets it to GONE, and back
     * handling, the second back button and onPraiseClick all test for GONE to decide whether to
     * leave full screen first.
     */
    View otherView;

    /**
     * Null until the teacher's class list has been parsed; afterwards the ClassData with isJoin ==
     * 1 is the class currently shown, and both loaders and the score buttons look it up that way.
     */
    TeacherClassBean teacherClasses;
    private View classListContainer;
    private ListView classListView;
    private ImageView classArrowImg;
    private View classSelectorView;

    //预览图片
    boolean photoMode;
    /**
     * Index of the page shown in the image viewer, kept current by each pager listener and read by
     * the delete toggle in previewImage.
     */
    int currentPhotoIndex;

    ResourceGridAdapter2 gridAdapter;
    /**
     * Items shown in the image viewer, rebuilt on every open; in photo mode each item's selected
     * flag marks an image that onPhotoTap leaves out.
     */
    List<ImagePagerAdapter.PhotoItem> photoItems;
    /**
     * Non-null only while a download runs; both download callbacks clear it and onDestroy cancels
     * it if it is still set.
     */
    DownloadTask downloadTask;
    String fileUrl;

    //回答列表
    ReplyAdapter2 replyAdapter;

    /**
     * Drives the file icon's click handler: 0 starts downloadFile, 1 opens the local copy, 2 only
     * shows the "downloading" toast. showNormalTask sets it from whether the local file exists.
     */
    int fileState = 0;
    /**
     * Number of the last reply page loaded; loadMoreReplies asks for replyPage + 1 and then takes
     * the page number the server returns.
     */
    int replyPage = 1;
    /**
     * Copy of the little task's state set in showLittleTask. Video time is reported only while it
     * is 2, and onPlaybackComplete moves it to 1, which also changes what the paper icon does.
     */
    int taskState;

    /**
     * Read from the "uType" preference; 1 and 2 count as teacher and 3 and 4 as student, so the
     * default 0 is neither and takes the student loading path while never reporting video time.
     */
    int userType = 0;

    /**
     * Remembers whether the answer view was showing before onLandscapeLayout hid it, so
     * onPortraitLayout can show it again.
     */
    boolean answerViewWasVisible;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_task_normal);
        // The class list overlay and the title arrow and title button must be looked up before any
        // load runs, because loadNormalTask and loadLittleTask set the arrow image straight away.
        classListContainer = findViewById(R.id.score_class_view);
        classListView = (ListView) findViewById(R.id.score_class_list);
        classArrowImg = titleTextArrow();
        classSelectorView = titleBtView();
        // Tapping the overlay outside the list closes it and turns the arrow back down.
        classListContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classListContainer.setVisibility(View.GONE);
                classArrowImg.setImageResource(R.drawable.v2_teacher_title_tag_down);
            }
        });
        // The tapped position maps straight onto the class list index. Every class has isJoin
        // cleared and only the tapped one is set to 1, so later lookups find exactly one joined
        // class. For example, tapping position 2 of three classes clears classes 0 and 1, marks
        // class 2, retitles the screen and reloads the task for class 2.
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (teacherClasses != null) {
                    for (int j = 0; j < teacherClasses.getData().getClassList().size(); j++) {
                        ClassData cd = teacherClasses.getData().getClassList().get(j);
                        cd.setIsJoin(0);
                        if (j == position) {
                            cd.setIsJoin(1);
                            setTitleText(cd.getClassName());
                            classId = cd.getClassId();
                            // A new class starts its replies from page 1 again, so the next
                            // load-more asks for page 2.
                            replyPage = 1;
                            if (superTaskMode) {
                                loadLittleTaskOfClass(cd.getClassId());
                            } else {
                                loadNormalTaskOfClass(cd.getClassId());
                            }
                        }
                    }
                    // Runs after the loop so the adapter receives the classId that was just
                    // picked.
                    refreshClassSelector();
                    classListContainer.setVisibility(View.GONE);
                    classArrowImg.setImageResource(R.drawable.v2_teacher_title_tag_down);
                }

            }
        });

        // superTaskMode decides, here and in onAnswerFinished, whether the little-task or the
        // normal-task endpoints are used.
        taskId = getIntent().getStringExtra(TaskLauncher.EXTRA_TASK_ID);
        classId = getIntent().getStringExtra("classId");
        superTaskMode = getIntent().getBooleanExtra(TaskLauncher.EXTRA_IS_LITTLE_SUB_TASK, false);
        userType = SharedPrefs.getIntOrDefault(getApplicationContext(), "uType", 0);
        saveImgView = findViewById(R.id.bid_img_save);
        imgGlanceView = findViewById(R.id.img_glance_view);
        replyListView = (XListView) findViewById(R.id.reply_list);
        // Both pull gestures start disabled; showReplies turns load-more on when the server says
        // more pages exist.
        replyListView.setPullLoadEnable(false);
        replyListView.setPullRefreshEnable(false);
        photoPager = (ViewPager) findViewById(R.id.view_pager);
        // Task details live in a header row of the reply list, so they scroll together with the
        // replies.
        View headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.v2_activity_task_normal_item, null);
        replyListView.addHeaderView(headerView);
        voiceTitleText = (TextView) headerView.findViewById(R.id.txt_voice_title);
        otherView = headerView.findViewById(R.id.other_view);
        titleView = headerView.findViewById(R.id.txt_title_view);
        titleText2 = (TextView) headerView.findViewById(R.id.txt_title);
        contentText = (TextView) headerView.findViewById(R.id.txt_content);
        analyticalText = (TextView) headerView.findViewById(R.id.txt_analytical);
        fileImg = (ImageView) headerView.findViewById(R.id.img_file);
        taskImg = (ImageView) headerView.findViewById(R.id.task_img);
        fromImg = (ImageView) headerView.findViewById(R.id.img_from_img);
        imgGridView = (GridView) headerView.findViewById(R.id.img_gridview);
        // The adapter starts empty; showReplies later replaces its list through setReplies.
        replyAdapter = new ReplyAdapter2(new ArrayList<ReplyData>(), getApplicationContext(), this, this);
        replyListView.setAdapter(replyAdapter);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (superTaskMode) {
            loadLittleTask();
        } else {
            loadNormalTask();
        }

        FaceHelper.initFacePanel(getHostActivity());
        iniView(headerView);
        // In full screen (otherView GONE) this back button leaves full screen; otherwise it closes
        // the activity.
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
        setFullClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The title bar stays hidden in portrait; onLandscapeLayout shows it and onPortraitLayout
        // hides it again.
        hideTitle();
        onPlayerStart();
        // The file icon's action follows fileState, which showNormalTask and downloadFile keep up
        // to date.
        fileImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (fileState) {
                    case 0:
                        downloadFile();
                        break;
                    case 1:
                        // Opens the same local path that showNormalTask checked for existence,
                        // derived from fileUrl through FileUtil.getLocalPath.
                        FileUtil.openFile(getHostActivity(), new File(FileUtil.getLocalPath(fileUrl)));
                        break;
                    case 2:
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.hin_downing);
                        break;
                }
            }
        });
        initViews();
    }
    /**
     * Teachers need a class before task details can be fetched. If the class list is already
     * parsed, the joined class is reloaded; otherwise the list is fetched first. Students fetch
     * the task directly. With a cached list but no class marked as joined, nothing is loaded.
     */
    private void loadNormalTask() {
        classArrowImg.setImageResource(R.drawable.v2_teacher_title_tag_down);
        if (isTeacher()) {
            if (teacherClasses != null) {
                for (ClassData cd : teacherClasses.getData().getClassList()) {
                    if (cd.getIsJoin() == 1) {
                        loadNormalTaskOfClass(cd.getClassId());
                        return;
                    }
                }
            } else {
                ProgressHelper.showProgress(getHostActivity());
                // Every request here hides the progress dialog in both onMessage and onResult, and
                // treats onResult as a failure that always shows the network error toast.
                ApiRequests.getClassListByTask(getHostActivity(), taskId, new BaseHttpTask() {
                    @Override
                    public void onMessage(String message) {
                        ProgressHelper.hideProgress(getHostActivity());
                        try {
                            // Any exception while parsing or walking the response, including a
                            // missing data object, ends in the network error toast.
                            teacherClasses = new Gson().fromJson(message, TeacherClassBean.class);
                            if (teacherClasses.getResult() > 0) {
                                // Picks the class whose id equals the intent's classId, or the
                                // first class if none matches. For classes A, B and C and an
                                // unknown classId, the checks at i = 0 and 1 fail, and at i = 2
                                // the id check fails before the last-index branch selects A. An
                                // empty list loads nothing.
                                for (int i = 0; i < teacherClasses.getData().getClassList().size(); i++) {
                                    ClassData cd = teacherClasses.getData().getClassList().get(i);
                                    if (cd.getClassId().equals(classId)) {
                                        cd.setIsJoin(1);
                                        setTitleText(cd.getClassName());
                                        loadNormalTaskOfClass(cd.getClassId());
                                        // classId is set again after loading because refreshClassSelector
                                        // reads it to mark the selected class.
                                        classId = cd.getClassId();
                                        refreshClassSelector();
                                        return;
                                    } else if (i == teacherClasses.getData().getClassList().size() - 1) {
                                        cd = teacherClasses.getData().getClassList().get(0);
                                        cd.setIsJoin(1);
                                        setTitleText(cd.getClassName());
                                        loadNormalTaskOfClass(cd.getClassId());
                                        classId = cd.getClassId();
                                        refreshClassSelector();
                                        return;
                                    }
                                }
                            } else {
                                ToastUtil.showShortToast(getHostActivity(), teacherClasses.getMsg());
                            }
                        } catch (Exception e) {
                            ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                        }
                    }

                    @Override
                    public void onProgress(long totalSize, long currentSize, boolean done) {

                    }

                    @Override
                    public void onResult(HttpException err, String msg) {
                        ProgressHelper.hideProgress(getHostActivity());
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    }
                });
            }
        } else {
            ProgressHelper.showProgress(getHostActivity());
            ApiRequests.getStudyTaskInfo(getHostActivity(), taskId, new BaseHttpTask() {
                @Override
                public void onMessage(String message) {
                    ProgressHelper.hideProgress(getHostActivity());
                    NormalTaskBean ntb;
                    try {
                        ntb = new Gson().fromJson(message, NormalTaskBean.class);
                        // A result above 0 is treated as success, and any other value shows the
                        // server's message.
                        if (ntb.getResult() > 0) {
                            showNormalTask(ntb.getData());
                        } else {
                            ToastUtil.showShortToast(getHostActivity(), ntb.getMsg());
                        }
                    } catch (Exception e) {
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    }
                }

                @Override
                public void onProgress(long totalSize, long currentSize, boolean done) {

                }

                @Override
                public void onResult(HttpException err, String msg) {
                    ProgressHelper.hideProgress(getHostActivity());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            });
        }
    }
    /**
     * classId is set before the request so that loadMoreReplies and the score button refer to this
     * class even before the response arrives.
     */
    private void loadNormalTaskOfClass(String cId) {
        classId = cId;
        ProgressHelper.showProgress(getHostActivity());
        ApiRequests.getTeacherStudyTaskInfo(getHostActivity(), taskId, cId, new BaseHttpTask() {
            @Override
            public void onMessage(String message) {
                ProgressHelper.hideProgress(getHostActivity());
                NormalTaskBean ntb;
                try {
                    ntb = new Gson().fromJson(message, NormalTaskBean.class);
                    if (ntb.getResult() > 0) {
                        showNormalTask(ntb.getData());
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), ntb.getMsg());
                    }
                } catch (Exception e) {
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }

            @Override
            public void onProgress(long totalSize, long currentSize, boolean done) {

            }

            @Override
            public void onResult(HttpException err, String msg) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }
        });
    }
    /**
     * With exactly one class the arrow is hidden and the title button disabled, so the list cannot
     * be opened. With several classes the title button toggles the overlay and flips the arrow
     * between up and down. Nothing happens while teacherClasses is still null.
     */
    private void refreshClassSelector() {
        if (teacherClasses != null && teacherClasses.getData().getClassList() != null) {
            if (teacherClasses.getData().getClassList().size() == 1) {
                classArrowImg.setVisibility(View.GONE);
                classSelectorView.setEnabled(false);
            } else {
                classArrowImg.setVisibility(View.VISIBLE);
                classSelectorView.setEnabled(true);
            }

            if (classAdapter == null) {
                classAdapter = new ClassChoiceAdapter(teacherClasses.getData().getClassList(), getApplicationContext());
                classListView.setAdapter(classAdapter);
            } else {
                classAdapter.replaceItems(teacherClasses.getData().getClassList());
            }
            // Called after the items are set or replaced so the highlight matches the current
            // classId.
            classAdapter.setSelectedClassId(classId);
            classSelectorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (classListContainer.getVisibility() == View.VISIBLE) {
                        classListContainer.setVisibility(View.GONE);
                        classArrowImg.setImageResource(R.drawable.v2_teacher_title_tag_down);
                    } else {
                        classListContainer.setVisibility(View.VISIBLE);
                        classArrowImg.setImageResource(R.drawable.v2_teacher_title_tag_up);
                    }
                }
            });
        }
    }
    /**
     * Same flow as loadNormalTask, but uses the little-task endpoints and shows the result with
     * showLittleTask.
     */
    private void loadLittleTask() {
        classArrowImg.setImageResource(R.drawable.v2_teacher_title_tag_down);
        if (isTeacher()) {
            if (teacherClasses != null) {
                for (ClassData cd : teacherClasses.getData().getClassList()) {
                    if (cd.getIsJoin() == 1) {
                        loadLittleTaskOfClass(cd.getClassId());
                        return;
                    }
                }
            } else {
                ProgressHelper.showProgress(getHostActivity());
                ApiRequests.getClassListByTask(getHostActivity(), taskId, new BaseHttpTask() {
                    @Override
                    public void onMessage(String message) {
                        ProgressHelper.hideProgress(getHostActivity());
                        try {
                            teacherClasses = new Gson().fromJson(message, TeacherClassBean.class);
                            if (teacherClasses.getResult() > 0) {
                                for (int i = 0; i < teacherClasses.getData().getClassList().size(); i++) {
                                    ClassData cd = teacherClasses.getData().getClassList().get(i);
                                    if (cd.getClassId().equals(classId)) {
                                        cd.setIsJoin(1);
                                        setTitleText(cd.getClassName());
                                        loadLittleTaskOfClass(cd.getClassId());
                                        classId = cd.getClassId();
                                        refreshClassSelector();
                                        return;
                                    } else if (i == teacherClasses.getData().getClassList().size() - 1) {
                                        cd = teacherClasses.getData().getClassList().get(0);
                                        cd.setIsJoin(1);
                                        setTitleText(cd.getClassName());
                                        loadLittleTaskOfClass(cd.getClassId());
                                        classId = cd.getClassId();
                                        refreshClassSelector();
                                        return;
                                    }
                                }
                            } else {
                                ToastUtil.showShortToast(getHostActivity(), teacherClasses.getMsg());
                            }
                        } catch (Exception e) {
                            ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                        }
                    }

                    @Override
                    public void onProgress(long totalSize, long currentSize, boolean done) {

                    }

                    @Override
                    public void onResult(HttpException err, String msg) {
                        ProgressHelper.hideProgress(getHostActivity());
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    }
                });
            }
        } else {
            ProgressHelper.showProgress(getHostActivity());
            ApiRequests.getLittleTaskInfo(getHostActivity(), taskId, new BaseHttpTask() {
                @Override
                public void onMessage(String message) {
                    ProgressHelper.hideProgress(getHostActivity());
                    LittleTaskBean ltb;
                    try {
                        ltb = new Gson().fromJson(message, LittleTaskBean.class);
                        if (ltb.getResult() > 0) {
                            showLittleTask(ltb.getData());
                        } else {
                            ToastUtil.showShortToast(getHostActivity(), ltb.getMsg());
                        }
                    } catch (Exception e) {
                        // Only the little-task callbacks log the parse exception before showing
                        // the toast.
                        Logger.logError("getLittleTaskInfo:" + e.toString());
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    }
                }

                @Override
                public void onProgress(long totalSize, long currentSize, boolean done) {

                }

                @Override
                public void onResult(HttpException err, String msg) {
                    ProgressHelper.hideProgress(getHostActivity());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            });
        }
    }
    /**
     * Little-task version of loadNormalTaskOfClass; it also sets classId before the request and
     * renders through showLittleTask.
     */
    private void loadLittleTaskOfClass(String cId) {
        classId = cId;
        ProgressHelper.showProgress(getHostActivity());
        ApiRequests.getTeacherLittleTaskInfo(getHostActivity(), taskId, cId, new BaseHttpTask() {
            @Override
            public void onMessage(String message) {
                ProgressHelper.hideProgress(getHostActivity());
                LittleTaskBean ltb;
                try {
                    ltb = new Gson().fromJson(message, LittleTaskBean.class);
                    if (ltb.getResult() > 0) {
                        showLittleTask(ltb.getData());
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), ltb.getMsg());
                    }
                } catch (Exception e) {
                    Logger.logError("getLittleTaskInfo:" + e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }

            @Override
            public void onProgress(long totalSize, long currentSize, boolean done) {

            }

            @Override
            public void onResult(HttpException err, String msg) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }
        });
    }
    /**
     * Fills the header from the task data. It then chooses between answer mode (taskState 1) and
     * showing analysis and replies. It adds teacher-only score access and finally shows the media
     * selected by taskInfoType. A null taskData leaves the screen unchanged.
     */
    private void showNormalTask(final NormalTaskBean.TaskData taskData) {
        if (taskData != null) {
            titleText2.setText(taskData.getTaskTitle());
            if (taskData.getTaskContent() != null) {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(taskData.getTaskContent());
            } else {
                contentText.setVisibility(View.GONE);
            }
            // The source image is shown only for a non-empty URL, and it opens the source link in
            // a browser only when fromUrl is non-empty too.
            if (taskData.getFromImg() == null || taskData.getFromImg().equals("")) {
                fromImg.setVisibility(View.GONE);
            } else {
                fromImg.setVisibility(View.VISIBLE);
                ImageHelper.displayImage(taskData.getFromImg(), fromImg);
                if (taskData.getFromUrl() != null && !taskData.getFromUrl().equals("")) {
                    fromImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Uri uri = Uri.parse(taskData.getFromUrl());
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(browserIntent);
                        }
                    });
                }
            }

            final Button button = finishButton2();
            // State 1 opens the answer area and the bottom button starts as "answer", which only
            // expands the answer body.
            if (taskData.getTaskState() == 1) {

                showAnswerView();
                button.setText(getResources().getText(R.string.tag_answer));
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        expandAnswerBody();
                    }
                });
                // The button turns into "finish" as soon as there is any text, a recorded voice or
                // at least one image. For example, typing one character gives length 1 and
                // switches it to sending. Clearing everything with no voice and no images switches
                // it back. refreshViews applies the same rule when voice or images change.
                addAnswerTextWatcher(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        if (charSequence.length() == 0 && answerVoiceView.getVisibility() == View.GONE &&
                                (imageItems == null || imageItems.size() == 0)) {
                            button.setText(getResources().getText(R.string.tag_answer));
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    expandAnswerBody();
                                }
                            });
                        } else {
                            button.setText(getResources().getText(R.string.tag_finish));
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // After sending, voice playback is stopped and the player
                                    // reset so no audio keeps playing from the submitted answer.
                                    sendAnswer(taskId);
                                    VoicePlayer.getInstance().stop();
                                    resetPlayer();
                                }
                            });
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            } else {
                button.setVisibility(View.GONE);
                // Shows the analysis with the label prefix colored. The span covers characters 0
                // to len, so for a three-character label only those three characters take
                // v2_txt_222 and the analysis text keeps the default color.
                if (taskData.getTaskAnalytical() != null) {
                    analyticalText.setVisibility(View.VISIBLE);
                    String label = getResources().getString(R.string.tag_analy);
                    int len = label.length();
                    SpannableStringBuilder style = new SpannableStringBuilder(label + taskData.getTaskAnalytical());

                    style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.v2_txt_222)), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    analyticalText.setText(style);
                } else {
                    analyticalText.setVisibility(View.GONE);
                }
                // isLastPage == 1 tells showReplies that the whole list is already loaded, so
                // load-more stays off.
                showReplies(taskData.getUserReplyList(), taskData.getIsLastPage() == 1);
            }
            // Teachers never answer, so the bottom button is hidden. The score icon appears unless
            // the stored "schoolId" preference, as a string, equals online_school_id.
            if (isTeacher()) {
                button.setVisibility(View.GONE);
                final ImageView titleImg2 = titleImage2();
                titleImg2.setImageResource(R.drawable.v2_task_total);
                if (!String.valueOf(SharedPrefs.getIntOrDefault(getApplicationContext(), "schoolId", 0)).equals(getResources().getString(R.string.online_school_id))) {
                    titleImg2.setVisibility(View.VISIBLE);
                } else {
                    titleImg2.setVisibility(View.GONE);
                }
                if (String.valueOf(SharedPrefs.getIntOrDefault(getApplicationContext(), "schoolId", 0)).equals(getResources().getString(R.string.online_school_id))) {
                    titleImg2.setVisibility(View.GONE);
                }
                titleImg2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the score screen for the joined class with taskType 1; the
                        // little-task version sends 6.
                        Intent intent = new Intent(getHostActivity(), TaskNormalScoreActivity.class);
                        for (ClassData cd : teacherClasses.getData().getClassList()) {
                            if (cd.getIsJoin() == 1) {
                                intent.putExtra("classId", cd.getClassId());
                                break;
                            }
                        }
                        intent.putExtra("taskType", 1);
                        intent.putExtra("taskId", taskId);
                        startActivity(intent);
                    }
                });
            }
            //显示内容
            switch (taskData.getTaskInfoType()) {
                //显示音频
                case 2:
                    // Type 2 plays the first resource as audio and replaces the header title with
                    // the voice title.
                    showAudioMode();
                    if (taskData.getResourceList().size() >= 1) {
                        loadVideo(taskData.getResourceList().get(0).getResourceUrl());
                    }
                    titleText2.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                    voiceTitleText.setText(taskData.getTaskTitle());
                    voiceTitleText.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    //显示图片
                    if (taskData.getResourceList() != null && taskData.getResourceList().size() != 0) {
                        // One image is shown full width. Two or more go into the grid, whose
                        // adapter is created once and given new resources on later reloads. A
                        // missing or empty list shows neither.
                        if (taskData.getResourceList().size() == 1) {
                            taskImg.setVisibility(View.VISIBLE);
                            ImageHelper.displayImage(taskData.getResourceList().get(0).getResourceUrl(), taskImg);
                            taskImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Drawable d = taskImg.getDrawable();
                                    // Passes taskImg so onMediaClick can reuse the drawables
                                    // already shown as placeholders in the viewer.
                                    onMediaClick(taskImg, taskData.getResourceList(), 0);
                                }
                            });
                        } else if (taskData.getResourceList().size() > 1) {
                            if (gridAdapter == null) {
                                gridAdapter = new ResourceGridAdapter2(taskData.getResourceList(), getHostActivity());
                                imgGridView.setAdapter(gridAdapter);
                            } else {
                                gridAdapter.setResources(taskData.getResourceList());
                            }
                            imgGridView.setVisibility(View.VISIBLE);
                            imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                    onMediaClick(imgGridView, taskData.getResourceList(), position);
                                }
                            });
                        }
                    }
                    break;
                case 4:
                    //显示视频
                    showVideoView();

                    // Video needs at least two resources: index 0 is the poster and index 1 the
                    // video. With fewer than two, only the empty video view is shown.
                    if (taskData.getResourceList().size() >= 2) {
                        showPoster(taskData.getResourceList().get(0).getResourceUrl());
                        loadVideo(taskData.getResourceList().get(1).getResourceUrl());
                    }
                    if (taskData.getFromImg() == null || taskData.getFromImg().equals("")) {
                        fromImg.setVisibility(View.GONE);
                    } else {
                        fromImg.setVisibility(View.VISIBLE);
                        ImageHelper.displayImage(taskData.getFromImg(), fromImg);
                        if (taskData.getFromUrl() != null && !taskData.getFromUrl().equals("")) {
                            fromImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Uri uri = Uri.parse(taskData.getFromUrl());
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(browserIntent);
                                }
                            });
                        }
                    }
                    setTitle(taskData.getTaskTitle());
                    break;
                case 5:
                    //下载文件
                    if (taskData.getResourceList() != null && taskData.getResourceList().size() != 0) {
                        // Only the first resource is offered. The icon and fileState start from
                        // whether the local copy already exists, so a file downloaded before opens
                        // at once.
                        fileUrl = taskData.getResourceList().get(0).getResourceUrl();
                        File file = new File(FileUtil.getLocalPath(fileUrl));
                        if (file.exists()) {
                            fileState = 1;
                            fileImg.setImageResource(R.drawable.v2_btn_selector_img_open_file);
                        } else {
                            fileState = 0;
                            fileImg.setImageResource(R.drawable.v2_img_task_down);
                        }
                        fileImg.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }
    /**
     * Renders a little task, which is always a video. The full setup runs only while
     * getMaxPlayedPosition() is 0. After playback has progressed, for example on the reload after
     * an answer, only the answer or reply area is refreshed and the video is not reloaded.
     */
    private void showLittleTask(final LittleTaskBean.TaskData taskData) {
        if (taskData != null) {
            //显示视频
            if (getMaxPlayedPosition() == 0) {
                showVideoView();
                showPoster(taskData.getVideoPicUrl());
                loadVideo(taskData.getVideoUrl());

                setTitle(taskData.getTaskTitle());
                titleText2.setText(taskData.getTaskTitle());
                contentText.setVisibility(View.GONE);

                if (taskData.getFromImg() == null || taskData.getFromImg().equals("")) {
                    fromImg.setVisibility(View.GONE);
                } else {
                    fromImg.setVisibility(View.VISIBLE);
                    ImageHelper.displayImage(taskData.getFromImg(), fromImg);
                    if (taskData.getFromUrl() != null && !taskData.getFromUrl().equals("")) {
                        fromImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Uri uri = Uri.parse(taskData.getFromUrl());
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(browserIntent);
                            }
                        });
                    }
                }
                if (isTeacher()) {
                    // Teachers are given state 3, so the paper icon opens the sub-task directly
                    // for them, and no video time is ever reported because those checks also need
                    // isStudent.
                    taskData.setTaskState(3);
                    final ImageView titleImg2 = titleImage2();
                    titleImg2.setImageResource(R.drawable.v2_task_total);
                    if (!String.valueOf(SharedPrefs.getIntOrDefault(getApplicationContext(), "schoolId", 0)).equals(getResources().getString(R.string.online_school_id))) {
                        titleImg2.setVisibility(View.VISIBLE);
                    } else {
                        titleImg2.setVisibility(View.GONE);
                    }
                    if (String.valueOf(SharedPrefs.getIntOrDefault(getApplicationContext(), "schoolId", 0)).equals(getResources().getString(R.string.online_school_id))) {
                        titleImg2.setVisibility(View.GONE);
                    }
                    titleImg2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getHostActivity(), TaskNormalScoreActivity.class);
                            for (ClassData cd : teacherClasses.getData().getClassList()) {
                                if (cd.getIsJoin() == 1) {
                                    intent.putExtra("classId", cd.getClassId());
                                    break;
                                }
                            }
                            intent.putExtra("taskType", 6);
                            intent.putExtra("taskId", taskId);
                            startActivity(intent);
                        }
                    });
                }
                // Copied into the field so the paper icon and the lifecycle hooks see later
                // changes, for example onPlaybackComplete moving 2 to 1.
                taskState = taskData.getTaskState();
                ImageView titleImg = titleImage();
                titleImg.setImageResource(R.drawable.v2_task_paper);
                titleImg.setVisibility(View.VISIBLE);
                titleImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // States 1 and 3 launch the linked sub-task with subtype 4 and isVideo
                        // set. State 2 only shows the "must watch the video" dialog, and any other
                        // state does nothing. Once playback completes, taskState becomes 1 and the
                        // same tap launches the sub-task.
                        switch (taskState) {
                            case 1:
                            case 3:
                                TaskItemData taskItemData = new TaskItemData();
                                taskItemData.setTaskId(taskData.getTaskId());
                                taskItemData.setTaskSubType(4);
                                taskItemData.isVideo = true;
                                taskItemData.setJspUrl(taskData.getJspUrl());
                                TaskLauncher.launchTask(getHostActivity(), taskItemData);
                                break;
                            case 2:
                                NormalDialog.Builder builder = new NormalDialog.Builder(getHostActivity());
                                builder.setTitle("")
                                        .setMessage(R.string.hin_mustwatchvideo)
                                        .setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        })
                                        .create()
                                        .show();
                        }

                    }
                });
                // In state 2, seeking is limited to the saved play time and playback resumes
                // there; the same value comes from the server's videoPlayTime.
                if (taskData.getTaskState() == 2) {
                    setMaxSeekablePosition(taskData.getVideoPlayTime());
                    setPendingSeek(taskData.getVideoPlayTime());
                }
                // studyNoteState 1 opens the answer area and sets up submitPlainAnswer for this
                // task instead of listing replies.
                if (taskData.getStudyNoteState() == 1) {
                    showAnswerView();
                    submitPlainAnswer(taskId);
                } else {
                    showReplies(taskData.getUserReplyList(), taskData.getIsLastPage() == 1);
                }
            } else {
                if (taskData.getStudyNoteState() == 1) {
                    showAnswerView();
                    submitPlainAnswer(taskId);
                } else {
                    showReplies(taskData.getUserReplyList(), taskData.getIsLastPage() == 1);
                }
            }
        }
    }
    /**
     * Replaces the reply list and configures paging. A null list becomes empty, and the answer
     * area is hidden because replies take its place.
     */
    private void showReplies(List<ReplyData> replies, boolean wholeList) {
        if (replies == null) {
            replies = new ArrayList<>();
        }
        hideAnswerView();
        if (replyAdapter == null) {
            replyAdapter = new ReplyAdapter2(replies, getApplicationContext(), this, this);
            replyListView.setAdapter(replyAdapter);
        } else {
            replyAdapter.setReplies(replies);
        }
        // With exactly one reply, a second notifyDataSetChanged is posted 50 ms later.
        if (replyAdapter.getReplies().size() == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    replyAdapter.notifyDataSetChanged();
                }
            }, 50);
        }

        replyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions 0 and 1 are not replies, so the reply index is position - 2.
                // Adding or removing header rows on replyListView shifts this offset.
                if (position >= 2) {
                    ReplyData rd = replyAdapter.getReplies().get(position - 2);
                    Intent intent = new Intent(getSelfActivity(), ReplyInfoActivity.class);
                    intent.putExtra("tag_reply_id", rd.getReplyId());
                    intent.putExtra("tag_task_id", taskId);
                    startActivity(intent);
                }
            }
        });
        // Load-more is enabled only when the server reported more pages. Each load passes the time
        // of the last reply held, and with no replies the gesture just stops.
        if (!wholeList) {
            replyListView.setPullLoadEnable(true);
            replyListView.setXListViewListener(new XListView.XListViewListener() {
                @Override
                public void onRefresh() {
                    replyListView.stopRefresh();
                }

                @Override
                public void onLoadMore() {
                    if (replyAdapter.getCount() == 0) {
                        replyListView.stopLoadMore();
                    } else {
                        loadMoreReplies(replyAdapter.getReplies().get(replyAdapter.getCount() - 1).getReplyTime());
                    }
                }
            });
        } else {
            replyListView.setPullLoadEnable(false);
        }
        // Scrolls back to the top 50 ms later so the task header is visible after the list
        // changes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                replyListView.setSelection(0);
            }
        }, 50);
    }
    /**
     * Requests page replyPage + 1 after lastReplyTime for the current classId. For example, with
     * replyPage 1 it sends "2", and if the server answers with pageNum 2, replyPage becomes 2.
     */
    private void loadMoreReplies(String lastReplyTime) {
        ApiRequests.getClassReplyList(getHostActivity(), classId, taskId, lastReplyTime,
                String.valueOf(replyPage + 1), new BaseHttpTask() {
                    @Override
                    public void onMessage(String message) {
                        // The load-more footer is stopped first in both callbacks so it never
                        // stays spinning.
                        replyListView.stopLoadMore();
                        try {
                            MoreReplyBean mrb = new Gson().fromJson(message, MoreReplyBean.class);
                            if (mrb.getResult() > 0) {
                                // Results 1 and 2 append the new replies; 2 also ends paging. Any
                                // other positive result shows the message and ends paging, while 0
                                // or below only shows the message.
                                if (mrb.getResult() == 1 || mrb.getResult() == 2) {
                                    replyPage = mrb.getData().getPageNum();
                                    replyAdapter.getReplies().addAll(mrb.getData().getUserReplyList());
                                    replyAdapter.notifyDataSetChanged();
                                    if (mrb.getResult() == 2) {
                                        replyListView.setPullLoadEnable(false);
                                    }
                                } else {
                                    ToastUtil.showShortToast(getHostActivity(), mrb.getMsg());
                                    replyListView.setPullLoadEnable(false);
                                }
                            } else {
                                ToastUtil.showShortToast(getHostActivity(), mrb.getMsg());
                            }
                        } catch (Exception e) {
                            ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                        }
                    }

                    @Override
                    public void onProgress(long totalSize, long currentSize, boolean done) {

                    }

                    @Override
                    public void onResult(HttpException err, String msg) {
                        replyListView.stopLoadMore();
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    }
                });
    }
    /**
     * Does nothing without a fileUrl. Otherwise it sets state 2 so further taps only toast, then
     * runs the download; success switches to the "open file" icon and state 1.
     */
    private void downloadFile() {
        if (fileUrl != null) {
            fileState = 2;
            fileImg.setImageResource(R.drawable.v2_img_task_downing_1);
            downloadTask = new DownloadTask(getApplicationContext(),
                    1, new BaseHttpTask() {
                @Override
                public void onMessage(String message) {
                    downloadTask = null;
                    fileState = 1;
                    fileImg.setImageResource(R.drawable.v2_btn_selector_img_open_file);
                }

                @Override
                public void onProgress(long totalSize, long currentSize, boolean done) {
                    // The icon steps up as currentSize passes 20, 40, 70 and 90. For example, 50
                    // shows downing_3 and 95 shows downing_5, while values up to 20 keep the
                    // downing_1 image set at the start.
                    if (currentSize > 90L)
                        fileImg.setImageResource(R.drawable.v2_img_task_downing_5);
                    else if (currentSize > 70L)
                        fileImg.setImageResource(R.drawable.v2_img_task_downing_4);
                    else if (currentSize > 40L)
                        fileImg.setImageResource(R.drawable.v2_img_task_downing_3);
                    else if (currentSize > 20L)
                        fileImg.setImageResource(R.drawable.v2_img_task_downing_2);

                }

                @Override
                public void onResult(HttpException err, String msg) {
                    // On failure, state 0 lets the next tap retry, and message 202 makes
                    // downloadHandler show the failure toast and restore the download icon.
                    downloadTask = null;
                    fileState = 0;
                    downloadHandler.sendEmptyMessage(202);
                }
            });
            downloadTask.execute(fileUrl);
        }
    }
    /**
     * Built when the activity is constructed with the no-argument Handler constructor, so it runs
     * on that thread's looper; only message 202 is handled.
     */
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 202:
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_down_fail);
                    fileImg.setImageResource(R.drawable.v2_img_task_down);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Entering landscape hides the header block and bottom views, shows the title bar and locks
     * the reply list. Whether the answer area was open is read before hideAnswerView; reversing
     * the two steps would always record false and onPortraitLayout would never restore it.
     */
    @Override
    protected void onLandscapeLayout() {
        otherView.setVisibility(View.GONE);
        hideBrView();
        showTitle();
        replyListView.setEnabled(false);
        answerViewWasVisible = isAnswerViewVisible();
        hideAnswerView();
    }
    /**
     * Undoes onLandscapeLayout and shows the answer view again only if it was visible
     * before.
     */
    @Override
    protected void onPortraitLayout() {
        otherView.setVisibility(View.VISIBLE);
        showBrView();
        hideTitle();
        replyListView.setEnabled(true);
        if (answerViewWasVisible) {
            showAnswerView();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Stops voice playback, then saves the furthest played position for a student's little task in
     * state 2. A position of -1 is not sent.
     */
    @Override
    protected void onPause() {
        super.onPause();
        VoicePlayer.getInstance().stop();
        if (isStudent() && superTaskMode && taskState == 2 && getMaxPlayedPosition() != -1) {
            EttApiClient.saveVideoTime(getHostActivity(), taskId, String.valueOf(getMaxPlayedPosition()));
        }
    }
    /**
     * Cancels a running download so its callbacks do not touch views after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }
    /**
     * Reports position 0 on first play under the same conditions that onPause uses.
     */
    @Override
    protected void onFirstPlay() {
        if (isStudent() && superTaskMode && taskState == 2) {
            EttApiClient.saveVideoTime(getHostActivity(), taskId, String.valueOf(0));
        }
    }
    /**
     * Opens the viewer on the user's own answer images. The add-button entry is skipped, and the
     * delete toggle marks the current image as selected, so onPhotoTap leaves it out when the
     * viewer closes. A selected image shows the base_frame_img_no_selected icon.
     */
    @Override
    public void previewImage(List<ImageFileHelper.ImageItem> items, int currentPos) {
        currentPhotoIndex = currentPos;
        imgGlanceView.setVisibility(View.VISIBLE);
        photoMode = true;
        final TextView numText = (TextView) findViewById(R.id.num_txt);
        final ImageView delImg = (ImageView) findViewById(R.id.del_img);
        delImg.setImageResource(R.drawable.base_frame_img_selected);
        delImg.setVisibility(View.VISIBLE);
        if (items.size() == 1) {
            numText.setVisibility(View.GONE);
        } else {
            numText.setVisibility(View.VISIBLE);
        }
        photoItems = new ArrayList<>();
        for (ImageFileHelper.ImageItem item : items) {
            if (!item.addButton) {
                photoItems.add(new ImagePagerAdapter.PhotoItem(item.path));
            }
        }
        photoPager.setAdapter(new ImagePagerAdapter(photoItems, this));
        photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                saveImgView.setVisibility(View.GONE);
                currentPhotoIndex = position;
                numText.setText((position + 1) + "/" + photoItems.size());
                if (photoItems.get(position).selected) {
                    delImg.setImageResource(R.drawable.base_frame_img_no_selected);
                } else {
                    delImg.setImageResource(R.drawable.base_frame_img_selected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        delImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (photoItems.get(currentPhotoIndex).selected) {
                    delImg.setImageResource(R.drawable.base_frame_img_selected);
                    photoItems.get(currentPhotoIndex).selected = false;
                } else {
                    delImg.setImageResource(R.drawable.base_frame_img_no_selected);
                    photoItems.get(currentPhotoIndex).selected = true;
                }
            }
        });
        // The counter is 1-based; for currentPos 0 of three photos it reads "1/3".
        numText.setText((currentPos + 1) + "/" + photoItems.size());
        photoPager.setCurrentItem(currentPos);
    }
    /**
     * A null view falls back to onResourceClick. Otherwise drawables already shown inside v serve
     * as placeholders, in order; for three resources and two drawables, the third uses the loading
     * icon. The delete toggle is hidden because task resources cannot be removed.
     */
    @Override
    public void onMediaClick(View v, List<ResourcesData> rds, int currentPos) {
        if (v == null) {
            onResourceClick(rds, currentPos);
        } else {
            currentPhotoIndex = currentPos;
            imgGlanceView.setVisibility(View.VISIBLE);
            photoMode = false;
            // R.id.view_pager is the same view as photoPager, so onPhotoLongClick reads this
            // adapter through photoPager.
            final ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
            final TextView numText = (TextView) findViewById(R.id.num_txt);
            final ImageView delImg = (ImageView) findViewById(R.id.del_img);
            delImg.setVisibility(View.GONE);
            if (rds.size() == 1) {
                numText.setVisibility(View.GONE);
            } else {
                numText.setVisibility(View.VISIBLE);
            }
            List<Drawable> drawables = ImageHelper.collectDrawablesByIds(v, R.id.img_view);
            photoItems = new ArrayList<>();
            for (int i = 0; i < rds.size(); i++) {
                if (drawables != null && i < drawables.size()) {
                    // Every URL goes through TaskLauncher.addRetrySuffix before it reaches the
                    // pager.
                    photoItems.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(rds.get(i).getResourceUrl()), drawables.get(i)));
                } else {
                    photoItems.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(rds.get(i).getResourceUrl()),
                            getResources().getDrawable(R.drawable.base_frame_img_loading_icon)));
                }
            }
            pager.setAdapter(new ImagePagerAdapter(photoItems, this));
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentPhotoIndex = position;
                    numText.setText((position + 1) + "/" + photoItems.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

            });
            numText.setText((currentPos + 1) + "/" + photoItems.size());
            pager.setCurrentItem(currentPos);
        }
    }
    /**
     * Same viewer as onMediaClick, but with no placeholder drawables, since there is no view to
     * take them from.
     */
    @Override
    public void onResourceClick(List<ResourcesData> rds, int currentPos) {
        currentPhotoIndex = currentPos;
        imgGlanceView.setVisibility(View.VISIBLE);
        photoMode = false;
        final ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        final TextView numText = (TextView) findViewById(R.id.num_txt);
        final ImageView delImg = (ImageView) findViewById(R.id.del_img);
        delImg.setVisibility(View.GONE);
        if (rds.size() == 1) {
            numText.setVisibility(View.GONE);
        } else {
            numText.setVisibility(View.VISIBLE);
        }

        photoItems = new ArrayList<>();
        for (ResourcesData rd : rds) {
            photoItems.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(rd.getResourceUrl())));
        }
        pager.setAdapter(new ImagePagerAdapter(photoItems, this));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPhotoIndex = position;
                numText.setText((position + 1) + "/" + photoItems.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        numText.setText((currentPos + 1) + "/" + photoItems.size());
        pager.setCurrentItem(currentPos);
    }
    @Override
    public void onUserClick(String fromId) {
        Intent intent = new Intent(getSelfActivity(), PersonalInfoActivity.class);
        intent.putExtra("tag_jid", fromId);
        startActivity(intent);
    }
    /**
     * Leaves full screen first so the face panel can show, stops voice playback and binds the
     * panel's send button to this reply. A null extra sends nothing. On success the panel closes
     * and the reply count goes up by one locally, without reloading the list.
     */
    @Override
    public void onPraiseClick(final ReplyData rd, final TextView replyNumText) {
        if (otherView.getVisibility() == View.GONE) {
            toggleFullScreen();
        }
        VoicePlayer.getInstance().stop();
        FaceHelper.showFacePanel(getHostActivity());
        FaceHelper.bindSendButton(getHostActivity(), new FaceHelper.SendCallback() {
            @Override
            public void onSend(String extra) {
                //submitting
                if (extra != null) {
                    ProgressHelper.showProgress(getHostActivity());
                    TaskSubmitHelper.submitTaskWithExtra(getHostActivity(), rd.getReplyId(),
                            taskId, 3, extra, new TaskSubmitHelper.TaskCallback() {
                                @Override
                                public void onSuccess() {
                                    ProgressHelper.hideProgress(getHostActivity());
                                    FaceHelper.hideFacePanel(getHostActivity());
                                    rd.setReplyNum(rd.getReplyNum() + 1);
                                    if (replyNumText != null) {
                                        replyNumText.setText(String.valueOf(rd.getReplyNum()));
                                    }
                                }

                                @Override
                                public void onFailure(String reason) {
                                    ProgressHelper.hideProgress(getHostActivity());
                                    ToastUtil.showShortToast(getHostActivity(), reason);
                                }
                            });
                }
            }
        });

    }

    /**
     * Opens the answer area expanded and binds sending to this reply instead of the task itself.
     */
    @Override
    public void onReplyAgainClick(ReplyData replyData) {
        showAnswerView();

        expandAnswerBody();
        bindSendAction(taskId, replyData);

    }
    /**
     * Sends the praise on/off flag for the reply; neither callback changes the screen.
     */
    @Override
    public void onPraiseRequest(final ReplyData rd, boolean onOff) {
        TaskSubmitHelper.submitTaskWithFlag(getHostActivity(), rd.getReplyId(),
                taskId, onOff, new TaskSubmitHelper.TaskCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(String reason) {

                    }
                });
    }

    /**
     * Here position indexes the adapter's reply list directly, unlike the list item click in
     * showReplies, which subtracts 2.
     */
    @Override
    public void onAttachListClick(int position) {
        ReplyData rd = replyAdapter.getReplies().get(position);
        Intent intent = new Intent(getSelfActivity(), ReplyInfoActivity.class);
        intent.putExtra("tag_reply_id", rd.getReplyId());
        intent.putExtra("tag_task_id", taskId);
        startActivity(intent);
    }

    /**
     * Clears the whole draft (voice, images and text) and reloads the task, so the new answer
     * shows up in the reply list.
     */
    @Override
    public void onAnswerFinished() {
        hideAnswerView();
        voiceInfo = null;
        answerVoiceView.setVisibility(View.GONE);
        imageItems = new ArrayList<>();
        messageHandler.sendEmptyMessage(MSG_UPDATE_IMAGES);
        // After this reset, the next load-more asks for page 2.
        replyPage = 1;
        // Clearing the text also fires the answer watcher, which returns the bottom button to
        // "answer" now that voice and images are empty.
        answerEdit.setText("");
        if (superTaskMode) {
            loadLittleTask();
        } else {
            loadNormalTask();
        }
    }
    @Override
    public void onReplyFinished() {
        onAnswerFinished();
    }

    /**
     * Uses the same empty-draft rule as the text watcher in showNormalTask, and in addition
     * enables the send button only when the draft has content and the button is visible.
     */
    @Override
    public void refreshViews() {
        final Button button = finishButton2();
        if (answerEdit.getText().length() == 0 && answerVoiceView.getVisibility() == View.GONE &&
                (imageItems == null || imageItems.size() == 0)) {
            button.setText(getResources().getText(R.string.tag_answer));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    expandAnswerBody();
                }
            });
            if (sendButton.getVisibility() == View.VISIBLE) {
                sendButton.setEnabled(false);
            }
        } else {
            button.setText(getResources().getText(R.string.tag_finish));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendAnswer(taskId);
                    VoicePlayer.getInstance().stop();
                    resetPlayer();
                }
            });
            if (sendButton.getVisibility() == View.VISIBLE) {
                sendButton.setEnabled(true);
            }
        }
    }

    /**
     * Closes the viewer. In photo mode it rebuilds imageItems from the images not marked selected
     * and appends the add button when 1 to 8 remain. For example, 9 kept images get no add button,
     * and removing all of them leaves an empty list.
     */
    @Override
    public void onPhotoTap(int position) {
        imgGlanceView.setVisibility(View.GONE);
        if (photoMode) {
            photoMode = false;
            imageItems = new ArrayList<>();
            for (ImagePagerAdapter.PhotoItem photoItem : photoItems) {
                if (!photoItem.selected) {
                    ImageFileHelper.ImageItem item = new ImageFileHelper.ImageItem();
                    item.path = photoItem.url;
                    imageItems.add(item);
                }
            }
            if (imageItems.size() > 0 && imageItems.size() < 9) {
                ImageFileHelper.ImageItem item = new ImageFileHelper.ImageItem();
                item.addButton = true;
                imageItems.add(item);
            }
            photoItems = new ArrayList<>();
            messageHandler.sendEmptyMessage(MSG_UPDATE_IMAGES);
        }
    }
    /**
     * Only task resources can be saved. The save button shows for 1000 ms and saves the pressed
     * photo from photoPager's adapter when the position is still in range.
     */
    @Override
    public void onPhotoLongClick(final int position) {
        if (!photoMode) {
            saveImgView.setVisibility(View.VISIBLE);
            saveImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<ImagePagerAdapter.PhotoItem> photos = ((ImagePagerAdapter) photoPager.getAdapter()).getPhotos();
                    if (photos != null && position < photos.size()) {
                        ImagePagerAdapter.PhotoItem pi = photos.get(position);
                        FileUtil.saveImage(pi.url, getHostActivity());
                    }
                    saveImgView.setVisibility(View.GONE);
                }
            });
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveImgView.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }
    /**
     * For a student's little task in state 2, it reports "-1" at the end of playback and moves
     * taskState to 1. Later onPause calls then stop reporting positions, and the paper icon opens
     * the sub-task.
     */
    @Override
    protected void onPlaybackComplete() {
        //视频完成调接口
        if (isStudent() && superTaskMode && taskState == 2) {
            EttApiClient.saveVideoTime(getHostActivity(), taskId, "-1");
            taskState = 1;
        }
    }
    /**
     * Back is always consumed and handled in priority order: leave full screen, close the image
     * viewer, hide the face panel, and only then finish. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rs = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //全屏模式下则直接退出全屏模式
                if (otherView.getVisibility() == View.GONE) {
                    toggleFullScreen();
                } else if (imgGlanceView.getVisibility() == View.VISIBLE) {
                    onPhotoTap(0);
                } else if (FaceHelper.isFacePanelShown(getHostActivity())) {
                    FaceHelper.hideFacePanel(getHostActivity());
                } else {
                    finish();
                }
                rs = true;
                break;
        }
        if (!rs) {
            rs = super.onKeyDown(keyCode, event);
        }
        return rs;
    }
    private boolean isStudent() {
        return userType == 3 || userType == 4;
    }
    private boolean isTeacher() {
        return userType == 1 || userType == 2;
    }
}
