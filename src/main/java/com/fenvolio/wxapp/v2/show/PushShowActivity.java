/*
 * Lets the user compose a post with text, emoji and up to nine images, then publish it to a class,
 * the school square, or both. Picked or captured images come back through onActivityResult into
 * setImages, which keeps a trailing add-button entry and asks refreshHandler to redraw the grid.
 * The preview pager marks images for removal, and onPhotoTap applies those marks. Submitting runs
 * confirmSubmit, then submitUpload: it prepares image files on a worker thread, uploads them
 * through uploadHandler and uploadCallback, and calls submitPost with the joined attachment ids. A
 * global-layout listener measures the status bar, content offset and keyboard, places the toolbar
 * above the keyboard, and scrolls so the caret line stays visible, using the touch coordinates
 * recorded on the edit box.
 */
package com.fenvolio.wxapp.v2.show;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.album.ImgCardListActivity;
import com.fenvolio.wxapp.frame.album.ImgFolderListActivity;
import com.fenvolio.wxapp.frame.dialog.ImageChoiceDialog;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.face.FaceHelper;
import com.fenvolio.wxapp.frame.ui.CameraCapture;
import com.fenvolio.wxapp.frame.ui.ClickThrottle;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.ImageFileHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.PermissionHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.photoview.ImagePagerAdapter;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.AttachBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.v2.adapter.TaskAnswerAdapter;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself on the root layout as the global-layout listener and passes itself to the
 * preview pager adapter. Layout passes therefore drive onGlobalLayout, and photo taps in the
 * preview drive onPhotoTap.
 */
public class PushShowActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, ImagePagerAdapter.PhotoActionListener {

    private static final String TAG = "PushShowActivity";

    /**
     * Camera request code that onActivityResult handles. For this result the captured file path is
     * read from shared preferences under CAMERA_PATH_KEY, not from the result intent.
     */
    public static final int REQUEST_CAMERA = 601;
    public static final int REQUEST_ALBUM = 602;
    public static final String CAMERA_PATH_KEY = "img_from_camera_path";
    static final String JPG_SUFFIX = ".jpg";

    /**
     * uploadImages assigns this before it starts the upload, and uploadHandler calls into it. It
     * must be set before any message reaches that handler.
     */
    BaseHttpTask uploadCallback;
    /**
     * 通知栏&主内容区高度
     */
    private int contentTop, statusBarTop;//通知栏和主内容区高度
    /**
     * Keyboard Measurements
     */
    private int rootHeight, keyboardHeight;
    /**
     * Touch position inside the edit box, recorded on down and move events. adjustForLineChange
     * shifts touchY by one line height whenever the caret line changes by exactly one.
     */
    private int touchX;
    private int touchY;
    /**
     * Caret line (1-based) seen at the previous layout pass; updateLineDelta compares against it
     * and then overwrites it.
     */
    private int lastLineCount;
    /**
     * Screen-space touch position. rawY minus touchY estimates the screen y of the edit box top,
     * and each scroll applied here subtracts its distance from rawY so the estimate follows the
     * content.
     */
    private int rawX;
    private int rawY;
    /**
     * immShowing tracks whether the toolbar is placed for an open keyboard. editClicked is set by
     * a click on the edit box so that checkImmState does not treat the following layout pass as a
     * keyboard close.
     */
    private boolean immShowing, editClicked;
    private ViewGroup contentOut;
    private View immBar;
    /**
     * Toolbar layout params as inflated, saved once in initViews; onHideImm puts them back to undo
     * positionImmBar.
     */
    private ViewGroup.LayoutParams immBarParams;
    /**
     * Cached by getImmBarHeight only once the measured height is positive, so it stays 0 until the
     * toolbar has been measured.
     */
    private int immBarHeight;// toolbar高度

    private ScrollView scrollView;
    /**
     * Written by computeDelta and read later by the delayed scroll that adjustScrollForImm posts.
     */
    private int caretLineY;
    private int scrollDelta;

    /**
     * 内容区
     */
    ViewGroup rootLayout2;

    /**
     * 相机按钮
     */
    View cameraButton;

    /**
     * 相册按钮
     */
    View picButton;

    /**
     * 表情按钮
     */
    View faceButton;

    /**
     * 文字内容编辑框
     */
    EditText answerEdit;

    /**
     * 本地图片
     */
    GridView answerGrid;

    /**
     * 表情网格
     */
    GridView faceGrid;

    /**
     * 图片预览界面
     */
    View glanceView;

    /**
     * 到广场选项
     */
    View squareRow;

    /**
     * 到课程选项
     */
    View classRow;
    /**
     * 完成按钮
     */
    Button finishButton;

    /**
     * 到广场选框
     */
    CheckBox squareBox;

    /**
     * 到课程选框
     */
    CheckBox classBox;

    /**
     * 文件列表适配器
     */
    TaskAnswerAdapter answerAdapter;

    /**
     * 图片选择对话框
     */
    ImageChoiceDialog choiceDialog;

    /**
     * 本地图片列表
     */
    public List<ImageFileHelper.ImageItem> imageItems;

    /**
     * 图片预览列表
     */
    List<ImagePagerAdapter.PhotoItem> previewItems;
    /**
     * Read from preferences with default 1. Values 1 and 2 hide the square option in initViews.
     */
    int userType;
    int currentPage = 0;
    /**
     * 基础配置 用户身份，用户学校，用户班级等
     */

    private boolean hasAddToClass;
    private boolean onlineClass;
    private boolean offlineClass;
    /**
     * The only message code that refreshHandler handles; any code that changes imageItems sends it
     * to redraw the image grid.
     */
    public final int refreshMessage = 501;
    /**
     * Matched in onRequestPermissionsResult, where a granted result launches the camera.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 103;

    /**
     * 课堂模式选择标记
     */
    boolean inClassMode = true;
    boolean pendingFlag = false;

    /**
     * Brings the image grid in line with imageItems. An empty or null list hides the grid;
     * otherwise the adapter is created on first use and updated with setItems after that.
     */
    public Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case refreshMessage:
                    if (imageItems == null || imageItems.size() == 0) {
                        answerGrid.setVisibility(View.GONE);
                    } else {
                        answerGrid.setVisibility(View.VISIBLE);
                        if (answerAdapter == null) {
                            answerAdapter = new TaskAnswerAdapter(imageItems, getApplicationContext());
                            answerGrid.setAdapter(answerAdapter);
                        } else {
                            answerAdapter.setItems(imageItems);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_show_activity_push);
        // The "isCC" extra defaults to true and picks the title here. submitPost later overwrites
        // inClassMode from the check boxes.
        inClassMode = getIntent().getBooleanExtra("isCC", true);
        if (inClassMode) {
            ((TextView) findViewById(R.id.title_text)).setText(getResources().getString(R.string.title_push_cc));
        } else {
            ((TextView) findViewById(R.id.title_text)).setText(getResources().getString(R.string.title_push_ss));
        }
        // Must run before initViews, which reads hasAddToClass to decide whether the class row is
        // shown.
        loadClassFlags();//加载班级关联标记
        initViews();

    }

    private void loadClassFlags() {
        hasAddToClass = SharedPrefs.getBooleanOrDefault(getHostActivity(), "hasAdd2Class", false);
        onlineClass = SharedPrefs.getBooleanOrDefault(getHostActivity(), "online_class", false);
        offlineClass = SharedPrefs.getBooleanOrDefault(getHostActivity(), "offline_class", false);
    }


    public void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        rootLayout2 = (ViewGroup) findViewById(R.id.layout_show_activity_push);
        contentOut = (ViewGroup) findViewById(R.id.content_out);
        rootLayout2.getViewTreeObserver().addOnGlobalLayoutListener(this);
        immBar = findViewById(R.id.imm_bar);

        // Saved before positionImmBar ever replaces the params, so onHideImm can restore the
        // original placement.
        immBarParams = immBar.getLayoutParams();

        finishButton = (Button) findViewById(R.id.ba2_title_finish);
        faceGrid = (GridView) findViewById(R.id.face_view);
        cameraButton = findViewById(R.id.camera_btn);
        picButton = findViewById(R.id.pic_btn);
        faceButton = findViewById(R.id.face_btn);
        answerEdit = (EditText) findViewById(R.id.answer_edit);
        answerGrid = (GridView) findViewById(R.id.answer_gridview);
        glanceView = findViewById(R.id.img_glance_view);
        squareBox = (CheckBox) findViewById(R.id.cb_square);
        classBox = (CheckBox) findViewById(R.id.cb_class);
        squareRow = findViewById(R.id.check_square);
        classRow = findViewById(R.id.check_class);
        // The class destination is offered only when the stored "hasAdd2Class" flag is true.
        if (hasAddToClass) {
            classRow.setVisibility(View.VISIBLE);
        } else {
            classRow.setVisibility(View.GONE);
        }
        // Outside class mode the label changes, and the square row is hidden when the stored
        // school id is 0 (the default) or -1.
        if (!inClassMode) {
            ((TextView) findViewById(R.id.syn_txt)).setText(getResources().getString(R.string.tag_upload_to_cc));
            int schoolId = SharedPrefs.getIntOrDefault(getApplicationContext(), "schoolId", 0);
            if (schoolId == 0 || schoolId == -1) {
                squareRow.setVisibility(View.GONE);
            }
        }

        // A missing "uType" reads as 1, which also hides the square row.
        userType = SharedPrefs.getIntOrDefault(getApplicationContext(), "uType", 1);//获取用户身份
        if (userType == 1 || userType == 2) {
            squareRow.setVisibility(View.GONE);
        }

        findViewById(R.id.bar2_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        squareRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                squareBox.setChecked(!squareBox.isChecked());
            }
        });

        classRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classBox.setChecked(!classBox.isChecked());
            }
        });

        // Touching the text closes the emoji grid and shows the image grid. The touch coordinates
        // are stored for the caret and scroll maths in the layout methods.
        answerEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                faceGrid.setVisibility(View.GONE);
                answerGrid.setVisibility(View.VISIBLE);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();
                        rawX = (int) event.getRawX();
                        rawY = (int) event.getRawY();
                        break;
                }
                Log.d("PushShowActivity", "(X,Y) - (" + touchX + "," + touchY + ")");
                Log.d("PushShowActivity", "(raw_X,raw_Y) - (" + rawX + "," + rawY + ")");
                // Returning false lets the EditText still handle the touch itself: caret
                // placement, focus and the click listener below.
                return false;
            }
        });

        //        答案监听
        answerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The finish button is visible only while the text is non-empty. submitUpload also
                // returns early on empty text.
                if (charSequence.length() == 0) {
                    finishButton.setVisibility(View.GONE);
                } else {
                    finishButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        answerEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle. A click while the toolbar is placed for the keyboard hides the
                // keyboard; otherwise editClicked is set and the toolbar is placed above the
                // keyboard.
                if (immShowing) {
                    Log.d("PushShowActivity", "onClick t");
                    hideImm();
                } else {
                    Log.d("PushShowActivity", "onClick f");
                    editClicked = true;
                    onShowImm();
                }
            }
        });

        faceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the grid first requests the keyboard to hide, then swaps the emoji grid
                // in 100 ms later. Closing it shows the image grid again only if there are images.
                if (faceGrid.getVisibility() == View.GONE) {
                    hideImm();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            faceGrid.setVisibility(View.VISIBLE);
                            answerGrid.setVisibility(View.GONE);
                        }
                    }, 100);
                } else {
                    faceGrid.setVisibility(View.GONE);
                    if (imageItems != null && imageItems.size() > 0) {
                        answerGrid.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        FaceHelper.setupFaceGrid(getHostActivity(), faceGrid, answerEdit);


        picButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideImm();
                faceGrid.setVisibility(View.GONE);
                if (imageItems != null && imageItems.size() > 0) {
                    answerGrid.setVisibility(View.VISIBLE);
                }
                // The list is full only when it holds nine entries and the ninth is not the add
                // button. Up to eight images, setImages keeps an add-button entry at the end.
                if (imageItems != null && imageItems.size() == 9 && !imageItems.get(8).addButton) {
                    ToastUtil.showShortToast(getHostActivity(), String.format(getResources().getString(R.string.album_toast_max), 9));
                } else {
                    if (imageItems == null || imageItems.size() == 0) {
                        imageItems = new ArrayList<ImageFileHelper.ImageItem>();
                        ImgCardListActivity.maxSelect = 9;
                    } else {
                        // The list still holds the add-button entry, so 10 minus its size equals 9
                        // minus the image count. For example, 3 images plus the button gives size
                        // 4 and maxSelect 6.
                        ImgCardListActivity.maxSelect = 10 - imageItems.size();
                    }

                    Intent intent = new Intent(getHostActivity(), ImgFolderListActivity.class);
                    startActivityForResult(intent, REQUEST_ALBUM);

                }


            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideImm();
                faceGrid.setVisibility(View.GONE);
                if (imageItems != null && imageItems.size() > 0) {
                    answerGrid.setVisibility(View.VISIBLE);
                }
                if (imageItems != null && imageItems.size() == 9 && !imageItems.get(8).addButton) {
                    ToastUtil.showShortToast(getHostActivity(), String.format(getResources().getString(R.string.album_toast_max), 9));
                } else {
                    // Uses the same fullness check as the album button before requesting the
                    // camera.
                    CameraCapture.requestCamera(getHostActivity());
                }
            }
        });

        answerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                hideImm();
                // The add-button entry opens a camera-or-album dialog, built once and reused. Any
                // other entry opens the preview at its position.
                if (imageItems.get(position).addButton) {
                    if (choiceDialog == null) {
                        choiceDialog = new ImageChoiceDialog.Builder(getHostActivity())
                                .setPositiveButton(R.string.choice_img_from_camera, dialogClickListener)
                                .setNegativeButton(R.string.choice_img_from_sdcard, dialogClickListener)
                                .create();
                    }
                    if (!choiceDialog.isShowing()) {
                        choiceDialog.show();
                    }
                } else {
                    showPreview(imageItems, position);
                }
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes 5000 to ClickThrottle.isRapidClick and submits only when it reports no
                // rapid click, so repeated taps do not start duplicate uploads.
                if (!ClickThrottle.isRapidClick(5000)) {
                    confirmSubmit();
                }

            }
        });

    }

    private void confirmSubmit() {
        // A destination counts only when its box is checked and visible (see isBoxChecked). With
        // none, a dialog is shown instead of submitting.
        boolean itemChosen = isBoxChecked(squareBox) || isBoxChecked(classBox);

        if (itemChosen) {
            submitUpload();
        } else {
            NormalDialog.Builder builder = new NormalDialog.Builder(getHostActivity());
            builder.setMessage("您还没选择晒到哪呢~");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            NormalDialog dialog = builder.create();
            dialog.show();

        }
    }

    private boolean isBoxChecked(CheckBox box) {
        // isShown also requires all ancestors to be visible, so a box inside a row hidden in
        // initViews never counts, even if checked.
        return box.isChecked() && box.isShown();
    }


    /**
     * Resets the toolbar state through onHideImm before asking the input method manager to hide
     * the keyboard for the edit box window.
     */
    protected void hideImm() {
        Log.d("PushShowActivity", "hideImm");
        onHideImm();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(answerEdit.getWindowToken(), 0);
    }

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog,
                            int which) {

            // Positive requests the camera. Negative opens the album using the same maxSelect rule
            // as the album button. The dialog is cancelled in either case.
            switch (which) {
                // code for Yes button clicked here
                case DialogInterface.BUTTON_POSITIVE:
                    CameraCapture.requestCamera(getHostActivity());
                    break;
                // code for No button clicked here
                case DialogInterface.BUTTON_NEGATIVE:
                    if (imageItems == null || imageItems.size() == 0) {
                        imageItems = new ArrayList<ImageFileHelper.ImageItem>();
                        ImgCardListActivity.maxSelect = 9;
                    } else {
                        ImgCardListActivity.maxSelect = 10 - imageItems.size();
                    }

                    Intent intent = new Intent(getHostActivity(), ImgFolderListActivity.class);
                    startActivityForResult(intent, REQUEST_ALBUM);
                    break;
            }
            dialog.cancel();
        }
    };

    /**
     * Created on the thread that constructs the activity, so messages posted from the upload work
     * run the callback there. Code 0 reports failure, 1 delivers the response JSON, and 2 reports
     * progress.
     */
    final Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    uploadCallback.onResult(null, null);
                    break;
                case 1:
                    uploadCallback.onMessage(msg.obj.toString());
                    break;
                case 2:
                    // arg2 is passed as the current value and arg1 as the total, and the finish
                    // flag is always true, so uploadCallback.onProgress always updates the
                    // progress display.
                    uploadCallback.onProgress(msg.arg2, msg.arg1, true);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled results, and results that arrive when the views have not been bound.
        if (resultCode != RESULT_OK || answerEdit == null) {
            return;
        }
        // Clears the image loader memory cache before new images are added.
        ImageLoader.getInstance().clearMemoryCache();
        hideImm();
        switch (requestCode) {
            case REQUEST_CAMERA:
                // Empty path is the default when nothing is stored; the exists check then routes
                // that case to the error toast.
                String path = SharedPrefs.getString2(getHostActivity(), CAMERA_PATH_KEY, "");
                File file = new File(path);
                if (file.exists()) {
                    ArrayList<ImageFileHelper.ImageItem> newItems = new ArrayList<ImageFileHelper.ImageItem>();
                    ImageFileHelper.ImageItem item = new ImageFileHelper.ImageItem();
                    item.path = path;
                    newItems.add(item);
                    setImages(newItems);
                } else {
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.error_get_img);
                }
                break;

            case REQUEST_ALBUM:
                if (data == null) {
                    return;
                }
                Bundle bundle = data.getExtras();
                List<String> newPaths = null;
                // Album results must carry a non-empty string list under "files"; anything else
                // shows a failure toast and adds nothing.
                if (bundle != null && bundle.getStringArrayList("files") != null) {
                    newPaths = bundle.getStringArrayList("files");
                }
                if (newPaths == null || newPaths.size() < 1) {
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.fail_to_get_img);
                    return;
                }
                ArrayList<ImageFileHelper.ImageItem> newItems = new ArrayList<ImageFileHelper.ImageItem>();
                for (String loopPath : newPaths) {
                    ImageFileHelper.ImageItem loopItem = new ImageFileHelper.ImageItem();
                    loopItem.path = loopPath;
                    newItems.add(loopItem);
                }
                setImages(newItems);
                break;

        }


    }

    /**
     * Builds the pager from the non-button entries only. Because the add button is always last, a
     * grid position maps to the same pager page.
     */
    public void showPreview(List<ImageFileHelper.ImageItem> items, int position) {
        currentPage = position;
        glanceView.setVisibility(View.VISIBLE);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        final TextView numTxt = (TextView) findViewById(R.id.num_txt);
        final ImageView delImg = (ImageView) findViewById(R.id.del_img);
        delImg.setImageResource(R.drawable.base_frame_img_selected);
        if (items.size() == 1) {
            numTxt.setVisibility(View.GONE);
        } else {
            numTxt.setVisibility(View.VISIBLE);
        }
        // Each PhotoItem's selected flag marks it for removal. Nothing is removed until onPhotoTap
        // rebuilds imageItems.
        previewItems = new ArrayList<ImagePagerAdapter.PhotoItem>();
        for (ImageFileHelper.ImageItem item : items) {
            if (!item.addButton) {
                previewItems.add(new ImagePagerAdapter.PhotoItem(item.path));
            }
        }
        viewPager.setAdapter(new ImagePagerAdapter(previewItems, this));
        // Keeps currentPage, the counter text and the delete icon in step with the visible page,
        // so the delete toggle acts on the shown image.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int page) {
                currentPage = page;
                numTxt.setText((page + 1) + "/" + previewItems.size());
                if (previewItems.get(page).selected) {
                    delImg.setImageResource(R.drawable.base_frame_img_no_selected);
                } else {
                    delImg.setImageResource(R.drawable.base_frame_img_selected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Flips the removal mark of the current page and swaps the icon to match.
        delImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (previewItems.get(currentPage).selected) {
                    delImg.setImageResource(R.drawable.base_frame_img_selected);
                    previewItems.get(currentPage).selected = false;
                } else {
                    delImg.setImageResource(R.drawable.base_frame_img_no_selected);
                    previewItems.get(currentPage).selected = true;
                }
            }
        });
        // Set directly because onPageSelected need not fire when the initial page is already
        // current, for example position 0.
        numTxt.setText((position + 1) + "/" + previewItems.size());
        viewPager.setCurrentItem(position);

    }

    /**
     * Merges new images into imageItems while keeping at most one add-button entry, always last,
     * only while fewer than nine entries exist. An empty input just triggers a redraw.
     */
    public void setImages(List<ImageFileHelper.ImageItem> newItems) {
        if (newItems == null || newItems.size() == 0) {
            refreshHandler.sendEmptyMessage(refreshMessage);
            return;
        }
        // With no current images, the incoming list object itself becomes imageItems.
        if (imageItems == null || imageItems.size() == 0) {
            imageItems = newItems;
            if (imageItems.size() < 9) {
                ImageFileHelper.ImageItem item = new ImageFileHelper.ImageItem();
                item.addButton = true;
                imageItems.add(item);
            }
        } else {

            // The trailing add button is removed before appending and added back afterwards. For
            // example, 3 images plus the button with 2 new images gives 3, then 5, then 6 entries
            // with the button.
            if (imageItems.get(imageItems.size() - 1).addButton) {
                imageItems.remove(imageItems.size() - 1);
            }
            imageItems.addAll(newItems);
            if (imageItems.size() < 9) {
                ImageFileHelper.ImageItem item = new ImageFileHelper.ImageItem();
                item.addButton = true;
                imageItems.add(item);
            }
        }
        refreshHandler.sendEmptyMessage(refreshMessage);
    }

    /**
     * Shows progress, then either posts text only or prepares and uploads the images first. The
     * post itself is sent by submitPost in both paths.
     */
    public void submitUpload() {
        hideImm();
        faceGrid.setVisibility(View.GONE);
        if (answerEdit.getText().toString().length() == 0) {
            return;
        }
        ProgressHelper.showProgress(getHostActivity());
        if (imageItems == null || imageItems.size() == 0) {
            submitPost(null);
        } else {
            ImageLoader.getInstance().clearMemoryCache();
            // Image preparation runs on a worker thread. Only entries with a non-null path are
            // prepared, and the prepared file paths, not the originals, are uploaded.
            new Thread() {
                @Override
                public void run() {
                    List<String> fileList = new ArrayList<String>();
                    for (ImageFileHelper.ImageItem item : imageItems) {
                        if (item.path != null) {
                            ImageFileHelper.ImageItem newItem = ImageFileHelper.prepareImage(getApplicationContext(), item.path);
                            fileList.add(newItem.path);
                        }
                    }
                    uploadImages(fileList);
                }
            }.start();
        }
    }

    /**
     * Installs the callback before starting the upload, so responses routed through uploadHandler
     * always find it.
     */
    private void uploadImages(List<String> fileList) {
        uploadCallback = new BaseHttpTask() {
            @Override
            public void onMessage(String json) {
                try {
                    Gson gson = new Gson();
                    AttachBean attachBean = gson.fromJson(json, AttachBean.class);
                    // On result 1 the attachment values are joined with commas and passed to
                    // submitPost, with the progress still showing. For example, ["a","b","c"]
                    // becomes "a,b,c", and an empty list yields null. Any other result shows the
                    // server message and hides progress.
                    if (attachBean.getResult() == 1) {
                        String idStr = null;
                        List<String> attachUrls = attachBean.getAttachUrl();
                        for (String id : attachUrls) {
                            if (idStr != null) {
                                id = idStr + "," + id;
                            }
                            idStr = id;
                        }
                        submitPost(idStr);
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), attachBean.getMsg());
                        ProgressHelper.hideProgress(getHostActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    ProgressHelper.hideProgress(getHostActivity());
                }

            }

            @Override
            public void onProgress(long current, long total, boolean finish) {
                if (finish) {
                    ProgressHelper.updateProgress(getHostActivity(), current, total);
                }
            }

            @Override
            public void onResult(HttpException error, String ret) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }
        };
        EttApiClient.uploadActivityImages(getHostActivity(), fileList, uploadHandler);
    }


    /**
     * Set to 1 only when both the class and square boxes are visible and checked; sent with the
     * post.
     */
    private int squareFlag = 0;//到广场标记，0默认班级发布

    private void submitPost(String idStr) {
        // Emoji in the editable text are converted to codes by FaceHelper before sending.
        String content = FaceHelper.toFaceCode(answerEdit.getText());

        // The check boxes decide the target. A class box gives type 2, with squareFlag 1 if the
        // square box is also chosen. Otherwise the post goes out as type 1 with squareFlag 0.
        // inClassMode is overwritten accordingly.
        if (isBoxChecked(classBox)) {
            inClassMode = true;//保持班级发布
            if (isBoxChecked(squareBox)) {
                squareFlag = 1;
            } else {
                squareFlag = 0;
            }
        } else {//位于全校广场
            squareFlag = 0;
            inClassMode = false;
        }
        EttApiClient.pushShaiDynamicByType(getHostActivity(), inClassMode ? 2 : 1, content, idStr, squareFlag,
                new BaseHttpTask() {
                    @Override
                    public void onMessage(String json) {
                        ProgressHelper.setProgressComplete(getHostActivity());
                        ProgressHelper.hideProgress(getHostActivity());
                        try {
                            Gson gson = new Gson();
                            SuperBean bean = gson.fromJson(json, SuperBean.class);
                            ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                            // On success the two static needRefresh flags tell the list screens to
                            // reload, and this screen closes. On failure the server message is
                            // shown and the screen stays open.
                            if (bean.getResult() == 1) {
                                ShowTabsFragment.needRefresh = true;
                                CampusShowActivity.needRefresh = true;
                                finish();
                            } else {
                                Toast.makeText(PushShowActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logError(e.toString());
                            ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                        }
                    }

                    @Override
                    public void onProgress(long current, long total, boolean finish) {

                    }

                    @Override
                    public void onResult(HttpException error, String ret) {
                        ProgressHelper.hideProgress(getHostActivity());
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    }
                }
        );
    }


    /**
     * Closes the preview and rebuilds imageItems from the unmarked preview images. The add button
     * is appended only for 1 to 8 images; with none left, the grid hides on refresh. The position
     * argument is not used.
     */
    @Override
    public void onPhotoTap(int position) {
        glanceView.setVisibility(View.GONE);
        imageItems = new ArrayList<ImageFileHelper.ImageItem>();
        for (ImagePagerAdapter.PhotoItem item : previewItems) {
            if (!item.selected) {
                ImageFileHelper.ImageItem newItem = new ImageFileHelper.ImageItem();
                newItem.path = item.url;
                imageItems.add(newItem);
            }
        }
        if (imageItems.size() > 0 && imageItems.size() < 9) {
            ImageFileHelper.ImageItem item = new ImageFileHelper.ImageItem();
            item.addButton = true;
            imageItems.add(item);
        }
        previewItems = new ArrayList<ImagePagerAdapter.PhotoItem>();
        refreshHandler.sendEmptyMessage(refreshMessage);
    }

    @Override
    public void onPhotoLongClick(int position) {

    }

    public void onIdle() {
    }

    /**
     * Back first closes the preview, which applies the removal marks, then closes the emoji grid,
     * and only then finishes. The key is consumed in all three cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (glanceView.getVisibility() == View.VISIBLE) {
                    onPhotoTap(0);
                } else if (faceGrid.getVisibility() == View.VISIBLE) {
                    faceGrid.setVisibility(View.GONE);
                    if (imageItems != null && imageItems.size() > 0) {
                        answerGrid.setVisibility(View.VISIBLE);
                    }
                } else {
                    finish();
                }
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyTitleSkin();
    }

    /**
     * Runs on every layout pass of the root layout. The status bar top is read before the content
     * top because getContentTop subtracts it, and the keyboard and toolbar sizes are set before
     * the visibility check and caret adjustment use them.
     */
    @Override
    public void onGlobalLayout() {
        Log.d("PushShowActivity", "onGlobalLayout");
        getStatusBarTop();
        getContentTop();
        measureKeyboardHeight();
        getImmBarHeight();//获取imm_bar高度
        checkImmState();
        adjustForLineChange();
    }

    // 光标所在行是否落入键盘与工具栏区域
    private boolean isCaretCovered() {
        int newLine = getCaretLine(answerEdit);
        int hLine = answerEdit.getLineHeight();
        // Positive when the bottom of the caret line, estimated as the edit box top on screen
        // (rawY minus touchY) plus line count times line height, lies below the space left above
        // the keyboard and toolbar.
        int distance = newLine * hLine - touchY + rawY + keyboardHeight + immBarHeight - rootHeight;
        Log.d("PushShowActivity", "linesH" + newLine * hLine);
        Log.d("PushShowActivity", "Y" + touchY);
        Log.d("PushShowActivity", "rY" + rawY);
        return distance > 0;
    }

    /**
     * Returns the change in caret line since the last call and records the new line. A jump of
     * several lines returns a larger delta, which adjustForLineChange does not act on.
     */
    private int updateLineDelta() {
        int newLine = getCaretLine(answerEdit);
        Log.d("PushShowActivity", "newLine " + newLine);
        int deltaLine = newLine - lastLineCount;
        lastLineCount = newLine;
        return deltaLine;
    }

    private int computeCaretOffset() {
        int newLine = getCaretLine(answerEdit);

        int offset = -((newLine - 1) * answerEdit.getLineHeight() - (touchY - rawY) - (statusBarTop + contentTop));
        Log.d("PushShowActivity", "(L-1)*HL-(Y-rY)-(Hsb+Hab)=" + offset);
        Log.d("PushShowActivity", "(" + newLine + "-1)-(" + touchY + "-" + rawY + ")-(" + statusBarTop + "-" + contentTop + ")=" + offset);

        return offset;
    }


    private int computeScrollDistance() {
        int newLine = getCaretLine(answerEdit);
        int hLine = answerEdit.getLineHeight();
        // Same quantity as computeDelta: caret line bottom on screen minus (rootHeight -
        // keyboardHeight - immBarHeight). A non-negative value means the line reaches into the
        // keyboard and toolbar area.
        int finalDistance = newLine * hLine - (touchY - rawY) - (rootHeight - keyboardHeight - immBarHeight);
        Log.d("PushShowActivity", "L*HL-(Y-rY)-(Hs-Hk-Hb)=" + finalDistance);
        Log.d("PushShowActivity", newLine + "*" + hLine + "-(" + touchY + "-" + rawY + ")-(" + rootHeight + "-" + keyboardHeight + "-" + immBarHeight + ")=" + finalDistance);
        return finalDistance;
    }


    /**
     * Only a change of exactly one line is handled. Moving down shifts both touch coordinates by a
     * line and scrolls when the caret would be covered; moving up shifts them back and resets rawY
     * through computeCaretOffset.
     */
    private void adjustForLineChange() {
        int delta = updateLineDelta();
        int newLine = getCaretLine(answerEdit);
        Log.d("PushShowActivity", "newLine " + newLine);

        if (delta == 1) {

            int hLine = answerEdit.getLineHeight();
            rawY += hLine;
            touchY = touchY + hLine;
            Log.d("PushShowActivity", "rawY " + rawY + " Y" + touchY);
            final int scrollDistance = computeScrollDistance();
            // The scroll is posted 100 ms later, and rawY is reduced by the scrolled distance so
            // later estimates account for it.
            if (scrollDistance >= 0) {
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollBy(0, scrollDistance);
                        rawY = rawY - scrollDistance;
                    }
                }, 100);
            }

        } else if (delta == -1) {

            // Undoes one line of the earlier shift, then recomputes rawY from the offsets rather
            // than keeping the running value.
            rawY = rawY - answerEdit.getLineHeight();
            touchY = touchY - answerEdit.getLineHeight();
            int offset = computeCaretOffset();
            rawY = rawY + offset;
            Log.d("PushShowActivity", "rawY " + rawY + " Y" + touchY);
        }
    }

    /**
     * Measures only while no height above 100 px has been recorded; after that the value is kept.
     * Keyboard height is the root height minus the visible frame height and the system status bar
     * height. For example, 1920 - 1000 - 60 = 860, which is recorded and places the toolbar.
     */
    private void measureKeyboardHeight() {
        int offset = 100;
        if (keyboardHeight <= offset) {
            Log.d("PushShowActivity", "getKeyboardHeight");
            Rect visibleFrame = new Rect();
            rootLayout2.getWindowVisibleDisplayFrame(visibleFrame);
            rootHeight = rootLayout2.getRootView().getHeight();
            // The local variable shadows the field. The field is written only when the value
            // passes the 100 px threshold.
            int keyboardHeight = rootHeight - (visibleFrame.bottom - visibleFrame.top);
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");//减去状态栏高度
            if (resourceId > 0) {
                keyboardHeight = keyboardHeight - getResources().getDimensionPixelSize(resourceId);
            }
            if (keyboardHeight > offset) {
                this.keyboardHeight = keyboardHeight;
                onShowImm();
            }
            Log.d("Keyboard Size", "Size: " + keyboardHeight);
        }
    }

    /**
     * A layout pass while the toolbar is shown and no edit click is pending is taken as the
     * keyboard closing. Otherwise editClicked is cleared 100 ms later, so a click shields only the
     * passes shortly after it.
     */
    private void checkImmState() {
        Log.d("PushShowActivity", "checkImmState");

        if (immShowing && !editClicked) {
            onHideImm();
            immShowing = false;
        } else {
            rootLayout2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editClicked = false;
                }
            }, 100);
        }
    }

    /**
     * Clears focus and restores the inflated toolbar params, undoing positionImmBar.
     */
    private void onHideImm() {
        Log.d("PushShowActivity", "onHideImm");
        immShowing = false;
        answerEdit.clearFocus();
        immBar.setLayoutParams(immBarParams);
    }

    /**
     * Marks the toolbar as shown, but moves it only once a keyboard height is known. The scroll is
     * scheduled, then the bar is placed and animated.
     */
    private void onShowImm() {
        Log.d("PushShowActivity", "onShowImm");
        immShowing = true;
        if (keyboardHeight >= 1) {//停留键盘之上

            adjustScrollForImm();
            positionImmBar(immBar, 0, keyboardHeight);//计算immbar位置,留出键盘距离，用此方式达到动画效果
            animateImmBar(immBar);
        }
    }

    private void animateImmBar(View immBar) {
        // Slides the bar from (rootHeight - keyboardHeight) px below its new place up to it over
        // 500 ms. For example, 1920 - 860 starts it 1060 px lower.
        PropertyValuesHolder property = PropertyValuesHolder.ofFloat("TranslationY", rootHeight - keyboardHeight, 0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(immBar, property);
        animator.setDuration(500);
        animator.start();
    }

    private void adjustScrollForImm() {

        // Scrolls only when the touch point is at or below the top of the keyboard-plus-toolbar
        // area. For example, root 1920, keyboard 860 and bar 100 set that top at 960.
        if (rootHeight - rawY <= keyboardHeight + immBarHeight) {
            computeDelta();
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollBy(0, scrollDelta);
                    rawY = rawY - scrollDelta;//用于上下移动矫正
                    Log.d("PushShowActivity", "ADJUST_IMMBAR" + scrollDelta);
                }
            }, 100);

        }

    }

    /**
     * Returns the 1-based layout line of the selection start, or -1 when the text has no
     * selection.
     */
    private int getCaretLine(EditText view) {
        int selectionStart = Selection.getSelectionStart(view.getText());
        Layout layout = view.getLayout();

        if (selectionStart != -1) {
            return layout.getLineForOffset(selectionStart) + 1;
        }

        return -1;
    }

    private int computeDelta() {
        int newLine = getCaretLine(answerEdit);
        int lineH = answerEdit.getLineHeight();//用行数计算光标顶部位置
        caretLineY = newLine * lineH;
        scrollDelta = caretLineY - touchY + rawY - rootHeight + keyboardHeight + immBarHeight;//放置于键盘与工具栏之上
        Log.d("PushShowActivity", "lineNum " + newLine + "lineH " + lineH + "delta " + scrollDelta);
        return scrollDelta;
    }


    private void positionImmBar(View immBar, int paddingLeft, int keyboardHeight) {
        Log.d("PushShowActivity", "setImmBar");
        int immBarHeight = immBar.getMeasuredHeight();
        int immBarWidth = immBar.getMeasuredWidth();

        // Places the bar just above the keyboard in contentOut coordinates. For example, 1920 -
        // 860 - 60 - 150 - 100 = 750. paddingLeft is used for both the left and right margins.
        int topMargin = rootHeight - keyboardHeight - statusBarTop - contentTop - immBarHeight;

        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(immBar.getLayoutParams());

        marginParams.setMargins(paddingLeft, topMargin, paddingLeft, 0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);

        immBar.setLayoutParams(layoutParams);
        // The bar is detached and re-added with the new RelativeLayout params so contentOut lays
        // it out at the computed margin.
        contentOut.removeView(immBar);
        contentOut.addView(immBar, layoutParams);
    }


    /***
     *
     * @return contentOut height
     *
     */
    public int getContentTop() {
        // Cached once positive. The value is contentOut's global top minus the status bar top, for
        // example 210 - 60 = 150, so getStatusBarTop must have run first.
        if (contentTop > 0) {
            return contentTop;
        }
        Rect rect = new Rect();
        contentOut.getGlobalVisibleRect(rect);
        this.contentTop = rect.top - statusBarTop;
        return contentTop;
    }

    /**
     * 返回通知栏高度
     */
    public int getStatusBarTop() {
        // Top of the window's visible display frame, cached once positive. Until then each layout
        // pass measures it again.
        if (statusBarTop > 0) {
            return statusBarTop;
        }
        Rect rect = new Rect();
        rootLayout2.getWindowVisibleDisplayFrame(rect);
        this.statusBarTop = rect.top;
        return this.statusBarTop;
    }


    public int getImmBarHeight() {
        // The measured height is 0 before the first measure pass, so caching only a positive value
        // makes later layout passes retry.
        if (this.immBarHeight > 0) {
            return this.immBarHeight;
        }
        immBarHeight = immBar.getMeasuredHeight();
        return this.immBarHeight;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST_CODE:
                // An empty permissions array, as when the request is interrupted, does nothing.
                // Otherwise only the first permission is checked, giving a denial toast or
                // launching the camera.
                if (permissions.length == 0) {
                    break;
                }
                if (PermissionHelper.isPermissionDenied(this, permissions[0])) {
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
