/*
 * Hosts an interactive task page in a WebView and lets the user write an answer for it. Each
 * WebView navigation stays inside the same view. The page sends JSON through JavaScript alerts,
 * and a numeric result code in that JSON decides what happens: show or hide the edit button, open
 * a profile or reply screen, or show a reward dialog. The answer composer comes from the parent
 * class; this activity enables its finish button and handles the image preview pager. For
 * teachers, the class list for the task is fetched before the page loads, so the chosen class id
 * can be pushed into the page with getClassId after each load.
 */
package com.fenvolio.wxapp.v2.task;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.dialog.TaskRemindDialog;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.ImageFileHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.view.photoview.ImagePagerAdapter;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskResultBean;
import com.fenvolio.wxapp.frame.xhttp.bean.TeacherClassBean;
import com.fenvolio.wxapp.v2.adapter.ClassChoiceAdapter;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.ch.activities.PersonalInfoActivity;
import com.fenvolio.wxapp.v2.ch.teacher.task.TaskNormalScoreActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that combines the task WebView, the inherited answer composer, and the teacher class
 * dropdown, and receives tap callbacks from the image preview pager.
 */
public class JspInteractionTask extends SuperTaskAnswerHelp implements ImagePagerAdapter.PhotoActionListener {

    /**
     * Full-screen overlay that holds the image preview pager; while it is visible, back and photo
     * taps close it.
     */
    View glanceView;
    WebView webView;
    /**
     * Page address from the launch intent; it is reloaded after a reward dialog and after an
     * answer is sent.
     */
    String taskUrl;
    String taskId;
    /**
     * Title button that opens the answer composer; it starts hidden and is shown when the page
     * alerts result code 101.
     */
    ImageView titleEditButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_task_jsp_normal);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.titleEditButton = titleImage();
        this.titleEditButton.setImageResource(R.drawable.base_frame_title_edit_icon);
        this.titleEditButton.setVisibility(View.GONE);
        this.titleEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandAnswerBody();
                applyTitleSkin();
            }
        });

        final Button buttonFinish;

        taskId = getIntent().getStringExtra(TaskLauncher.EXTRA_TASK_ID);
        taskUrl = getIntent().getStringExtra(TaskLauncher.EXTRA_JSP_URL);
        glanceView = findViewById(R.id.img_glance_view);
        webView = (WebView) findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        configureWebSettings(webSettings);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress indicator shown here is hidden in onPageFinished, and also by the
                // 2110 alert code.
                ProgressHelper.showProgress(getHostActivity());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ProgressHelper.hideProgress(getHostActivity());
                // The current class id is pushed into the page after every finished load, so
                // reloads keep the class shown in the title. Class changes without a reload go
                // through the list click handler.
                if (isTeacher() && currentClassId != null) {
                    webView.loadUrl("javascript:getClassId(" + currentClassId + ")");
                }
            }


            //证书错误时取消加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }
        });

        // This chrome client replaces the plain one set above, so alerts from the page reach the
        // handler below.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                Logger.logNetResult(message);
                try {
                    TaskResultBean resultBean = new Gson().fromJson(message,
                            TaskResultBean.class);
                    if (resultBean.getResult() == 101) {
                        // Teachers at the online school never get the edit button; everyone else
                        // sees it once the page reports code 101.
                        if (isTeacher() && isOnlineSchool()) {
                        } else {
                            JspInteractionTask.this.titleEditButton.setVisibility(View.VISIBLE);
                        }
                        return true;
                    }
                    if (resultBean.getResult() == 102) {
                        // Code 102 hides the edit button only for non-teachers, so a teacher's
                        // button stays as it was.
                        if (!isTeacher()) {
                            JspInteractionTask.this.titleEditButton.setVisibility(View.GONE);
                        }
                        return true;
                    }
                    if (resultBean.getResult() == 103) {
                        // For example, a code-103 message that carries a jid opens
                        // PersonalInfoActivity with that jid under "tag_jid". Without a jid the
                        // alert is still consumed, but nothing opens.
                        if (resultBean.getData().getJid() != null) {
                            Intent intent = new Intent(getSelfActivity(), PersonalInfoActivity.class);
                            intent.putExtra("tag_jid", resultBean.getData().getJid());
                            startActivity(intent);
                        }
                        return true;
                    }
                    if (resultBean.getResult() == 104) {
                        // Code 104 passes both the reply id and this task's id to
                        // ReplyInfoActivity. It does nothing when the reply id is missing.
                        if (resultBean.getData().getReplyId() != null) {
                            Intent intent = new Intent(getSelfActivity(), ReplyInfoActivity.class);
                            intent.putExtra("tag_reply_id", resultBean.getData().getReplyId());
                            intent.putExtra("tag_task_id", taskId);
                            startActivity(intent);
                        }
                        return true;
                    }

                    if (resultBean.getResult() == 1) {
                        // Code 1 reports a completed task: the task id is handed to
                        // TaskLauncher.setPendingRetry, and then a reward dialog shows the point
                        // and diamond counts.
                        TaskLauncher.setPendingRetry(taskId);
                        TaskRemindDialog.Builder builder = new TaskRemindDialog.Builder(JspInteractionTask.this.getHostActivity());
                        builder.setPointNum(resultBean.getData().getPointNum());
                        builder.setDiamondNum(resultBean.getData().getDiamondNum());
                        builder.setPositiveButton(
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        webView.loadUrl(taskUrl);
                                    }
                                });
                        // Both buttons close the dialog and reload the task page. This one also
                        // deletes the answer saved for this task first.
                        builder.setNegativeButton(
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //删除已保存的答案
                                        deleteAnswer(taskId);
                                        dialog.cancel();
                                        webView.loadUrl(taskUrl);
                                    }
                                });
                        builder.create().show();
                        return true;
                    }
                    if (resultBean.getResult() == 2110) {
                        // Code 2110 only clears the progress indicator and shows nothing.
                        ProgressHelper.hideProgress(getHostActivity());
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any message that matched no code above, or could not be parsed, is shown as raw
                // text in a dialog with one dismiss button.
                NormalDialog.Builder builder = new NormalDialog.Builder(JspInteractionTask.this.getHostActivity());
                builder.setMessage(message);
                builder.setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();

                // Returning true tells the WebView that the alert has been handled, so it does not
                // show its own alert dialog.
                return true;
            }
        });

        initViews();
        // The back arrow in the answer bar only closes the composer and the keyboard; it does not
        // leave the activity.
        findViewById(R.id.bar2_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseAnswerBody();
                hideKeyboard();
            }
        });

        buttonFinish = (Button) findViewById(R.id.ba2_title_finish);
        titleEditText = (EditText) findViewById(R.id.answer_title_edit);

        buttonFinish.setText(getResources().getText(R.string.tag_answer));
        // The finish button stays disabled and labelled as "answer" until the watchers below find
        // a title and some content.
        buttonFinish.setEnabled(false);

        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAnswer(taskId);
            }
        });

        // The same enable rule is checked here, in the title watcher and in refreshViews, so all
        // three must stay in step when it changes.
        answerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // && binds tighter than ||, so the button is disabled when the title is empty or
                // when there is no text, no visible voice clip and no image. Example: title "A",
                // empty text, voice hidden and no images gives disabled; adding one image gives
                // enabled.
                if (titleEditText.getText().length() == 0 ||
                        answerEdit.getText().length() == 0 && answerVoiceView.getVisibility() == View.GONE
                                && (imageItems == null || imageItems.size() == 0)) {
                    buttonFinish.setEnabled(false);
                    buttonFinish.setText(getResources().getText(R.string.tag_answer));
                } else {
                    buttonFinish.setEnabled(true);
                    buttonFinish.setText(getResources().getText(R.string.tag_finish));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Same rule as the answer watcher, so editing either field re-evaluates it.
                if (titleEditText.getText().length() == 0 ||
                        answerEdit.getText().length() == 0 && answerVoiceView.getVisibility() == View.GONE
                                && (imageItems == null || imageItems.size() == 0)) {
                    buttonFinish.setEnabled(false);
                    buttonFinish.setText(getResources().getText(R.string.tag_answer));
                } else {
                    buttonFinish.setEnabled(true);
                    buttonFinish.setText(getResources().getText(R.string.tag_finish));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //处理老师选择班级
        currentClassId = getIntent().getStringExtra("classId");
        // These dropdown views are used only on the teacher path. The class id read just above may
        // be null when the intent has no "classId" extra.
        classDropdownView = findViewById(R.id.score_class_view);
        classListView = (ListView) findViewById(R.id.score_class_list);
        classArrowIcon = titleTextArrow();
        classSelectView = titleBtView();
        // Tapping the dimmed dropdown area closes the list and turns the arrow back to point down.
        classDropdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                classDropdownView.setVisibility(View.GONE);
                classArrowIcon.setImageResource(R.drawable.v2_teacher_title_tag_down);
            }
        });
        // Marks only the tapped row as joined (isJoin 1) and resets every other row to 0. It
        // updates the title and currentClassId, then tells the page about the new class through
        // getClassId without reloading it. Example: tapping row 2 of three leaves rows 0 and 1 at
        // 0 and row 2 at 1.
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (teacherClassBean != null) {
                    for (int i = 0; i < teacherClassBean.getData().getClassList().size(); i++) {
                        ClassData classData = teacherClassBean.getData().getClassList().get(i);
                        classData.setIsJoin(0);
                        if (i == position) {
                            classData.setIsJoin(1);
                            setTitleText(classData.getClassName());
                            currentClassId = classData.getClassId();
                        }
                    }
                    refreshClassSelector();
                    classDropdownView.setVisibility(View.GONE);
                    classArrowIcon.setImageResource(R.drawable.v2_teacher_title_tag_down);
                    webView.loadUrl("javascript:getClassId(" + currentClassId + ")");
                }
            }
        });
        if (isTeacher()) {
            // A second title image opens the score screen for teachers. It is hidden at the online
            // school.
            ImageView imageView = titleImage();
            imageView.setImageResource(R.drawable.v2_task_total);

            if (isOnlineSchool()) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getHostActivity(), TaskNormalScoreActivity.class);
                    // The score screen gets the class id of the row marked as joined. If the class
                    // list failed to load or has no positive result, no classId extra is added;
                    // taskId and taskType 1 are always sent.
                    if (teacherClassBean != null && teacherClassBean.getResult() > 0) {
                        for (ClassData classData : teacherClassBean.getData().getClassList()) {
                            if (classData.getIsJoin() == 1) {
                                intent.putExtra("classId", classData.getClassId());
                                break;
                            }
                        }
                    }
                    intent.putExtra("taskId", taskId);
                    intent.putExtra("taskType", 1);
                    startActivity(intent);
                }
            });
            // Progress stays visible while the class list is fetched, and the task page does not
            // load until it arrives.
            ProgressHelper.showProgress(getHostActivity());
            ApiRequests.getClassListByTask(getHostActivity(), taskId, new BaseHttpTask() {
                @Override
                public void onMessage(String message) {
                    try {
                        teacherClassBean = new Gson().fromJson(message,
                                TeacherClassBean.class);
                        if (teacherClassBean.getResult() > 0) {
                            // Selects the class matching the id from the intent. If no class
                            // matches by the last index, the first class is selected instead.
                            // Example: classes A, B, C with a null id fails equals on each row, so
                            // at index 2 A is selected. With an empty list nothing is selected,
                            // but the page still loads.
                            for (int i = 0; i < teacherClassBean.getData().getClassList().size(); i++) {
                                ClassData classData = teacherClassBean.getData().getClassList().get(i);
                                if (classData.getClassId().equals(currentClassId)) {
                                    classData.setIsJoin(1);
                                    setTitleText(classData.getClassName());
                                    currentClassId = classData.getClassId();
                                    refreshClassSelector();
                                    break;
                                } else if (i == teacherClassBean.getData().getClassList().size() - 1) {
                                    ClassData tempClassData = teacherClassBean.getData().getClassList().get(0);
                                    tempClassData.setIsJoin(1);
                                    setTitleText(tempClassData.getClassName());
                                    currentClassId = tempClassData.getClassId();
                                    refreshClassSelector();
                                    break;
                                }
                            }

                            // Loading happens here so the page's first onPageFinished can send
                            // currentClassId.
                            webView.loadUrl(taskUrl);
                        } else {
                            // A non-positive result shows the server's message, and the page is
                            // not loaded.
                            ProgressHelper.hideProgress(getHostActivity());
                            ToastUtil.showShortToast(getHostActivity(), teacherClassBean.getMsg());
                        }
                    } catch (Exception e) {
                        // A parse failure shows the network error toast and leaves the page
                        // unloaded.
                        ProgressHelper.hideProgress(getHostActivity());
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    }
                }

                @Override
                public void onProgress(long bytesWrite, long totalSize, boolean isDone) {

                }

                @Override
                public void onResult(HttpException error, String message) {
                    ProgressHelper.hideProgress(getHostActivity());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            });
        } else {
            // Students skip the class lookup and load the page straight away.
            webView.loadUrl(taskUrl);
        }
    }

    /**
     * The stored schoolId (0 when absent) is turned into a string and compared with the online
     * school id resource.
     */
    private boolean isOnlineSchool() {
        return String.valueOf(SharedPrefs.getIntOrDefault(getApplicationContext(), "schoolId", 0)).equals(getResources().getString(R.string.online_school_id));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        try {
            // This call is wrapped so that an exception from it does not stop the remaining
            // settings from being applied.
            settings.setDisplayZoomControls(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        applyTitleSkin();
        webView.onResume();
    }

    /**
     * 应用皮肤
     */
    @Override
    public void applyTitleSkin() {
        super.applyTitleSkin();

        if (findViewById(R.id.title_skin_br2) != null) {
            ImageView titleBr = (ImageView) findViewById(R.id.title_skin_br2);
            loadSkinIcon(getApplicationContext(), titleBr, R.string.title_br, R.color.transparent);
        }

        if (findViewById(R.id.title_back_img2) != null) {
            ImageView titleBack = (ImageView) findViewById(R.id.title_back_img2);
            loadSkinIcon(getApplicationContext(), titleBack, R.string.title_back_icon, R.drawable.base_frame_title_previous_icon);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onAnswerFinished() {
        //刷新页面
        webView.loadUrl(taskUrl);
        collapseAnswerBody();
        answerEdit.setText("");

        titleEditText.setText("");

        imageItems = new ArrayList<ImageFileHelper.ImageItem>();
        addImages(null);
        voiceInfo = null;
        answerButtonsView.setVisibility(View.VISIBLE);
        answerVoiceView.setVisibility(View.GONE);
    }

    @Override
    public void onReplyFinished() {
    }

    @Override
    public void refreshViews() {
        Button buttonFinish;
        buttonFinish = (Button) findViewById(R.id.ba2_title_finish);

        if (titleEditText.getText().length() == 0 ||
            answerEdit.getText().length() == 0 && answerVoiceView.getVisibility() == View.GONE
                && (imageItems == null || imageItems.size() == 0)) {
            buttonFinish.setEnabled(false);
            buttonFinish.setText(getResources().getText(R.string.tag_answer));
        } else {
            buttonFinish.setEnabled(true);
            buttonFinish.setText(getResources().getText(R.string.tag_finish));
        }
    }


    /**
     * True only while the preview opened by previewImage is on screen. onPhotoTap uses it to
     * rebuild the images just once.
     */
    boolean photoViewShown;
    /**
     * Working copy of the previewed images. Its selected flag marks an image the user chose to
     * remove.
     */
    List<ImagePagerAdapter.PhotoItem> photoItems;
    private ImageView classArrowIcon;
    private View classSelectView;
    private ClassChoiceAdapter classAdapter;

    private TeacherClassBean teacherClassBean;
    /**
     * Id of the class currently shown in the title. It is sent to the page after every load and
     * whenever the dropdown selection changes.
     */
    private String currentClassId;
    private View classDropdownView;
    private ListView classListView;
    /**
     * Cached user type. 0 means it has not been read from preferences yet.
     */
    int userType;

    /**
     * Pager index that the remove toggle acts on. It is updated by previewImage and by page
     * changes.
     */
    int currentPhotoIndex = 0;
    @Override
    public void previewImage(List<ImageFileHelper.ImageItem> photos, int position) {
        currentPhotoIndex = position;
        glanceView.setVisibility(View.VISIBLE);
        photoViewShown = true;

        //左右滑动的viewpager
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);

        final TextView numTxt = (TextView) findViewById(R.id.num_txt);

        final ImageView selectImg = (ImageView) findViewById(R.id.del_img);
        selectImg.setImageResource(R.drawable.base_frame_img_selected);
        if (photos.size() == 1) {
            numTxt.setVisibility(View.GONE);
        } else {
            numTxt.setVisibility(View.VISIBLE);
        }

        photoItems = new ArrayList<ImagePagerAdapter.PhotoItem>();
        for (ImageFileHelper.ImageItem image:photos) {
            if (!image.addButton) {
                photoItems.add(new ImagePagerAdapter.PhotoItem(image.path));
            }


        }
        ImagePagerAdapter adapter = new ImagePagerAdapter(photoItems, this);
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPhotoIndex = position;
                numTxt.setText((position+1) + "/" + photoItems.size());
                // The icon is the inverse of the flag: a photo marked for removal shows the "no
                // selected" icon.
                if (photoItems.get(position).selected) {
                    selectImg.setImageResource(R.drawable.base_frame_img_no_selected);
                } else {
                    selectImg.setImageResource(R.drawable.base_frame_img_selected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        selectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the removal mark on the photo being shown. Nothing is removed until
                // onPhotoTap rebuilds the list.
                if (photoItems.get(currentPhotoIndex).selected) {
                    selectImg.setImageResource(R.drawable.base_frame_img_selected);
                    photoItems.get(currentPhotoIndex).selected = false;
                } else {
                    selectImg.setImageResource(R.drawable.base_frame_img_no_selected);
                    photoItems.get(currentPhotoIndex).selected = true;
                }
            }
        });

        // Sets the counter and the page for the first display, since onPageSelected does not
        // report the starting page.
        numTxt.setText((position + 1) + "/" + photoItems.size());
        viewPager.setCurrentItem(position);
    }

    /**
     * Shows the arrow and enables the title selector only when there is more than one class. The
     * adapter is created on the first call and reused after that. The click listener is replaced
     * on every call and toggles the dropdown between open and closed.
     */
    private void refreshClassSelector() {
        if (teacherClassBean != null && teacherClassBean.getData().getClassList() != null) {
            if (teacherClassBean.getData().getClassList().size() == 1) {
                classArrowIcon.setVisibility(View.GONE);
                classSelectView.setEnabled(false);
            } else {
                classArrowIcon.setVisibility(View.VISIBLE);
                classSelectView.setEnabled(true);
            }
            if (classAdapter == null) {
                classAdapter = new ClassChoiceAdapter(teacherClassBean.getData().getClassList(), getApplicationContext());
                classListView.setAdapter(classAdapter);
            }
            else {
                classAdapter.replaceItems(teacherClassBean.getData().getClassList());
            }
            classAdapter.setSelectedClassId(currentClassId);
            classSelectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (classDropdownView.getVisibility() == View.VISIBLE) {
                        classDropdownView.setVisibility(View.GONE);
                        classArrowIcon.setImageResource(R.drawable.v2_teacher_title_tag_down);
                    } else {
                        classDropdownView.setVisibility(View.VISIBLE);
                        classArrowIcon.setImageResource(R.drawable.v2_teacher_title_tag_up);
                    }
                }
            });
        }
    }


    @Override
    public void onPhotoTap(int position) {
        glanceView.setVisibility(View.GONE);
        if (photoViewShown) {
            photoViewShown = false;
            imageItems = new ArrayList<ImageFileHelper.ImageItem>();

            for (ImagePagerAdapter.PhotoItem photo: photoItems) {
                if (!photo.selected) {
                    ImageFileHelper.ImageItem imageItem = new ImageFileHelper.ImageItem();
                    imageItem.path = photo.url;
                    imageItems.add(imageItem);
                }
            }
            // An "add" entry is appended only when 1 to 8 images remain. Example: 9 kept images
            // get no add entry, and 0 kept images leave the list empty.
            if (imageItems.size() > 0 && imageItems.size() < 9) {
                ImageFileHelper.ImageItem imageItem = new ImageFileHelper.ImageItem();
                imageItem.addButton = true;
                imageItems.add(imageItem);
            }
            photoItems = new ArrayList<ImagePagerAdapter.PhotoItem>();
            messageHandler.sendEmptyMessage(MSG_UPDATE_IMAGES);
        }
    }

    @Override
    public void onPhotoLongClick(int position) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (answerBodyView.getVisibility() == View.VISIBLE) {
                collapseAnswerBody();
            } else {
               if (glanceView.getVisibility() == View.VISIBLE) {
                    // Closing the preview through onPhotoTap also applies any removal marks made
                    // in it.
                    onPhotoTap(0);
                } else {
                   finish();
               }
            }
            processed = true;
        } else {
            processed = super.onKeyDown(keyCode, event);
        }
        return processed;
    }

    /**
     * Reads "uType" from preferences on first use and caches it. Types 1 and 2 count as teachers.
     * A stored 0 is read again on every call, because 0 also means "not loaded".
     */
    private boolean isTeacher() {
        if (userType == 0) {
            userType = SharedPrefs.getIntOrDefault(getApplicationContext(), "uType", 0);
        }
        return userType == 1 || userType == 2;
    }
}
