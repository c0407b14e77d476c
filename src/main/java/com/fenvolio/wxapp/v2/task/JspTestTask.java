/*
 * Hosts a JSP test page in a WebView and connects it to native UI by treating each JavaScript
 * alert as a JSON message whose result code shows or hides the finish button, opens a reminder
 * dialog, opens an image-source chooser or previews images; any other message appears in a plain
 * dialog. For user types 1 and 2 the page load waits for the task's class list, and the chosen
 * class id is pushed into the page through javascript:reload(...), once after the first page
 * finish and again on each list pick. Photos from the camera or album return through
 * onActivityResult, are uploaded, and the returned URL is handed to the page's addPicToQuesAnswer.
 * Every non-numeric value placed into a javascript: URL goes through jsString.
 */
package com.fenvolio.wxapp.v2.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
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
import com.fenvolio.wxapp.frame.util.ImageFileHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.PermissionHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.AttachBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskResultBean;
import com.fenvolio.wxapp.frame.xhttp.bean.TeacherClassBean;
import com.fenvolio.wxapp.v2.adapter.ClassChoiceAdapter;
import com.fenvolio.wxapp.v2.ch.teacher.task.TaskNormalScoreActivity;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 在 WebView 中显示 JSP 测试任务，并处理页面通过 alert 发来的消息。
 */
public class JspTestTask extends BaseActivity {

    /**
     * Assigned in onCreate before any client or listener that uses it is installed; onDestroy
     * still checks it for null.
     */
    WebView webView;
    /**
     * url is kept so the reminder dialog's buttons can reload exactly the page first opened,
     * version suffix included.
     */
    String taskId, url;
    /**
     * Starts hidden and is shown only when the page sends code 101 and the user is not of type 1
     * or 2.
     */
    Button finishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_task_jsp_test);
        setBackClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        finishButton = finishButton2();
        finishButton.setText(getResources().getText(R.string.tag_finish));
        finishButton.setVisibility(View.GONE);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission runs inside the page; any reply the page gives comes back as an alert
                // and is handled in onJsAlert.
                webView.loadUrl("javascript:questionForm.submit()");
            }
        });

        taskId = getIntent().getStringExtra(TaskLauncher.EXTRA_TASK_ID);
        // String concatenation means a missing extra yields the text "null" followed by the
        // suffix, not a null url.
        url = getIntent().getStringExtra(TaskLauncher.EXTRA_JSP_URL) + "&versionName=V2.0.4";
        // Created before the page can send code 2001 and before the back key can be pressed, since
        // onKeyDown calls isShowing on it unconditionally.
        imagePreviewer = new PhotoViewer(getHostActivity());

        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // Each load, including the reloads after the reminder dialog, fetches from the network
        // instead of the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        configureWebSettings(settings);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView instead of an outside browser; returning true
                // tells WebView the app has handled the navigation.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs for every page start, including in-page navigations, so each start is
                // paired with the hide in onPageFinished.
                ProgressHelper.showProgress(JspTestTask.this.getHostActivity());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ProgressHelper.hideProgress(JspTestTask.this.getHostActivity());

                // A one-time push of the class id; clearing it means later finishes, such as
                // reloads from the reminder dialog, do not repeat it. For example, intent classId
                // "12" produces javascript:reload(12).
                if (isUserTypeOneOrTwo() && pendingReloadId!=null) {
                    webView.loadUrl("javascript:reload("+jsArgument(pendingReloadId)+")");
                    pendingReloadId = null;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel() stops the load when certificate validation fails, so such a page never
                // renders.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert is confirmed at once so the page's alert() call returns no matter
                // which branch follows; the native dialogs replace the browser's own.
                result.confirm();

                Logger.logNetResult(message);
                try {
                    // If the message does not parse, or parses to a code not handled below,
                    // control falls through to the plain message dialog at the end.
                    TaskResultBean taskResultBean = new Gson().fromJson(message, TaskResultBean.class);

                    if (taskResultBean.getResult() == 101) {
                        // 101 显示提交按钮
                        if (!isUserTypeOneOrTwo()) {
                            finishButton.setVisibility(View.VISIBLE);
                        }
                        return  true;
                    } else if (taskResultBean.getResult() == 102) {
                        // 102 隐藏提交按钮
                        finishButton.setVisibility(View.GONE);
                        return  true;
                    } else if (taskResultBean.getResult() == 1) {

                        TaskLauncher.setPendingRetry(taskId);
                        // 1 提示用户做任务
                        new TaskRemindDialog.Builder(getHostActivity())
                                .setPointNum(taskResultBean.getData().getPointNum())
                                .setDiamondNum(taskResultBean.getData().getDiamondNum())
                                .setPositiveButton(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();

                                        // Both buttons dismiss the dialog and reload the original
                                        // url; only the negative one also sends the start request
                                        // first.
                                        webView.loadUrl(JspTestTask.this.url);
                                    }
                                })
                                .setNegativeButton(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The request is sent before the dialog is cancelled and
                                        // the page reloaded; its reply is ignored.
                                        sendTaskStart(taskId);

                                        dialog.cancel();

                                        webView.loadUrl(JspTestTask.this.url);
                                    }
                                })
                                .create().show();


                        return  true;
                    } else if (taskResultBean.getResult() == 1000) {
                        //打开相机或相册选择图片
                        if (choiceDialog == null) {
                            // Built once and reused; both buttons route to choiceListener, which
                            // tells camera from album by the button id.
                            choiceDialog = new ImageChoiceDialog.Builder(getSelfActivity())
                                .setPositiveButton(R.string.choice_img_from_camera, choiceListener)
                                .setNegativeButton(R.string.choice_img_from_sdcard,choiceListener)
                                .create();
                        }
                        // Guards against a second alert stacking another copy of the same dialog.
                        if (!choiceDialog.isShowing()) {
                            choiceDialog.show();
                        }
                        return true;
                    } else if (taskResultBean.getResult() == 2001) {
                        // 图片预览

                        if (taskResultBean.getData().getImgList() == null || taskResultBean.getData().getImgList().size() == 0) {
                            // 没有图片列表
                            Logger.logError("error 204003");

                            return true;
                        }

                        // 封装预览图片列表数据
                        List<ImageFileHelper.ImageItem> pics = new ArrayList<>();
                        // Each entry's image string becomes the preview item's path, keeping the
                        // page's order so imgIndex still points at the right picture.
                        for (TaskResultBean.ImgStr imgStr : taskResultBean.getData().getImgList()) {
                            ImageFileHelper.ImageItem item = new ImageFileHelper.ImageItem();
                            item.path = imgStr.getImgStr();
                            pics.add(item);
                        }

                        // 显示图片预览
                        imagePreviewer.showPhotos(pics, taskResultBean.getData().getImgIndex());
                        return  true;
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                    // After logging, the raw message is still shown in the fallback dialog below.
                    Logger.logError("onJsAlert " + error.toString());
                }

                // Shows the page's alert text as-is with a single dismiss button.
                new NormalDialog.Builder(getHostActivity())
                        .setMessage(message)
                        .setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create().show();
                // 正常警告提示框
                return true;
            }
        });

        // May be null when the launcher passed no class.
        classId = getIntent().getStringExtra("classId");
        // pendingReloadId starts from the intent value and becomes the class the class list selects.
        pendingReloadId = classId;// 页面加载完成后用它 reload 一次


        classPopupView = findViewById(R.id.score_class_view);
        classListView = (ListView) findViewById(R.id.score_class_list);
        arrowImage = titleTextArrow();
        classSelectorView = titleBtView();

        // Tapping the popup's background closes it and turns the title arrow back to pointing
        // down.
        classPopupView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                classPopupView.setVisibility(View.GONE);
                arrowImage.setImageResource(R.drawable.v2_teacher_title_tag_down);
            }
        });

        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Rows cannot be acted on before the class list has arrived.
                if (teacherClassBean == null) {
                    return;
                }

                // Exactly one row ends with isJoin 1: picking position 2 of three rows sets rows 0
                // and 1 to 0 and row 2 to 1, and copies its name and id into the title and
                // classId.
                for (int ii = 0; ii < teacherClassBean.getData().getClassList().size(); ii++) {
                    ClassData data = teacherClassBean.getData().getClassList().get(ii);
                    data.setIsJoin(0);
                    if (ii == position) {
                        data.setIsJoin(1);
                        setTitleText(data.getClassName());
                        classId = data.getClassId();
                    }
                }
                refreshClassList();
                classPopupView.setVisibility(View.GONE);
                arrowImage.setImageResource(R.drawable.v2_teacher_title_tag_down);

                // Numeric ids are passed bare and any other id quoted, so the page receives the
                // new class without a full reload.
                webView.loadUrl("javascript:reload("+jsArgument(classId)+")");
            }
        });

        if (isUserTypeOneOrTwo()) {

            ImageView view = titleImage2();
            view.setImageResource(R.drawable.v2_task_total);
            // The statistics icon is hidden when the stored schoolId (0 if absent), turned into
            // text, equals the online_school_id resource string.
            if (String.valueOf(SharedPrefs.getIntOrDefault(getApplicationContext(), "schoolId", 0)).equals(getResources().getString(R.string.online_school_id))) {
                view.setVisibility(View.GONE);
            }else{
                view.setVisibility(View.VISIBLE);
            }
            if (String.valueOf(SharedPrefs.getIntOrDefault(getApplicationContext(), "schoolId", 0)).equals(getResources().getString(R.string.online_school_id))) {
                view.setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first row marked isJoin 1 supplies classId; before the list loads no
                    // classId extra is put, and taskType is always 3.
                    Intent intent = new Intent(getHostActivity(), TaskNormalScoreActivity.class);
                    // 获取默认选中的班级
                    if (teacherClassBean != null) {
                        for (ClassData data : teacherClassBean.getData().getClassList()) {
                            if (data.getIsJoin() == 1) {
                                intent.putExtra("classId", data.getClassId());
                                break;
                            }
                        }
                    }
                    intent.putExtra("taskId", taskId);
                    intent.putExtra("taskType", 3);
                    startActivity(intent);
                }
            });

            // The page itself is loaded only inside onMessage, after the class list has set
            // classId and pendingReloadId.
            ProgressHelper.showProgress(getHostActivity());
            ApiRequests.getClassListByTask(getHostActivity(), taskId, new BaseHttpTask() {
                @Override
                public void onResult(HttpException error, String message) {
                    // On a network error the JSP url is not loaded on this path.
                    ProgressHelper.hideProgress(JspTestTask.this.getHostActivity());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }

                @Override
                public void onMessage(String message) {
                    ProgressHelper.hideProgress(JspTestTask.this.getHostActivity());

                    try {
                        teacherClassBean = new Gson().fromJson(message, TeacherClassBean.class);

                        // Any positive result counts as success; zero or less shows the server
                        // message instead.
                        if (teacherClassBean.getResult() > 0) {

                            // Looks for the row matching classId; if the last row is reached
                            // without a match, the first class is chosen. Example: classId "7"
                            // with ids [3, 5] selects 3. A null classId never matches, so it also
                            // ends with the first class; an empty list runs no iteration and
                            // leaves classId as it was.
                            for (int ii = 0; ii < teacherClassBean.getData().getClassList().size(); ii++) {
                                ClassData data = teacherClassBean.getData().getClassList().get(ii);
                                if (data.getClassId().equals(classId)) {
                                    data.setIsJoin(1);
                                    setTitleText(data.getClassName());
                                    classId = data.getClassId();
                                    refreshClassList();
                                    break;
                                } else {
                                    if (ii == teacherClassBean.getData().getClassList().size() - 1) {
                                        ClassData firstClass = teacherClassBean.getData().getClassList().get(0);
                                        firstClass.setIsJoin(1);
                                        setTitleText(firstClass.getClassName());
                                        classId = firstClass.getClassId();
                                        refreshClassList();
                                    }
                                }
                            }
                            // Only replaced when the intent supplied a class, so the id pushed
                            // after load is the resolved one, possibly the first-class fallback;
                            // with no intent class no reload is pushed.
                            if (pendingReloadId != null) {
                                pendingReloadId = classId;
                            }
                            // Loaded last so onPageFinished sees the final pendingReloadId.
                            webView.loadUrl(url);
                        } else {
                            ToastUtil.showShortToast(getHostActivity(), teacherClassBean.getMsg());
                        }
                    } catch (Exception error) {
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    }
                }

                @Override
                public void onProgress(long total, long current, boolean isUploading) {

                }
            });
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Null until the class-list response parses; the item click and the statistics click both
     * check for this.
     */
    private TeacherClassBean teacherClassBean;
    /**
     * Created on the first refresh and reused afterwards.
     */
    private ClassChoiceAdapter classAdapter;
    private ListView classListView;

    private View classPopupView, classSelectorView;
    private ImageView arrowImage;
    /**
     * classId is the current selection; pendingReloadId holds the id to push once after the first
     * page finish and is then set to null.
     */
    private String classId, pendingReloadId;

    /**
     * Syncs the title selector and popup list with teacherClassBean: one class hides the arrow and
     * disables the selector, more than one enables it. The adapter gets the list and the selected
     * id, and the selector's click listener is set here, so the title does nothing until the first
     * refresh.
     */
    private void refreshClassList() {

        // Safe to call before the response arrives or when the list is absent; nothing changes
        // then.
        if (teacherClassBean == null || teacherClassBean.getData().getClassList() == null) {
            return;
        }

        if (teacherClassBean.getData().getClassList().size() == 1) {
            arrowImage.setVisibility(View.GONE);
            classSelectorView.setEnabled(false);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            classSelectorView.setEnabled(true);
        }

        if (classAdapter == null) {
            classAdapter = new ClassChoiceAdapter(teacherClassBean.getData().getClassList(), getApplicationContext());
            classListView.setAdapter(classAdapter);
        } else {
            // Later refreshes swap the items into the existing adapter instead of building a new
            // one.
            classAdapter.replaceItems(teacherClassBean.getData().getClassList());
        }

        classAdapter.setSelectedClassId(classId);

        // Set again on every refresh; each new listener replaces the old one, so only one toggle
        // runs per click.
        classSelectorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the popup and flips the arrow icon to match its new state.
                if (classPopupView.getVisibility() == View.VISIBLE) {
                    classPopupView.setVisibility(View.GONE);
                    arrowImage.setImageResource(R.drawable.v2_teacher_title_tag_down);
                } else {
                    classPopupView.setVisibility(View.VISIBLE);
                    arrowImage.setImageResource(R.drawable.v2_teacher_title_tag_up);
                }
            }
        });
    }

    /**
     * Sends the request and ignores the outcome: all three callbacks are empty, so failures show
     * nothing.
     */
    private void sendTaskStart(String taskId) {
        EttApiClient.remindHomeWorkNoClass(getHostActivity(), taskId, new BaseHttpTask() {
            @Override
            public void onResult(HttpException error, String message) {

            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onProgress(long total, long current, boolean isUploading) {

            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings(WebSettings webSettings) {
        // JavaScript must be on for the javascript: calls and the alert messages this activity
        // depends on.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Wrapped so an exception here is only printed and the settings after it are still
        // applied.
        try {
            webSettings.setDisplayZoomControls(false);
        } catch (Exception error) {
            error.printStackTrace();
        }
        // Zoom stays possible while the on-screen zoom buttons stay off through both settings.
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
        // Resumes the WebView's own work with the activity.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses WebView processing while the activity is in the background.
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The WebView is stopped, emptied and destroyed before super.onDestroy.
        if(webView!=null){
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }

        super.onDestroy();
    }

    /**
     * 0 means not read yet; isUserTypeOneOrTwo fills it from preferences on demand.
     */
    int userType;

    /**
     * null becomes the JavaScript literal null, all-digit strings are passed as bare numbers and
     * anything else becomes a quoted string. Example: "12" gives 12, "A1" gives 'A1'.
     */
    private static String jsArgument(String value) {
        if (value == null || value.matches("\\d+")) {
            return String.valueOf(value);
        }
        return jsString(value);
    }

    private static String jsString(String value) {
        StringBuilder sb = new StringBuilder("'");
        for (char c : value.toCharArray()) {
            // The c < 128 test is needed because Character.isLetterOrDigit also accepts non-ASCII
            // letters, which must be escaped too.
            if ((c < 128 && Character.isLetterOrDigit(c)) || "/:._-?=&".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                // A Java char is one UTF-16 unit, so the hex has at most four digits and the loop
                // below pads it to exactly four; a character outside the basic plane becomes two
                // escapes.
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int i = hex.length(); i < 4; i++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.append('\'').toString();
    }

    /**
     * Reads "uType" on first use and caches it; a stored 0 keeps the field at 0, so the preference
     * is read again on each call.
     */
    private boolean isUserTypeOneOrTwo() {
        if (userType == 0) {
            userType = SharedPrefs.getIntOrDefault(getApplicationContext(), "uType", 0);
        }
        if (userType == 1 || userType == 2) {
            return true;
        }
        return false;
    }

    /**
     * Request codes matched in onActivityResult to tell the camera result from the album result.
     */
    public static final int REQUEST_CODE_CAMERA = 601;
    public static final int REQUEST_CODE_ALBUM = 602;
    /**
     * SharedPrefs key from which onActivityResult reads the full path of the photo taken.
     */
    public static final String IMG_CAMERA_PATH_KEY = "img_from_camera_path";//缓存拍照文件完整路径
    public static final String JPG_SUFFIX = ".jpg";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed pickers are ignored without any message.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                // If no path is stored, the default names no file, the exists check fails and the
                // error toast is shown.
                String cameraFilePath = SharedPrefs.getString2(getSelfActivity(), IMG_CAMERA_PATH_KEY, "");
                File cameraFile = new File(cameraFilePath);
                if (cameraFile.exists()) {
                    uploadImage(cameraFilePath);
                } else {
                    ToastUtil.showShortToastRes(getSelfActivity(), R.string.error_get_img);
                }
                break;
            case REQUEST_CODE_ALBUM:

                // A null intent from the album is ignored without a message.
                if (data != null) {
                    // 从文件夹中选择照片
                    List<String> imgPathList = null;
                    Bundle bundle = data.getExtras();
                    if (bundle != null && bundle.getStringArrayList("files") != null) {
                        imgPathList = bundle.getStringArrayList("files");
                    }
                    // Only the first selected path is uploaded, which matches maxSelect being set
                    // to 1 before the album opens.
                    if(imgPathList!=null&&imgPathList.size()>= 1){
                        String path = imgPathList.get(0);
                        File file = new File(path);
                        if(file.exists()){
                            uploadImage(path);
                        }else{
                            ToastUtil.showShortToastRes(getSelfActivity(), R.string.error_get_img);
                        }
                    }else{
                        ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_to_get_img);
                    }
                }
                break;
        }
    }

    /**
     * Uploads one image, taking its path from ImageFileHelper.createImageItem rather than the raw
     * input path. Progress is shown during upload, and on result 1 the first returned attachment
     * URL is passed to the page, quoted by jsString.
     */
    private void uploadImage(String imgPath) {

        List<String> imgPaths = new ArrayList<String>();
        imgPaths.add(ImageFileHelper.createImageItem(this.getApplicationContext(), imgPath).path);

        ProgressHelper.showProgress(getHostActivity());
        EttApiClient.uploadFiles(getHostActivity(), imgPaths, new BaseHttpTask() {

            @Override
            public void onResult(HttpException error, String message) {
                ProgressHelper.hideProgress(JspTestTask.this.getHostActivity());
                ToastUtil.showShortToastRes(getSelfActivity(), R.string.net_error);
            }

            @Override
            public void onMessage(String message) {
                ProgressHelper.hideProgress(JspTestTask.this.getHostActivity());
                try {
                    AttachBean attach = new Gson().fromJson(message, AttachBean.class);
                    if (attach.getResult() == 1) {
                        // An empty URL list throws here and ends in the catch block's
                        // network-error toast.
                        String url = attach.getAttachUrl().get(0);
                        // 调用图片地址填充的js
                        webView.loadUrl("javascript:addPicToQuesAnswer(" + jsString(String.valueOf(url)) + ")");
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), attach.getMsg());
                    }
                } catch (Exception error) {
                    Logger.logError(error.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    ProgressHelper.hideProgress(JspTestTask.this.getHostActivity());
                }
            }

            @Override
            public void onProgress(long total, long current, boolean isUploading) {
                // Only upload progress moves the bar.
                if (isUploading) {
                    ProgressHelper.updateProgress(getHostActivity(), total, current);
                }
            }
        });

    }

    /**
     * Negative button opens the album folder list for a single pick via REQUEST_CODE_ALBUM;
     * positive button goes through CameraCapture.requestCamera. Either way the dialog is then
     * cancelled.
     */
    DialogInterface.OnClickListener choiceListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE: //表示点击了相册
                    // Set before the album starts so only one image can be chosen.
                    ImgCardListActivity.maxSelect = 1;
                    Intent intent = new Intent(getSelfActivity(), ImgFolderListActivity.class);
                    JspTestTask.this.startActivityForResult(intent, REQUEST_CODE_ALBUM);
                    break;
                case DialogInterface.BUTTON_POSITIVE: //表示点击了相机
                    CameraCapture.requestCamera(getHostActivity());
                    break;
            }
            dialog.cancel();
        }
    };
    /**
     * Built on the first code 1000 message and reused.
     */
    ImageChoiceDialog choiceDialog;

    PhotoViewer imagePreviewer;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes an open preview first; otherwise the activity finishes without stepping
            // back through WebView history, and the key is consumed either way.
            if (imagePreviewer.isShowing()) {
                imagePreviewer.hide();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 103:
                // For request code 103, an empty permissions array is checked first so
                // permissions[0] is never read on an empty result; an empty or denied result shows
                // the camera-denied toast, and anything else launches the camera.
                if (permissions.length == 0 || PermissionHelper.isPermissionDenied(this, permissions[0])) {
                    Toast.makeText(this, R.string.open_camera_denied, Toast.LENGTH_SHORT).show();
                } else {//权限ok
                    CameraCapture.launchCamera(getHostActivity());
                }
                break;
            default:
                break;
        }
    }
}
