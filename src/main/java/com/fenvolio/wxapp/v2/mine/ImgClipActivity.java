/*
 * Lets the user crop a picture taken with the camera or picked from the album, and returns the
 * cropped picture's file path to the caller. onCreate reads the "type" extra and, after a short
 * delay on a background thread, starts either the camera capture or a one-image album picker.
 * onActivityResult decodes the returned picture scaled down, loads it into the clip layout and
 * hides the black cover. The title button clips the picture, saves it as a JPG in the cache
 * folder, and finishes with RESULT_OK and the path under EXTRA_BITMAP. A result other than OK from
 * either source closes the screen.
 */
package com.fenvolio.wxapp.v2.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.album.ImgCardListActivity;
import com.fenvolio.wxapp.frame.album.ImgFolderListActivity;
import com.fenvolio.wxapp.frame.ui.CameraCapture;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.ImageFileHelper;
import com.fenvolio.wxapp.frame.util.PermissionHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.clip.ClipImageLayout;

import java.io.IOException;
import java.util.List;

/**
 * 图片裁切页面
 *
 */
public class ImgClipActivity extends BaseActivity {

    /**
     * These request codes are also the accepted values of the EXTRA_TYPE extra, so a caller passes
     * one of them to choose the image source; any other value starts neither source.
     */
    public static final int  REQUEST_CAMERA  = 601;
    public static final int  REQUEST_ALBUM   = 602;
    public static final String EXTRA_TYPE     = "type";
    /**
     * Carries the saved file's path as a String, not a Bitmap object.
     */
    public static final String EXTRA_BITMAP   = "bitmap";

    ClipImageLayout clipImageLayout;
    /**
     * Covers the clip area until a picture has been loaded into it.
     */
    View blackView;

    static final String JPG_SUFFIX = ".jpg";
    /**
     * Shared-preferences key for the camera photo's path; the camera result is read from there,
     * not from the returned intent.
     */
    static final String KEY_CAMERA_PATH = "img_from_camera_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_mine_imgclip);

        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleText(getResources().getString(R.string.title_photo));

        // The source picker is started from a separate thread after sleeping 100 ms; an interrupt
        // only prints the stack trace and the picker still starts.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Intent intent = getIntent();
                int type = intent.getIntExtra(EXTRA_TYPE,0);
                if(type == REQUEST_CAMERA) {
                    CameraCapture.requestCamera(getHostActivity());
                } else if(type == REQUEST_ALBUM) {
                    // Limits the picker to one image; onActivityResult uses only the first
                    // returned path in any case.
                    ImgCardListActivity.maxSelect = 1;

                    // 选择文件
                    Intent selectImgs = new Intent(getSelfActivity(), ImgFolderListActivity.class);
                    startActivityForResult(selectImgs, REQUEST_ALBUM);
                }
            }
        }.start();

        clipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        blackView = findViewById(R.id.black_view);
        blackView.setVisibility(View.VISIBLE);

        final ImageView clipButton = titleImage() ;
        clipButton.setImageResource(R.drawable.v2_mine_icd_clip_icon);
        clipButton.setVisibility(View.VISIBLE);
        int padding = DensityUtil.dip2px( getApplicationContext(), 10.0f);
        clipButton.setPadding(padding, padding, padding, padding);

        clipButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Disabled while clipping so repeated taps cannot save several files;
                        // every failure path turns it back on.
                        clipButton.setEnabled(false);
                        // If the storage check fails, nothing is saved and the screen stays open.
                        if(FileUtil.checkSdCard(ImgClipActivity.this)) {
                            try {
                                Bitmap bitmap = clipImageLayout.clip();
                                // The name is the current time in milliseconds plus ".jpg",
                                // appended directly to whatever getDirPath returns, e.g. "<cache
                                // dir>" + "<millis>" + ".jpg".
                                String cachePath = FileUtil.getDirPath(getApplicationContext(), "cache") +
                                                         System.currentTimeMillis() + JPG_SUFFIX;
                                FileUtil.saveBitmap(cachePath, bitmap);

                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_BITMAP, cachePath);
                                setResult(RESULT_OK, intent);
                                finish();
                            } catch (IOException e) {
                                clipButton.setEnabled(true);
                                ToastUtil.showShortToast(ImgClipActivity.this, "无法储存图片\n错误原因:" + e.toString());
                            }

                        }else{
                            clipButton.setEnabled(true);
                        }

                    }

                }

        );

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result from either source closes the screen without calling
        // setResult, so the caller gets Android's default RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
           finish();
        } else {
            switch (requestCode) {
                case REQUEST_CAMERA: {

                    // Falls back to an empty string when no path has been stored.
                    String photoPath = SharedPrefs.getString2(getSelfActivity(), KEY_CAMERA_PATH, "");
                    if(photoPath != null) {
                        blackView.setVisibility(View.GONE);
                        clipImageLayout.setImageBitmap(ImageFileHelper.decodeScaledBitmap(getApplicationContext(), photoPath, 480.0F, 480.0F, 1000));
                    }else{
                        finish();
                    }
                }
                 break;

                case REQUEST_ALBUM: {
                    // If data is null, or the "files" list is missing or empty, nothing is loaded
                    // and the black cover stays visible.
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        List<String> fileList = null;
                        if ((bundle != null) && (bundle.getStringArrayList("files") != null)) {
                            fileList = bundle.getStringArrayList("files");
                        }
                        if ((fileList != null) && (fileList.size() >= 1)) {
                            // Only the first selected path is used, which matches maxSelect = 1.
                            String path = fileList.get(0);
                            if(path != null) {
                                blackView.setVisibility(View.GONE);
                                clipImageLayout.setImageBitmap(ImageFileHelper.decodeScaledBitmap(getApplicationContext(), path, 480.0F, 480.0F, 1000));
                            }else{
                                finish();
                            }
                        }
                    }
                }
                 break;

                default:

                    break;

            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
         switch (requestCode) {
            // 相机权限请求
            case 103 : {
                // An empty permissions array counts as denied, and only the first permission is
                // checked.
                boolean denied = permissions.length == 0 || PermissionHelper.isPermissionDenied(this, permissions[0]);
                if (denied) {
                    Toast.makeText(this, R.string.open_camera_denied, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Once permission is granted, the camera is opened directly.
                    CameraCapture.launchCamera(getHostActivity());
                }
            }
            break;
            default:
                break;
         }
    }

}
