/*
 * Activity that shows a task page in a WebView embedded as the header of a reply list, with
 * answering, replying and image previewing handled natively around it. The page talks back through
 * JavaScript alert() calls, which onJsAlert parses as JSON to switch the answer button, refresh
 * replies or open a photo viewer. Teachers (isTeacher) first fetch the task's classes, choose one,
 * load the page and push the class into it with a javascript:reload call; students load the page
 * at once. loadReplies pages through replies using replyPageNum and a reply-time cursor, and the
 * photo overlay methods share photoItems, currentPhotoIndex and localImageMode with onPhotoTap,
 * which writes kept images back into the inherited imageItems.
 */
package com.fenvolio.wxapp.v2.task;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.face.FaceHelper;
import com.fenvolio.wxapp.frame.ui.PhotoViewer;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.ImageFileHelper;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.view.photoview.ImagePagerAdapter;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.voice.VoicePlayer;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;
import com.fenvolio.wxapp.frame.xhttp.bean.MoreReplyBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ReplyData;
import com.fenvolio.wxapp.frame.xhttp.bean.ResourcesData;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskResultBean;
import com.fenvolio.wxapp.frame.xhttp.bean.TeacherClassBean;
import com.fenvolio.wxapp.v2.adapter.ClassChoiceAdapter;
import com.fenvolio.wxapp.v2.adapter.ReplyAdapter2;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.api.TaskSubmitHelper;
import com.fenvolio.wxapp.v2.ch.activities.PersonalInfoActivity;
import com.fenvolio.wxapp.v2.ch.teacher.task.TaskNormalScoreActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the image pager's tap listener and the reply list's action listener; draft state
 * such as imageItems, voiceInfo, answerEdit and the answer button comes from SuperTaskAnswerHelp.
 */
public class JspTestSubjectiveTask extends SuperTaskAnswerHelp implements ImagePagerAdapter.PhotoActionListener, ReplyAdapter2.ReplyActionListener {


    /**
     * Inflated list header that holds the WebView container, so the page scrolls together with the
     * replies below it.
     */
    View headerView;

    /**
     * Full-screen pager overlay for images; while it is visible, the back key closes it instead of
     * leaving the activity.
     */
    View imgGlanceView;
    XListView replyList;
    View webViewContainer;
    WebView webView;
    private String taskId;
    private String taskUrl;
    private View classDropdown, classSelector;
    private ListView classListView;
    ReplyAdapter2 replyAdapter;
    private ImageView classArrow;
    private ClassChoiceAdapter classAdapter;
    private TeacherClassBean teacherClasses;
    private String classId;

    /**
     * Class id to push into the page after its next load finishes, for teachers only;
     * onPageFinished clears it after one use, so later loads take the reply-refresh branch
     * instead.
     */
    private String pendingReloadId;

    PhotoViewer photoPreviewer;

    /**
     * Index in photoItems of the page the overlay is showing, kept in step by each pager listener
     * and read by the delete toggle.
     */
    int currentPhotoIndex = 0;
    /**
     * Page number of the last reply page the server returned; loadReplies asks for replyPageNum +
     * 1, so setting it to 0 restarts at page 1.
     */
    int replyPageNum = 0;
    /**
     * True only while the overlay shows the user's own picked images with select toggles;
     * onPhotoTap rebuilds imageItems only in this mode.
     */
    boolean localImageMode;
    List<ImagePagerAdapter.PhotoItem> photoItems;
    /**
     * Cached by isTeacher; 0 means not read yet.
     */
    int userType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_task_normal);
        taskId = getIntent().getStringExtra(TaskLauncher.EXTRA_TASK_ID);
        // The "&" join assumes the launch extra already carries a query string, so the version
        // parameter is appended as an extra query field.
        taskUrl = getIntent().getStringExtra(TaskLauncher.EXTRA_JSP_URL) + "&versionName=V2.0.4";

        imgGlanceView = findViewById(R.id.img_glance_view);
        replyList = (XListView) findViewById(R.id.reply_list);
        // Pull-to-refresh and load-more stay off until a reply page response says whether more
        // pages exist.
        replyList.setPullLoadEnable(false);
        replyList.setPullRefreshEnable(false);
        headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.v2_activity_task_jsp_test_item, null);
        replyList.addHeaderView(headerView);
        webViewContainer = headerView.findViewById(R.id.lin_web_view);
        // Created here, before initReplyList, so that initReplyList takes its branch that only
        // resets the data set.
        replyAdapter = new ReplyAdapter2(new ArrayList<ReplyData>(), getApplicationContext(), this);
        replyList.setAdapter(replyAdapter);
        photoPreviewer = new PhotoViewer(getHostActivity());
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initReplyList();
        FaceHelper.initFacePanel(getHostActivity());
        initViews();
        // Looked up in the list header first and in the activity layout only if the header has
        // none.
        webView = (WebView) headerView.findViewById(R.id.webView);

        if (webView == null) webView = (WebView) findViewById(R.id.webView);

        configureWebSettings(webView.getSettings());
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
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ProgressHelper.hideProgress(getHostActivity());
                // Handler is created on the UI thread inside the callback, so the delayed work
                // runs there and may touch views.
                Handler handler = new Handler();
                // The 500 ms delay gives the page time to lay out before its content height is
                // read.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams layoutParams = webViewContainer.getLayoutParams();
                        // Content height is in page units, so it is multiplied by the scale to get
                        // pixels, e.g. 1200 × 2.0 gives a 2400 px container, which makes the page
                        // its full height inside the list header.
                        layoutParams.height = (int) (webView.getContentHeight() * webView.getScale());
                        webViewContainer.setLayoutParams(layoutParams);
                        // The pending id is inserted into script text, so it is only sent when
                        // isNumericId accepts it; it is cleared either way so the page is only
                        // told once.
                        if (isTeacher() && pendingReloadId != null) {
                            if (isNumericId(pendingReloadId)) {
                                webView.loadUrl("javascript:reload(" + pendingReloadId + ")");
                            }
                            pendingReloadId = null;
                        } else if (isTeacher()) {
                            // Every later page finish for a teacher restarts the reply list at
                            // page 1 with cursor "0".
                            replyPageNum = 0;
                            loadReplies(String.valueOf(0));
                        }
                    }
                }, 500);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Any SSL error cancels the load, so the page does not show.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
                // Confirming at once lets the page's alert() return without waiting on any dialog.
                result.confirm();

                Logger.logNetResult(message);
                // The alert text is parsed as TaskResultBean JSON; codes 101, 102 and 2001 are
                // handled and return early, while anything else, including text that fails to
                // parse, falls through to the message dialog below.
                try {
                    TaskResultBean taskResultBean = new Gson().fromJson(message, TaskResultBean.class);
                    // Code 101: the button starts as "answer" and expands the answer body;
                    // students also see the button and the answer view, while for teachers it
                    // stays in its current visibility.
                    if (taskResultBean.getResult() == 101) {//答案
                        //（student）-查看答案
                        final Button button = finishButton2();
                        button.setText(JspTestSubjectiveTask.this.getResources().getText(R.string.tag_answer));
                        if (!isTeacher()) {
                            button.setVisibility(View.VISIBLE);
                            //（student）显示评论输入框
                            showAnswerView();
                        }
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                expandAnswerBody();
                            }
                        });
                        // The watcher switches the button to "finish" and sendAnswer as soon as
                        // there is text, a visible voice clip or any image; with none of these it
                        // goes back to expanding the answer body.
                        addAnswerTextWatcher(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (s.length() == 0 && JspTestSubjectiveTask.this.answerVoiceView.getVisibility() == View.GONE && (imageItems == null || imageItems.size() == 0)) {
                                    button.setText(JspTestSubjectiveTask.this.getResources().getText(R.string.tag_answer));
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            expandAnswerBody();
                                        }
                                    });
                                } else {
                                    button.setText(JspTestSubjectiveTask.this.getResources().getText(R.string.tag_finish));
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            sendAnswer(taskId);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                        return true;
                    } else if (taskResultBean.getResult() == 102) {//评论
                        //（student）-隐藏已点评的按钮
                        finishButton2().setVisibility(View.GONE);
                        //（student）刷新评论列表
                        if (!isTeacher()) {
                            // Code 102 hides the answer button for everyone, but only students
                            // reload replies; this uses cursor "0" with the current replyPageNum +
                            // 1.
                            loadReplies("0");
                        }
                        return true;
                    } else if (taskResultBean.getResult() == 2001) {//参考答案图片
                        // Code 2001 opens the page's image list at the index the page chose; an
                        // empty or missing list only logs and shows nothing.
                        if (taskResultBean.getData().getImgList() == null || taskResultBean.getData().getImgList().size() == 0) {//error
                            Logger.logError("error 204003");
                        } else {//查看图片
                            List<ImageFileHelper.ImageItem> list = new ArrayList<>();
                            for (TaskResultBean.ImgStr imgStr : taskResultBean.getData().getImgList()) {
                                ImageFileHelper.ImageItem photoItem = new ImageFileHelper.ImageItem();
                                // Each image string from the page becomes the path of a viewer
                                // item, in the page's order.
                                photoItem.path = imgStr.getImgStr();
                                list.add(photoItem);
                            }
                            photoPreviewer.showPhotos(list, taskResultBean.getData().getImgIndex());
                        }
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unhandled messages are shown as plain text in a dialog whose only button closes
                // it.
                new NormalDialog.Builder(getHostActivity())
                        .setMessage(message)
                        .setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.cancel();
                            }
                        })
                        .create()
                        .show();
                // Returning true tells the WebView the alert was handled, so it shows no dialog of
                // its own.
                return true;
            }
        });

        //外部选择的班级
        classId = getIntent().getStringExtra("classId");
        // The class chosen by the caller, if any, becomes the pending reload target; with no
        // classId extra nothing is pushed into the page after its first load.
        pendingReloadId = classId;
        classDropdown = findViewById(R.id.score_class_view);
        classListView = (ListView) findViewById(R.id.score_class_list);
        classArrow = titleTextArrow();

        classSelector = titleBtView();

        // Tapping the open dropdown's backdrop closes it and resets the arrow.
        classDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                classDropdown.setVisibility(View.GONE);
                classArrow.setImageResource(R.drawable.v2_teacher_title_tag_down);
            }
        });

        // Marks exactly the clicked class with isJoin 1 and every other class with 0, updates the
        // title and classId, then tells the page to reload with that id if it is numeric.
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (teacherClasses != null) {
                    for (int x = 0; x < teacherClasses.getData().getClassList().size(); x++) {
                        ClassData classData = teacherClasses.getData().getClassList().get(x);
                        classData.setIsJoin(0);
                        if (x == position) {
                            classData.setIsJoin(1);
                            setTitleText(classData.getClassName());
                            classId = classData.getClassId();
                        }
                    }
                    refreshClassSelector();
                    classDropdown.setVisibility(View.GONE);
                    classArrow.setImageResource(R.drawable.v2_teacher_title_tag_down);
                    if (isNumericId(classId)) {
                        webView.loadUrl("javascript:reload(" + classId + ")");
                    }
                }
            }
        });

        if (isTeacher()) {
            ImageView imageView = titleImage();
            imageView.setImageResource(R.drawable.v2_task_total);
            // The statistics icon is hidden when the stored schoolId, which defaults to 0, matches
            // the online_school_id string resource.
            if (String.valueOf(SharedPrefs.getIntOrDefault(getApplicationContext(), "schoolId", 0)).equals(getResources().getString(R.string.online_school_id))) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }
            if (String.valueOf(SharedPrefs.getIntOrDefault(getApplicationContext(), "schoolId", 0)).equals(getResources().getString(R.string.online_school_id))) {
                imageView.setVisibility(View.GONE);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens statistics for the first class marked as joined; taskType 4 is fixed,
                    // and no classId extra is added when there is no class list.
                    Intent intent = new Intent(getHostActivity(), TaskNormalScoreActivity.class);
                    if (teacherClasses != null && teacherClasses.getData() != null && teacherClasses.getData().getClassList() != null) {
                        for (ClassData classData : teacherClasses.getData().getClassList()) {
                            if (classData.getIsJoin() == 1) {
                                intent.putExtra("classId", classData.getClassId());
                                break;
                            }
                        }
                    }
                    intent.putExtra("taskId", taskId);
                    intent.putExtra("taskType", 4);//统计类型
                    startActivity(intent);

                }
            });

            // get class list with my task
            ProgressHelper.showProgress(getHostActivity());
            // Teachers get the page only after this class list arrives, so classId is settled
            // first; on a failed request or a non-positive result the page is never loaded.
            ApiRequests.getClassListByTask(getHostActivity(), taskId, new BaseHttpTask() {

                @Override
                public void onProgress(long total, long current, boolean isUploading) {

                }

                @Override
                public void onMessage(String content) {
                    ProgressHelper.hideProgress(getHostActivity());
                    try {
                        teacherClasses = new Gson().fromJson(content, TeacherClassBean.class);
                        if (teacherClasses.getResult() > 0) {
                            // Selects the class whose id matches classId, or the first class once
                            // the last index is reached with no match; e.g. with [A, B, C] and
                            // classId "B" it breaks at index 1, and with classId null it falls to
                            // index 2 and selects A.
                            for (int x = 0; x < teacherClasses.getData().getClassList().size(); x++) {
                                ClassData data = teacherClasses.getData().getClassList().get(x);
                                if (data.getClassId().equals(classId)) {
                                    data.setIsJoin(1);
                                    setTitleText(data.getClassName());
                                    classId = data.getClassId();
                                    refreshClassSelector();
                                    break;
                                }
                                if (x == teacherClasses.getData().getClassList().size() - 1) {//未找到外部选择的班级，默认选中第一个班级
                                    ClassData firstClass = teacherClasses.getData().getClassList().get(0);
                                    firstClass.setIsJoin(1);

                                    setTitleText(firstClass.getClassName());
                                    classId = firstClass.getClassId();
                                    // A pending reload is swapped to the fallback class only if
                                    // the caller had given a class, so the page is told about the
                                    // class actually shown.
                                    if (pendingReloadId != null) pendingReloadId = classId;
                                    refreshClassSelector();
                                }
                            }
                            // Loaded even when the class list is empty, in which case no class is
                            // selected.
                            webView.loadUrl(taskUrl);
                        } else {
                            ToastUtil.showShortToast(getHostActivity(), teacherClasses.getMsg());
                        }
                    } catch (Exception e) {
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    }

                }

                @Override
                public void onResult(HttpException error, String msg) {
                    ProgressHelper.hideProgress(getHostActivity());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            });

        } else {
            // student
            webView.loadUrl(taskUrl);
        }
    }

    /**
     * Rebuilds the class dropdown from teacherClasses; with a single class the arrow is hidden and
     * the title button is disabled, otherwise tapping the title toggles the dropdown and flips the
     * arrow. The adapter is created once and then refilled, and it expects getData() to be
     * non-null.
     */
    private void refreshClassSelector() {
        if (teacherClasses != null && teacherClasses.getData().getClassList() != null) {
            if (teacherClasses.getData().getClassList().size() == 1) {
                classArrow.setVisibility(View.GONE);
                classSelector.setEnabled(false);
            } else {
                classArrow.setVisibility(View.VISIBLE);
                classSelector.setEnabled(true);
            }

            if (classAdapter == null) {
                classAdapter = new ClassChoiceAdapter(teacherClasses.getData().getClassList(), getApplicationContext());
                classListView.setAdapter(classAdapter);
            } else {
                classAdapter.replaceItems(teacherClasses.getData().getClassList());
            }
            classAdapter.setSelectedClassId(classId);
            classSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (classDropdown.getVisibility() == View.VISIBLE) {
                        classDropdown.setVisibility(View.GONE);
                        classArrow.setImageResource(R.drawable.v2_teacher_title_tag_down);
                    } else {
                        classDropdown.setVisibility(View.VISIBLE);
                        classArrow.setImageResource(R.drawable.v2_teacher_title_tag_up);
                    }
                }
            });
        }
    }

    private void initReplyList() {
        ArrayList<ReplyData> dataSet = new ArrayList<>();
        //数据适配器
        if (replyAdapter == null) {
            // On the call from onCreate the adapter already exists, so only its data is replaced
            // with an empty list.
            replyAdapter = new ReplyAdapter2(dataSet, getApplicationContext(), this);
            replyList.setAdapter(replyAdapter);
        } else {
            replyAdapter.setReplies(dataSet);
        }
        replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Subtracts 2 from the clicked position to skip the rows above the replies.
                ReplyData replyData = replyAdapter.getReplies().get(position - 2); //去头
                Intent intent = new Intent(getSelfActivity(), ReplyInfoActivity.class);
                intent.putExtra("tag_reply_id", replyData.getReplyId());
                intent.putExtra("tag_task_id", taskId);
                startActivity(intent);
            }
        });
        replyList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                replyList.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                if (replyAdapter.getCount() == 0) {
                    loadReplies("0");
                } else {
                    // Load more passes the newest-loaded reply's time as the cursor, or "0" when
                    // the list is empty.
                    loadReplies(replyAdapter.getReplies().get(replyAdapter.getCount() - 1).getReplyTime());
                }
            }
        });
        replyList.setPullLoadEnable(false);
    }


    /**
     * Requests page replyPageNum + 1 of the replies for classId and taskId after the replyTime
     * cursor; classId can be null for students, who never choose a class.
     */
    private void loadReplies(String replyTime) {
        ApiRequests.getClassReplyList(getHostActivity(), classId, taskId, replyTime, String.valueOf(replyPageNum + 1), new BaseHttpTask() {

            @Override
            public void onProgress(long total, long current, boolean isUploading) {
            }

            @Override
            public void onMessage(String content) {
                replyList.stopLoadMore();
                try {
                    MoreReplyBean dto = new Gson().fromJson(content, MoreReplyBean.class);
                    if (dto.getResult() > 0) {
                        // Results 1 and 2 carry a page: page 1 replaces the list and later pages
                        // are appended; result 2 turns load-more off and result 1 turns it on.
                        // Other positive results show the server message and stop load-more, and
                        // non-positive ones only show it.
                        if (dto.getResult() == 1 || dto.getResult() == 2) {
                            // The server's page number becomes the new base, so the next call asks
                            // for the page after it.
                            replyPageNum = dto.getData().getPageNum();
                            if (replyPageNum == 1) {
                                replyAdapter.setReplies(dto.getData().getUserReplyList());
                            } else {
                                replyAdapter.getReplies().addAll(dto.getData().getUserReplyList());
                                replyAdapter.notifyDataSetChanged();
                            }
                            if (dto.getResult() == 2) {
                                replyList.setPullLoadEnable(false);
                            } else {
                                replyList.setPullLoadEnable(true);
                            }
                        } else {
                            ToastUtil.showShortToast(getHostActivity(), dto.getMsg());
                            replyList.setPullLoadEnable(false);
                        }
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), dto.getMsg());
                    }
                } catch (Exception e) {
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    Logger.logError(e.toString());
                }
            }

            @Override
            public void onResult(HttpException error, String msg) {
                replyList.stopLoadMore();
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }
        });
    }

    /**
     * Turns on JavaScript, window opening from script, file access, DOM storage and the database
     * for the page, sets UTF-8 as the default text encoding, and allows zoom without on-screen
     * controls or a wide viewport.
     */
    @SuppressLint("SetJavaScriptEnabled")
	private void configureWebSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true); // 使用JS
        settings.setPluginState(WebSettings.PluginState.ON);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);


        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Wrapped so that an exception from this setter is only printed and the remaining settings
        // are still applied.
        try {
            settings.setDisplayZoomControls(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        settings.setSupportZoom(true); // 支持缩放

        settings.setDomStorageEnabled(true);

        settings.setDatabaseEnabled(true);

        settings.setLoadWithOverviewMode(false);

        settings.setBuiltInZoomControls(false);

        settings.setUseWideViewPort(false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is paused and resumed together with the activity, and any voice playback
        // stops on pause.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        VoicePlayer.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        // The WebView is stopped, cleared and destroyed before super.onDestroy runs.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }


    /**
     * Shows the user's picked images in the overlay with a select toggle per page; the add-button
     * placeholder is skipped, and onPhotoTap later keeps only the pages left unselected.
     */
    @Override
    public void previewImage(List<ImageFileHelper.ImageItem> imageList, int index) {
        currentPhotoIndex = index;
        imgGlanceView.setVisibility(View.VISIBLE);
        localImageMode = true;
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        final TextView numTxt = (TextView) findViewById(R.id.num_txt);
        final ImageView delImg = (ImageView) findViewById(R.id.del_img);
        delImg.setImageResource(R.drawable.base_frame_img_selected);
        delImg.setVisibility(View.VISIBLE);
        if (imageList.size() == 1) {
            numTxt.setVisibility(View.GONE);
        } else {
            numTxt.setVisibility(View.VISIBLE);
        }
        photoItems = new ArrayList<>();
        for (ImageFileHelper.ImageItem item : imageList) {
            if (!item.addButton) {
                photoItems.add(new ImagePagerAdapter.PhotoItem(item.path));
            }
        }
        viewPager.setAdapter(new ImagePagerAdapter(photoItems, this));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPhotoIndex = position;
                numTxt.setText(String.valueOf(position + 1) + "/" + photoItems.size());
                // "selected" marks an image for removal, so a selected page shows the no-selected
                // icon and an unselected page the selected icon.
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
            public void onClick(View v) {
                // Flips the removal mark of the page currently shown and swaps its icon to match.
                if (photoItems.get(currentPhotoIndex).selected) {
                    delImg.setImageResource(R.drawable.base_frame_img_selected);
                    photoItems.get(currentPhotoIndex).selected = false;
                } else {
                    delImg.setImageResource(R.drawable.base_frame_img_no_selected);
                    photoItems.get(currentPhotoIndex).selected = true;
                }
            }
        });
        numTxt.setText(String.valueOf(index + 1) + "/" + photoItems.size());
        viewPager.setCurrentItem(index);
    }

    /**
     * With no view it falls back to onResourceClick; otherwise it reuses the drawables already
     * shown under img_view in that view as placeholders, matched by index.
     */
    @Override
    public void onMediaClick(View v, List<ResourcesData> dataList, int selected) {
        if (v == null) {
            onResourceClick(dataList, selected);
            return;
        }
        currentPhotoIndex = selected;
        imgGlanceView.setVisibility(View.VISIBLE);
        localImageMode = false;
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        final TextView numTxt = (TextView) findViewById(R.id.num_txt);
        final ImageView delImg = (ImageView) findViewById(R.id.del_img);
        delImg.setVisibility(View.GONE);
        if (dataList.size() == 1) {
            numTxt.setVisibility(View.GONE);
        } else {
            numTxt.setVisibility(View.VISIBLE);
        }
        photoItems = new ArrayList<>();

        List<Drawable> drawableList = ImageHelper.collectDrawables(v, R.id.img_view);
        for (int i = 0; i < dataList.size(); ++i) {
            // Items past the end of the collected drawables, or all items when none were found,
            // get the loading icon as placeholder.
            if (drawableList != null && i < drawableList.size()) {
                photoItems.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(dataList.get(i).getResourceUrl()), drawableList.get(i)));
            } else {
                photoItems.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(dataList.get(i).getResourceUrl()),
                        getResources().getDrawable(R.drawable.base_frame_img_loading_icon)));
            }
        }
        viewPager.setAdapter(new ImagePagerAdapter(photoItems, JspTestSubjectiveTask.this));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPhotoIndex = position;
                numTxt.setText(String.valueOf(position + 1) + "/" + photoItems.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        numTxt.setText(String.valueOf(selected + 1) + "/" + photoItems.size());
        viewPager.setCurrentItem(selected);
    }

    /**
     * Opens remote resources in the overlay without placeholders or select toggles; each URL goes
     * through TaskLauncher.addRetrySuffix.
     */
    @Override
    public void onResourceClick(List<ResourcesData> resources, int selected) {
        currentPhotoIndex = selected;
        imgGlanceView.setVisibility(View.VISIBLE);
        localImageMode = false;
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        final TextView numTxt = (TextView) findViewById(R.id.num_txt);
        final ImageView delImg = (ImageView) findViewById(R.id.del_img);
        delImg.setVisibility(View.GONE);
        if (resources.size() == 1) {
            numTxt.setVisibility(View.GONE);
        } else {
            numTxt.setVisibility(View.VISIBLE);
        }
        photoItems = new ArrayList<>();
        for (int i = 0; i < resources.size(); ++i) {
            photoItems.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(resources.get(i).getResourceUrl())));
        }
        viewPager.setAdapter(new ImagePagerAdapter(photoItems, JspTestSubjectiveTask.this));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPhotoIndex = position;
                numTxt.setText(String.valueOf(position + 1) + "/" + photoItems.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        numTxt.setText(String.valueOf(selected + 1) + "/" + photoItems.size());
        viewPager.setCurrentItem(selected);
    }

    @Override
    public void onUserClick(String jid) {
        Intent intent = new Intent(getSelfActivity(), PersonalInfoActivity.class);
        intent.putExtra("tag_jid", jid);
        startActivity(intent);
    }

    /****************************
     * ReplyAdapter2.ReplyActionListener
     ***************************/
    @Override
    public void onPraiseClick(final ReplyData replyData, final TextView praiseNumTxt) {
        // Stops voice playback and opens the face panel; sending submits the text as type 3 for
        // this reply, and on success closes the panel and raises the shown reply count by one.
        VoicePlayer.getInstance().stop();
        FaceHelper.showFacePanel(getHostActivity());
        FaceHelper.bindSendButton(getHostActivity(), new FaceHelper.SendCallback() {

            @Override
            public void onSend(String content) {
                if (content != null) {
                    ProgressHelper.showProgress(getHostActivity());
                    TaskSubmitHelper.submitTaskWithExtra(getHostActivity(), replyData.getReplyId(), taskId, 3, content, new TaskSubmitHelper.TaskCallback() {
                        @Override
                        public void onSuccess() {
                            ProgressHelper.hideProgress(getHostActivity());
                            FaceHelper.hideFacePanel(getHostActivity());
                            replyData.setReplyNum(replyData.getReplyNum() + 1);
                            if (praiseNumTxt != null) {
                                praiseNumTxt.setText(String.valueOf(replyData.getReplyNum()));
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            ProgressHelper.hideProgress(getHostActivity());
                            ToastUtil.showShortToast(getHostActivity(), message);
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens and expands the answer view and binds its send action to the given reply.
     */
    @Override
    public void onReplyAgainClick(ReplyData replyData) {
        showAnswerView();
        expandAnswerBody();
        bindSendAction(taskId, replyData);
    }

    /**
     * Sends the praise flag for the reply; both success and failure are ignored.
     */
    @Override
    public void onPraiseRequest(ReplyData replyData, boolean isPraise) {
        TaskSubmitHelper.submitTaskWithFlag(getHostActivity(), replyData.getReplyId(), taskId, isPraise, new TaskSubmitHelper.TaskCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    @Override
    public void onAttachListClick(int position) {

    }

    /****************************
     * SuperTaskAnswerHelp
     ***************************/
    @Override
    public void onAnswerFinished() {
        // After an answer is sent, clears the voice clip and images, restarts replies at page 1,
        // reloads the task page and collapses the answer view.
        voiceInfo = null;
        answerVoiceView.setVisibility(View.GONE);
        imageItems = new ArrayList<>();
        // The image grid is refreshed through the inherited messageHandler rather than directly.
        messageHandler.sendEmptyMessage(MSG_UPDATE_IMAGES);
        //刷新回复（默认第一页）
        replyPageNum = 0;
        loadReplies("0");
        //重新加载页面
        webView.loadUrl(taskUrl);
        //收起回答body
        hideAnswerView();
    }

    /**
     * Same reset as after an answer, but the task page is not reloaded.
     */
    @Override
    public void onReplyFinished() {
        voiceInfo = null;
        answerVoiceView.setVisibility(View.GONE);
        imageItems = new ArrayList<>();
        messageHandler.sendEmptyMessage(MSG_UPDATE_IMAGES);
        //刷新回复（默认第一页）
        replyPageNum = 0;
        loadReplies("0");
        //收起回答body
        hideAnswerView();

    }

    /**
     * Recomputes the answer button from the draft: "answer" with expand when text, voice and
     * images are all empty, otherwise "finish" with sendAnswer; a visible send button is enabled
     * under the same test.
     */
    @Override
    public void refreshViews() {
        Button button = finishButton2();
        if (answerEdit.getText().length() == 0 && answerVoiceView.getVisibility() == View.GONE && (imageItems == null || imageItems.size() == 0)) {
            button.setText(JspTestSubjectiveTask.this.getResources().getText(R.string.tag_answer));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandAnswerBody();
                }
            });
        } else {
            button.setText(JspTestSubjectiveTask.this.getResources().getText(R.string.tag_finish));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendAnswer(taskId);
                }
            });
        }
        if (sendButton.getVisibility() == View.VISIBLE) {
            if (answerEdit.length() == 0 && answerVoiceView.getVisibility() == View.GONE && (imageItems == null || imageItems.size() == 0)) {
                sendButton.setEnabled(false);
            } else {
                sendButton.setEnabled(true);
            }
        }
    }

    /**
     * PhotoActionListener
     */

    @Override
    public void onPhotoTap(int position) {
        // Closes the overlay; in local mode the images not marked for removal replace imageItems,
        // and the picked-image state is dropped.
        imgGlanceView.setVisibility(View.GONE);
        if (localImageMode) {
            localImageMode = false;
            imageItems = new ArrayList<>();
            for (ImagePagerAdapter.PhotoItem item : photoItems) {
                if (!item.selected) {
                    ImageFileHelper.ImageItem imageItem = new ImageFileHelper.ImageItem();
                    imageItem.path = item.url;
                    imageItems.add(imageItem);
                }
            }
            // An add-button entry is appended only for 1 to 8 kept images: 3 kept gives 4 entries,
            // 9 kept gives 9, and 0 kept leaves the list empty.
            if (imageItems.size() > 0 && imageItems.size() < 9) {
                ImageFileHelper.ImageItem imageItemAdd = new ImageFileHelper.ImageItem();
                imageItemAdd.addButton = true;
                imageItems.add(imageItemAdd);
            }
            photoItems = new ArrayList<>();
            messageHandler.sendEmptyMessage(MSG_UPDATE_IMAGES);
        }
    }

    @Override
    public void onPhotoLongClick(int position) {

    }

    /**
     * Back closes the first open layer in this order: image overlay, face panel, photo viewer;
     * with none open it finishes the activity, and the key is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (imgGlanceView.getVisibility() == View.VISIBLE) {
                // The position argument is not read by onPhotoTap, so 0 only serves to close the
                // overlay.
                onPhotoTap(0);
            } else if (FaceHelper.isFacePanelShown(getHostActivity())) {
                FaceHelper.hideFacePanel(getHostActivity());
            } else if (photoPreviewer.isShowing()) {
                photoPreviewer.hide();
            } else {
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Accepts an optional minus sign followed by digits only, e.g. "12" and "-3" pass while "12a",
     * "" and null fail, since the id is inserted into javascript: text.
     */
    private static boolean isNumericId(String id) {
        return id != null && id.matches("-?\\d+");
    }

    // 用户类型为 1 或 2 时按教师端处理
    private boolean isTeacher() {
        // Read from stored prefs only while the field is still 0; a stored 0 or missing value
        // stays 0, so it is read again on each call.
        if (userType == 0)
            userType = SharedPrefs.getIntOrDefault(getApplicationContext(), "uType", 0);
        return userType == 1 || userType == 2;
    }
}
