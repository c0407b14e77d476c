/*
 * Collects a question for upload: an item image, an optional analysis image, an item type, a
 * difficulty from 1 to 3 and, for answer types 1 and 2, a set of option letters with some of them
 * chosen. Images come from the intent, the camera or the album, and camera and album pictures both
 * pass through the system crop screen before they are shown. The target file path travels between
 * these steps in SharedPrefs under "img_from_camera_path", and isItemImage decides whether a
 * cropped result fills the item slot or the analysis slot. Submitting checks the inputs, uploads
 * the images, then sends the question with the returned URLs and finishes with RESULT_OK and the
 * itemId.
 */
package com.fenvolio.wxapp.v2.ch.teacher.task;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.adapter.AnswerGridAdapter;
import com.fenvolio.wxapp.frame.adapter.ItemTypeAdapter;
import com.fenvolio.wxapp.frame.album.ImgCardListActivity;
import com.fenvolio.wxapp.frame.album.ImgFolderListActivity;
import com.fenvolio.wxapp.frame.dialog.ImageChoiceDialog;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.ImageFileHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.PermissionHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.ui.CameraCapture;
import com.fenvolio.wxapp.frame.ui.PhotoViewer;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.CameraFileBean;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskResultBean;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CameraUploadTask extends BaseActivity {

    /**
     * Request code for the crop screen; onActivityResult sends its result to the item slot or the
     * analysis slot.
     */
    public static final int REQUEST_CROP = 1001;
    View addItemImageView;
    View itemLayout;
    ImageView itemImageView;
    View deleteItemButton;
    View addAnalysisImageView;
    View analysisLayout;
    ImageView analysisImageView;
    View deleteAnalysisButton;
    GridView itemTypeGridView;
    Button difficultyButton1;
    Button difficultyButton2;
    Button difficultyButton3;
    View answerLayout;
    GridView answerGridView;
    ImageView addAnswerButton;
    ImageView deleteAnswerButton;
    ScrollView scrollView;


    /**
     * Created on first use by showChoiceDialog and reused after that.
     */
    ImageChoiceDialog choiceDialog;

    /**
     * Shows either image full size; onKeyDown closes it on back before the screen itself is left.
     */
    PhotoViewer imagePreviewer;

    ItemTypeAdapter itemTypeAdapter;

    /**
     * Holds the answer options and the chosen letters as one string read through getFilter; null
     * means no letter is chosen.
     */
    AnswerGridAdapter answerAdapter;

    /**
     * Local file paths of the two images; null means the slot is empty. Submit requires
     * itemImagePath, while analysisImagePath is optional and is only uploaded when set.
     */
    String itemImagePath;
    String analysisImagePath;

    /**
     * Which slot the next cropped image fills: the add-item view sets it to true and the
     * add-analysis view sets it to false, each before opening the choice dialog. It is saved in
     * onSaveInstanceState, so it still holds when the crop result arrives after the activity was
     * recreated.
     */
    boolean isItemImage = true;

    /**
     * Starts at 2, so the middle difficulty button is highlighted when updateDifficultyButtons
     * first runs.
     */
    int difficulty = 2;

    /**
     * Null until a type is tapped in the type grid; submit shows error_cui_2 while it is null.
     */
    TaskResultBean.ItemType selectedItemType;

    /**
     * Sent with both the upload and the submit request, and handed back to the caller on success.
     */
    String itemId;

    TaskResultBean.TaskResultData taskResultData;
    String courseId;

    /**
     * Shared by both buttons of the choice dialog.
     */
    DialogInterface.OnClickListener imageSourceClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A fresh cache file name built from the current time in milliseconds is stored before
            // branching. The album branch later crops into this file, and the camera branch's
            // result is looked for at this path.
            String path = FileUtil.getDirPath(getHostActivity(), "cache") + System.currentTimeMillis() + ".jpg";
            SharedPrefs.putString(getHostActivity(), "img_from_camera_path", path);
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE: {
                    // pick a single image from the album
                    ImgCardListActivity.maxSelect = 1;
                    Intent intent = new Intent(getHostActivity(), ImgFolderListActivity.class);
                    // 602 is the request code that onActivityResult handles for the album's list
                    // of selected files.
                    startActivityForResult(intent, 602);
                    break;
                }
                case DialogInterface.BUTTON_POSITIVE:
                    CameraCapture.requestCamera(getHostActivity());
                    break;
                default:
                    break;
            }
            // The dialog is cancelled whichever button was pressed, including one that falls to
            // the default branch.
            dialog.cancel();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_task_camera_upload);
        setTitleText(getResources().getString(R.string.title_camera_task));
        setBackClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
        // Restores the values written by onSaveInstanceState. They are read before initViews, so
        // the item path is only displayed further down, once the views exist.
        if(savedInstanceState != null) {
            isItemImage = savedInstanceState.getBoolean("isItem");
            itemImagePath = savedInstanceState.getString("itemPath");
            analysisImagePath = savedInstanceState.getString("anaPath");
        }
        Button submitButton = finishButton();
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText(getString(R.string.tag_submit));
        submitButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored while a progress dialog is showing, so an upload
                        // already under way is not started a second time.
                        if(!ProgressHelper.isProgressShowing(getHostActivity())) {
                            if(itemImagePath == null) {
                                ToastUtil.showShortToastRes(getHostActivity(), R.string.error_cui_1);
                            } else if(selectedItemType == null) {
                                ToastUtil.showShortToastRes(getHostActivity(), R.string.error_cui_2);
                            } else {
                                // Answer type 1 needs exactly one chosen letter, type 2 needs at
                                // least two, and type 3 needs none; any other type is rejected
                                // with error_cui_2. For example, with type 2 a filter of "b" gives
                                // error_cui_4, null gives error_cui_3, and "bd" goes on to upload.
                                switch (selectedItemType.getAnswerType()) {
                                    case 1:
                                        if(answerAdapter.getFilter() == null || answerAdapter.getFilter().length() != 1) {
                                            ToastUtil.showShortToastRes(getHostActivity(), R.string.error_cui_3);
                                        } else {
                                            uploadImages();
                                        }
                                        break;
                                    case 2:
                                        if(answerAdapter.getFilter() == null || answerAdapter.getFilter().length() < 1) {
                                            ToastUtil.showShortToastRes(getHostActivity(), R.string.error_cui_3);
                                        } else if(answerAdapter.getFilter().length() <= 1) {
                                            ToastUtil.showShortToastRes(getHostActivity(), R.string.error_cui_4);
                                        } else {
                                            uploadImages();
                                        }
                                        break;
                                    case 3:
                                        uploadImages();
                                        break;
                                    default:
                                        ToastUtil.showShortToastRes(getHostActivity(), R.string.error_cui_2);
                                        break;
                                }
                            }
                        }
                    }
                }
        );
        // Binds every view field, so it has to run before any of the listeners below are attached.
        initViews();

        imagePreviewer = new PhotoViewer(getHostActivity());

        addItemImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isItemImage = true;
                        showChoiceDialog();
                    }
                }
        );
        // The item type list read from this extra fills the type grid further down, so the caller
        // must supply it.
        taskResultData = (TaskResultBean.TaskResultData) getIntent().getSerializableExtra("itemTypeData");
        itemId = getIntent().getStringExtra("itemId");
        courseId = getIntent().getStringExtra("courseId");
        // The intent path is used only on first creation; after a restore the saved item path is
        // kept.
        if (savedInstanceState == null) {
            setItemImage(getIntent().getStringExtra("path"));
        } else if (itemImagePath != null) {
            setItemImage(itemImagePath);
        } else {
            // A restore with no saved item image shows the add placeholder in place of the empty
            // item layout.
            itemLayout.setVisibility(View.GONE);
            addItemImageView.setVisibility(View.VISIBLE);
        }
        deleteItemButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the path makes submit report error_cui_1 until a new item image
                        // is set.
                        itemImagePath = null;
                        itemImageView.setImageResource(R.color.transparent);
                        itemLayout.setVisibility(View.GONE);
                        addItemImageView.setVisibility(View.VISIBLE);
                    }
                }
        );
        itemImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Drawable drawable = itemImageView.getDrawable();
                        // The current drawable is passed along with the path, which the analysis
                        // preview does not do.
                        imagePreviewer.show(itemImagePath, drawable);
                    }
                }
        );
        addAnalysisImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isItemImage = false;
                        showChoiceDialog();
                    }
                }
        );
        deleteAnalysisButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        analysisImagePath = null;
                        analysisImageView.setImageResource(R.color.transparent);
                        analysisLayout.setVisibility(View.GONE);
                        addAnalysisImageView.setVisibility(View.VISIBLE);
                    }
                }
        );
        analysisImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imagePreviewer.show(analysisImagePath);
                    }
                }
        );
        // Each ItemType carries an isChoice flag, and the grid click handler keeps it as a single
        // selection.
        itemTypeAdapter = new ItemTypeAdapter(taskResultData.getItemTypeList(), getApplicationContext());
        itemTypeGridView.setAdapter(itemTypeAdapter);
        // The handler uses answerAdapter, which is only assigned further down in onCreate; this
        // works because grid taps are delivered after onCreate has returned.
        itemTypeGridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Every flag is cleared first and then only the tapped type is marked, so
                        // exactly one type is marked at a time.
                        Iterator<TaskResultBean.ItemType> iterator = itemTypeAdapter.getItems().iterator();
                        while (iterator.hasNext()) {
                            iterator.next().isChoice = false;
                        }
                        selectedItemType = itemTypeAdapter.getItems().get(position);
                        selectedItemType.isChoice = true;
                        itemTypeAdapter.notifyDataSetChanged();
                        // Selecting a type discards the previous options. Types 1 and 2 both start
                        // with four options whose index comes from the growing list size (0 to 3)
                        // and differ only in adapter mode 0 or 1; type 3 hides the answer area.
                        // For types 1 to 3 the chosen letters are reset to null, so an answer
                        // picked for an earlier type never carries over.
                        answerAdapter.getItems().clear();
                        switch (selectedItemType.getAnswerType()) {
                            case 1: {
                                answerAdapter.getItems().add(answerAdapter.new AnswerOption(answerAdapter.getItems().size()));
                                answerAdapter.getItems().add(answerAdapter.new AnswerOption(answerAdapter.getItems().size()));
                                answerAdapter.getItems().add(answerAdapter.new AnswerOption(answerAdapter.getItems().size()));
                                answerAdapter.getItems().add(answerAdapter.new AnswerOption(answerAdapter.getItems().size()));
                                answerLayout.setVisibility(View.VISIBLE);
                                answerAdapter.setFilter(null);
                                answerAdapter.setMode(0);
                                updateAnswerButtons();
                                break;
                            }
                            case 2: {
                                answerAdapter.getItems().add(answerAdapter.new AnswerOption(answerAdapter.getItems().size()));
                                answerAdapter.getItems().add(answerAdapter.new AnswerOption(answerAdapter.getItems().size()));
                                answerAdapter.getItems().add(answerAdapter.new AnswerOption(answerAdapter.getItems().size()));
                                answerAdapter.getItems().add(answerAdapter.new AnswerOption(answerAdapter.getItems().size()));
                                answerLayout.setVisibility(View.VISIBLE);
                                answerAdapter.setFilter(null);
                                answerAdapter.setMode(1);
                                updateAnswerButtons();
                                break;
                            }
                            case 3:
                                answerLayout.setVisibility(View.GONE);
                                answerAdapter.setFilter(null);
                                break;
                            default:
                                break;
                        }
                    }
                }
        );
        answerAdapter = new AnswerGridAdapter(new ArrayList<>(), getApplicationContext());
        answerGridView.setAdapter(answerAdapter);
        answerGridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Tapping a chosen option removes it and tapping an unchosen one adds it.
                        // For example, "ac" tapping C gives "a", and "a" tapping A gives null.
                        // Null, not an empty string, is what the submit checks treat as nothing
                        // chosen.
                        String answer = answerAdapter.getFilter();
                        // The option's lower value is the letter as it appears in the
                        // chosen-letters string.
                        String label = answerAdapter.getItems().get(position).lower;
                        if (answer != null && answer.contains(label)) {
                            if (answer.length() == 1) {
                                answerAdapter.setFilter(null);
                            } else {
                                String remaining = answer.replace(label, "");
                                answerAdapter.setFilter(remaining);
                            }
                        } else {
                            answerAdapter.appendFilter(answerAdapter.getItems().get(position).lower);
                        }
                    }
                }
        );
        // Paints the initial selection, difficulty 2, before any button is tapped.
        updateDifficultyButtons();
        difficultyButton1.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        difficulty = 1;
                        updateDifficultyButtons();
                    }
                }
        );
        difficultyButton2.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        difficulty = 2;
                        updateDifficultyButtons();
                    }
                }
        );
        difficultyButton3.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        difficulty = 3;
                        updateDifficultyButtons();
                    }
                }
        );
        addAnswerButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // At most 8 options are kept: a tap at 8 changes nothing but still
                        // refreshes the list and the icons. A new option takes the current size as
                        // its index, so a fifth option gets index 4.
                        if (answerAdapter.getItems().size() < 8) {
                            answerAdapter.getItems().add(answerAdapter.new AnswerOption(answerAdapter.getItems().size()));
                        }
                        answerAdapter.notifyDataSetChanged();
                        updateAnswerButtons();
                    }
                }
        );
        deleteAnswerButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // At least 2 options are kept. Only the last option is removed, and its
                        // letter is taken out of the chosen letters; if nothing is left the filter
                        // becomes null, which is the value submit treats as nothing chosen. For
                        // example, with options a to e and "ae" chosen, removing e leaves "a".
                        if (answerAdapter.getItems().size() > 2) {
                            String removed = answerAdapter.getItems().remove(answerAdapter.getItems().size() - 1).lower;
                            String answer = answerAdapter.getFilter();
                            if (answer != null && answer.contains(removed)) {
                                String remaining = answer.replace(removed, "");
                                answerAdapter.setFilter(remaining.isEmpty() ? null : remaining);
                            }
                        }
                        answerAdapter.notifyDataSetChanged();
                        updateAnswerButtons();
                    }
                }
        );
        // Deferred by 100 ms so the scroll to the top runs after onCreate has filled the views,
        // not while they are still being set up.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, 0);
                    }
                }, 100L
        );
    }

    /**
     * The icons mirror the limits the add and delete handlers enforce: delete shows as disabled at
     * 2 or fewer options, and add at 8 or more.
     */
    private void updateAnswerButtons() {
        if (answerAdapter.getItems().size() <= 2) {
            deleteAnswerButton.setImageResource(R.drawable.content_btn_delete_answer_disabled);
        } else {
            deleteAnswerButton.setImageResource(R.drawable.content_btn_delete_answer_abled);
        }
        if (answerAdapter.getItems().size() >= 8) {
            addAnswerButton.setImageResource(R.drawable.content_btn_add_answer_disabled);
        } else {
            addAnswerButton.setImageResource(R.drawable.content_btn_add_answer_abled);
        }
    }

    /**
     * Must run after setContentView, since every lookup reads the layout set there.
     */
    private void initViews() {
        addItemImageView = findViewById(R.id.add_imgview);
        itemLayout = findViewById(R.id.item_view);
        itemImageView = (ImageView) findViewById(R.id.item_imgview);
        deleteItemButton = findViewById(R.id.del_item_view);
        addAnalysisImageView = findViewById(R.id.add_analysis_imgview);
        analysisLayout = findViewById(R.id.analysis_view);
        analysisImageView = (ImageView) findViewById(R.id.analysis_imgview);
        deleteAnalysisButton = findViewById(R.id.del_analysis_view);
        itemTypeGridView = (GridView) findViewById(R.id.item_type_grid_view);
        difficultyButton1 = (Button) findViewById(R.id.btn_dif_1);
        difficultyButton2 = (Button) findViewById(R.id.btn_dif_2);
        difficultyButton3 = (Button) findViewById(R.id.btn_dif_3);
        answerLayout = findViewById(R.id.item_answer_view);
        answerGridView = (GridView) findViewById(R.id.item_answer_grid_view);
        addAnswerButton = (ImageView) findViewById(R.id.btn_add_answer);
        deleteAnswerButton = (ImageView) findViewById(R.id.btn_del_answer);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
    }

    /**
     * Records the path, shows a compressed bitmap of that file, and swaps the add placeholder for
     * the item layout.
     */
    private void setItemImage(String path) {
        itemImagePath = path;
        itemImageView.setImageBitmap(ImageFileHelper.loadCompressedBitmap(getApplicationContext(), itemImagePath, 400.0F, 800.0F, 100));
        itemLayout.setVisibility(View.VISIBLE);
        addItemImageView.setVisibility(View.GONE);
    }

    /**
     * Same steps as setItemImage, but for the analysis slot.
     */
    private void setAnalysisImage(String path) {
        analysisImagePath = path;
        analysisImageView.setImageBitmap(ImageFileHelper.loadCompressedBitmap(getApplicationContext(), analysisImagePath, 400.0F, 800.0F, 100));
        analysisLayout.setVisibility(View.VISIBLE);
        addAnalysisImageView.setVisibility(View.GONE);
    }

    /**
     * The dialog is built only once; show is skipped while it is already visible, so repeated taps
     * do not open it again.
     */
    private void showChoiceDialog() {
        if (choiceDialog == null) {
            choiceDialog = new ImageChoiceDialog.Builder(getHostActivity())
                    .setPositiveButton(imageSourceClickListener)
                    .setNegativeButton(imageSourceClickListener)
                    .create();
        }
        if (!choiceDialog.isShowing()) {
            choiceDialog.show();
        }
    }

    /**
     * Resets all three buttons to the gray style, then highlights only the one that matches
     * difficulty; a value outside 1 to 3 leaves all three gray.
     */
    private void updateDifficultyButtons() {
        difficultyButton1.setTextColor(getResources().getColor(R.color.f2));
        difficultyButton2.setTextColor(getResources().getColor(R.color.f2));
        difficultyButton3.setTextColor(getResources().getColor(R.color.f2));
        difficultyButton1.setBackgroundResource(R.drawable.br_shape_line_5_gray);
        difficultyButton2.setBackgroundResource(R.drawable.br_shape_line_5_gray);
        difficultyButton3.setBackgroundResource(R.drawable.br_shape_line_5_gray);
        switch (difficulty) {
            case 1:
                difficultyButton1.setTextColor(getResources().getColor(R.color.white));
                difficultyButton1.setBackgroundResource(R.drawable.br_shape_line_5_bule);
                break;
            case 2:
                difficultyButton2.setTextColor(getResources().getColor(R.color.white));
                difficultyButton2.setBackgroundResource(R.drawable.br_shape_line_5_bule);
                break;
            case 3:
                difficultyButton3.setTextColor(getResources().getColor(R.color.white));
                difficultyButton3.setBackgroundResource(R.drawable.br_shape_line_5_bule);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // For request code 103 only the first permission is checked. An empty array, which
            // Android delivers when the request was interrupted, does nothing; a denial shows a
            // toast; otherwise the camera is launched.
            case 103:
                if (permissions.length == 0) {
                    break;
                }
                if (PermissionHelper.isPermissionDenied(this, permissions[0])) {
                    Toast.makeText(this, R.string.open_camera_denied, Toast.LENGTH_SHORT).show();
                    break;
                }
                CameraCapture.launchCamera(getHostActivity());
                break;
            default:
                // super has already been called above for every request code.
                break;
        }
    }

    public Uri getImageContentUri(File file) {
        Uri uri = null;
        String absolutePath = file.getAbsolutePath();
        Cursor cursor = getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ",
                        new String[]{absolutePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            uri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put("_data", absolutePath);
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    private void cropImage(String sourcePath, String outputPath, int outputWidth, int outputHeight) {
        File file = new File(outputPath);
        // Uses the system crop action. With "return-data" false the cropper writes into the
        // "output" Uri instead of returning a bitmap, which is why the crop result is later read
        // back from the stored path.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(getImageContentUri(new File(sourcePath)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("output", Uri.fromFile(file));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * These keys must match the ones read at the start of onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isItem", isItemImage);
        outState.putString("itemPath", itemImagePath);
        outState.putString("anaPath", analysisImagePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. path is the file name most recently stored
        // under "img_from_camera_path".
        if (resultCode == RESULT_OK) {
            String path = SharedPrefs.getString2(getHostActivity(), "img_from_camera_path", "");
            switch (requestCode) {
                // Camera: the shot is expected at the stored path. A new cache path is stored
                // before cropping, so when REQUEST_CROP returns, the stored value names the
                // cropped file and not the original shot.
                case CameraCapture.REQUEST_IMAGE_CAPTURE:
                    if (new File(path).exists()) {
                        String cropPath = FileUtil.getDirPath(getHostActivity(), "cache") + System.currentTimeMillis() + ".jpg";
                        SharedPrefs.putString(getHostActivity(), "img_from_camera_path", cropPath);
                        cropImage(path, cropPath, DensityUtil.dip2px(getApplicationContext(), 200.0F),
                                DensityUtil.dip2px(getApplicationContext(), 200.0F));
                        break;
                    }
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.error_get_img);
                    break;
                // Album: the first entry of the "files" list is cropped into the path stored when
                // the dialog button was tapped. Null data shows nothing; a missing list or missing
                // file shows fail_to_get_img.
                case 602:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        List<String> files;
                        if (extras != null && extras.getStringArrayList("files") != null) {
                            files = extras.getStringArrayList("files");
                        } else {
                            files = null;
                        }
                        if (files != null && files.size() >= 1 && new File(files.get(0)).exists()) {
                            cropImage(files.get(0), path,
                                    DensityUtil.dip2px(getApplicationContext(), 200.0F),
                                    DensityUtil.dip2px(getApplicationContext(), 200.0F));
                            break;
                        }
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.fail_to_get_img);
                    }
                    break;
                // Crop finished: the stored path now names the cropped file, which goes to the
                // slot chosen by isItemImage.
                case REQUEST_CROP:
                    if (isItemImage) {
                        setItemImage(path);
                        break;
                    }
                    setAnalysisImage(path);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uploads the item image first and the analysis image second when it is present, so the
     * returned URLs are read by position: index 0 is the item and index 1, when the list has two
     * entries, is the analysis. Result 1 moves on to submitTask. Any other result shows the server
     * message, while parse errors and failed requests show net_error, and each of these cases
     * hides the progress.
     */
    private void uploadImages() {
        if (!ProgressHelper.isProgressShowing(getHostActivity())) {
            ProgressHelper.showProgress(getHostActivity());
            List<String> list = new ArrayList<>();
            list.add(itemImagePath);
            if (analysisImagePath != null) {
                list.add(analysisImagePath);
            }
            EttApiClient.uploadItemImages(getHostActivity(), list, itemId, new BaseHttpTask() {
                @Override
                public void onMessage(String result) {
                    try {
                        CameraFileBean bean = new Gson().fromJson(result, CameraFileBean.class);
                        // A malformed body or an empty URL list throws inside this try block and
                        // ends in the catch below with net_error.
                        if (bean.getResult() == 1) {
                            submitTask(bean.getData().getAttachUrlList().get(0)
                                            .getAttachUrl(),
                                    bean.getData().getAttachUrlList().size() < 2 ? null
                                            : bean.getData().getAttachUrlList().get(1)
                                            .getAttachUrl());
                        } else {
                            ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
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
                public void onProgress(long total, long current, boolean isUploading) {
                    // Only upload progress moves the bar.
                    if (isUploading) {
                        ProgressHelper.updateProgress(getHostActivity(), total, current);
                    }
                }

                @Override
                public void onResult(HttpException error, String message) {
                    ProgressHelper.hideProgress(getHostActivity());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            });
        }
    }

    /**
     * Sends the uploaded URLs with the chosen type, difficulty, all option letters and chosen
     * letters. For type 3 both letter strings are null.
     */
    private void submitTask(String itemUrl, String analysisUrl) {
        Logger.logTest("TTTT ??? " + answerAdapter.getCount() + " ");
        ProgressHelper.showProgress(getHostActivity());
        EttApiClient.putQuestion(getHostActivity(), courseId, itemId, itemUrl, analysisUrl,
                selectedItemType.getAnswerType(), difficulty, selectedItemType.getItemTypeId(),
                answerAdapter.joinLowerLetters(), answerAdapter.getFilter(),
                new BaseHttpTask() {
                    @Override
                    public void onMessage(String result) {
                        try {
                            CameraFileBean bean = new Gson().fromJson(result, CameraFileBean.class);
                            // On success, itemId is handed back to the caller with RESULT_OK and
                            // the screen closes.
                            if (bean.getResult() == 1) {
                                Intent intent = new Intent();
                                intent.putExtra("itemId", itemId);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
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
                    public void onProgress(long total, long current, boolean isUploading) {
                        if (isUploading) {
                            ProgressHelper.updateProgress(getHostActivity(), total, current);
                        }
                    }

                    @Override
                    public void onResult(HttpException error, String message) {
                        ProgressHelper.hideProgress(getHostActivity());
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (imagePreviewer.isShowing()) {
                imagePreviewer.hide();
            } else {
                finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

}
