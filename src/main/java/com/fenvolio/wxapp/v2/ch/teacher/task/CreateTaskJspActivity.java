/*
 * Hosts a web page where the teacher builds a task and connects it to native features such as
 * photos and publishing. getJspUrl builds a signed URL from stored login values and the subject
 * passed in the intent, and the page loads in a WebView. After every page load, the activity calls
 * the page's getQuesRules() script. The page reports back through JavaScript alerts whose message
 * is JSON, and onJsAlert routes each alert by its result code. One of those codes starts the photo
 * flow: camera or album, then crop, then CameraUploadTask, and finally putQuestion() on the page
 * with the uploaded item id. taskResultData and itemId survive recreation through the saved
 * instance state.
 */
package com.fenvolio.wxapp.v2.ch.teacher.task;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fenvolio.common.codec.util.SignUtil;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.album.ImgCardListActivity;
import com.fenvolio.wxapp.frame.album.ImgFolderListActivity;
import com.fenvolio.wxapp.frame.dialog.ImageChoiceDialog;
import com.fenvolio.wxapp.frame.ui.CameraCapture;
import com.fenvolio.wxapp.frame.ui.PhotoViewer;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.ImageFileHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.PermissionHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.bean.SubLessonBean;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskResultBean;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 老师布置作业指令交互界面
 *
 */
public class CreateTaskJspActivity extends BaseActivity {

    /**
     * Shows the task page; stopped and destroyed in onDestroy.
     */
    WebView webView;

    /**
     * Subject, grade and lesson read from the "subjectListData" extra. Its ids go into the page
     * URL, the publish screen and the upload request, so getJspUrl needs it to be non-null.
     */
    SubLessonBean.SubLessonData.SubjectListData subjectListData;

    /**
     * Question rules from the last 2000 alert. isItemReady requires the first item type here to
     * have a non-zero answer type before a photo can be taken. Saved and restored under
     * "itemTypeData".
     */
    TaskResultBean.TaskResultData taskResultData;

    /**
     * Id of the question the next photo belongs to, taken from a 2002 alert. onSaveInstanceState
     * writes it into taskResultData, and it is sent on to CameraUploadTask.
     */
    String itemId;

    /**
     * Request codes matched in onActivityResult. The album uses 602 and the camera uses
     * CameraCapture.REQUEST_IMAGE_CAPTURE.
     */
    public static final int CROP_REQUEST_CODE = 1001;
    public static final int UPLOAD_REQUEST_CODE = 1002;

    /**
     * Full-screen viewer for images sent with result 2001; the back key closes it before it closes
     * the activity.
     */
    PhotoViewer imageViewer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_task_jsp_create);

        //检测之前保存的数据
        if (savedInstanceState != null) {
            taskResultData = (TaskResultBean.TaskResultData) savedInstanceState.get("itemTypeData");
            if (taskResultData != null) {
                itemId = taskResultData.getItemId();
            }
        }

        imageViewer = new PhotoViewer(getHostActivity());

        subjectListData = (SubLessonBean.SubLessonData.SubjectListData) getIntent().getSerializableExtra("subjectListData");
        webView = (WebView) findViewById(R.id.webView);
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
                // Each page start shows the progress indicator and the matching finish hides it.
                ProgressHelper.showProgress(getHostActivity());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ProgressHelper.hideProgress(getHostActivity());
                // Requests the question rules again after every load. The page answers with a 2000
                // alert that fills taskResultData.
                webView.loadUrl("javascript:getQuesRules()");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load.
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
                // Confirms the alert at once so the page's script is not left waiting on a dialog.
                // Returning true keeps WebView from showing its own alert.
                result.confirm();
                Logger.logNetResult(message);
                // Every recognised code returns early. Only unparsable messages, a null parse
                // result and unknown codes fall through to the toast at the end.
                try {
                    TaskResultBean taskResultBean = new Gson().fromJson(message, TaskResultBean.class);
                    // Result 611 closes this screen.
                    if (taskResultBean.getResult() == 611) {
                        finish();
                        return true;
                    }
                    if (taskResultBean.getResult() == 610) {
                        // Result 610 opens the publish screen with type 2 and the paper id from
                        // the message; the video flow opens the same screen with type 1.
                        Intent intent = new Intent(getHostActivity(), PushTaskActivity.class);
                        intent.putExtra("subjectListData", subjectListData);
                        intent.putExtra("id", taskResultBean.getData().getPaperid());
                        intent.putExtra("getGradetId", subjectListData.getGradetId());
                        intent.putExtra("getSubjectId", subjectListData.getSubjectId());
                        intent.putExtra("type", 2);
                        startActivity(intent);
                        return true;
                    }
                    if (taskResultBean.getResult() == 2002) {
                        // Result 2002 records the question id, then offers camera or album only if
                        // isItemReady passes.
                        itemId = taskResultBean.getData().getItemId();
                        showImageChoiceDialog();
                        return true;
                    }
                    if (taskResultBean.getResult() == 2000) {
                        // Result 2000 replaces the stored rules.
                        taskResultData = taskResultBean.getData();
                        return true;
                    }
                    if (taskResultBean.getResult() == 2001){
                        // Result 2001 with an empty image list is only logged. Otherwise each
                        // image string becomes an ImageItem path, and the viewer opens at the
                        // index given in the message.
                        if (taskResultBean.getData().getImgList() == null || taskResultBean.getData().getImgList().size() == 0){
                            Logger.logError("error 204003");
                            return true;
                        }
                        //显示图片
                        List<ImageFileHelper.ImageItem> items = new ArrayList<>();
                        for (TaskResultBean.ImgStr imgStr:taskResultBean.getData().getImgList()){
                            ImageFileHelper.ImageItem imageItem = new ImageFileHelper.ImageItem();
                            imageItem.path = imgStr.getImgStr();
                            items.add(imageItem);
                        }
                        imageViewer.showPhotos(items,taskResultBean.getData().getImgIndex());
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                }
                // Non-JSON text and unknown codes are shown to the user as a toast.
                ToastUtil.showShortToast(getHostActivity(), message);
                return true;
            }
        });
        // Loading starts only after both clients are attached, so the first page's events and
        // alerts are handled.
        webView.loadUrl(getJspUrl());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 隐藏页面的＋、－缩放按钮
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
        // Forwards pause and resume so the WebView pauses and resumes its own processing together
        // with the activity.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops and frees the WebView before the activity itself is torn down.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Puts the same six values both into the query string and into params, then appends the
     * signature SignUtil computes over params and the method name. time is read once so the sent
     * value and the signed value match. For example, with no stored schoolId, "schoolid=0" is both
     * sent and signed.
     */
    private String getJspUrl() {
        String jid = DesCrypto.getJid(getApplicationContext());
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(getApplicationContext(), "schoolId", 0));
        String time = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> params = new HashMap<>();
        params.put("jid", jid);
        params.put("schoolid", schoolId);
        params.put("subjectid", String.valueOf(subjectListData.getSubjectId()));
        params.put("gradeid", String.valueOf(subjectListData.getGradetId()));
        params.put("courseid", String.valueOf(subjectListData.getLessonId()));
        params.put("time", time);
        StringBuilder builder = new StringBuilder("http://service.example/app-service/im2.0.4?m=imGenderPaperTest");
        builder.append("&").append("jid").append("=").append(jid);
        builder.append("&").append("schoolid").append("=").append(schoolId);
        builder.append("&").append("subjectid").append("=").append(subjectListData.getSubjectId());
        builder.append("&").append("gradeid").append("=").append(subjectListData.getGradetId());
        builder.append("&").append("courseid").append("=").append(subjectListData.getLessonId());
        builder.append("&").append("time").append("=").append(time);
        String sign = SignUtil.buildSign("imGenderPaperTest", params);
        builder.append("&").append("sign").append("=").append(sign);
        String url = builder.toString();
        Logger.logTest("getJspUrl " + builder.toString());
        return url;
    }

    /**
     * The dialog is built once and reused. It is not shown again while already visible, so
     * repeated 2002 alerts do not stack dialogs.
     */
    private void showImageChoiceDialog() {
        if (isItemReady()) {
            if (choiceDialog == null) {
                choiceDialog = new ImageChoiceDialog.Builder(getSelfActivity()).setPositiveButton(dialogClickListener).setNegativeButton(dialogClickListener).create();
            }
            if (!choiceDialog.isShowing()) {
                choiceDialog.show();
            }
        }
    }

    ImageChoiceDialog choiceDialog;

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Readiness is checked again at click time; in every case the dialog is cancelled
            // afterwards.
            if (CreateTaskJspActivity.this.isItemReady()) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        // The negative button opens the album limited to one image through a
                        // static field, with the result under request code 602. The positive
                        // button goes to CameraCapture.
                        ImgCardListActivity.maxSelect = 1;
                        Intent intent = new Intent(CreateTaskJspActivity.this.getSelfActivity(), ImgFolderListActivity.class);
                        CreateTaskJspActivity.this.startActivityForResult(intent, 602);
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        CameraCapture.requestCamera(CreateTaskJspActivity.this.getHostActivity());
                        break;
                    default:
                        break;
                }
                dialog.cancel();
            } else {
                dialog.cancel();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 103:
                // Code 103 launches the camera only if it reports a first permission that was not
                // denied. An empty permissions array counts as a refusal.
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

    /**
     * Runs two checks in order. First, rules must be present and the first item type's answer type
     * must be non-zero; if not, the user gets a toast and the rules are requested from the page
     * again. Second, itemId must be non-empty. Only when both pass does the photo flow start.
     */
    private boolean isItemReady() {
        //首先判断图像类型是否为普通型题目
        if (taskResultData == null || taskResultData.getItemTypeList() == null || taskResultData.getItemTypeList().size() == 0 || taskResultData.getItemTypeList().get(0).getAnswerType() == 0) {
            ToastUtil.showShortToastRes(getHostActivity(), R.string.error_204001);
            webView.loadUrl("javascript:getQuesRules()");
            Logger.logError("error 204001");
            return false;
        }
        if (itemId == null || itemId.length() == 0) {
            ToastUtil.showShortToastRes(getHostActivity(), R.string.error_204002);
            Logger.logError("error 204002");
            return false;
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Folds itemId into taskResultData. If there are no rules yet, null is stored and itemId
        // is not kept.
        if (taskResultData != null) {
            taskResultData.setItemId(itemId);
        }
        outState.putSerializable("itemTypeData", taskResultData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, so a cancelled camera, album, crop or upload does
        // nothing.
        if (resultCode == RESULT_OK) {
            // Holds whatever file the previous step recorded. When the crop returns, it is the
            // crop target written just before cropping began.
            String path = SharedPrefs.getString2(getSelfActivity(), "img_from_camera_path", "");
            switch (requestCode) {
                case CameraCapture.REQUEST_IMAGE_CAPTURE://从相机获得照片
                    File photoFile = new File(path);
                    if (photoFile.exists()) {
                        // Stores a fresh cache file name under the same key before cropping, so
                        // the crop result finds the cropped output and not the raw photo. Both
                        // camera and album crops request 200 × 200 dp, converted to pixels.
                        String cameraPath = FileUtil.getDirPath(getSelfActivity(), "cache") + System.currentTimeMillis() + ".jpg";
                        SharedPrefs.putString(getSelfActivity(), "img_from_camera_path", cameraPath);
                        cropImage(path, cameraPath, DensityUtil.dip2px(getApplicationContext(), 200f), DensityUtil.dip2px(
                                getApplicationContext(), 200f));
                    } else {
                        ToastUtil.showShortToastRes(getSelfActivity(), R.string.error_get_img);
                    }
                    break;
                case 602: {//从相册获得照片
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        List<String> files = null;
                        if (extras != null && extras.getStringArrayList("files") != null) {
                            files = extras.getStringArrayList("files");
                        }

                        // Uses only the first returned path, and only if that file exists. The
                        // empty target lets cropImage choose and record a cache file.
                        if (files != null && files.size() >= 1 && new File(files.get(0)).exists()) {
                            cropImage(files.get(0), "", DensityUtil.dip2px(getApplicationContext(), 200f), DensityUtil.dip2px(
                                    getApplicationContext(), 200f));
                        } else {
                            ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_to_get_img);
                        }
                    }
                    break;
                }
                case CROP_REQUEST_CODE: {
                    // Sends the cropped file, the rules, the item id and the lesson id to
                    // CameraUploadTask.
                    Intent intent = new Intent(getHostActivity(), CameraUploadTask.class);
                    intent.putExtra("path", path);
                    intent.putExtra("itemTypeData", taskResultData);
                    intent.putExtra("itemId", itemId);
                    intent.putExtra("courseId", String.valueOf(subjectListData.getLessonId()));
                    startActivityForResult(intent,UPLOAD_REQUEST_CODE);
                    break;
                }
                case UPLOAD_REQUEST_CODE: {
                    if (data != null) {
                        // This local itemId comes from the upload result, not from the field. It
                        // is passed to putQuestion() as a quoted string.
                        String itemId = data.getStringExtra("itemId");
                        webView.loadUrl("javascript:putQuestion(\""+itemId+"\")");
                    }
                    break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open image viewer first, otherwise it finishes the activity; the
        // WebView's own history is never walked.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (imageViewer.isShowing()) {
                imageViewer.hide();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public Uri getImageContentUri(File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private String cropOutputPath;

    /**
     * An empty targetPath becomes a timestamped cache file, recorded in the preference so
     * onActivityResult can locate it. The system crop intent reads the source as a content URI.
     * With return-data false, it writes a JPEG to the target file instead of returning the bitmap.
     * The result arrives under CROP_REQUEST_CODE.
     */
    private void cropImage(String originalPath, String targetPath, int width, int height) {
        if (TextUtils.isEmpty(targetPath)) {
            targetPath = FileUtil.getDirPath(CreateTaskJspActivity.this, "cache") + System.currentTimeMillis() + ".jpg";
            SharedPrefs.putString(CreateTaskJspActivity.this, "img_from_camera_path", targetPath);
        }
        File targetFile = new File(targetPath);
        cropOutputPath = targetFile.getAbsolutePath();

        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(getImageContentUri(new File(originalPath)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(targetFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection

        startActivityForResult(intent, CROP_REQUEST_CODE);
    }
}
