/*
 * Starts the system camera so it writes a full-size photo into a new JPEG file in the app's cache
 * directory. requestCamera first handles the CAMERA runtime permission. launchCamera then builds
 * the file path, saves it in SharedPrefs under CAMERA_PATH_KEY and sends the capture intent with
 * REQUEST_IMAGE_CAPTURE. The activity's result handler can then read the stored path back to find
 * the image.
 */
package com.fenvolio.wxapp.frame.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.PermissionHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;

import java.io.File;

/**
 * @explain 拍照相关
 */
public class CameraCapture {
    public static final int REQUEST_IMAGE_CAPTURE = 601;
    public static final String CAMERA_PATH_KEY = "img_from_camera_path";
    static final String JPG_SUFFIX = ".jpg";

    /**
     * 请求拍照
     */
    public static void requestCamera(Activity activity) {
        if (PermissionHelper.isRuntimePermissionSupported()) {
            if (PermissionHelper.isPermissionDenied(activity, Manifest.permission.CAMERA)) {
                // When the permission is missing, this call only makes the request (code 103) and
                // does not open the camera.
                PermissionHelper.requestPermissions(activity, 103,
                        new String[]{Manifest.permission.CAMERA});
            } else {
                launchCamera(activity);
            }
        } else {
            launchCamera(activity);
        }
    }

    /**
     * 启动拍照
     */
    public static void launchCamera(Activity activity) {
        // The millisecond timestamp gives each capture its own file name.
        String path = FileUtil.getDirPath(activity, "cache") + System.currentTimeMillis() + JPG_SUFFIX;
        // The path is persisted rather than kept in memory, so it can still be read when the
        // camera result comes back.
        SharedPrefs.putString(activity, CAMERA_PATH_KEY, path);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUriForFile(activity, new File(path)));
        activity.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }
}
