/*
 * Runs a test paper shown as a web page in a WebView, with native navigation, answer input, upload
 * and countdown around it. The page talks to native code by calling alert() with a JSON message,
 * which onJsAlert parses and handles by its result code; native code talks back by loading
 * javascript: URLs that call page functions. Students move between questions with previous/next
 * buttons that submit page forms; when the page reports its new page number, the free-answer input
 * of the page just left is stored in savedAnswers, and the submit code uploads those answers one
 * at a time before posting the whole paper. Teachers instead load the list of classes for the
 * task, choose one, and tell the page to reload for that class. Progress is hidden and the timer
 * started only once both the page load and the paper-data request have finished, in whichever
 * order they complete.
 */
package com.fenvolio.wxapp.v2.task;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.album.ImgCardListActivity;
import com.fenvolio.wxapp.frame.album.ImgFolderListActivity;
import com.fenvolio.wxapp.frame.dialog.ImageChoiceDialog;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.dialog.TaskRemindDialog;
import com.fenvolio.wxapp.frame.ui.CameraCapture;
import com.fenvolio.wxapp.frame.ui.PhotoViewer;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.ui.VoiceRecorder;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.ImageFileHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.PermissionHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.view.photoview.ImagePagerAdapter;
import com.fenvolio.wxapp.frame.voice.VoicePlayer;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.AttachBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;
import com.fenvolio.wxapp.frame.xhttp.bean.PaperTaskBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ReplyData;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskResultBean;
import com.fenvolio.wxapp.frame.xhttp.bean.TeacherClassBean;
import com.fenvolio.wxapp.v2.adapter.ClassChoiceAdapter;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.ch.teacher.task.TaskNormalScoreActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses answerEdit, answerVoiceView, imageGrid, sendButton, imageItems, voiceInfo and
 * messageHandler without declaring them here, so they come from SuperTaskAnswerHelp; the pager
 * callbacks implemented here serve the in-activity image preview opened by previewImage.
 */
public class JspTestPaperTask extends SuperTaskAnswerHelp implements ImagePagerAdapter.PhotoActionListener {
    /**
     * Result code passed to setResult after a submission whose response carries data, together
     * with the "starNum" extra.
     */
    private static final int RESULT_TASK_FINISHED = 2110;

    PhotoViewer imagePreviewHelper;
    ImageChoiceDialog cameraChoiceDialog;

    /**
     * Position in photoItems of the photo the preview pager is showing; the delete/keep toggle
     * acts on this index.
     */
    int currentImageIndex = 0;
    /**
     * currentQuestion is the 1-based page the web page reports, or -1 while the answer card is
     * shown; lastQuestion is the page whose native input is saved when the next page change
     * arrives.
     */
    int currentQuestion = 1, lastQuestion = 1;
    /**
     * pageLoading and paperFetching both start true, so neither the page-finished path nor the
     * paper-loaded path hides progress until the other one has also cleared its flag.
     * paperFinished switches the back actions between leaving the activity and showing the answer
     * card.
     */
    boolean pageLoading = true, paperFetching = true, paperFinished = false;

    /**
     * Set from the intent or, when that is empty, from the paper data's page URL; versionParam is
     * appended once in either case.
     */
    String pageUrl;
    String taskId;
    /**
     * Seconds left on the time limit; written by CountdownThread and by applyPaperData, read on
     * the UI thread to draw the label.
     */
    int remainingSeconds = 0;

    /**
     * Appended to the page URL; cleared in onCreate when the activity is started with a "params"
     * bundle.
     */
    String versionParam = "&versionName=V2.0.4";

    Button lastButton, nextButton;

    WebView webView;
    View failView;
    View glanceView;

    View countdownView;
    TextView limitText;

    TextView cardTitleText;
    View cardTitleView, cardTitleBack;
    View pageChoiceView;

    ImageView answerCardButton;

    /**
     * One entry per questionId, replaced on each re-save; null until the first save and set back
     * to null when answering ends or the task state disables input.
     */
    List<SavedAnswer> savedAnswers;
    /**
     * Question metadata from the paper data. A questionType of 0 means the question uses no native
     * input, and several paths force every question to 0 to turn input off.
     */
    List<PaperTaskBean.TaskData.Question> questionList;
    List<ImagePagerAdapter.PhotoItem> photoItems;

    /**
     * True while the preview pager opened by previewImage is visible, so onPhotoTap rebuilds
     * imageItems only once per preview.
     */
    boolean imagePreviewShowing;

    CountdownThread countdownThread;

    /**
     * classId is the class the teacher views; reloadClassId is a one-shot value that the first
     * finished page load sends to the page's reload function and then clears.
     */
    private String classId;
    private String reloadClassId;

    private ClassChoiceAdapter classListAdapter;
    private View scoreClassView;
    private ListView scoreClassList;
    private ImageView titleArrow;
    private View titleBtnView;

    private TeacherClassBean teacherClassBean;

    /**
     * Set when the launching bundle says "from" KnowledgePointActivity; in that mode the paper
     * data comes from paramsJson instead of a request, uploads and submissions pass the flag on,
     * and reward dialogs are skipped.
     */
    private boolean fromKnowledgePoint = false;
    private String paramsJson = "";

    /**
     * Builds the whole screen in order: reads launch extras, wires title, card and navigation
     * buttons, sets up the WebView and its two clients, starts loading the page URL, then branches
     * into the teacher path (class list first, paper data after) or the student path (paper data
     * straight away).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_task_jsp_testpaper);

        // A "params" bundle marks the knowledge-point launch; its "json" string is later parsed as
        // the paper data, and versionParam is emptied so the URL is loaded as given.
        Bundle params = getIntent().getBundleExtra("params");
        if (params != null) {
            fromKnowledgePoint = params.getString("from", "").equals("KnowledgePointActivity");
            paramsJson = params.getString("json", "");
            versionParam = "";
        }


        // Title back leaves while the paper is unfinished; once finished it asks the page to show
        // the question card and shows the page-navigation bar.
        setBackClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!paperFinished) {
                    finish();
                } else {
                    webView.loadUrl("javascript:tqControler.showQuesCard();");
                    cardTitleView.setVisibility(View.GONE);
                    pageChoiceView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Teachers are always in finished (review) mode; for students this flag is set later from
        // the "isFinished" extra.
        if (isTeacher()) {
            paperFinished = true;

        }

        imagePreviewHelper = new PhotoViewer(getHostActivity());

        // The answer-card button acts only after questionList has loaded with at least one
        // question; it asks the page to show its card and swaps the native bars.
        answerCardButton = titleImage();
        answerCardButton.setVisibility(View.VISIBLE);
        answerCardButton.setImageResource(R.drawable.v2_task_img_title_answer_card);
        answerCardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyTitleSkin();
                if (questionList != null && questionList.size() != 0) {
                    webView.loadUrl("javascript:tqControler.showQuesCard();");
                    cardTitleView.setVisibility(View.VISIBLE);
                    pageChoiceView.setVisibility(View.GONE);
                }
            }
        });

        taskId = getIntent().getStringExtra(TaskLauncher.EXTRA_TASK_ID);
        pageUrl = getIntent().getStringExtra(TaskLauncher.EXTRA_JSP_URL);
        // specialAnswerMode comes from the "isVideo" extra; in the teacher path it hides the
        // report icon.
        specialAnswerMode = getIntent().getBooleanExtra("isVideo", false);

        pageChoiceView = findViewById(R.id.page_choise_view);
        cardTitleView = findViewById(R.id.card_title_view);
        cardTitleBack = findViewById(R.id.card_title_back);
        // Card back: in finished mode it leaves the activity, otherwise it hides the page's card
        // and returns to question navigation.
        cardTitleBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paperFinished) {
                    finish();
                } else {
                    webView.loadUrl("javascript:tqControler.hideQuesCard();");
                    cardTitleView.setVisibility(View.GONE);
                    pageChoiceView.setVisibility(View.VISIBLE);
                }
            }
        });

        failView = findViewById(R.id.fail_view);
        countdownView = findViewById(R.id.countdown_view);
        limitText = (TextView) findViewById(R.id.txt_limit);
        cardTitleText = (TextView) findViewById(R.id.card_title);
        if (isTeacher()) {
            cardTitleText.setVisibility(View.GONE);
        }

        lastButton = (Button) findViewById(R.id.btn_last);
        nextButton = (Button) findViewById(R.id.btn_next);

        // Does nothing on page 1. Otherwise it stops voice playback, submits the page's
        // previous-page form and decrements currentQuestion at once; the page's later 401 message
        // sets the real number anyway.
        lastButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseAnswerBody();
                if (currentQuestion > 1) {
                    VoicePlayer.getInstance().stop();
                    webView.loadUrl("javascript:fm_free.submit();");
                    currentQuestion--;
                }
            }
        });
        // The guard ignores taps before questionList has loaded or while currentQuestion is -1 or
        // past the end. On the last page it submits the next form without incrementing and shows
        // the card bar; e.g. with 5 questions on page 5, currentQuestion stays 5.
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseAnswerBody();
                if (questionList == null || questionList.size() == 0 ||
                        currentQuestion > questionList.size() || currentQuestion < 1) {
                    return;
                }
                if (currentQuestion == questionList.size()) {
                    webView.loadUrl("javascript:fm_next.submit();");
                    cardTitleView.setVisibility(View.VISIBLE);
                    pageChoiceView.setVisibility(View.GONE);

                } else {
                    // For a question with native input and non-empty text, tells the page which
                    // 1-based question has a written answer before moving on.
                    if (questionList.get(currentQuestion - 1).getQuestionType() != 0 && answerEdit.getText().length() > 0) {
                        webView.loadUrl("javascript:tqControler.isWriteQuesNo(" + currentQuestion + ");");
                    }
                    VoicePlayer.getInstance().stop();
                    webView.loadUrl("javascript:fm_next.submit();");
                    currentQuestion++;
                }
            }
        });

        glanceView = findViewById(R.id.img_glance_view);

        webView = (WebView) findViewById(R.id.webView);
        configureWebSettings(webView.getSettings());
        // Caching is disabled so each load of the paper page fetches it again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ProgressHelper.showProgress(getHostActivity());
                pageLoading = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageLoading = false;
                if (!paperFetching) {
                    failView.setVisibility(View.GONE);
                    ProgressHelper.hideProgress(getHostActivity());
                    if (countdownThread == null && remainingSeconds > 0) {
                        //启动计时器
                        if (!isTeacher()) {
                            countdownThread = new CountdownThread();
                            countdownThread.start();
                        }
                    }
                }
                //老师重新加载网页时刷新条件
                if (isTeacher() && reloadClassId != null) {
                    webView.loadUrl("javascript:reload(" + reloadClassId + ")");
                    reloadClassId = null;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                ProgressHelper.hideProgress(getHostActivity());
                failView.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
                result.confirm();
                VoicePlayer.getInstance().stop();
                Logger.logNetResult(message);
                try {
                    Gson gson = new Gson();
                    TaskResultBean taskResultBean = gson.fromJson(message, TaskResultBean.class);
                    // Code 1: unless launched from the knowledge point, shows a reward dialog with
                    // point and diamond counts; OK reloads the page, redo first calls deleteAnswer
                    // for this task and then reloads.
                    if (taskResultBean.getResult() == 1) {
                        if (!fromKnowledgePoint) {
                            TaskRemindDialog.Builder builder = new TaskRemindDialog.Builder(getHostActivity())
                                    .setPointNum(taskResultBean.getData().getPointNum()).setDiamondNum(taskResultBean.getData().getDiamondNum());
                            builder.setOkListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            webView.loadUrl(pageUrl);
                                        }
                                    })
                                    .setRedoListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteAnswer(taskId);
                                            dialog.cancel();
                                            webView.loadUrl(pageUrl);
                                        }
                                    }).create().show();
                        } else {
                            onAnswerFinished();
                        }
                    } else if (taskResultBean.getResult() == 401) {
                        // Code 401 carries the page number the page has moved to, which replaces
                        // the value the native buttons guessed.
                        currentQuestion = taskResultBean.getData().getPageNum();
                        // -1 means the answer card is showing: the input of the page just left is
                        // saved and lastQuestion becomes -1, so the next page change does not save
                        // again (saveAnswerForQuestion returns early on -1).
                        if (currentQuestion == -1) {
                            cardTitleView.setVisibility(View.VISIBLE);
                            pageChoiceView.setVisibility(View.GONE);
                            hideAnswerView();
                            collapseAnswerBody();
                            saveAnswerForQuestion(lastQuestion);
                            lastQuestion = currentQuestion;
                            return true;
                        }

                        // Previous is disabled and dimmed on page 1; next reads "submit" only on
                        // the last page of an unfinished paper, e.g. page 10 of 10.
                        if (questionList != null) {
                            if (currentQuestion == 1) {
                                lastButton.setClickable(false);
                                lastButton.setAlpha(0.4f);
                            } else {
                                lastButton.setClickable(true);
                                lastButton.setAlpha(1f);
                            }
                            if (currentQuestion == questionList.size() && !paperFinished) {
                                nextButton.setText(R.string.tag_test_submit);
                            } else {
                                nextButton.setText(R.string.tag_test_next);
                            }
                            cardTitleView.setVisibility(View.GONE);
                            pageChoiceView.setVisibility(View.VISIBLE);
                            setTitleText(currentQuestion + "/" + questionList.size());

                            // Saving must come before restoring: saveAnswerForQuestion clears the
                            // shared input views, then restoreSavedAnswer fills them for the new
                            // page.
                            saveAnswerForQuestion(lastQuestion);
                            lastQuestion = currentQuestion;

                            // Only type 1 questions show and refill the native input; other types
                            // hide and collapse it.
                            if (questionList.get(currentQuestion - 1).getQuestionType() == 1) {
                                restoreSavedAnswer();
                            } else {
                                hideAnswerView();
                                collapseAnswerBody();
                            }
                        }
                    } else if (taskResultBean.getResult() == 201) {
                        // Code 201 submits: with saved native answers, they are uploaded and
                        // gathered starting at index 0; with none, the paper is submitted with a
                        // null answer string.
                        if (savedAnswers != null && savedAnswers.size() > 0) {
                            collectAnswers(0, null);
                        } else {
                            submitPaper(null);
                        }
                    } else if (taskResultBean.getResult() == 1000) {
                        // Code 1000: the camera/album dialog is built once and reused, and is not
                        // shown a second time while already visible; both buttons go to
                        // cameraChoiceListener.
                        if (cameraChoiceDialog == null) {
                            cameraChoiceDialog = new ImageChoiceDialog.Builder(getSelfActivity())
                                    .setPositiveButton(R.string.choice_img_from_camera, cameraChoiceListener)
                                    .setNegativeButton(R.string.choice_img_from_sdcard, cameraChoiceListener)
                                    .create();
                        }
                        if (!cameraChoiceDialog.isShowing()) {
                            cameraChoiceDialog.show();
                        }
                    } else if (taskResultBean.getResult() == 1100) {
                        // Code 1100: opens the native reply input, bound through bindSendAction to
                        // this task and the answer id the page sent.
                        showAnswerView();
                        expandAnswerBody();
                        ReplyData replyData = new ReplyData();
                        replyData.setReplyId(taskResultBean.getData().getAnswerId());
                        bindSendAction(taskId, replyData);
                    } else if (taskResultBean.getResult() == 2001) {
                        // Code 2001: each image string becomes an ImageItem path and PhotoViewer
                        // opens at imgIndex; a missing or empty list is only logged.
                        if (taskResultBean.getData().getImgList() == null ||
                                taskResultBean.getData().getImgList().size() == 0) {
                            Logger.logError("error 204003");
                            return true;
                        }
                        List<ImageFileHelper.ImageItem> imageItems = new ArrayList<>();
                        for (TaskResultBean.ImgStr imageStr : taskResultBean.getData().getImgList()) {
                            ImageFileHelper.ImageItem imageItem = new ImageFileHelper.ImageItem();
                            imageItem.path = imageStr.getImgStr();
                            imageItems.add(imageItem);
                        }
                        imagePreviewHelper.showPhotos(imageItems, taskResultBean.getData().getImgIndex());
                    } else {
                        // Any other result code shows the raw message in a one-button dialog.
                        new NormalDialog.Builder(getHostActivity()).setMessage(message)
                                .setPositiveButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).create().show();
                    }
                } catch (Exception e) {
                    // A message that is not valid JSON, or lacks a field the branches read, ends
                    // here and is shown as raw text like an unknown code.
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    new NormalDialog.Builder(getHostActivity()).setMessage(message)
                            .setPositiveButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create().show();
                }
                // Always returning true keeps the WebView from showing its own alert for any
                // message.
                return true;
            }
        });

        // A URL from the intent is loaded here with versionParam; otherwise pageUrl stays empty
        // and onPaperLoaded loads the paper's own URL, which keeps the parameter from being
        // appended twice.
        if (pageUrl != null && pageUrl.length() > 0) {
            pageUrl += versionParam;
            webView.loadUrl(pageUrl);
        }
        Logger.logTest("Jsp Pager = " + pageUrl);

        initViews();
        classId = getIntent().getStringExtra("classId");
        reloadClassId = classId;
        scoreClassView = findViewById(R.id.score_class_view);
        scoreClassList = (ListView) findViewById(R.id.score_class_list);
        titleArrow = (ImageView) findViewById(R.id.card_title_text_arrow);
        titleBtnView = findViewById(R.id.card_title_bt_view);

        //老师报告 点击人图标
        ImageView teacherReport = (ImageView) findViewById(R.id.card_title_img2);
        // Opens the score screen for the first class marked isJoin == 1 with taskType 6; if no
        // class is marked, no "classId" extra is sent. Does nothing before the class list has
        // loaded.
        teacherReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (teacherClassBean != null) {
                    Intent intent = new Intent(getHostActivity(), TaskNormalScoreActivity.class);
                    for (ClassData classData : teacherClassBean.getData().getClassList()) {
                        if (classData.getIsJoin() == 1) {
                            intent.putExtra("classId", classData.getClassId());
                            break;
                        }
                    }
                    intent.putExtra("taskId", taskId);
                    intent.putExtra("taskType", 6);
                    startActivity(intent);
                }

            }
        });
        // Tapping the dim area around the class list closes the dropdown.
        scoreClassView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scoreClassView.setVisibility(View.GONE);
                titleArrow.setImageResource(R.drawable.v2_teacher_title_tag_down);
            }
        });
        // Marks only the tapped class as joined (isJoin 1, others 0), shows its name, stores its
        // id, refreshes the list, closes the dropdown and asks the page to reload for that class;
        // the id is placed in the JavaScript call without quotes.
        scoreClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (teacherClassBean != null) {
                    for (int i = 0; i < teacherClassBean.getData().getClassList().size(); i++) {
                        ClassData classData = teacherClassBean.getData().getClassList().get(i);
                        classData.setIsJoin(0);
                        if (i == position) {
                            classData.setIsJoin(1);
                            cardTitleText.setText(classData.getClassName());
                            cardTitleText.setVisibility(View.VISIBLE);
                            classId = classData.getClassId();
                        }
                    }
                    refreshClassList();
                    scoreClassView.setVisibility(View.GONE);
                    titleArrow.setImageResource(R.drawable.v2_teacher_title_tag_down);
                    webView.loadUrl("javascript:reload(" + classId + ")");
                }
            }
        });


        // Teacher view: report icon and card bar are shown, and the finish button becomes a
        // per-question statistics button with a blue background. The stored "schoolId" int
        // (default 0) is compared as text with the online_school_id resource; on a match both the
        // button and the report icon are hidden.
        if (isTeacher()) {
            teacherReport.setVisibility(View.VISIBLE);
            cardTitleView.setVisibility(View.VISIBLE);
            Button finishButton = finishButton();
            finishButton.setBackgroundColor(getResources().getColor(R.color.v2_4aacee));
            finishButton.setText("\u672c\u9898\u7edf\u8ba1");
            if (String.valueOf(SharedPrefs.getIntOrDefault(getApplicationContext(), "schoolId", 0)).equals(getResources().getString(R.string.online_school_id))) {
                finishButton.setVisibility(View.GONE);
            } else {
                finishButton.setVisibility(View.VISIBLE);
            }
            if (String.valueOf(SharedPrefs.getIntOrDefault(getApplicationContext(), "schoolId", 0)).equals(getResources().getString(R.string.online_school_id))) {
                teacherReport.setVisibility(View.GONE);
                finishButton.setVisibility(View.GONE);
            }
            // Statistics for the current question: testNum is currentQuestion - 1, so page 3 sends
            // 2; lastPageNum sends lastQuestion and taskType is 12.
            finishButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (teacherClassBean == null) {
                        return;
                    }
                    Intent intent = new Intent(getHostActivity(), TaskNormalScoreActivity.class);
                    for (ClassData classData : teacherClassBean.getData().getClassList()) {
                        if (classData.getIsJoin() == 1) {
                            intent.putExtra("classId", classData.getClassId());
                            break;
                        }
                    }
                    intent.putExtra("taskId", taskId);
                    intent.putExtra("testNum", currentQuestion - 1);
                    intent.putExtra("taskType", 12);
                    intent.putExtra("lastPageNum", lastQuestion);
                    startActivity(intent);
                }
            });

            //老师报告 获取任课班级列表
            ProgressHelper.showProgress(getHostActivity());
            // Teachers load the paper data only after this class list request succeeds; a failure
            // leaves the page without paper data and shows a network error.
            ApiRequests.getClassListByTask(getHostActivity(), taskId, new BaseHttpTask() {
                @Override
                public void onMessage(String resultJson) {
                    ProgressHelper.hideProgress(getHostActivity());
                    try {
                        teacherClassBean = new Gson().fromJson(resultJson, TeacherClassBean.class);
                        if (teacherClassBean.getResult() > 0) {
                            // Selects the class whose id matches the launch classId and stops; if
                            // the last index is reached with no match, the first class is selected
                            // instead. E.g. classes A, B, C with no match: at i = 2, A is
                            // selected. With an empty list no class is selected, but loadPaper
                            // still runs.
                            for (int i = 0; i < teacherClassBean.getData().getClassList().size(); i++) {
                                ClassData classData = teacherClassBean.getData().getClassList().get(i);
                                if (classData.getClassId().equals(classId)) {
                                    classData.setIsJoin(1);
                                    cardTitleText.setText(classData.getClassName());
                                    cardTitleText.setVisibility(View.VISIBLE);
                                    classId = classData.getClassId();
                                    refreshClassList();
                                    break;
                                } else if (i == teacherClassBean.getData().getClassList().size() - 1) {
                                    ClassData firstClass = teacherClassBean.getData().getClassList().get(0);
                                    firstClass.setIsJoin(1);
                                    cardTitleText.setText(firstClass.getClassName());
                                    cardTitleText.setVisibility(View.VISIBLE);
                                    classId = firstClass.getClassId();
                                    refreshClassList();
                                }
                            }
                            loadPaper();
                        } else {
                            ToastUtil.showShortToast(getHostActivity(), teacherClassBean.getMsg());
                        }
                    } catch (Exception e) {
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    }
                }


                @Override
                public void onResult(HttpException result, String msg) {
                    ProgressHelper.hideProgress(getHostActivity());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }

                @Override
                public void onProgress(long count, long current, boolean isUploading) {

                }
            });

            // This final check sets the report icon's visibility: hidden for the online school or
            // in special answer mode, shown otherwise.
            if (!String.valueOf(SharedPrefs.getIntOrDefault(getApplicationContext(), "schoolId", 0)).equals(getResources().getString(R.string.online_school_id))
                    && !specialAnswerMode) {
                teacherReport.setVisibility(View.VISIBLE);
            } else {
                teacherReport.setVisibility(View.GONE);
            }
        } else {
            // Students take finished mode from the "isFinished" extra, and in knowledge-point mode
            // use the launch JSON as the paper data instead of requesting it.
            paperFinished = getIntent().getBooleanExtra("isFinished", false);
            if (paperFinished) {
                setTitleRes(R.string.answer_card);
            }
            if (fromKnowledgePoint) {
                onPaperLoaded(paramsJson);
            } else {
                loadPaper();
            }

        }
    }

    /**
     * Called whenever the class selection changes. With exactly one class the arrow is hidden and
     * the dropdown trigger disabled. The adapter is created once and then given the current list,
     * the selected id is passed to it, and the dropdown toggle listener is set again on each call.
     */
    private void refreshClassList() {

        if (teacherClassBean == null || teacherClassBean.getData().getClassList() == null) {
            return;
        }

        if (teacherClassBean.getData().getClassList().size() == 1) {
            titleArrow.setVisibility(View.GONE);
            titleBtnView.setEnabled(false);
        } else {
            titleArrow.setVisibility(View.VISIBLE);
            titleBtnView.setEnabled(true);
        }
        if (classListAdapter == null) {
            classListAdapter = new ClassChoiceAdapter(teacherClassBean.getData().getClassList(), getApplicationContext());
            scoreClassList.setAdapter(classListAdapter);
        } else {
            classListAdapter.replaceItems(teacherClassBean.getData().getClassList());
        }
        classListAdapter.setSelectedClassId(classId);
        titleBtnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scoreClassView.getVisibility() == View.VISIBLE) {
                    scoreClassView.setVisibility(View.GONE);
                    titleArrow.setImageResource(R.drawable.v2_teacher_title_tag_down);
                } else {
                    scoreClassView.setVisibility(View.VISIBLE);
                    titleArrow.setImageResource(R.drawable.v2_teacher_title_tag_up);
                }
            }
        });
    }


    /**
     * Walks savedAnswers by position, appending one JSON object per answer to allAnswers; text
     * answers are added at once and the walk recurses, while voice and image answers continue from
     * the upload callback. Once position passes the last index, the collected array is submitted.
     * The countdown is paused for the whole submission. The only caller passes index 0 with a
     * non-empty list, so allAnswers is created before the end is reached.
     */
    private void collectAnswers(final int position, JSONArray allAnswers) {
        if (countdownThread != null) {
            countdownThread.paused = true;
        }
        ProgressHelper.showProgress(getHostActivity());
        if (position > savedAnswers.size() - 1) {
            submitPaper(allAnswers.toString());
        } else {
            if (allAnswers == null) {
                allAnswers = new JSONArray();
            }
            final JspTestPaperTask.SavedAnswer answer = savedAnswers.get(position);
            // An empty text becomes the placeholder string resource; this writes into the stored
            // answer itself.
            if (answer.content == null || answer.content.length() == 0) {
                answer.content = getResources().getString(R.string.tag_pager_no_txt);
            }

            final JSONArray confirmArray = allAnswers;
            final int next = position + 1;
            switch (answer.answerType) {
                case 0:
                    JSONObject object = new JSONObject();
                    try {
                        object.put("questionId", answer.getQuestionId());
                        object.put("resourceType", 0);
                        object.put("content", answer.content);
                    } catch (Exception e) {
                        Logger.logError("JSONObject: " + e.toString());
                    }
                    confirmArray.put(object);
                    collectAnswers(next, confirmArray);
                    break;
                case 1:
                case 2:
                    // answerType 1 (voice) and 2 (images) need their files uploaded before their
                    // entry can be added.
                    uploadAnswerResources(answer, next, confirmArray);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the file list (the voice file, or the image paths passed through createImageItem,
     * skipping nulls), uploads it, and on success appends an entry with the returned URLs as
     * resourceUrlList (plus voiceTime for voice) before continuing with the next answer. On any
     * failure the walk stops and nothing is submitted.
     */
    private void uploadAnswerResources(final JspTestPaperTask.SavedAnswer answer, final int next, final JSONArray allAnswers) {
        List<String> files = new ArrayList<String>();
        switch (answer.answerType) {
            case 1:
                files.add(answer.voice.getPath());
                break;
            case 2:
                files = answer.getImageList();
                break;
            default:
                break;
        }
        List<String> newFiles = new ArrayList<>();
        if (answer.answerType != 1) {
            for (String src : files) {
                if (src != null) {
                    newFiles.add(ImageFileHelper.createImageItem(getApplicationContext(), src).path);
                }
            }
            files = newFiles;
        }

        EttApiClient.uploadFilesBySite(getHostActivity(), files, fromKnowledgePoint, new BaseHttpTask() {
            @Override
            public void onMessage(String resultJson) {
                try {
                    Gson gson = new Gson();
                    AttachBean attachBean = gson.fromJson(resultJson, AttachBean.class);
                    if (attachBean.getResult() == 1) {
                        JSONObject answerObject = new JSONObject();
                        answerObject.put("questionId", answer.getQuestionId());
                        answerObject.put("content", answer.content);
                        answerObject.put("resourceType", answer.answerType);
                        if (answer.answerType == 1) {
                            answerObject.put("voiceTime", answer.getVoice().getDuration());
                        }
                        JSONArray array = new JSONArray();
                        for (String url : attachBean.getAttachUrl()) {
                            JSONObject urlObject = new JSONObject();
                            urlObject.put("resourceUrl", url);
                            array.put(urlObject);
                        }
                        answerObject.put("resourceUrlList", array);
                        allAnswers.put(answerObject);
                        collectAnswers(next, allAnswers);
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), attachBean.getMsg());
                        ProgressHelper.hideProgress(getHostActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    ProgressHelper.hideProgress(getHostActivity());
                    if (countdownThread != null) {
                        countdownThread.paused = false;
                    }
                }
            }

            @Override
            public void onResult(HttpException result, String msg) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getSelfActivity(), R.string.net_error);
                if (countdownThread != null) {
                    countdownThread.paused = false;
                }
            }

            @Override
            public void onProgress(long total, long current, boolean uploading) {
                // Treats each answer's upload as the same size to show overall progress. E.g. 3
                // answers, uploading the second (next = 2) with total 100 and current 40: shown as
                // 140 of 300.
                if (uploading) {
                    ProgressHelper.updateProgress(getHostActivity(),
                            savedAnswers.size() * total,
                            (next - 1) * total + current);
                }
            }
        });
    }

    /**
     * Posts the gathered answers (null when no native answers). On success it marks the paper
     * finished, hides the answer-card button and calls TaskLauncher.setPendingRetry for this task;
     * without response data it ends answering at once, with data it sets the result with starNum
     * and, outside knowledge-point mode, shows the reward dialog whose buttons both end answering,
     * redo deleting the answer first. Failures toast and resume the countdown.
     */
    private void submitPaper(String paperJson) {
        ProgressHelper.showProgress(getHostActivity());
        EttApiClient.pushPaperAnswer(getHostActivity(), taskId, paperJson, fromKnowledgePoint, new BaseHttpTask() {
            @Override
            public void onMessage(String resultJson) {
                ProgressHelper.setProgressComplete(getHostActivity());
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    Gson gson = new Gson();
                    TaskResultBean taskResultBean = gson.fromJson(resultJson, TaskResultBean.class);
                    if (taskResultBean.getResult() == 1) {
                        paperFinished = true;
                        answerCardButton.setVisibility(View.GONE);
                        TaskLauncher.setPendingRetry(taskId);
                        if (taskResultBean.getData() == null) {
                            onAnswerFinished();
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("starNum", taskResultBean.getData().getStarNum());
                            setResult(RESULT_TASK_FINISHED, intent);
                            if (!fromKnowledgePoint) {
                                new TaskRemindDialog.Builder(getHostActivity())
                                        .setPointNum(taskResultBean.getData().getPointNum())
                                        .setDiamondNum(taskResultBean.getData().getDiamondNum())
                                        .setOkListener(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                onAnswerFinished();
                                            }
                                        }).setRedoListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteAnswer(taskId);
                                        dialog.cancel();
                                        onAnswerFinished();
                                    }
                                }).create().show();
                            } else {
                                onAnswerFinished();
                            }
                        }
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), taskResultBean.getMsg());
                        if (countdownThread != null) {
                            countdownThread.paused = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    if (countdownThread != null) {
                        countdownThread.paused = false;
                    }
                }
            }

            @Override
            public void onResult(HttpException result, String msg) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getSelfActivity(), R.string.net_error);
                if (countdownThread != null) {
                    countdownThread.paused = false;
                }
            }

            @Override
            public void onProgress(long total, long current, boolean uploading) {

            }
        });
    }

    /**
     * Positive starts the camera; negative opens the album picker limited to one image through the
     * static maxSelect, with its result under REQUEST_ALBUM_PHOTO. The dialog is closed in both
     * cases.
     */
    DialogInterface.OnClickListener cameraChoiceListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    CameraCapture.requestCamera(getHostActivity());
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    ImgCardListActivity.maxSelect = 1;
                    Intent intent = new Intent(getSelfActivity(), ImgFolderListActivity.class);
                    startActivityForResult(intent, REQUEST_ALBUM_PHOTO);
                    break;
                default:
                    break;
            }
            dialog.cancel();
        }
    };

    /**
     * Students only. Shows the input, then for a question with native input looks up the saved
     * answer with the same questionId and puts back its text and either its images or its voice
     * clip. savedAnswers holds at most one entry per id, so the lookup finds at most one.
     */
    private void restoreSavedAnswer() {
        if (!isTeacher()) {
            showAnswerView();
            if (questionList.get(currentQuestion - 1).getQuestionType() != 0) {
                if (savedAnswers == null || savedAnswers.size() == 0) {
                    return;
                }
                JspTestPaperTask.SavedAnswer thisAnswer = null;
                for (JspTestPaperTask.SavedAnswer answer : savedAnswers) {
                    if (answer.getQuestionId().equals(questionList.get(currentQuestion - 1).getQuestionId())) {
                        thisAnswer = answer;
                    }
                }
                if (thisAnswer != null) {
                    answerEdit.setText(thisAnswer.content);
                    if (thisAnswer.answerType == 2) {
                        imageItems = new ArrayList<>();
                        for (String image : thisAnswer.getImageList()) {
                            ImageFileHelper.ImageItem imageItem = new ImageFileHelper.ImageItem();
                            imageItem.path = image;
                            imageItems.add(imageItem);
                        }
                        // The add-button tile is appended only for 1 to 8 images, which caps the
                        // grid at 9 pictures.
                        if (imageItems.size() > 0 && imageItems.size() < 9) {
                            ImageFileHelper.ImageItem imageItem = new ImageFileHelper.ImageItem();
                            imageItem.addButton = true;
                            imageItems.add(imageItem);
                        }
                        // The image grid is redrawn through messageHandler instead of directly.
                        messageHandler.sendEmptyMessage(MSG_UPDATE_IMAGES);
                    } else if (thisAnswer.answerType == 1) {
                        voiceInfo = thisAnswer.voice;
                        answerButtonsView.setVisibility(View.GONE);
                        answerVoiceView.setVisibility(View.VISIBLE);
                        // Formats the clip length with hours prefixed only when non-zero: 75 s
                        // gives "01:15", and 3725 s gives hour 1 plus "02:05", shown as "1:02:05".
                        // The UTC zone keeps the local offset out of the minutes.
                        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date date = new Date(thisAnswer.getVoice().getDuration() * 1000);
                        int hour = thisAnswer.getVoice().getDuration() / 3600;
                        if (hour != 0)
                            voiceTimeText.setText(hour + ":" + formatter.format(date));
                        else
                            voiceTimeText.setText(formatter.format(date));
                    }
                }
            }
        }
    }

    /**
     * Stores the current input for the given 1-based page, or does nothing when questions are not
     * loaded, the index is -1, or the question has no native input. A visible voice clip wins over
     * visible images, which win over text only; any earlier entry for the same question is
     * replaced. Afterwards the images, voice and text inputs are cleared for the next page.
     */
    private void saveAnswerForQuestion(int quesIndex) {
        if (questionList == null || quesIndex == -1
                || questionList.get(quesIndex - 1).getQuestionType() == 0) {
            return;
        }
        String content = answerEdit.getText().toString();
        SavedAnswer answer;
        if (answerVoiceView.getVisibility() == View.VISIBLE && voiceInfo != null) {
            // The clip is copied into the cache directory under the current time in milliseconds
            // plus "t.m4a", and the saved answer points to that copy.
            String newName = FileUtil.getSubDir(getApplicationContext(), "cache") + System.currentTimeMillis() + "t.m4a";
            FileUtil.copyFile(voiceInfo.getPath(), newName);
            voiceInfo.setPath(newName);

            answer = new SavedAnswer(questionList.get(quesIndex - 1).getQuestionId(), content, voiceInfo);
        } else if (imageGrid.getVisibility() == View.VISIBLE &&
                imageItems != null && imageItems.size() != 0) {
            List<String> images = new ArrayList<>();

            // Items with no path are left out of the saved image list.
            for (ImageFileHelper.ImageItem imageItem : imageItems) {
                if (imageItem.path != null) {
                    images.add(imageItem.path);
                }
            }
            answer = new SavedAnswer(questionList.get(quesIndex - 1).getQuestionId(), content, images);
        } else {
            answer = new SavedAnswer(questionList.get(quesIndex - 1).getQuestionId(), content);
        }
        if (savedAnswers == null) {
            savedAnswers = new ArrayList<>();
        }
        for (SavedAnswer savedAnswer : savedAnswers) {
            if (savedAnswer.questionId.equals(answer.questionId)) {
                // Breaking right after remove keeps the for-each iterator from advancing over a
                // list that has just changed.
                savedAnswers.remove(savedAnswer);
                break;
            }
        }
        savedAnswers.add(answer);

        imageItems = new ArrayList<>();
        messageHandler.sendEmptyMessage(MSG_UPDATE_IMAGES);

        voiceInfo = null;
        answerButtonsView.setVisibility(View.VISIBLE);
        answerVoiceView.setVisibility(View.GONE);
        answerEdit.setText("");
    }

    /**
     * Sets paperFetching before the request so that onPageFinished will not hide progress or start
     * the timer until onPaperLoaded has run.
     */
    private void loadPaper() {
        ProgressHelper.showProgress(getHostActivity());
        paperFetching = true;
        ApiRequests.getGroupTaskInfo(getHostActivity(), taskId, new BaseHttpTask() {
            @Override
            public void onMessage(String resultJson) {
                onPaperLoaded(resultJson);
            }

            @Override
            public void onResult(HttpException result, String msg) {
                // A failed request leaves paperFetching true and shows the failure view.
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                failView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(long total, long current, boolean uploading) {

            }
        });
    }

    /**
     * Used for both the network response and the knowledge-point JSON. Clears paperFetching and,
     * if the page has already finished, hides progress. It then applies the data, marks a finished
     * paper, and loads the paper's own URL when none came with the intent.
     */
    private void onPaperLoaded(String resultJson) {
        paperFetching = false;
        if (!pageLoading) {
            ProgressHelper.hideProgress(getHostActivity());
            failView.setVisibility(View.GONE);
            // remainingSeconds is normally still 0 at this point, so the check after
            // applyPaperData is the one that usually starts the timer; the countdownThread == null
            // guard prevents two threads.
            if (countdownThread == null && remainingSeconds > 0) {
                //启动计时器
                countdownThread = new CountdownThread();
                countdownThread.start();
            }
        }
        try {
            Gson gson = new Gson();
            PaperTaskBean paperTaskBean = gson.fromJson(resultJson, PaperTaskBean.class);
            if (paperTaskBean.getResult() > 0) {
                // isFinish 1 switches to finished mode and hides the question navigation bar.
                if (paperTaskBean.getData().getIsFinish() == 1) {
                    paperFinished = true;
                    pageChoiceView.setVisibility(View.GONE);
                } else {
                    pageChoiceView.setVisibility(View.VISIBLE);
                }

                applyPaperData(paperTaskBean.getData());
                if (!pageLoading && countdownThread == null && remainingSeconds > 0) {
                    countdownThread = new CountdownThread();
                    countdownThread.start();
                }
                if (pageUrl == null || pageUrl.length() == 0) {
                    pageUrl = paperTaskBean.getData().getJspUrl() + versionParam;
                    webView.loadUrl(pageUrl);
                }
            } else {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToast(getHostActivity(), paperTaskBean.getMsg());
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
            ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
        }
    }

    private void applyPaperData(PaperTaskBean.TaskData taskData) {
        // taskState 2 disables answering: every question is set to type 0, input is hidden, saved
        // answers are dropped and the time limit is set to 0 so no countdown runs.
        if (taskData.getTaskState() == 2) {
            for (PaperTaskBean.TaskData.Question question : taskData.getQuestionList()) {
                question.setQuestionType(0);
            }
            hideAnswerView();
            savedAnswers = null;
            taskData.setTimeLimit(0);
        }
        // A positive limit starts the student countdown display; -1 shows the timeout label
        // without starting a thread; teachers see neither.
        if (taskData.getTimeLimit() > 0 && !isTeacher()) {
            remainingSeconds = taskData.getTimeLimit();
            countdownView.setVisibility(View.VISIBLE);
            updateCountdownText();
        } else if (taskData.getTimeLimit() == -1 && !isTeacher()) {
            countdownView.setVisibility(View.VISIBLE);
            limitText.setText(getResources().getString(R.string.tag_timeout));
        }
        questionList = taskData.getQuestionList();
        updateAnswerInputMode();
        if (!paperFinished) {
            // The title shows the current page over the question count, e.g. "1/12", except in
            // finished mode.
            setTitleText(currentQuestion + "/" + questionList.size());
        }
    }

    /**
     * Formats remainingSeconds as zero-padded minutes and seconds with no hour wrap: 125 gives
     * "02:05" and 3725 gives "62:05".
     */
    private void updateCountdownText() {
        int second = remainingSeconds % 60;
        int minute = remainingSeconds / 60;
        String sec = String.valueOf(second);
        String min = String.valueOf(minute);
        if (second < 10) {
            sec = "0" + sec;
        }
        if (minute < 10) {
            min = "0" + min;
        }
        limitText.setText(min + ":" + sec);
    }

    // Shows the answer input only for the current question of type 1, students only
    private void updateAnswerInputMode() {
        // Leaves the views unchanged for teachers, before questions load, and when currentQuestion
        // is -1 or out of range.
        if (questionList != null && currentQuestion > 0 && currentQuestion <= questionList.size() && !isTeacher()) {
            if (questionList.get(currentQuestion - 1).getQuestionType() == 1) {
                showAnswerView();
            } else {
                hideAnswerView();
            }
        }
    }

    /**
     * Opens the in-activity pager over the current images, leaving out the add-button tile. The
     * delete icon toggles a selected flag on the shown photo, and selected photos are dropped when
     * the preview closes in onPhotoTap. current indexes items, so it matches photoItems only while
     * the add-button tile is last, as this class builds the list.
     */
    @Override
    public void previewImage(List<ImageFileHelper.ImageItem> items, int current) {
        currentImageIndex = current;
        glanceView.setVisibility(View.VISIBLE);
        imagePreviewShowing = true;

        final ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        final TextView numText = (TextView) findViewById(R.id.num_txt);
        final ImageView delImg = (ImageView) findViewById(R.id.del_img);
        delImg.setImageResource(R.drawable.base_frame_img_selected);

        if (items.size() == 1) {
            numText.setVisibility(View.GONE);
        } else {
            numText.setVisibility(View.VISIBLE);
        }

        photoItems = new ArrayList<>();
        for (ImageFileHelper.ImageItem imageItem : items) {
            if (!imageItem.addButton) {
                photoItems.add(new ImagePagerAdapter.PhotoItem(imageItem.path));
            }
        }

        pager.setAdapter(new ImagePagerAdapter(photoItems, this));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentImageIndex = position;
                numText.setText((position + 1) + "/" + photoItems.size());
                // The icon follows the selected flag of the page just shown, so each photo keeps
                // its own mark while swiping.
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
        delImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoItems.get(currentImageIndex).selected) {
                    delImg.setImageResource(R.drawable.base_frame_img_selected);
                    photoItems.get(currentImageIndex).selected = false;
                } else {
                    delImg.setImageResource(R.drawable.base_frame_img_no_selected);
                    photoItems.get(currentImageIndex).selected = true;
                    photoItems.get(currentImageIndex).selected = true;
                }
            }
        });
        // The counter is 1-based, e.g. the third of five photos reads "3/5".
        numText.setText((current + 1) + "/" + photoItems.size());
        pager.setCurrentItem(current);

    }

    /**
     * Reloads the paper page, turns off native input for every question, hides the countdown and
     * stops its thread through the running flag, and drops saved answers.
     */
    @Override
    public void onAnswerFinished() {
        webView.loadUrl(pageUrl);
        for (PaperTaskBean.TaskData.Question question : questionList) {
            question.setQuestionType(0);
        }
        hideAnswerView();
        countdownView.setVisibility(View.GONE);
        if (countdownThread != null) {
            countdownThread.running = false;
        }
        savedAnswers = null;
    }

    /**
     * Asks the page to reload the current question's appended replies, then clears the voice and
     * image input.
     */
    @Override
    public void onReplyFinished() {
        webView.loadUrl("javascript:reloadCurrentQuesStuAppend()");
        hideAnswerView();
        voiceInfo = null;
        answerVoiceView.setVisibility(View.GONE);

        imageItems = new ArrayList<>();
        messageHandler.sendEmptyMessage(MSG_UPDATE_IMAGES);
    }

    /**
     * Send is enabled when there is text, a visible voice clip, or at least one image item
     * (including the add-button tile).
     */
    @Override
    public void refreshViews() {
        if (answerEdit.length() == 0 && answerVoiceView.getVisibility() == View.GONE
                && (imageItems == null || imageItems.size() == 0)) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
    }

    /**
     * JavaScript is required for both directions of the page channel: alert() messages in and
     * javascript: calls out. setDisplayZoomControls is wrapped in a try so an exception from it
     * does not stop the remaining settings.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        try {
            webSettings.setDisplayZoomControls(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Besides pausing the WebView, asks the page to close its audio and stops native voice
     * playback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        webView.loadUrl("javascript:closeAudio();");
        VoicePlayer.getInstance().stop();
    }

    /**
     * Stops the countdown through its running flag; the thread exits after its current one-second
     * sleep, so one last tick may still be posted.
     */
    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        if (countdownThread != null) {
            countdownThread.running = false;
        }
        super.onDestroy();
    }

    /**
     * Closing the preview keeps only photos not marked selected and rebuilds imageItems from them,
     * adding the add-button tile for 1 to 8 photos. E.g. 4 photos with 1 marked gives 3 images
     * plus the tile.
     */
    @Override
    public void onPhotoTap(int position) {
        glanceView.setVisibility(View.GONE);
        if (imagePreviewShowing) {
            imagePreviewShowing = false;
            imageItems = new ArrayList<>();
            for (ImagePagerAdapter.PhotoItem item : photoItems) {
                if (!item.selected) {
                    ImageFileHelper.ImageItem imageItem = new ImageFileHelper.ImageItem();
                    imageItem.path = item.url;
                    imageItems.add(imageItem);
                }
            }
            if (imageItems.size() > 0 && imageItems.size() < 9) {
                ImageFileHelper.ImageItem imageItem = new ImageFileHelper.ImageItem();
                imageItem.addButton = true;
                imageItems.add(imageItem);
            }
            photoItems = new ArrayList<>();
            messageHandler.sendEmptyMessage(MSG_UPDATE_IMAGES);
        }
    }

    @Override
    public void onPhotoLongClick(int position) {

    }

    /**
     * Back is handled in order: collapse the answer body, close the preview (keeping its
     * deletions), close PhotoViewer, then the card view rules, and finally the same action as
     * title back. Every back press is consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (answerBodyView.getVisibility() == View.VISIBLE) {
                collapseAnswerBody();
                return true;
            }
            if (glanceView.getVisibility() == View.VISIBLE) {
                onPhotoTap(0);
                return true;
            }
            if (imagePreviewHelper.isShowing()) {
                imagePreviewHelper.hide();
                return true;
            }

            if (cardTitleView.getVisibility() == View.VISIBLE) {
                if (paperFinished) {
                    finish();
                } else {
                    webView.loadUrl("javascript:tqControler.hideQuesCard();");
                    cardTitleView.setVisibility(View.GONE);
                    pageChoiceView.setVisibility(View.VISIBLE);
                }
                return true;
            }

            if (!paperFinished) {
                finish();
            } else {
                webView.loadUrl("javascript:tqControler.showQuesCard();");
                cardTitleView.setVisibility(View.GONE);
                pageChoiceView.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 倒计时线程
     */
    class CountdownThread extends Thread {
        /**
         * running is cleared by onAnswerFinished and onDestroy to stop the loop without posting
         * the timeout message; paused is set during submission so ticks are still posted but no
         * seconds are taken off.
         */
        public boolean running = true;
        public boolean paused = false;

        /**
         * Sleeps one second, takes a second off unless paused, and posts message 1 to redraw the
         * label. Reaching 0 while still running posts message 2. E.g. from 3 seconds: three ticks,
         * then the timeout message. An interrupted sleep is logged and the loop goes on.
         */
        @Override
        public void run() {
            super.run();
            while (running && remainingSeconds > 0) {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!paused) {
                    remainingSeconds--;
                }
                timerHandler.sendEmptyMessage(1);

            }
            if (running && remainingSeconds == 0) {
                timerHandler.sendEmptyMessage(2);
            }
            running = false;
        }
    }

    /**
     * 计时器
     */
    private Handler timerHandler = new Handler() {
        // The handler is created with the activity on the main thread, so these label updates run
        // on the UI thread although the thread posts them.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateCountdownText();
                    break;
                case 2:
                    showTimeout();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only changes the countdown label to the timeout text.
     */
    private void showTimeout() {
        limitText.setText(getResources().getString(R.string.tag_timeout));
    }

    /**
     * Types 1 and 2 count as teacher. The "uType" preference is read only while the cached value
     * is 0, so a stored 0 is read again on each call.
     */
    private boolean isTeacher() {
        if (userType == 0) {
            userType = SharedPrefs.getIntOrDefault(getApplicationContext(), "uType", 0);
        }
        return userType == 1 || userType == 2;
    }

    /**
     * Cache for isTeacher; 0 means not yet read.
     */
    int userType = 0;

    /**
     * Uploads a single captured photo after passing it through createImageItem, then hands the
     * first returned URL to the page's addPicToQuesAnswer function. Progress covers the upload and
     * is hidden on every outcome.
     */
    @Override
    public void onImageFromCamera(String path) {
        List<String> files = new ArrayList<String>();
        files.add(ImageFileHelper.createImageItem(getApplicationContext(), path).path);
        ProgressHelper.showProgress(getHostActivity());
        EttApiClient.uploadFilesBySite(getHostActivity(), files, fromKnowledgePoint, new BaseHttpTask() {
            @Override
            public void onMessage(String resultJson) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    Gson gson = new Gson();
                    AttachBean attachBean = gson.fromJson(resultJson, AttachBean.class);
                    if (attachBean.getResult() == 1) {
                        String url = attachBean.getAttachUrl().get(0);
                        webView.loadUrl("javascript:addPicToQuesAnswer('" + url + "')");
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), attachBean.getMsg());
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    ProgressHelper.hideProgress(getHostActivity());
                }
            }

            @Override
            public void onResult(HttpException result, String msg) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getSelfActivity(), R.string.net_error);
            }

            @Override
            public void onProgress(long total, long current, boolean uploading) {
                if (uploading) {
                    ProgressHelper.updateProgress(getHostActivity(), total, current);
                }
            }
        });
    }

    /**
     * Besides the base title skin, applies the skin icons to the second title bar (the card title)
     * when its views exist in the layout.
     */
    @Override
    public void applyTitleSkin() {
        super.applyTitleSkin();

        if (findViewById(R.id.title_skin_br2) != null) {
            ImageView br2 = (ImageView) findViewById(R.id.title_skin_br2);
            loadSkinIcon(getApplicationContext(), br2, R.string.title_br, R.color.transparent);
        }
        if (findViewById(R.id.title_back_img2) != null) {
            ImageView backImage = (ImageView) findViewById(R.id.title_back_img2);
            loadSkinIcon(getApplicationContext(), backImage, R.string.title_back_icon, R.drawable.base_frame_title_previous_icon);
        }
    }

    /**
     * For request code 103, shows a denial toast if no permissions came back or the first one is
     * denied; otherwise launches the camera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 103:
                if (permissions.length == 0 || PermissionHelper.isPermissionDenied(this, permissions[0])) {
                    Toast.makeText(this, R.string.open_camera_denied, Toast.LENGTH_SHORT).show();
                    break;
                }
                CameraCapture.launchCamera(getHostActivity());
                break;
            default:
                break;
        }
    }

    /**
     * One stored native answer. The constructor chosen fixes answerType: 0 for text only, 1 for
     * text plus voice clip, 2 for text plus image paths. The setters do not change answerType, and
     * collectAnswers branches on it.
     */
    class SavedAnswer implements Serializable {
        int answerType = 0;
        String questionId;
        String content;
        List<String> imageList;
        VoiceRecorder.VoiceMessage voice;

        public SavedAnswer(String questionId, String content) {
            answerType = 0;
            this.questionId = questionId;
            this.content = content;
        }

        public SavedAnswer(String questionId, String content, VoiceRecorder.VoiceMessage voice) {
            answerType = 1;
            this.questionId = questionId;
            this.content = content;
            this.voice = voice;
        }

        public SavedAnswer(String questionId, String content, List<String> imageList) {
            answerType = 2;
            this.questionId = questionId;
            this.content = content;
            this.imageList = imageList;
        }

        public String getQuestionId() {
            return questionId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public List<String> getImageList() {
            return imageList;
        }

        public void setImageList(List<String> imageList) {
            this.imageList = imageList;
        }

        public VoiceRecorder.VoiceMessage getVoice() {
            return voice;
        }

        public void setVoice(VoiceRecorder.VoiceMessage voice) {
            this.voice = voice;
        }


    }
}
