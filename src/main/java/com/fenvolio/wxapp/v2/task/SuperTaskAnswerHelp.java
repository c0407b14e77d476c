/*
 * Builds the shared answer panel for task screens, where an answer is made of text plus either one
 * recorded voice clip or a list of images picked from the camera or the album, and is sent as a
 * new answer or as a follow-up reply. initViews wires the widgets. Picked images flow through
 * onActivityResult into addImages, which posts MSG_UPDATE_IMAGES so messageHandler swaps the
 * button row for the image grid and calls the subclass's refreshViews. Sending runs
 * submitAnswerReply, then uploadAttachmentFiles when voice or images are attached, then
 * postAnswer, which chooses pushClassDynamic or pushReplyAgain depending on whether a ReplyData
 * was bound. imageItems, voiceInfo and the visibility of answerVoiceView and imageGrid are the
 * shared state that decides what gets uploaded. Most methods read view fields that initViews
 * fills, so initViews must run first.
 */
package com.fenvolio.wxapp.v2.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.album.ImgCardListActivity;
import com.fenvolio.wxapp.frame.album.ImgFolderListActivity;
import com.fenvolio.wxapp.frame.dialog.ImageChoiceDialog;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.dialog.TaskRemindDialog;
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
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.AttachBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ReplyData;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskResultBean;
import com.fenvolio.wxapp.v2.adapter.TaskAnswerAdapter;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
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
 * Subclasses supply a layout with the ids looked up in initViews and implement refreshViews,
 * previewImage, onAnswerFinished and onReplyFinished. They may override onImageFromCamera to
 * receive the single photos returned for REQUEST_CAMERA_PHOTO and REQUEST_ALBUM_PHOTO.
 */
public abstract class SuperTaskAnswerHelp extends BaseActivity {

    /**
     * 拍照存放路径
     */
    public static final String CAMERA_PATH_KEY = "img_from_camera_path";

    /**
     * Request code for a camera shot that is appended to the image grid through addImages, unlike
     * REQUEST_CAMERA_PHOTO, which hands the one path to onImageFromCamera.
     */
    public static final int REQUEST_CAMERA_IMAGE = 601;
    /**
     * Request code for the album picker that choiceListener launches; its result carries the
     * chosen paths in the "files" string-list extra.
     */
    public static final int REQUEST_ALBUM_IMAGES = 602;
    /**
     * 拍照获取单张图片请求编号
     */
    public static final int REQUEST_CAMERA_PHOTO = 603;
    /**
     * 相册选取单张图片请求编号
     */
    public static final int REQUEST_ALBUM_PHOTO = 604;

    /**
     * When true, postAnswer parses a new answer's response as SuperBean and treats any result
     * above zero as success; for a reply it selects mode code 1 unless specialAnswerMode is also
     * set.
     */
    public boolean superTaskMode = false;
    /**
     * Takes priority over superTaskMode when postAnswer picks the reply mode code, which is then
     * 2.
     */
    public boolean specialAnswerMode = false;

    /**
     * Images shown in the grid. After addImages the list ends with an entry whose addButton flag
     * is set while it holds fewer than nine entries; that entry has no path and is skipped at
     * upload. A null or empty list means the button row is shown instead of the grid.
     */
    public List<ImageFileHelper.ImageItem> imageItems;

    /**
     * Hidden until bindSendAction shows it. Disabled when a send starts and enabled again when the
     * upload fails or when the post's response or failure arrives.
     */
    Button sendButton;

    /**
     * Created on the first grid update that has images and reused afterwards through setItems.
     */
    TaskAnswerAdapter imageAdapter;

    /**
     * Built once on first use and shared by the camera button and the grid's add-button cell; both
     * answer through choiceListener.
     */
    ImageChoiceDialog choiceDialog;

    public static final String JPG_SUFFIX = ".jpg";

    /**
     * Flipped on each tap of an edit field; it tracks taps, not the real keyboard state reported
     * by the input method.
     */
    boolean keyboardVisible = false;

    /**
     * Created once in initViews; its callback turns each finished clip into voiceInfo.
     */
    VoiceRecorder voiceRecorder;
    /**
     * The only message messageHandler handles; it is sent after each change to imageItems.
     */
    public final int MSG_UPDATE_IMAGES = 501;

    /**
     * The last finished recording, or null when none exists or after it is deleted or sent. When
     * it is set and answerVoiceView is visible, submitAnswerReply uploads voice instead of images.
     */
    VoiceRecorder.VoiceMessage voiceInfo;

    ImageView voicePlayImage, actionbarArrow;
    TextView voiceTimeText;

    /**
     * answerButtonsView is hidden while a voice clip or images are attached and shown again when
     * they are removed; voiceButton and editVoiceView swap visibility to show or hide the
     * hold-to-record control.
     */
    View answerView, answerBodyView, answerButtonsView, voiceButton, cameraButton, editVoiceView,
            answerVoiceView, answerVoiceButton;

    EditText answerEdit,titleEditText;

    GridView imageGrid;


    /**
     * Created with the no-argument Handler constructor while the activity is built, so messages
     * are handled on the thread that builds the activity. Grid redraws for addImages and after a
     * successful send go through it.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A non-empty imageItems shows the grid and hides the button row, a null or empty
                // one does the reverse, and refreshViews runs in both cases so the subclass can
                // update views that depend on attachments.
                case MSG_UPDATE_IMAGES:
                    if (null != imageItems && imageItems.size() != 0) {
                        answerButtonsView.setVisibility(View.GONE);
                        imageGrid.setVisibility(View.VISIBLE);
                        if(imageAdapter==null) {
                            imageAdapter = new TaskAnswerAdapter(imageItems, getApplicationContext());
                            imageGrid.setAdapter(imageAdapter);
                        } else {
                            imageAdapter.setItems(imageItems);
                        }
                    } else {
                        answerButtonsView.setVisibility(View.VISIBLE);
                        imageGrid.setVisibility(View.GONE);
                    }
                    refreshViews();
                    break;
            }
        }
    } ;

    /**
     * The negative button is the album choice and the positive one the camera, as set up in the
     * builders in initViews; the dialog is cancelled whichever was tapped.
     */
    DialogInterface.OnClickListener choiceListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    if (imageItems != null && imageItems.size() != 0) {
                        // The size includes the trailing add-button entry, so 10 minus it leaves
                        // room for nine photos in all: three photos plus the button give size 4
                        // and maxSelect 6.
                        ImgCardListActivity.maxSelect = 10 - imageItems.size();
                    } else {
                        // An empty list is started here so that addImages can fill it from the
                        // album result; a first pick may select up to nine.
                        imageItems = new ArrayList<>();
                        ImgCardListActivity.maxSelect = 9;
                    }
                    Intent intent = new Intent(getSelfActivity(), ImgFolderListActivity.class);
                    startActivityForResult(intent, REQUEST_ALBUM_IMAGES);
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    CameraCapture.requestCamera(getHostActivity());
                    break;
            }
            dialog.cancel();
        }
    };

    /**
     * Must run after the subclass sets a layout holding all these ids. Each lookup is used without
     * a null check except the optional answer_title_edit.
     */
    public void initViews() {
        sendButton = (Button) findViewById(R.id.send_bt);
        answerView = findViewById(R.id.answer_view);
        voicePlayImage = (ImageView) findViewById(R.id.voice_play_img);
        actionbarArrow = (ImageView) findViewById(R.id.actionbar_view);
        voiceTimeText = (TextView) findViewById(R.id.txt_voice_time);

        answerBodyView = findViewById(R.id.answer_body_view);
        answerButtonsView = findViewById(R.id.answer_btn_view);
        voiceButton = findViewById(R.id.voice_btn);
        cameraButton = findViewById(R.id.camera_btn);
        editVoiceView = findViewById(R.id.edit_voice_view);
        answerEdit = (EditText) findViewById(R.id.answer_edit);
        imageGrid = (GridView) findViewById(R.id.answer_gridview);
        answerVoiceView = findViewById(R.id.answer_voice_view);
        answerVoiceButton = findViewById(R.id.answer_voice_bt);

        // Shared by the answer and title fields: a tap while the flag is false only flips it, and
        // the next tap hides the keyboard and flips it back, so hiding happens on alternate taps.
        View.OnClickListener focusListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardVisible) {
                    hideKeyboard();
                }
                keyboardVisible = !keyboardVisible;
            }
        };
        answerEdit.setOnClickListener(focusListener);
        // The title field may be absent from the layout; postAnswer then sends no title.
        if (null != findViewById(R.id.answer_title_edit))
            findViewById(R.id.answer_title_edit).setOnClickListener(focusListener);

        // Toggles the answer body on each tap, with the keyboard hidden first; collapsing also
        // stops voice playback.
        actionbarArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (answerBodyView.getVisibility() == View.VISIBLE) {
                    collapseAnswerBody();
                } else {
                    expandAnswerBody();
                }
            }
        });

        // Picking images closes the hold-to-record control first, so only one input mode is open
        // at a time.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                editVoiceView.setVisibility(View.GONE);
                voiceButton.setVisibility(View.VISIBLE);
                if (choiceDialog == null) {
                    choiceDialog = new ImageChoiceDialog.Builder(getSelfActivity())
                            .setPositiveButton(R.string.choice_img_from_camera, choiceListener)
                            .setNegativeButton(R.string.choice_img_from_sdcard, choiceListener).create();
                }
                if (!choiceDialog.isShowing()) {
                    choiceDialog.show();
                }
            }
        });

        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();

                // The add-button cell reopens the source dialog. Any other cell goes to the
                // subclass's previewImage with the whole list, add-button entry included, so
                // positions match the grid.
                if (imageItems.get(position).addButton) {
                    if (choiceDialog == null) {
                        choiceDialog = new ImageChoiceDialog.Builder(getSelfActivity())
                                .setPositiveButton(R.string.choice_img_from_camera, choiceListener)
                                .setNegativeButton(R.string.choice_img_from_sdcard, choiceListener).create();
                    }
                    if (!choiceDialog.isShowing()) {
                        choiceDialog.show();
                    }
                } else {
                    previewImage(imageItems, position);
                }
            }
        });

        // Shows the hold-to-record control in place of the voice button.
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                editVoiceView.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.GONE);
            }
        });

        if (null == voiceRecorder) {
            // The recorder is made only on the first initViews call; later calls keep it and just
            // replace its callback below.
            voiceRecorder = new VoiceRecorder(getHostActivity(), 3540);
        }

        voiceRecorder.setCallback(new VoiceRecorder.RecordCallback() {
            @Override
            public void onRecordFinished(final String path, int timeLen) {
                // A finished clip hides the button row and shows the playback row, and
                // refreshViews lets the subclass react. From now on voiceInfo decides what
                // submitAnswerReply sends.
                hideKeyboard();
                voiceInfo = new VoiceRecorder.VoiceMessage(path, timeLen);
                voiceButton.setVisibility(View.VISIBLE);
                editVoiceView.setVisibility(View.GONE);
                answerButtonsView.setVisibility(View.GONE);
                answerVoiceView.setVisibility(View.VISIBLE);

                refreshViews();

                // timeLen is in seconds. Formatting it as a UTC date gives minutes and seconds
                // with no zone shift, and whole hours are prefixed by hand because mm wraps at 60:
                // 75 shows 01:15, and 3725 gives hour 1 and shows 1:02:05.
                SimpleDateFormat format = new SimpleDateFormat("mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = new Date(timeLen * 1000);
                int hour = timeLen / 3600;
                if (hour != 0) {
                    voiceTimeText.setText(hour + ":" + format.format(date));
                } else {
                    voiceTimeText.setText(format.format(date));
                }
            }
        });

        answerVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Plays only if the recorded file still exists; a missing file and a failed play
                // show the same error toast.
                if (voiceInfo != null && voiceInfo.getPath() != null && new File(voiceInfo.getPath()).exists()) {
                    if (!VoicePlayer.getInstance().play(voiceInfo.getPath(), voicePlayImage, false, true)) {
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.error_voice_play);
                    }
                } else {
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.error_voice_play);
                }
            }
        });

        answerVoiceButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                // A long press asks before discarding the clip. Confirming clears voiceInfo, hides
                // the playback row and restores the button row, so the next send no longer takes
                // the voice branch.
                new NormalDialog.Builder(getSelfActivity()).setMessage(R.string.hint_delect)
                        .setPositiveButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                voiceInfo = null;
                                answerButtonsView.setVisibility(View.VISIBLE);
                                answerVoiceView.setVisibility(View.GONE);
                                refreshViews();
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

        // Every touch event first clears the time label and stops any playback. Down starts
        // recording, up stops it with false and cancel stops it with true. Returning false leaves
        // the event unconsumed, so the view's own touch handling still runs.
        findViewById(R.id.voice_press_bt).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                voiceTimeText.setText("");
                hideKeyboard();
                VoicePlayer.getInstance().stop();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    voiceRecorder.startRecording();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    voiceRecorder.stopRecording(false);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    voiceRecorder.stopRecording(true);
                }
                return false;
            }
        });
    }

    /**
     * Uses answerEdit's window token, which hides the keyboard for any field in the same window;
     * it needs initViews to have set answerEdit.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(answerEdit.getWindowToken(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled camera or picker changes nothing.
        List<String> images = null;
        if (resultCode == RESULT_OK) {
            hideKeyboard();
            switch (requestCode) {
                case REQUEST_CAMERA_IMAGE:
                    // The null check on answerEdit skips the result when initViews has not run
                    // yet.
                    if (null != answerEdit) {
                        // The photo path comes from shared preferences under CAMERA_PATH_KEY
                        // rather than from the intent, and it is used only if that file exists.
                        String imgPath = SharedPrefs.getString(getSelfActivity(), CAMERA_PATH_KEY, "");
                        File img = new File(imgPath);
                        if (img.exists()) {
                            List<ImageFileHelper.ImageItem> temp = new ArrayList<>();
                            ImageFileHelper.ImageItem item = new ImageFileHelper.ImageItem();
                            item.path = imgPath;
                            temp.add(item);
                            addImages(temp);
                        } else {
                            ToastUtil.showShortToastRes(getSelfActivity(), R.string.error_get_img);
                        }
                    }
                    break;
                case REQUEST_ALBUM_IMAGES:
                    if (null != answerEdit && data != null) {
                        Bundle extras = data.getExtras();
                        // Paths come from the "files" extra. A missing or empty list shows
                        // fail_to_get_img; otherwise each path becomes one ImageItem appended
                        // through addImages.
                        if (extras != null && extras.getStringArrayList("files") != null) {
                            images = extras.getStringArrayList("files");
                        }
                        if (images != null && images.size() >= 1) {
                            List<ImageFileHelper.ImageItem> temp = new ArrayList<>();
                            for (String each : images) {
                                ImageFileHelper.ImageItem item = new ImageFileHelper.ImageItem();
                                item.path = each;
                                temp.add(item);
                            }
                            addImages(temp);
                        } else {
                            ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_to_get_img);
                        }
                    }
                    break;

                // Single-photo requests go to onImageFromCamera instead of the grid; the base
                // implementation does nothing with them.
                case REQUEST_CAMERA_PHOTO:
                    String imgPath = SharedPrefs.getString(getSelfActivity(), CAMERA_PATH_KEY, "");
                    File img = new File(imgPath);
                    if (img.exists()) {
                        onImageFromCamera(imgPath);
                    } else {
                        ToastUtil.showShortToastRes(getSelfActivity(), R.string.error_get_img);
                    }
                    break;
                case REQUEST_ALBUM_PHOTO:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null && bundle.getStringArrayList("files") != null) {
                            images = bundle.getStringArrayList("files");
                        }
                        if (images != null && images.size() >= 1) {
                            // Only the first selected path is used, and only if the file exists.
                            String path = images.get(0);
                            if (new File(path).exists()) {
                                onImageFromCamera(path);
                            } else {
                                ToastUtil.showShortToastRes(getSelfActivity(), R.string.error_get_img);
                            }
                        } else {
                            ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_to_get_img);
                        }
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Receives a path already checked to exist. Override it when launching REQUEST_CAMERA_PHOTO or
     * REQUEST_ALBUM_PHOTO, since the base version ignores the photo.
     */
    public void onImageFromCamera(String path) {
    }

    /**
     * Runs after each grid update and after a voice clip is recorded or deleted, so subclasses can
     * adjust views that depend on what is attached.
     */
    public abstract void refreshViews();

    /**
     * 为答案输入框添加TextWatcher
     */
    public void addAnswerTextWatcher(TextWatcher textWatcher) {
        answerEdit.addTextChangedListener(textWatcher);
    }

    /**
     * position indexes the list as the grid shows it, which may end with the add-button entry.
     */
    public abstract void previewImage(List<ImageFileHelper.ImageItem> imageItems, int position);

    /**
     * 当添加或拍照得到图片后，更新图片列表<br>
     * 不足9张时在末尾保留添加按钮。
     */
    public void addImages(List<ImageFileHelper.ImageItem> images) {
        // With no new images the grid is still redrawn, so the panel matches the current list.
        if (null == images || images.size() == 0) {
            messageHandler.sendEmptyMessage(MSG_UPDATE_IMAGES);
            return;
        }
        if (null == imageItems || imageItems.size() == 0) {
            // The incoming list itself becomes imageItems and gets the add-button entry appended;
            // both callers here pass a freshly built list.
            imageItems = images;
            if (images.size() < 9) {
                ImageFileHelper.ImageItem item = new ImageFileHelper.ImageItem();
                item.addButton = true;
                imageItems.add(item);
            }
        } else {
            // The add button is removed before appending so it stays last: three photos plus the
            // button, then two more, give five photos and a new button, six entries.
            if (imageItems.get(imageItems.size() - 1).addButton) {
                imageItems.remove(imageItems.size() - 1);
            }
            imageItems.addAll(images);

            // With nine or more entries no add button is appended, so the grid shows no add cell.
            if (imageItems.size() < 9) {
                ImageFileHelper.ImageItem item = new ImageFileHelper.ImageItem();
                item.addButton = true;
                imageItems.add(item);
            }
        }
        // The grid itself is redrawn by messageHandler, not here.
        messageHandler.sendEmptyMessage(MSG_UPDATE_IMAGES);
    }

    public boolean isAnswerViewVisible() {
        return answerView.getVisibility() == View.VISIBLE;
    }

    public void hideAnswerView() {
        answerView.setVisibility(View.GONE);
    }

    public void showAnswerView() {
        answerView.setVisibility(View.VISIBLE);
    }

    /**
     * Stops any playing clip, since the playback row is being hidden with the body.
     */
    public void collapseAnswerBody() {
        VoicePlayer.getInstance().stop();
        answerBodyView.setVisibility(View.GONE);
        actionbarArrow.setBackgroundResource(R.drawable.v2_tast_img_actionbar_btn_up);
        hideKeyboard();
    }

    public void expandAnswerBody() {
        answerBodyView.setVisibility(View.VISIBLE);
        actionbarArrow.setBackgroundResource(R.drawable.v2_tast_img_actionbar_btn_down);
    }

    /**
     * Binds text-only sending as a new answer: the null ReplyData makes postAnswer use
     * pushClassDynamic.
     */
    public void submitPlainAnswer(final String taskId) {
        bindSendAction(taskId, null);
    }

    /**
     * Shows the send button and binds it to this task and reply target. Each call adds another
     * TextWatcher to answerEdit, and all of them set the same state. The button is enabled when
     * there is text, the voice row is showing or images exist, but the check runs only on text
     * changes, so attaching an image alone does not change it here.
     */
    public void bindSendAction(final String taskId, final ReplyData replyData) {
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswerReply(taskId, replyData);
            }
        });
        answerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0 && answerVoiceView.getVisibility() == View.GONE && (imageItems == null || imageItems.size() == 0)) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Sends right away as a new answer, without showing or binding the send button.
     */
    public void sendAnswer(final String taskId) {
        submitAnswerReply(taskId, null);
    }

    /**
     * A showing progress dialog acts as a lock, so a second tap during a send returns at once. A
     * visible voice clip wins over images. Only when neither is attached is the text posted with
     * no upload and a null resource JSON.
     */
    public void submitAnswerReply(final String taskId, final ReplyData replyData) {
        hideKeyboard();
        if (ProgressHelper.isProgressShowing(getHostActivity())) {
            return;
        }
        ProgressHelper.showProgress(getHostActivity());
        sendButton.setEnabled(false);
        if (answerVoiceView.getVisibility() == View.VISIBLE && voiceInfo != null) {
            List<String> files = new ArrayList<>();
            files.add(voiceInfo.getPath());
            uploadAttachmentFiles(files, taskId, false, voiceInfo.getDuration(),replyData);
        } else if (imageGrid.getVisibility() == View.VISIBLE && null != imageItems && imageItems.size() != 0) {
            // Each image path is resolved through ImageFileHelper.resolveImage on a new thread,
            // and the upload is started from that thread; entries with a null path, such as the
            // add button, are skipped.
            new Thread() {
                @Override
                public void run() {
                    List<String> files = new ArrayList<>();
                    for (ImageFileHelper.ImageItem item : imageItems) {
                        if (item.path != null)
                            files.add(ImageFileHelper.resolveImage(getApplicationContext(), item.path).path);
                    }
                    uploadAttachments(files, taskId, true,replyData);
                }
            }.start();
        } else {
            postAnswer(taskId, null,replyData);
        }
    }

    /**
     * Images have no duration, so the voice length passed on is 0.
     */
    private void uploadAttachments(List<String> files, final String taskId, final boolean isImage, final ReplyData replyData) {
        uploadAttachmentFiles(files, taskId, isImage, 0,replyData);
    }

    /**
     * On success the server's attachment URLs become the resource JSON for postAnswer. A result
     * other than 1, a parse error or a network failure hides the progress and re-enables the send
     * button so the user can try again.
     */
    private void uploadAttachmentFiles(List<String> files, final String taskId, final boolean isImage,
                                       final int voiceLength, final ReplyData replyData) {
        EttApiClient.uploadFiles(getHostActivity(), files, new BaseHttpTask() {

            @Override
            public void onProgress(long totalSize, long sendSize, boolean isUploading) {
                // Progress is updated only while the upload is in progress.
                if (isUploading) {
                    ProgressHelper.updateProgress(getHostActivity(), totalSize, sendSize);
                }
            }

            @Override
            public void onMessage(String result) {
                try {
                    Gson gson = new Gson();
                    AttachBean bean = gson.fromJson(result, AttachBean.class);
                    if (bean.getResult() == 1) {
                        JSONArray array = new JSONArray();
                        // Each returned URL becomes one JSON entry: images get resourceType 2, and
                        // voice gets resourceType 1 plus voiceTime from the recording. A single
                        // voice URL for a 12-second clip gives one object with resourceType 1,
                        // voiceTime 12 and that URL as resourceUrl.
                        for (String url : bean.getAttachUrl()) {
                            JSONObject object = new JSONObject();
                            if (isImage) {
                                object.put("resourceType", 2);
                            } else {
                                object.put("resourceType", 1);
                                object.put("voiceTime", voiceLength);
                            }
                            object.put("resourceUrl", url);
                            array.put(object);
                        }
                        postAnswer(taskId, array.toString(),replyData);
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                        ProgressHelper.hideProgress(getHostActivity());
                        sendButton.setEnabled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    ProgressHelper.hideProgress(getHostActivity());
                    sendButton.setEnabled(true);
                }
            }

            @Override
            public void onResult(HttpException error, String msg) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getSelfActivity(), R.string.net_error);
                sendButton.setEnabled(true);
            }
        });
    }

    /**
     * resJson is null for a text-only answer. An empty message is replaced by the tag_like_down
     * string, so some text is always sent, and the title is sent only if the optional field exists
     * and is not empty.
     */
    private void postAnswer(String taskId, String resJson,final ReplyData replyData) {
        String title = null;
        if (null != findViewById(R.id.answer_title_edit)) {
            String titleStr = ((EditText) findViewById(R.id.answer_title_edit)).getText().toString();
            if (titleStr.length() != 0) {
                title = titleStr;
            }
        }
        String sendMsg = answerEdit.getText().toString();
        if (sendMsg.length() == 0) {
            sendMsg = getHostActivity().getResources().getString(R.string.tag_like_down);
        }
        //回复
        Logger.logTest("replyData 3 "+replyData);
        Logger.logNetResult("resJson "+resJson);
        // No ReplyData means a new answer through pushClassDynamic. Otherwise it is a follow-up
        // reply through pushReplyAgain with that reply's id and a mode code of 2 for
        // specialAnswerMode, else 1 for superTaskMode, else 0.
        if(replyData == null) {
            EttApiClient.pushClassDynamic(getHostActivity(), taskId, title, sendMsg, resJson,
                    new BaseHttpTask() {

                        @Override
                        public void onProgress(long totalSize, long sendSize, boolean isUploading) {
                        }

                        @Override
                        public void onMessage(String result) {
                            ProgressHelper.setProgressComplete(getHostActivity());
                            ProgressHelper.hideProgress(getHostActivity());
                            sendButton.setEnabled(true);
                            try {
                                // For super tasks the response only decides between
                                // onAnswerFinished and the server message; the panel's text and
                                // attachments are not cleared in this branch.
                                if (superTaskMode) {
                                    Gson gson = new Gson();
                                    SuperBean bean = gson.fromJson(result, SuperBean.class);
                                    if (bean.getResult() > 0) {
                                        onAnswerFinished();
                                    } else {
                                        ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                                    }
                                } else {
                                    Gson gson = new Gson();
                                    TaskResultBean bean = gson.fromJson(result,
                                            TaskResultBean.class);
                                    // Result 1 clears the voice clip, images and text, then calls
                                    // TaskLauncher.setPendingRetry with the task id before
                                    // finishing.
                                    if (bean.getResult() == 1) {
                                        voiceInfo = null;
                                        answerVoiceView.setVisibility(View.GONE);
                                        imageItems = new ArrayList<>();
                                        messageHandler.sendEmptyMessage(MSG_UPDATE_IMAGES);
                                        answerEdit.setText("");

                                        TaskLauncher.setPendingRetry(taskId);
                                        // With response data, a reward dialog shows the point and
                                        // diamond counts. Its negative button calls deleteAnswer
                                        // for the task before finishing, and the positive one just
                                        // finishes.
                                        if (null == bean.getData()) {
                                            onAnswerFinished();
                                        } else {
                                            new TaskRemindDialog.Builder(getHostActivity()).setPointNum(bean.getData().getPointNum())
                                                    .setDiamondNum(bean.getData().getDiamondNum())
                                                    .setPositiveButton(new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                            onAnswerFinished();
                                                        }
                                                    }).setNegativeButton(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    deleteAnswer(taskId);
                                                    dialog.cancel();
                                                    onAnswerFinished();
                                                }
                                            }).create().show();
                                        }
                                    } else {
                                        ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                                        // Result 2 still finishes after showing the server
                                        // message; any other result leaves the panel filled for
                                        // another try.
                                        if (bean.getResult() == 2) {
                                            onAnswerFinished();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.logError(e.toString());
                                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                            }
                        }

                        @Override
                        public void onResult(HttpException error, String msg) {
                            ProgressHelper.hideProgress(getHostActivity());
                            ToastUtil.showShortToastRes(getSelfActivity(), R.string.net_error);
                            sendButton.setEnabled(true);
                        }
                    });
        } else {
            //追答
            EttApiClient.pushReplyAgain(getHostActivity(), taskId,
                    replyData.getReplyId(),specialAnswerMode?2: (superTaskMode?1:0), sendMsg, resJson, new BaseHttpTask() {
                        @Override
                        public void onResult(HttpException error, String msg) {
                            ProgressHelper.hideProgress(getHostActivity());
                            ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                            sendButton.setEnabled(true);
                        }

                        @Override
                        public void onMessage(String resMsg) {
                            ProgressHelper.hideProgress(getHostActivity());
                            sendButton.setEnabled(true);
                            try {
                                TaskResultBean bean = new Gson().fromJson(resMsg,TaskResultBean.class);
                                // Any positive result clears the panel and calls onReplyFinished;
                                // unlike a new answer, no reward dialog is shown.
                                if (bean.getResult() > 0) {
                                    voiceInfo = null;
                                    answerVoiceView.setVisibility(View.GONE);
                                    imageItems = new ArrayList<>();
                                    messageHandler.sendEmptyMessage(MSG_UPDATE_IMAGES);
                                    answerEdit.setText("");

                                    onReplyFinished();
                                } else {
                                    ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.logError(e.toString());
                                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                            }
                        }

                        @Override
                        public void onProgress(long totalSize, long sendSize, boolean isUploading) {
                        }
                    });
        }
    }

    /**
     * Sends remindHomeWorkNoClass for the task and ignores its progress, its result and its
     * failure.
     */
    public void deleteAnswer(String taskId) {
        EttApiClient.remindHomeWorkNoClass(getHostActivity(), taskId, new BaseHttpTask() {
            @Override
            public void onProgress(long totalSize, long sendSize, boolean isUploading) {

            }

            @Override
            public void onResult(HttpException error, String msg) {

            }

            @Override
            public void onMessage(String result) {

            }
        });
    }

    /**
     * Called when a new answer is done: on super-task success, directly or after the reward dialog
     * closes, and for result 2.
     */
    public abstract void onAnswerFinished();
    /**
     * Called only after a follow-up reply succeeds.
     */
    public abstract void onReplyFinished();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 102 starts recording and 103 launches the camera once granted. Only the
        // first permission in the result is checked, and an empty result counts as denied and
        // shows the toast.
        switch (requestCode) {
            case 102:
                if (permissions.length == 0 || PermissionHelper.isPermissionDenied(this, permissions[0])) {
                    Toast.makeText(this, R.string.record_audio_denied, Toast.LENGTH_SHORT).show();
                    return;
                }
                voiceRecorder.startRecording();
                break;
            case 103:
                if (permissions.length == 0 || PermissionHelper.isPermissionDenied(this, permissions[0])) {
                    Toast.makeText(this, R.string.open_camera_denied, Toast.LENGTH_SHORT).show();
                    return;
                }
                CameraCapture.launchCamera(getHostActivity());
                break;
            default:
                break;
        }
    }
}
