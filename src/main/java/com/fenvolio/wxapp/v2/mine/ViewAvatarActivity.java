/*
 * Shows the user's avatar twice. The foreground image is loaded from the URL in the "photo" pref.
 * The background is a blurred copy made off the main thread by AvatarDecodeTask, starting from the
 * bitmap passed in the "photo_img" extra. The change button opens a two-choice sheet whose
 * listener starts ImgClipActivity for request 210, and the returned file path is uploaded. On
 * success the new URL is blurred into the background, saved to the pref and shown in front. The
 * avatarBitmap field is shared between the intent, the decode task and later uploads.
 */
package com.fenvolio.wxapp.v2.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.ImageChoiceDialog;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.PhotoBean;
import com.fenvolio.wxapp.v2.api.BlurHelper;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 查看头像
 */
public class ViewAvatarActivity extends BaseActivity {

    ImageChoiceDialog actionSheet;

    Button changeAvatarButton;

    ImageView avatarView;

    ImageView bgAvatarView;

    /**
     * Source for the background blur. It is set from the intent, then replaced on the background
     * thread whenever a later download or file decode succeeds, so a failed load blurs the
     * previous image again.
     */
    private Bitmap avatarBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_avatar);

        setUpViews();

    }

    private void setUpViews() {

        bgAvatarView = (ImageView)findViewById(R.id.bg_avatar);

        avatarView = (ImageView)findViewById(R.id.img_avatar);

        // getExtras() returns null when the intent carries no extras, so the activity must be
        // started with an extras bundle holding "photo_img".
        avatarBitmap = (Bitmap)getIntent().getExtras().getParcelable("photo_img");

        // The empty url matches neither the "http" branch nor the leading "/" branch in
        // decodeAvatar, so this call only blurs the bitmap taken from the intent.
        loadBitmap("");

        showAvatar();

        changeAvatarButton = (Button)findViewById(R.id.btn_change_avatar);
        changeAvatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerSheet();
            }
        });

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Shows the stored avatar at its 480x480 variant by inserting "_480_480" before the last dot,
     * so ".../a.jpg" becomes ".../a_480_480.jpg". Without a "photo" pref the default image is
     * shown, and a URL without a dot is used as it is.
     */
    private void showAvatar() {

        String imgUrl = SharedPrefs.getString2(getHostActivity(), "photo", null);
        if (imgUrl == null) {
            avatarView.setImageResource(R.drawable.v2_img_user_default);
            return;
        }
        int dot = imgUrl.lastIndexOf(".");

        ImageHelper.displayImageWithRes(
                dot < 0 ? imgUrl : new StringBuffer(imgUrl).insert(dot,"_480_480").toString(),
                avatarView, 0, R.drawable.v2_img_user_default);

    }

    /**
     * 底部弹出对话层事件
     */
    DialogInterface.OnClickListener pickerListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Both sheet buttons share this listener. The positive button (camera label) sends
            // type 601, the negative button (storage label) sends 602, and any other button starts
            // ImgClipActivity with no type. Request code 210 is the value onActivityResult checks
            // for.
            Intent intent = new Intent(getHostActivity(),ImgClipActivity.class);
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    intent.putExtra("type", 601);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    intent.putExtra("type", 602);
                    break;
            }
            ViewAvatarActivity.this.startActivityForResult(
                    intent, 210);
            dialog.cancel();
        }
    };

    /**
     * 弹出对话层
     */
    private void showPickerSheet() {

        // The sheet is built once and reused, and the isShowing check keeps a second tap from
        // showing it again while it is open.
        if (actionSheet == null) {
            actionSheet = new ImageChoiceDialog
                    .Builder(getHostActivity())
                    .setPositiveButton(R.string.choice_img_from_camera,
                            pickerListener)

                    .setNegativeButton(R.string.choice_img_from_sdcard,
                            pickerListener).create();
        }
        if (!actionSheet.isShowing()) {
            actionSheet.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 210 is handled. The "bitmap" extra carries a file
        // path, and the upload is skipped when no file exists there.
        if (resultCode == RESULT_OK && requestCode == 210) {
            String file_name = data.getStringExtra("bitmap");
            if (new File(file_name).exists()) {
                uploadAvatar(file_name);
            }
        }


    }

    /**
     * 上传文件更新头像
     *
     * @param filePath
     */
    private void uploadAvatar(final String filePath) {
        // The progress indicator is hidden in both the failure and the message callback, so it
        // stays up until the request ends either way.
        ProgressHelper.showProgress(getHostActivity());
        EttApiClient.uploadUserPhoto(getHostActivity(), filePath, new BaseHttpTask() {
            @Override
            public void onProgress(long totalSize, long remainingSize, boolean done) {

            }

            @Override
            public void onResult(HttpException error, String errorMsg) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }

            @Override
            public void onMessage(String message) {
                ProgressHelper.hideProgress(getHostActivity());
                try {

                    // A malformed body, or a body with no data object, throws inside this try and
                    // lands in the catch, which shows the same network-error toast as a failed
                    // request.
                    PhotoBean photoBean = new Gson().fromJson(
                            message, PhotoBean.class);

                    if (photoBean.getResult() > 0) {
                        loadBitmap(photoBean.getData().getUserPhoto());
                        // Saved before showAvatar runs, because that method reads
                        // this pref to refresh the foreground image.
                        SharedPrefs.putString(getHostActivity(), "photo", photoBean.getData().getUserPhoto());
                        showAvatar();
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), photoBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }
        });

    }


    /**
     * Each call starts a new task. A url containing "http" is downloaded, an absolute path is
     * decoded from disk, and anything else keeps the current avatarBitmap.
     */
    private void loadBitmap(String url) {
        AvatarDecodeTask avatarDecodeTask = new AvatarDecodeTask(url);
        avatarDecodeTask.execute(avatarBitmap);

    }

    /**
     * Runs the download, decode and blur in doInBackground, then sets the blurred result on the
     * background view from onPostExecute, which runs on the main thread.
     */
    class AvatarDecodeTask extends AsyncTask<Bitmap, Void, Bitmap> {

        private final String url;

        public AvatarDecodeTask(String url) {
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            return decodeAvatar(params);
        }


        @Override
        protected void onPostExecute(Bitmap homeBitmap) {
            showResult(homeBitmap);
        }

        /**
         * Works on the avatarBitmap field rather than on its arguments. Download and file errors
         * are printed and caught, leaving the field unchanged before it is blurred.
         */
        protected Bitmap decodeAvatar(Bitmap... avatars) {

            try {

                if (url.contains("http")) {
                    URL imageUrl = new URL(url);
                    InputStream in = imageUrl.openStream();
                    try {
                        avatarBitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        // Closing in finally releases the stream even when decoding throws.
                        in.close();
                    }
                } else if (url.startsWith("/")) {
                    avatarBitmap = BitmapFactory.decodeFile(url);
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            BlurHelper blur = new BlurHelper(getHostActivity());
            return blur.blur(avatarBitmap, 4.0F);
        }


        protected void showResult(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            bgAvatarView.setImageBitmap(bitmap);


        }

    }

}
