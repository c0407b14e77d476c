/*
 * Lets the user compose a task for a lesson and publish it to chosen classes or groups, each with
 * a start and end time. Three stacked panels are opened in turn: the answer panel holds a title,
 * text, and either images or one voice clip; then come the description panel and the
 * class-and-time panel. Images return through onActivityResult into addImages, and each change to
 * the image list is drawn by messageHandler. The class panel's confirm button builds a JSON list
 * of class or group time windows and passes it to submit. submit either uploads the voice file or
 * the images before calling postTask, or calls postTask directly; on success the screen returns to
 * LessonTaskActivity.
 */
package com.fenvolio.wxapp.v2.ch.teacher.task;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.album.ImgCardListActivity;
import com.fenvolio.wxapp.frame.album.ImgFolderListActivity;
import com.fenvolio.wxapp.frame.dialog.DateTimeDialog;
import com.fenvolio.wxapp.frame.dialog.ImageChoiceDialog;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.ui.CameraCapture;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.ui.VoiceRecorder;
import com.fenvolio.wxapp.frame.util.ImageFileHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.PermissionHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.voice.VoicePlayer;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.photoview.ImagePagerAdapter;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.AttachBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;
import com.fenvolio.wxapp.frame.xhttp.bean.GroupData;
import com.fenvolio.wxapp.frame.xhttp.bean.SubLessonBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.v2.adapter.ClassListAdapter2;
import com.fenvolio.wxapp.v2.adapter.TaskAnswerAdapter;
import com.fenvolio.wxapp.v2.adapter.TimeAdapter;
import com.fenvolio.wxapp.v2.ch.teacher.lesson.LessonTaskActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建普通作业
 */
public class CreateTaskNormalActivity extends BaseActivity implements ImagePagerAdapter.PhotoActionListener ,ClassListAdapter2.SelectionListener,TimeAdapter.OnTimeClickListener{

    /**
     * Read from the launching intent in onCreate. initClassPanel marks each class and group in its
     * class list as chosen, and postTask sends its lesson id with the task.
     */
    SubLessonBean.SubLessonData.SubjectListData subjectData;

    View answerView,answerBtnView,voiceBtn,cameraBtn,editVoiceView,answerVoiceView,answerVoiceButton, imgGlanceView,titleConfirmButton,descPanel,infoPanel, confirmButton;
    EditText infoEdit, answerTitleEdit,answerEdit;
    ImageView voicePlayImage;
    /**
     * Images picked for the answer, in grid order. While it holds fewer than nine real images, the
     * last entry is a placeholder whose addButton flag is set, and tapping that entry opens the
     * photo choice dialog instead of the preview.
     */
    public List<ImageFileHelper.ImageItem> selectedImages;
    TaskAnswerAdapter imageAdapter;
    /**
     * Request code for the camera result, matched in onActivityResult.
     */
    public static final int IMG_FROM_CAMERA_REQUEST = 601;
    /**
     * Request code for the gallery picker started by photoChoiceListener, matched in
     * onActivityResult.
     */
    public static final int IMG_FROM_FOLDER_REQUEST = 602;
    /**
     * Shared preferences key from which onActivityResult reads the path of the photo just taken by
     * the camera.
     */
    public static final String IMG_CAMERA_PATH_KEY = "img_from_camera_path";
    GridView answerGridView;
    ImageChoiceDialog photoChoiceDialog;
    VoiceRecorder voiceRecorder;

    VoiceRecorder.VoiceMessage voiceInfo;//音频路径及时长
    List<ImagePagerAdapter.PhotoItem> previewImages;
    /**
     * Index into previewImages of the page on screen; the delete toggle in showPreview reads it to
     * decide which photo to mark.
     */
    int currentPage = 0;
    /**
     * Shared by the click listeners of answerEdit and infoEdit: a tap while it is true hides the
     * keyboard and clears it, otherwise it is only set, so taps alternate between these two
     * actions.
     */
    boolean keyboardShown = false;
    ClassListAdapter2 classAdapter;
    /**
     * Time windows shown in timeListView. If the first item has a null label, one shared window
     * applies to all chosen targets; otherwise there is one item per chosen class, labelled with
     * its class id.
     */
    List<TimeAdapter.TimeItem> timeRanges;
    ListView timeListView;
    ListView classListView;
    TextView voiceTimeText;
    TextView classChoiceView;
    TimeAdapter timeAdapter;

    /**
     * subjectData must be set before initClassPanel runs, because that method reads its class list
     * to fill the class adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_task_create_normal);
        subjectData = (SubLessonBean.SubLessonData.SubjectListData) getIntent().getSerializableExtra("subjectListData");
        initViews();
        initAnswerPanel();
        initDescPanel();
        initClassPanel();
    }

    /**
     * Binds every view field. It must run before the listener setup in initAnswerPanel,
     * initDescPanel and initClassPanel, which all dereference these fields.
     */
    public void initViews() {
        answerView = findViewById(R.id.answer_view);
        voicePlayImage = (ImageView) findViewById(R.id.voice_play_img);
        voiceTimeText = (TextView) findViewById(R.id.txt_voice_time);
        answerBtnView = findViewById(R.id.answer_btn_view);
        voiceBtn = findViewById(R.id.voice_btn);
        cameraBtn = findViewById(R.id.camera_btn);
        editVoiceView = findViewById(R.id.edit_voice_view);
        answerTitleEdit = (EditText) findViewById(R.id.answer_title_edit);
        answerEdit = (EditText) findViewById(R.id.answer_edit);
        answerGridView = (GridView) findViewById(R.id.answer_gridview);
        answerVoiceView = findViewById(R.id.answer_voice_view);
        answerVoiceButton = findViewById(R.id.answer_voice_bt);
        imgGlanceView = findViewById(R.id.img_glance_view);
        titleConfirmButton = findViewById(R.id.title_finish_1);
        descPanel = findViewById(R.id.base_view_2);
        infoEdit = (EditText) findViewById(R.id.answer_info_edit);
        infoPanel = findViewById(R.id.base_view_3);
        confirmButton = findViewById(R.id.title_finish_3);
        timeListView = (ListView) findViewById(R.id.time_list);
        classListView = (ListView) findViewById(R.id.class_list);
        classChoiceView = (TextView) findViewById(R.id.class_choice);
    }

    public void initAnswerPanel(){
        findViewById(R.id.title_back_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the whole screen; the keyboard is hidden as well so it does not linger
                // over the previous activity.
                finish();
                hideKeyboard();
            }
        });
        // Opens the description panel. This button is shown only while the title is not empty, as
        // refreshConfirmButton decides.
        titleConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                descPanel.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        });
        // Each edit to the title re-checks whether the title confirm button may be shown.
        answerTitleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                refreshConfirmButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Edits to the body text also re-check the confirm button, although its visibility depends
        // only on the title.
        answerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                refreshConfirmButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // A tap alternates between hiding the keyboard and just noting that it is shown; the flag
        // is shared with infoEdit.
        answerEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (keyboardShown) {
                    hideKeyboard();
                    keyboardShown = false;
                } else {
                    keyboardShown = true;
                }
            }
        });
        // Choosing photos collapses the recording area and shows the voice button again. The photo
        // choice dialog is built once and reused, and both of its buttons go to
        // photoChoiceListener.
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                editVoiceView.setVisibility(View.GONE);
                voiceBtn.setVisibility(View.VISIBLE);
                if (photoChoiceDialog == null) {
                    photoChoiceDialog = new ImageChoiceDialog.Builder(getHostActivity())
                            .setPositiveButton(R.string.choice_img_from_camera, photoChoiceListener)
                            .setNegativeButton(R.string.choice_img_from_sdcard, photoChoiceListener).create();
                }
                if (!photoChoiceDialog.isShowing()) {
                    photoChoiceDialog.show();
                }
            }
        });
        answerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                hideKeyboard();
                // The placeholder tile opens the same photo choice dialog as the camera button; a
                // real image opens the full-screen preview.
                if (selectedImages.get(position).addButton) {
                    if (photoChoiceDialog == null) {
                        photoChoiceDialog = new ImageChoiceDialog.Builder(getHostActivity())
                                .setPositiveButton(R.string.choice_img_from_camera, photoChoiceListener)
                                .setNegativeButton(R.string.choice_img_from_sdcard, photoChoiceListener).create();
                    }
                    if (!photoChoiceDialog.isShowing()) {
                        photoChoiceDialog.show();
                    }
                } else {
                    // The position is an index into selectedImages. The placeholder is always the
                    // last entry, so the same index is correct in previewImages, which showPreview
                    // builds without the placeholder.
                    showPreview(selectedImages, position);
                }
            }
        });
        voiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                editVoiceView.setVisibility(View.VISIBLE);
                voiceBtn.setVisibility(View.GONE);
            }
        });
        // The recorder is created once and kept for the activity's lifetime; its callback below
        // receives each finished recording.
        if (voiceRecorder == null) {
            voiceRecorder = new VoiceRecorder(getHostActivity(), 3540);
        }
        voiceRecorder.setCallback(new VoiceRecorder.RecordCallback() {
            @Override
            public void onRecordFinished(String fileName, int length) {
                hideKeyboard();
                // A finished recording replaces any earlier one. The answer buttons are hidden and
                // the voice view is shown, and submit checks that view's visibility to take the
                // voice upload branch.
                voiceInfo = new VoiceRecorder.VoiceMessage(fileName, length);
                voiceBtn.setVisibility(View.VISIBLE);
                editVoiceView.setVisibility(View.GONE);
                answerBtnView.setVisibility(View.GONE);
                answerVoiceView.setVisibility(View.VISIBLE);
                refreshConfirmButton();
                // Length is in seconds and is formatted as a UTC duration so that the time zone
                // does not shift it. For example, 75 gives 01:15, while 3725 gives hours 1 and
                // mm:ss 02:05, shown as 1:02:05.
                SimpleDateFormat df=new SimpleDateFormat("mm:ss");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = new Date(length*1000);
                int hours = length/3600;
                if(hours != 0){
                    voiceTimeText.setText(hours+":"+df.format(date));
                }else {
                    voiceTimeText.setText(df.format(date));
                }
            }
        });
        answerVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // Playback is tried only when a recording exists and its file is still on disk; a
                // missing file and a failed play show the same toast.
                if (voiceInfo != null && voiceInfo.getPath() != null && new File(voiceInfo.getPath()).exists()) {
                    if (!VoicePlayer.getInstance().play(voiceInfo.getPath(), voicePlayImage, false, true)) {
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.error_voice_play);
                    }
                } else {
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.error_voice_play);
                }
            }
        });
        // A long press asks for confirmation before the recording is discarded; the event is
        // reported as consumed so that no click follows.
        answerVoiceButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new NormalDialog.Builder(getHostActivity())
                        .setMessage(R.string.hint_delect)
                        .setPositiveButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Clearing voiceInfo and hiding the voice view takes submit out of
                                // its voice branch and shows the answer buttons again.
                                voiceInfo = null;
                                answerBtnView.setVisibility(View.VISIBLE);
                                answerVoiceView.setVisibility(View.GONE);
                                refreshConfirmButton();
                            }
                        }).setNegativeButton(R.string.dialog_choice_n, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();
                return true;
            }
        });
        // Press and hold to record: ACTION_DOWN starts recording, ACTION_UP stops it with false,
        // and ACTION_CANCEL stops it with true. Every event also clears the time label and stops
        // any playback.
        findViewById(R.id.voice_press_bt).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                voiceTimeText.setText("");
                hideKeyboard();
                VoicePlayer.getInstance().stop();
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    voiceRecorder.startRecording();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    voiceRecorder.stopRecording(false);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    voiceRecorder.stopRecording(true);
                }
                // Returning false leaves the event unconsumed, so the button keeps its normal
                // touch handling.
                return false;
            }
        });
    }

    public void initDescPanel() {
        findViewById(R.id.title_back_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only the description panel; what was typed in infoEdit is kept.
                descPanel.setVisibility(View.GONE);
                hideKeyboard();
            }
        });
        findViewById(R.id.title_finish_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the class-and-time panel on top of the description panel.
                infoPanel.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        });
        infoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (keyboardShown) {
                    hideKeyboard();
                    keyboardShown = false;
                } else {
                    keyboardShown = true;
                }
            }
        });
    }

    /**
     * 初始化班级panel
     */
    public void initClassPanel(){
        findViewById(R.id.title_back_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoPanel.setVisibility(View.GONE);
                hideKeyboard();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //收集班级数据
                List<ClassData> classList = new ArrayList<>();
                // A class counts as chosen when the whole class is chosen, or when at least one of
                // its groups is chosen; collectChosenClasses uses the same rule.
                for(ClassData c :classAdapter.getClasses()){
                    //选择全班
                    if(c.isChoice == true){
                        classList.add(c);
                    }else {
                        //选择分组
                        if(c.getGroupDataList() != null && c.getGroupDataList().size()!=0){
                            boolean isHaveSelected = false;
                            for(GroupData g :c.getGroupDataList()){
                                if(g.isChoice == true){
                                    isHaveSelected = true;
                                    break;
                                }
                            }
                            if(isHaveSelected == true){
                                classList.add(c);
                            }
                        }
                    }
                }
                // With nothing chosen a toast asks for a class and nothing is sent.
                if(classList.size() == 0){
                    ToastUtil.showShortToastRes(getHostActivity(),R.string.hint_must_class);
                }else{
                    //组织数据
                    String classJson = null;
                    try {
                        // Shared-window mode: each whole class adds one entry, and each chosen
                        // group of a partly chosen class adds an entry with its groupId. Every
                        // entry uses the first window. For example, all of class A plus group g1
                        // of class B gives two entries.
                        if(timeRanges.get(0).getLabel() == null){
                            JSONArray timeArray = new JSONArray();
                            for(ClassData c :classList){
                                if(c.isChoice == true){
                                    JSONObject timeobj = new JSONObject();
                                    timeobj.put("classId",c.getClassId());
                                    // Times are written as yyyy-MM-dd HH:mm:ss in the device's
                                    // default time zone, because SimpleDateFormat is built without
                                    // a zone.
                                    timeobj.put("startTime",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeRanges.get(0).getStartTime()));
                                    timeobj.put("endTime",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeRanges.get(0).getEndTime()));
                                    timeArray.put(timeobj);
                                }else {
                                    // Groups are looked at only when the class as a whole is not
                                    // chosen, so a whole class never sends group entries.
                                    if(c.getGroupDataList() != null && c.getGroupDataList().size()!=0){
                                        for(GroupData g :c.getGroupDataList()){
                                            if(g.isChoice == true){
                                                JSONObject timeobj = new JSONObject();
                                                timeobj.put("classId",c.getClassId());
                                                timeobj.put("groupId",g.getGroupId());
                                                timeobj.put("startTime",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeRanges.get(0).getStartTime()));
                                                timeobj.put("endTime",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeRanges.get(0).getEndTime()));
                                                timeArray.put(timeobj);
                                            }
                                        }
                                    }
                                }
                            }
                            classJson = timeArray.toString();
                        }else {
                            // Per-class mode: each time item is matched to the chosen class whose
                            // id equals its label, and that item's own window is used for the
                            // class or its chosen groups.
                            JSONArray timeArray = new JSONArray();
                            for(TimeAdapter.TimeItem t: timeRanges){
                                for(ClassData c :classList){
                                    // Labels were set from class ids in buildTimeRanges, so this
                                    // matches a time item to its class.
                                    if(t.getLabel().equals(c.getClassId())){
                                        if(c.isChoice == true){
                                            JSONObject timeobj = new JSONObject();
                                            timeobj.put("classId",t.getLabel());
                                            timeobj.put("startTime",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t.getStartTime()));
                                            timeobj.put("endTime",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t.getEndTime()));
                                            timeArray.put(timeobj);
                                            // Stops the search once the matching whole class has
                                            // been written, then moves on to the next time item.
                                            break;
                                        }else {
                                            if(c.getGroupDataList() != null && c.getGroupDataList().size()!=0){
                                                for(GroupData g :c.getGroupDataList()){
                                                    if(g.isChoice == true){
                                                        JSONObject timeobj = new JSONObject();
                                                        timeobj.put("classId",c.getClassId());
                                                        timeobj.put("groupId",g.getGroupId());
                                                        timeobj.put("startTime",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t.getStartTime()));
                                                        timeobj.put("endTime",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t.getEndTime()));
                                                        timeArray.put(timeobj);
                                                    }
                                                }
                                            }
                                            // After the matching class's chosen groups are
                                            // written, the inner search stops.
                                            break;
                                        }
                                    }
                                }
                            }
                            classJson = timeArray.toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Called even if building the JSON threw; submit then starts the upload or
                    // post chain.
                    submit(classJson);
                }
            }
        });
        // Switches modes. From shared-window mode it builds one window per chosen class; from
        // per-class mode it goes back to a single shared window. Both switches create new windows
        // starting now.
        classChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //切换统一时间与按班级分别设置时间
                if (timeRanges.get(0).getLabel() == null) {
                    classChoiceView.setText(getResources().getString(R.string.tag_cancel_class));
                    collectChosenClasses();
                } else {
                    classChoiceView.setText(getResources().getString(R.string.tag_have_class));
                    buildTimeRanges(null);
                }
            }
        });

        //默认全选
        for(ClassData c :subjectData.getClassList()){
            // Every class and each of its groups start out chosen, before the adapter is created,
            // so the first render shows everything ticked.
            c.isChoice = true;
            if(c.getGroupDataList() != null){
                for(GroupData g :c.getGroupDataList()){
                    g.isChoice = true;
                }
            }
        }
        // The activity is passed as the SelectionListener, so each tick change calls
        // onSelectionChanged.
        classAdapter = new ClassListAdapter2(subjectData.getClassList(),getApplicationContext(),this);
        classListView.setAdapter(classAdapter);
        // The mode switch is offered only when more than one item is checked; with a single
        // target, per-class times would add nothing.
        if(classAdapter.getCheckedCount() > 1){
            classChoiceView.setVisibility(View.VISIBLE);
        }else {
            classChoiceView.setVisibility(View.GONE);
        }
        // The screen always starts in shared-window mode with one window starting now.
        buildTimeRanges(null);
    }

    /**
     * 标题为空时隐藏完成按钮
     */
    public void refreshConfirmButton() {
        // Called from both text watchers, the recorder callback, voice deletion and the image
        // handler, so the title button stays in step with the title field.
        if (answerTitleEdit.getText().length() == 0) {
            titleConfirmButton.setVisibility(View.GONE);
        } else {
            titleConfirmButton.setVisibility(View.VISIBLE);
        }
    }

    protected void hideKeyboard() {
        // Asks the input method to hide its keyboard for each of the three edit fields' windows,
        // because the focused one is not tracked.
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(answerEdit.getWindowToken(), 0);
        manager.hideSoftInputFromWindow(answerTitleEdit.getWindowToken(), 0);
        manager.hideSoftInputFromWindow(infoEdit.getWindowToken(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers and cameras are ignored, and no message is shown.
        if (resultCode != RESULT_OK) return;
        if (answerEdit != null) {
            hideKeyboard();
            switch (requestCode) {
                case IMG_FROM_CAMERA_REQUEST:
                    // The camera result carries no path. The path is read back from shared
                    // preferences, and the image is added only if a file exists there.
                    String path = SharedPrefs.getString2(getHostActivity(), IMG_CAMERA_PATH_KEY, "");
                    if (new File(path).exists()) {
                        List<ImageFileHelper.ImageItem> items = new ArrayList<ImageFileHelper.ImageItem>();
                        ImageFileHelper.ImageItem item = new ImageFileHelper.ImageItem();
                        item.path = path;
                        items.add(item);
                        addImages(items);
                    } else {
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.error_get_img);
                    }
                    break;
                case IMG_FROM_FOLDER_REQUEST:
                    // The gallery picker returns its paths as a string list under the key files in
                    // the result extras.
                    if (data == null) return;
                    List<String> newPaths = null;
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        if (bundle.getStringArrayList("files") != null) {
                            newPaths = bundle.getStringArrayList("files");
                        }
                    }
                    // A missing or empty list shows an error and leaves the current images
                    // unchanged.
                    if (newPaths == null || newPaths.size() < 1) {
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.fail_to_get_img);
                        break;
                    }
                    List<ImageFileHelper.ImageItem> items = new ArrayList<ImageFileHelper.ImageItem>();
                    for (String s : newPaths) {
                        ImageFileHelper.ImageItem item = new ImageFileHelper.ImageItem();
                        item.path = s;
                        items.add(item);
                    }
                    addImages(items);
                    break;
                default:
                    break;
            }
        }
    }

    public void showPreview(List<ImageFileHelper.ImageItem> images, int index) {
        currentPage = index;
        imgGlanceView.setVisibility(View.VISIBLE);
        // The preview overlay reuses the same views each time it opens; listeners and the adapter
        // are replaced on each call.
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        final TextView numText = (TextView) findViewById(R.id.num_txt);
        final ImageView deleteImage = (ImageView) findViewById(R.id.del_img);
        deleteImage.setImageResource(R.drawable.base_frame_img_selected);
        if (images.size() == 1) {
            numText.setVisibility(View.GONE);
        } else {
            numText.setVisibility(View.VISIBLE);
        }
        // The placeholder tile is skipped so that the pager shows only real photos.
        previewImages = new ArrayList<ImagePagerAdapter.PhotoItem>();
        for(ImageFileHelper.ImageItem i :images){
            if(!i.addButton){
                previewImages.add(new ImagePagerAdapter.PhotoItem(i.path));
            }
        }
        viewPager.setAdapter(new ImagePagerAdapter(previewImages, this));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                numText.setText((position + 1) + "/" + previewImages.size());
                // A selected flag means the photo is marked for removal; onPhotoTap drops marked
                // photos when the preview closes. The icon shows the mark for the page just shown.
                if (previewImages.get(position).selected) {
                    deleteImage.setImageResource(R.drawable.base_frame_img_no_selected);
                } else {
                    deleteImage.setImageResource(R.drawable.base_frame_img_selected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        deleteImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Toggles the removal mark of the current page and swaps the icon to match.
                if (previewImages.get(currentPage).selected) {
                    deleteImage.setImageResource(R.drawable.base_frame_img_selected);
                    previewImages.get(currentPage).selected = false;
                } else {
                    deleteImage.setImageResource(R.drawable.base_frame_img_no_selected);
                    previewImages.get(currentPage).selected = true;
                }
            }
        });
        numText.setText((index + 1) + "/" + previewImages.size());
        // Jumps to the tapped image; the label and icon for that page were set just above.
        viewPager.setCurrentItem(index);
    }

    public void addImages(List<ImageFileHelper.ImageItem> images) {
        // An empty or null input changes nothing but still refreshes the grid.
        if (images == null || images.size() == 0) {
            messageHandler.sendEmptyMessage(MSG_UPDATE_IMAGES);
            return;
        }
        if (selectedImages != null && selectedImages.size() != 0) {
            // The placeholder is taken off before appending, so new images go before it. Then it
            // is put back only if fewer than nine images remain. For example, 2 images plus the
            // placeholder, with 3 added, gives 5 images plus the placeholder.
            if (selectedImages.get(selectedImages.size() - 1).addButton) {
                selectedImages.remove(selectedImages.size() - 1);
            }
            selectedImages.addAll(images);
            if (selectedImages.size() < 9) {
                ImageFileHelper.ImageItem pholder = new ImageFileHelper.ImageItem();
                pholder.addButton = true;
                selectedImages.add(pholder);
            }
        } else {
            // With no images yet, the passed list itself becomes selectedImages, and the
            // placeholder is appended to it.
            selectedImages = images;
            if (selectedImages.size() < 9) {
                ImageFileHelper.ImageItem pholder = new ImageFileHelper.ImageItem();
                pholder.addButton = true;
                selectedImages.add(pholder);
            }
        }
        // The grid update goes through messageHandler, which runs it on the main thread.
        messageHandler.sendEmptyMessage(MSG_UPDATE_IMAGES);
    }

    /**
     * 发布内容
     */
    public void submit(final String classJson) {
        hideKeyboard();
        ProgressHelper.showProgress(getHostActivity());
        // Voice takes priority: if a recording is shown, only the voice file is uploaded, with its
        // duration, and any images are ignored.
        if (answerVoiceView.getVisibility() == View.VISIBLE && voiceInfo != null) {
            List<String> paths = new ArrayList<String>();
            paths.add(voiceInfo.getPath());
            uploadAndPost(classJson,paths,false,voiceInfo.getDuration());
        } else if (answerGridView.getVisibility() != View.VISIBLE || selectedImages == null || selectedImages.size() == 0) {
            postTask(classJson,null);
        } else {
            // Image paths are resolved on a worker thread before upload. The placeholder has no
            // path and is skipped.
            new Thread() {
                @Override
                public void run() {
                    List<String> images = new ArrayList<String>();
                    for (ImageFileHelper.ImageItem img : selectedImages) {
                        if(img.path != null){
                            // Each chosen path is passed through ImageFileHelper.getImageItem, and
                            // the path it returns is the one uploaded.
                            images.add(ImageFileHelper.getImageItem(getApplicationContext(), img.path).path);
                        }
                    }
                    uploadAndPost(classJson,images,true);
                }
            }.start();
        }
    }

    private void uploadAndPost(final String classJson,final List<String> path, final boolean isImg) {
        // Image uploads have no duration, so voiceTime is sent as 0.
        uploadAndPost(classJson, path, isImg,0);
    }

    private void uploadAndPost(final String classJson,final List<String> path, final boolean isImg,final int voiceTime) {
        // Uploads all files in one request; the reply lists one URL per uploaded file.
        EttApiClient.uploadFiles(getHostActivity(), path, new BaseHttpTask(){
            @Override
            public void onMessage(String data) {
                try{
                    AttachBean mAttachBean = new Gson().fromJson(data, AttachBean.class);
                    // Only a result of 1 counts as success. Any other value shows the server's
                    // message and ends the progress display without posting.
                    if (mAttachBean.getResult() == 1) {
                        JSONArray jsonarray = new JSONArray();
                        for (String url:mAttachBean.getAttachUrl()){
                            JSONObject model = new JSONObject();
                            // Images are sent as resourceType 2 and voice as resourceType 1, each
                            // URL with the same voiceTime.
                            if(isImg){
                                model.put("resourceType",2);
                                model.put("voiceTime",voiceTime);
                            }else {
                                model.put("resourceType",1);
                                model.put("voiceTime",voiceTime);
                            }
                            model.put("resourceUrl",url);
                            jsonarray.put(model);
                        }
                        // The progress display stays open through postTask, which closes it when
                        // the task request answers.
                        postTask(classJson,jsonarray);
                    }else {
                        ToastUtil.showShortToast(getHostActivity(),mAttachBean.getMsg());
                        ProgressHelper.hideProgress(getHostActivity());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    ProgressHelper.hideProgress(getHostActivity());
                }
            }

            @Override
            public void onProgress(long progress, long total, boolean done) {
                // Progress is forwarded only on the final callback, when done is true.
                if (done) {
                    ProgressHelper.updateProgress(getHostActivity(), progress, total);
                }
            }

            @Override
            public void onResult(HttpException error, String data) {
                // A transport error ends the chain: progress is closed and a network error toast
                // is shown.
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }
        });
    }

    private void postTask(String classJson , JSONArray data){
        String title = answerTitleEdit.getText().toString();
        String content = answerEdit.getText().toString();
        String taskMsg = infoEdit.getText().toString();
        // An empty body is replaced by one of two stock texts, chosen by whether attachments are
        // sent.
        if(content.length() ==0){
            if(data == null){
                content = getHostActivity().getResources().getString(R.string.tag_like_up);
            }else {
                content = getHostActivity().getResources().getString(R.string.tag_like_down);
            }
        }
        // The task body is a JSON object with taskTitle and taskContent. taskAnalytical is added
        // only when the description is not empty, and resourceList only when attachments were
        // uploaded.
        JSONObject extraInfo = new JSONObject();
        try {
            extraInfo.put("taskTitle",title);
            extraInfo.put("taskContent",content);
            if(taskMsg.length()!=0){
                extraInfo.put("taskAnalytical",taskMsg);
            }
            if(data != null){
                extraInfo.put("resourceList",data);
            }
        }catch (Exception e){
            e.printStackTrace();
            Logger.logError(e.toString());
            ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
        }
        Logger.logTest("classJson"+classJson);
        Logger.logTest("bodyJson"+extraInfo.toString());
        //提交任务信息
        EttApiClient.pushTask(getHostActivity(), subjectData.getLessonId(), classJson,3, extraInfo.toString(),0,null,null,null,new BaseHttpTask(){
            @Override
            public void onMessage(String response) {
                ProgressHelper.setProgressComplete(getHostActivity());
                ProgressHelper.hideProgress(getHostActivity());
                try{
                    SuperBean bean = new Gson().fromJson(response, SuperBean.class);
                    ToastUtil.showShortToast(CreateTaskNormalActivity.this.getHostActivity(), bean.getMsg());
                    // On a positive result, LessonTaskActivity is brought forward with CLEAR_TOP
                    // so that it sits on top of the back stack, and this screen finishes. The
                    // server's message is shown either way.
                    if (bean.getResult() > 0) {
                        Intent intent = new Intent(CreateTaskNormalActivity.this.getHostActivity(), LessonTaskActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        CreateTaskNormalActivity.this.finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }

            @Override
            public void onProgress(long progress, long total, boolean done) {
            }

            @Override
            public void onResult(HttpException error, String message) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }
        });
    }

    /**
     * Renders selectedImages on the main thread. It is reached from addImages, which may run after
     * a result, and from onPhotoTap.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_IMAGES:
                    // An empty list shows the answer buttons again in place of the grid.
                    if (selectedImages == null || selectedImages.size() == 0) {
                        answerBtnView.setVisibility(View.VISIBLE);
                        answerGridView.setVisibility(View.GONE);
                    } else {
                        answerBtnView.setVisibility(View.GONE);
                        answerGridView.setVisibility(View.VISIBLE);
                        // The adapter is created on the first update and given each later list
                        // through setItems, because selectedImages may be replaced by a new list.
                        if (imageAdapter == null) {
                            imageAdapter = new TaskAnswerAdapter(selectedImages, getApplicationContext());
                            answerGridView.setAdapter(imageAdapter);
                        } else {
                            imageAdapter.setItems(selectedImages);
                        }
                    }
                    refreshConfirmButton();
                    break;
            }
        }
    };

    /**
     * Handles the photo choice dialog: the negative button opens the gallery and the positive
     * button opens the camera; the dialog is closed in both cases.
     */
    DialogInterface.OnClickListener photoChoiceListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    if (selectedImages != null && selectedImages.size() != 0) {
                        // The placeholder counts toward the size, so this leaves room for nine
                        // photos in all. For example, 3 photos plus the placeholder give 10 - 4 =
                        // 6 more.
                        ImgCardListActivity.maxSelect = 10 - selectedImages.size();
                    }else {
                        // With no photos yet, an empty list is created so that later code sees a
                        // list, and up to nine may be picked.
                        selectedImages = new ArrayList<ImageFileHelper.ImageItem>();
                        ImgCardListActivity.maxSelect = 9;
                    }
                    Intent galleryIntent = new Intent(getHostActivity(), ImgFolderListActivity.class);
                    startActivityForResult(galleryIntent, IMG_FROM_FOLDER_REQUEST);
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // The camera is opened through CameraCapture; its result comes back under
                    // IMG_FROM_CAMERA_REQUEST.
                    CameraCapture.requestCamera(getHostActivity());
                    break;
                default:
                    break;
            }
            dialog.cancel();
        }
    };

    /**
     * The only message that messageHandler handles.
     */
    public final int MSG_UPDATE_IMAGES = 501;
    public final static String JPG_SUFFIX = ".jpg";

    @Override
    public void onPhotoTap(int position) {
        imgGlanceView.setVisibility(View.GONE);
        // Closing the preview rebuilds selectedImages from the photos not marked for removal,
        // keeping their order.
        selectedImages = new ArrayList<ImageFileHelper.ImageItem>();
        for (ImagePagerAdapter.PhotoItem p : previewImages){
            if(!p.selected){
                ImageFileHelper.ImageItem imageItem = new ImageFileHelper.ImageItem();
                imageItem.path = p.url;
                selectedImages.add(imageItem);
            }
        }
        // The placeholder comes back only when 1 to 8 photos remain. With none left the list stays
        // empty, and the handler shows the answer buttons.
        if(selectedImages.size()>0 && selectedImages.size()<9){
            ImageFileHelper.ImageItem pholder = new ImageFileHelper.ImageItem();
            pholder.addButton = true;
            selectedImages.add(pholder);
        }
        // The preview list is emptied so that old marks do not carry into the next preview.
        previewImages = new ArrayList<ImagePagerAdapter.PhotoItem>();
        messageHandler.sendEmptyMessage(MSG_UPDATE_IMAGES);
    }

    @Override
    public void onPhotoLongClick(int position) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed;
        // Back closes the top layer first: the preview, then the description panel, then the class
        // panel, and it finishes the activity only when none of them is open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (imgGlanceView.getVisibility() == View.VISIBLE) {
                onPhotoTap(0);
            } else if (descPanel.getVisibility() == View.VISIBLE) {
                descPanel.setVisibility(View.GONE);
            } else if (infoPanel.getVisibility() == View.VISIBLE) {
                infoPanel.setVisibility(View.GONE);
            } else {
                finish();
            }
            isConsumed = true;
        }else {
            isConsumed = super.onKeyDown(keyCode,event);
        }
        return isConsumed;
    }

    /**
     * Uses the same chosen-class rule as the confirm button, then builds one time window per
     * chosen class.
     */
    private void collectChosenClasses(){
        //收集班级数据
        List<ClassData> classList = new ArrayList<>();
        for(ClassData c :classAdapter.getClasses()){
            //选择全班
            if(c.isChoice == true){
                classList.add(c);
            }else {
                //选择分组
                if(c.getGroupDataList() != null && c.getGroupDataList().size()!=0){
                    boolean isHaveSelected = false;
                    for(GroupData g :c.getGroupDataList()){
                        if(g.isChoice == true){
                            isHaveSelected = true;
                            break;
                        }
                    }
                    if(isHaveSelected == true){
                        classList.add(c);
                    }
                }
            }
        }
        buildTimeRanges(classList);
    }

    /**
     * With no classes, one unlabelled window starting now is built and the switch text returns to
     * its first label, so shared-window mode comes back even if per-class mode was asked for. Each
     * call replaces both the list and the adapter.
     */
    private void buildTimeRanges(List<ClassData> classList){
        timeRanges = new ArrayList<>();
        if(classList == null || classList.size() == 0){
            classChoiceView.setText(getResources().getString(R.string.tag_have_class));
            TimeAdapter.TimeItem timeItem = new TimeAdapter.TimeItem();
            timeItem.setStartTime(System.currentTimeMillis());
            timeRanges.add(timeItem);
        }else {
            Logger.logTest("classList : 1");
            for(ClassData c : classList){
                TimeAdapter.TimeItem timeItem = new TimeAdapter.TimeItem();
                timeItem.setStartTime(System.currentTimeMillis());
                timeItem.setLabel(c.getClassId());
                timeItem.setClassName(c.getClassName());
                timeRanges.add(timeItem);
            }
        }
        timeAdapter = new TimeAdapter(getHostActivity(),timeRanges,this);
        timeListView.setAdapter(timeAdapter);
    }

    @Override
    public void onSelectionChanged() {
        if(classAdapter.getCheckedCount() > 1){
            classChoiceView.setVisibility(View.VISIBLE);
        }else {
            classChoiceView.setVisibility(View.GONE);
        }
        if(timeRanges.get(0).getLabel() != null){
            collectChosenClasses();
        }
    }

    @Override
    public void onStartTimeClick(final int position) {
        DateTimeDialog.Builder builder = new DateTimeDialog.Builder(getHostActivity())
                .setTitle(R.string.tag_start_time);
        builder.setOnDateSetListener(new DateTimeDialog.OnDateSetListener() {
            @Override
            public void onDateSet(Dialog dialog, long date) {
                // Times in the past are moved forward to the present moment.
                if(date < System.currentTimeMillis()){
                    date = System.currentTimeMillis();
                }
                timeRanges.get(position).setStartTime(date);
                // If the new start is after the end, the end moves to the next midnight. Minutes
                // are set to zero, while seconds and milliseconds are kept from the start. For
                // example, a start of 15:30:20 gives an end of 00:00:20 on the following day.
                if(timeRanges.get(position).getStartTime() > timeRanges.get(position).getEndTime()){
                    Date endTime = new Date(timeRanges.get(position).getStartTime());
                    endTime.setHours(24);
                    endTime.setMinutes(0);
                    timeRanges.get(position).setEndTime(endTime.getTime());
                }
                timeAdapter.notifyDataSetChanged();
            }
        });
        // The dialog opens at the present time, not at the window's current start.
        builder.create(System.currentTimeMillis()).show();
    }

    @Override
    public void onEndTimeClick(final int position) {
        DateTimeDialog.Builder builder = new DateTimeDialog.Builder(getHostActivity())
                .setTitle(R.string.tag_end_time);
        builder.setOnDateSetListener(new DateTimeDialog.OnDateSetListener() {
            @Override
            public void onDateSet(Dialog dialog, long date) {
                if(date < System.currentTimeMillis()){
                    date = System.currentTimeMillis();
                }
                // An end before the start is refused with a toast, and the window is left
                // unchanged.
                if(timeRanges.get(position).getStartTime() > date){
                    ToastUtil.showShortToastRes(getHostActivity(),R.string.error_time_is_wrong);
                }else {
                    timeRanges.get(position).setEndTime(date);
                    timeAdapter.notifyDataSetChanged();
                }
            }
        });
        builder.create(System.currentTimeMillis()).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Handles two request codes: on 102, recording starts when the first permission is not
        // denied; on 103, the camera opens. An empty result or a denial shows a toast.
        switch (requestCode) {
            case 102:
                if (permissions.length == 0 || PermissionHelper.isPermissionDenied(this, permissions[0])) {
                    Toast.makeText(this, R.string.record_audio_denied, Toast.LENGTH_SHORT).show();
                } else {
                    voiceRecorder.startRecording();
                }
                break;
            case 103:
                if (permissions.length == 0 || PermissionHelper.isPermissionDenied(this, permissions[0])) {
                    Toast.makeText(this, R.string.open_camera_denied, Toast.LENGTH_SHORT).show();
                } else {
                    CameraCapture.launchCamera(getHostActivity());
                }
                break;
            default:
                break;
        }
    }
}
