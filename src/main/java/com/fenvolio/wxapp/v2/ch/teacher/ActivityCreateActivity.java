/*
 * A two-step form for a teacher to post an activity with a title, content and an optional single
 * image to one or more classes. The first step is the text fields and the image picker; the "next"
 * button checks the text and reveals nextView, where classes, two toggle choices and a sync
 * checkbox are set. Submitting joins the chosen class ids and calls submitActivity. If an image is
 * attached, it is compressed and uploaded on a background thread, with results relayed through
 * messageHandler to uploadCallback, and then createActivity posts the form. Without an image,
 * createActivity is called directly.
 */
package com.fenvolio.wxapp.v2.ch.teacher;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.album.ImgCardListActivity;
import com.fenvolio.wxapp.frame.album.ImgFolderListActivity;
import com.fenvolio.wxapp.frame.dialog.ImageChoiceDialog;
import com.fenvolio.wxapp.frame.ui.CameraCapture;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.ImageFileHelper;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.PermissionHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.photoview.ImagePagerAdapter;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.AttachBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.v2.adapter.ClassListAdapter;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements PhotoActionListener so the full-screen image pager opened from oneImage can report
 * taps back, which close the preview.
 */
public class ActivityCreateActivity extends BaseActivity implements ImagePagerAdapter.PhotoActionListener{

    /**
     * Shared by both text fields: each click flips it, so every second click on either field hides
     * the keyboard.
     */
    boolean pendingKeyboardHide = false;
    EditText titleEdit;
    EditText contentEdit;
    ImageView oneImage;
    ImageView cameraButton;
    View glanceView;
    View nextView;
    ImageChoiceDialog imageChoiceDialog;
    /**
     * Read from the intent extra "classBean" in onCreate; its class list feeds the class picker,
     * so the extra must be present.
     */
    ClassBean classBean;
    /**
     * Local file path of the one attached image, or null once the preview's delete action clears
     * it; set from the camera or gallery result.
     */
    String imagePath;

    View primaryChoiceView;
    View primaryChoiceButton;
    View primaryChoiceImage;
    View secondaryChoiceView;
    View secondaryChoiceButton;
    View secondaryChoiceImage;

    View parentReplyView;
    CheckBox synCheckBox;

    ListView classList;
    ClassListAdapter classAdapter;
    /**
     * Assigned by uploadImage just before the upload starts; messageHandler dispatches every
     * upload event to whatever instance is current, so it must be set before any message arrives.
     */
    BaseHttpTask uploadCallback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_teacher_activity_create);
        // Must run before the class adapter is built below, which dereferences classBean.
        classBean = (ClassBean) this.getIntent().getSerializableExtra("classBean");
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleText(getResources().getString(R.string.title_activities_create));

        glanceView =findViewById(R.id.img_glance_view);
        nextView =findViewById(R.id.next_view);
        titleEdit =(EditText)findViewById(R.id.title_edit);
        contentEdit =(EditText)findViewById(R.id.content_edit);
        oneImage =(ImageView)findViewById(R.id.one_img);
        oneImage =(ImageView)findViewById(R.id.one_img);
        cameraButton =(ImageView)findViewById(R.id.camera_btn);

        // The title-bar button acts as "next" for step one; it only checks that both fields are
        // non-empty before showing the class-selection view.
        Button button = finishButton2();
        button.setVisibility(View.VISIBLE);
        button.setText(getResources().getString(R.string.tag_next));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if(titleEdit.getText().length()>0&&contentEdit.getText().length()>0){
                    nextView.setVisibility(View.VISIBLE);

                }else{
                    ToastUtil.showShortToastRes(getHostActivity(),R.string.hint_cannot_empty);
                }
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (imageChoiceDialog== null) {
                    // Built lazily once and reused; both buttons route to dialogClickListener,
                    // which distinguishes camera from gallery by the button pressed.
                    imageChoiceDialog = new ImageChoiceDialog.Builder(getSelfActivity())
                            .setPositiveButton(R.string.choice_img_from_camera , dialogClickListener)
                            .setNegativeButton(R.string.choice_img_from_sdcard, dialogClickListener).create();
                }
                // Guards against stacking a second show call when the button is tapped while the
                // dialog is already open.
                if(!imageChoiceDialog.isShowing()){
                    imageChoiceDialog.show();
                }
            }
        });

        oneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a preview pager holding just the current imagePath; the count label is
                // hidden because there is only one page.
                glanceView.setVisibility(View.VISIBLE);
                ViewPager viewPager =(ViewPager)findViewById(R.id.view_pager);
                TextView numText = (TextView)findViewById(R.id.num_txt);
                ImageView delImage=(ImageView)findViewById(R.id.del_img);
                delImage.setImageResource(R.drawable.base_frame_img_selected);
                numText.setVisibility(View.GONE);
                List<ImagePagerAdapter.PhotoItem> list = new ArrayList<ImagePagerAdapter.PhotoItem>();
                list.add( new ImagePagerAdapter.PhotoItem(imagePath));
                ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(list,ActivityCreateActivity.this);
                viewPager.setAdapter(imagePagerAdapter);
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                // Deleting from the preview clears imagePath and swaps the thumbnail back for the
                // camera button, so submitActivity will then skip the upload.
                delImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imagePath=null;
                        oneImage.setVisibility(View.GONE);
                        glanceView.setVisibility(View.GONE);
                        cameraButton.setVisibility(View.VISIBLE);
                    }
                });

            }
        });

        titleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pendingKeyboardHide){
                    hideKeyboard();
                    pendingKeyboardHide =false;
                }else{
                    pendingKeyboardHide =true;
                }

            }
        });
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pendingKeyboardHide){
                    hideKeyboard();
                    pendingKeyboardHide =false;
                }else{
                    pendingKeyboardHide = true;
                }

            }
        });

        // Returns from the class-selection step to the text step without clearing anything
        // entered.
        findViewById(R.id.title_back_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextView.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.title_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a comma-separated id list from the checked rows in adapter order; for
                // example, checked classes with ids 3 and 7 give "3,7". An empty result means
                // nothing was chosen, so submission is refused with a toast.
                String classIds ="";
                for(ClassData cd : classAdapter.getItems()){
                    if(cd.isChoice){
                        if(classIds.length() == 0){
                            classIds = cd.getClassId();
                        }else{
                            classIds+=","+cd.getClassId();
                        }
                    }
                }
                if(classIds.length() == 0){
                    ToastUtil.showShortToastRes(getHostActivity(),R.string.hint_choice_class);
                }else{
                    submitActivity(classIds);
                }

            }
        });

        primaryChoiceView = findViewById(R.id.choice_view_p);
        primaryChoiceButton =findViewById(R.id.choice_btn_p);
        primaryChoiceImage =findViewById(R.id.choice_img_p);

        secondaryChoiceView = findViewById(R.id.choice_view_s);
        secondaryChoiceButton =findViewById(R.id.choice_btn_s);
        secondaryChoiceImage =findViewById(R.id.choice_img_s);

        // The two choice buttons drive choiceState through three values: 0 shows both selection
        // images, 1 hides only the primary one and 2 hides only the secondary one. Each button
        // toggles its own side, and if the other side was off it turns that side back on, so both
        // are never off together. The primary button toggles between 0 and 1, and from 2 it moves
        // to 1.
        primaryChoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (choiceState){
                    case 0:
                        choiceState=1;
                        // parentReplyView is hidden exactly when choiceState becomes 1 and shown
                        // for 0 and 2.
                        parentReplyView.setVisibility(View.GONE);
                        primaryChoiceImage.setVisibility(View.GONE);
                        primaryChoiceView.setBackgroundColor(getResources().getColor(R.color.l1));
                        break;
                    case 1:
                        choiceState=0;
                        parentReplyView.setVisibility(View.VISIBLE);
                        primaryChoiceImage.setVisibility(View.VISIBLE);
                        primaryChoiceView.setBackgroundColor(getResources().getColor(R.color.blue));
                        break;
                    case 2:
                        choiceState=1;
                        parentReplyView.setVisibility(View.GONE);
                        primaryChoiceImage.setVisibility(View.GONE);
                        primaryChoiceView.setBackgroundColor(getResources().getColor(R.color.l1));

                        secondaryChoiceImage.setVisibility(View.VISIBLE);
                        secondaryChoiceView.setBackgroundColor(getResources().getColor(R.color.blue));
                        break;
                }


            }
        });

        // Mirror of the primary handler: it toggles between 0 and 2, and from 1 it moves to 2
        // while re-enabling the primary side.
        secondaryChoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (choiceState){
                    case 1:
                        choiceState=2;
                        parentReplyView.setVisibility(View.VISIBLE);
                        secondaryChoiceImage.setVisibility(View.GONE);
                        secondaryChoiceView.setBackgroundColor(getResources().getColor(R.color.l1));

                        primaryChoiceImage.setVisibility(View.VISIBLE);
                        primaryChoiceView.setBackgroundColor(getResources().getColor(R.color.blue));
                        break;
                    case 0:
                        choiceState=2;
                        parentReplyView.setVisibility(View.VISIBLE);
                        secondaryChoiceImage.setVisibility(View.GONE);
                        secondaryChoiceView.setBackgroundColor(getResources().getColor(R.color.l1));
                        break;
                    case 2:
                        choiceState=0;
                        parentReplyView.setVisibility(View.VISIBLE);
                        secondaryChoiceImage.setVisibility(View.VISIBLE);
                        secondaryChoiceView.setBackgroundColor(getResources().getColor(R.color.blue));
                        break;
                }


            }
        });

        // Assigned after the choice listeners above are registered; that works because those
        // listeners read the field only when clicked, after onCreate has finished.
        parentReplyView =findViewById(R.id.parent_reply_view);
        synCheckBox =(CheckBox)findViewById(R.id.syn_box);
        // Tapping anywhere on the row toggles the checkbox; its state later selects the value 1 or
        // 5 passed on submission.
        parentReplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synCheckBox.setChecked(!synCheckBox.isChecked());
            }
        });

        classList =(ListView)findViewById(R.id.class_list);
        classAdapter = new ClassListAdapter(classBean.getClassList(),getApplicationContext());
        classList.setAdapter(classAdapter);
        classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Flips the row's isChoice flag in the adapter's own item list, which the submit
                // handler later scans, then redraws so the row shows the new state.
                classAdapter.getItems().get(position).isChoice = !classAdapter.getItems().get(position).isChoice;
                classAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Sent unchanged to the server as the choice value in createActivity; starts at 0.
     */
    int choiceState = 0;

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    // Sets the static maxSelect to 1 before opening the gallery with request code
                    // 602; onActivityResult uses only the first returned file.
                    ImgCardListActivity.maxSelect = 1;
                    Intent startIntent = new Intent(getSelfActivity(), ImgFolderListActivity.class);
                    startActivityForResult(startIntent, 602);
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    CameraCapture.requestCamera(getHostActivity());
                    break;
            }
            // Closes the chooser whichever button was pressed; the camera path continues through
            // CameraCapture, which may come back via onRequestPermissionsResult with code 103.
            dialog.cancel();
        }
    };

    // Forwards upload events to the current upload callback
    final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what values: 0 reports failure with no error details, 1 passes msg.obj as the server
            // response text, and 2 reports progress with arg2 as the current size and arg1 as the
            // total. The Handler binds to the looper of the thread that created the activity, so
            // the callbacks run on the UI thread even though the upload starts from a worker
            // thread.
            switch (msg.what) {
                case 0:
                    uploadCallback.onResult(null,null);
                    break;
                case 1:
                    uploadCallback.onMessage(msg.obj.toString());
                    break;
                case 2:
                    uploadCallback.onProgress(msg.arg2, msg.arg1, true);
                    break;

            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {



        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Code 103 follows a camera permission request: an empty result array, as when the request
        // is interrupted, is treated like a denial, and otherwise the camera is launched.
        switch (requestCode) {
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

    protected void hideKeyboard() {

        // Hides the keyboard using both fields' window tokens so it closes whichever field had
        // focus.
        InputMethodManager imm=(InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(),0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving any earlier image in place.
        if (resultCode == Activity.RESULT_OK) {
            hideKeyboard();
            switch (requestCode) {

                case CameraCapture.REQUEST_IMAGE_CAPTURE:
                    // The camera result carries no data here; the capture path is read back from
                    // shared preferences under "img_from_camera_path", and a missing file gives an
                    // error toast.
                    String path = SharedPrefs.getString2(getSelfActivity(), "img_from_camera_path", "");
                    File file = new File(path);
                    if (file.exists()) {
                        imagePath=path;
                        ImageHelper.displayFileImage(imagePath,oneImage);
                        oneImage.setVisibility(View.VISIBLE);
                        cameraButton.setVisibility(View.GONE);
                    } else {
                        ToastUtil.showShortToastRes(getSelfActivity(), R.string.error_get_img);
                    }

                    break;
                case 602:
                    //画廊返回
                    if (data != null) {
                        List<String> fileNames = null;
                        Bundle extras = data.getExtras();
                        // The gallery returns paths in the "files" string list; an empty list or
                        // missing extras give the failure toast, and a null intent is ignored
                        // silently.
                        if (extras != null && extras.getStringArrayList("files") != null) {
                            fileNames = extras.getStringArrayList("files");
                        }
                        if (fileNames != null && fileNames.size() >= 1) {

                            imagePath =fileNames.get(0);

                            ImageHelper.displayFileImage(imagePath,oneImage);
                            oneImage.setVisibility(View.VISIBLE);
                            cameraButton.setVisibility(View.GONE);
                        } else {
                            ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_to_get_img);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back unwinds the UI in layers: it closes the image preview first, then the
        // class-selection step, and only then the activity. The key is always consumed.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(glanceView.getVisibility() ==View.VISIBLE){
                glanceView.setVisibility(View.GONE);
            }else if(nextView.getVisibility() ==View.VISIBLE){
                nextView.setVisibility(View.GONE);
            }else{
                finish();
            }
            return true;
        }
        // Only back is handled here; other keys keep their default behaviour.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPhotoTap(int position) {
        // A tap on the single preview image closes the pager overlay.
        glanceView.setVisibility(View.GONE);
    }

    @Override
    public void onPhotoLongClick(int position) {

    }

    private void submitActivity(final String classIds) {
        String title= titleEdit.getText().toString();
        String content= contentEdit.getText().toString();
        // Repeats the step-one check because this runs from the second step and the fields can be
        // edited after "next" was pressed.
        if(title.length()==0||content.length()==0){
            return;
        }
        // Progress is shown before branching so the compression time is covered too; uploadImage's
        // callbacks hide it on completion or failure.
        ProgressHelper.showProgress(getHostActivity());
        // The image is uploaded only when the thumbnail is visible and a non-empty path exists;
        // otherwise the post is created with a null image.
        if (oneImage.getVisibility()==View.VISIBLE&&imagePath!=null&&imagePath.length()>0) {
            new Thread() {
                public void run() {
                    // Compression runs off the UI thread; uploadImage is called from this worker
                    // thread, and its results return through messageHandler.
                    ImageFileHelper.ImageFileSize compressed =ImageFileHelper.compressImage(getApplicationContext(), imagePath);
                    uploadImage(classIds,compressed.path);
                }
            }.start();
        }else{
            createActivity(classIds,null);
        }
    }

    private void uploadImage(final String classIds ,String imgPath){
        // On success, createActivity is called with the first attachment URL only; a result other
        // than 1 shows the server message, and a parse failure shows a network error.
        uploadCallback = new BaseHttpTask() {
            @Override
            public void onMessage(String message) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    AttachBean bean = new Gson().fromJson(message, AttachBean.class);
                    if (bean.getResult() == 1) {
                        // Keep only the path relative to the file server
                        createActivity(classIds,bean.getAttachUrl().get(0).replace("http://files.example/imfiles/",""));
                    } else {
                        ToastUtil.showShortToast(getHostActivity(),bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    ProgressHelper.hideProgress(getHostActivity());
                }
            }

            @Override
            public void onProgress(long currentSize, long totalSize, boolean isUploading) {
                if(isUploading){
                    ProgressHelper.updateProgress(getHostActivity(),currentSize,totalSize);
                }
            }

            @Override
            public void onResult(HttpException error, String msg) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getSelfActivity(), R.string.net_error);
            }
        };
        List<String> filePaths = new ArrayList<String>();
        filePaths.add(imgPath);
        // The upload is given messageHandler rather than uploadCallback, which is why
        // uploadCallback must be assigned first.
        EttApiClient.uploadActivityImages(getHostActivity(),filePaths,messageHandler);
    }

    /**
     * Final step for both paths: it posts the title and content as they are now, the class ids,
     * the image path or null, choiceState, and 1 or 5 depending on the sync checkbox.
     */
    private void createActivity(String classIds, String img){
        String title= titleEdit.getText().toString();
        String content= contentEdit.getText().toString();
        // Shows progress again because uploadImage's success handler has just hidden it.
        ProgressHelper.showProgress(getHostActivity());
        EttApiClient.pushShaiDynamicForClass(getHostActivity(),classIds,title,content,img,choiceState,synCheckBox.isChecked()?1:5,new BaseHttpTask() {
            @Override
            public void onMessage(String message) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    SuperBean bean = new Gson().fromJson(message, SuperBean.class);
                    if (bean.getResult() ==1) {
                        // The static flag tells ActivitiesActivity to reload its list before this
                        // screen closes.
                        ActivitiesActivity.needRefresh = true;
                        finish();
                    } else {
                        ToastUtil.showShortToast(getHostActivity(),bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    ProgressHelper.hideProgress(getHostActivity());
                }
            }

            @Override
            public void onProgress(long currentSize, long totalSize, boolean isUploading) {

            }

            @Override
            public void onResult(HttpException error, String msg) {
                // Network-level failure: the progress is dismissed and a generic error toast is
                // shown; the form stays filled so it can be submitted again.
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getSelfActivity(), R.string.net_error);
            }
        });
    }
}
