/*
 * Shows a share sheet whose tiles send one ShareContent to WeChat moments, WeChat chat or Sina
 * Weibo through the Umeng ShareAction, or to QQ and Qzone through the Tencent SDK.
 * ShareDialogBuilder.build() inflates the sheet and gives each tile a ShareClickListener. That
 * listener cancels the dialog first and then dispatches on the tapped view's id. The QQ and Qzone
 * paths share one Tencent instance held by the builder, and they run only when
 * AppInstallUtil.isInstalled reports true. Share results reach callbacks whose bodies do nothing.
 */
package com.fenvolio.wxapp.frame.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.C2HW_Application;
import com.fenvolio.wxapp.frame.util.AppInstallUtil;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;

/**
 * 类描述：分享的对话
 */
public class ShareDialog extends Dialog {

    /**
     * The theme is a style resource; build() always passes R.style.frame_dialog_normal_style.
     */
    public ShareDialog(Activity activity, int theme) {
        super(activity, theme);
    }

    /**
     * One builder may build several dialogs, and all of them share its listeners and Tencent
     * instance.
     */
    public static class ShareDialogBuilder {
        /**
         * Context
         */
        private Activity activity;

        private Button button;

        /**
         * 取消按钮的监听器
         */
        private DialogInterface.OnClickListener cancelListener;

        /**
         * Created lazily by whichever QQ path runs first and then reused. shareToQq builds a new
         * instance from the app id, while shareToQzone takes the application's instance, so the
         * first path used decides where it comes from.
         */
        private Tencent tencent;
        /**
         * Passed to both Tencent share calls. Every callback is empty, so completion, cancel and
         * errors are not reported back.
         */
        IUiListener qqListener= new IUiListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object response) {
            }

            @Override
            public void onError(UiError e) {
            }
        };

        /**
         * Set as the callback on each Umeng ShareAction. No branch acts on the outcome, including
         * the WEIXIN_FAVORITE check.
         */
        private UMShareListener shareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                if (platform.name().equals("WEIXIN_FAVORITE")) {
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {

            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        };

        /**
         * The activity inflates the sheet, resolves resources and is passed to both share SDKs as
         * the launching activity.
         */
        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Must be called before build() to take effect, because build() reads the field once when
         * it wires the cancel button.
         */
        public ShareDialogBuilder setCancelListener(DialogInterface.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /**
         * The content object is captured by every tile listener, so its getters run at click time
         * and see any changes made after build().
         */
        public ShareDialog build(final ShareContent content) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ShareDialog dialog = new ShareDialog(activity, R.style.frame_dialog_normal_style);
            View layout = inflater.inflate(R.layout.base_share_bottom_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A custom cancel listener replaces the default cancel, so the sheet stays open unless
            // the listener closes it. It receives BUTTON_NEGATIVE as the button value.
            if (cancelListener != null) {
                layout.findViewById(R.id.cancle_bt).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        cancelListener.onClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            } else {
                // Without a custom listener, cancel() closes the sheet and fires any
                // OnCancelListener set on the dialog.
                layout.findViewById(R.id.cancle_bt).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
            }
            // Every tile gets its own listener instance, but they all share the same content and
            // dialog. Dispatch relies on the view's id.
            layout.findViewById(R.id.wxcircle_view).setOnClickListener(new ShareClickListener(content, dialog));
            layout.findViewById(R.id.wx_view).setOnClickListener(new ShareClickListener(content, dialog));
            layout.findViewById(R.id.sina_view).setOnClickListener(new ShareClickListener(content, dialog));
            layout.findViewById(R.id.qzone_view).setOnClickListener(new ShareClickListener(content, dialog));
            layout.findViewById(R.id.qq_view).setOnClickListener(new ShareClickListener(content, dialog));
            // Tapping base_view also cancels the sheet, like the default cancel button.
            layout.findViewById(R.id.base_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            // Sets the already added view again as the content, making it the dialog's whole
            // content view.
            dialog.setContentView(layout);
            //设置之后可以使点击Dialog以外的区域Dialog消失
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            return dialog;
        }

        /**
         * An inner class rather than a static one, so it can reach the builder's activity, Tencent
         * instance and listeners.
         */
        class ShareClickListener implements View.OnClickListener {
            ShareContent content;
            /**
             * Held as DialogInterface because cancel() is the only call this listener makes on it.
             */
            DialogInterface dialog;

            public ShareClickListener(ShareContent content, DialogInterface dialog) {
                this.content = content;
                this.dialog = dialog;
            }

            @Override
            public void onClick(View v) {
                // Cancelling first closes the sheet even when the share then does nothing, as with
                // QQ or Qzone when the install check fails.
                dialog.cancel();
                // An id that matches none of the cases leaves the sheet closed and shares nothing.
                switch (v.getId()) {
                    case R.id.wxcircle_view:
                        // Each getter resolves its default at this point, so empty fields are sent
                        // as their resource values and never as blanks.
                        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setCallback(shareListener)
                                .withMedia(new UMImage(activity, content.getImageUrl()))
                                .withTitle(content.getTitle())
                                .withText(content.getContent())
                                .withTargetUrl(content.getTargetUrl())
                                .share();
                        break;
                    case R.id.wx_view:
                        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                                .setCallback(shareListener)
                                .withMedia(new UMImage(activity, content.getImageUrl()))
                                .withTitle(content.getTitle())
                                .withText(content.getContent())
                                .withTargetUrl(content.getTargetUrl())
                                .share();
                        break;
                    case R.id.sina_view:
                        new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA)
                                .setCallback(shareListener)
                                .withMedia(new UMImage(activity, content.getImageUrl()))
                                .withTitle(content.getTitle())
                                .withText(content.getContent())
                                .withTargetUrl(content.getTargetUrl())
                                .share();
                        break;
                    case R.id.qzone_view:
                        // Qzone goes through the Tencent SDK directly rather than through
                        // ShareAction.
                        shareToQzone(content);
                        break;
                    case R.id.qq_view:
                        // QQ likewise bypasses Umeng and calls the Tencent SDK.
                        shareToQq(content);
                        break;
                }

            }
        }

        /**
         * Does nothing at all when AppInstallUtil.isInstalled returns false, and the sheet has
         * already closed by then.
         */
        private void shareToQq(ShareContent content){
            if(AppInstallUtil.isInstalled(activity)){
                // Reuses an instance created by an earlier QQ or Qzone share, so the app id lookup
                // happens at most once per builder.
                if(tencent==null){
                    //实例化Tencent，appid为必须参数
                    tencent = Tencent.createInstance(activity.getResources().getString(R.string.qq_app_id),activity);
                }
                // The params Bundle carries the key names that Tencent.shareToQQ reads, each
                // filled from the content getters.
                final Bundle params = new Bundle();
                params.putString("title", content.getTitle());
                params.putString("targetUrl", content.getTargetUrl());
                params.putString("summary", content.getContent());
                params.putString("imageUrl", content.getImageUrl());
                params.putString("appName", activity.getResources().getString(R.string.app_name));
                // req_type and cflag are sent as fixed numeric values for every QQ share.
                params.putInt("req_type", 1);
                params.putInt("cflag", 0);
                tencent.shareToQQ(activity, params, qqListener);
            }
        }

        /**
         * Follows the same install check as shareToQq and does nothing when it fails.
         */
        private void shareToQzone(ShareContent content){
            if(AppInstallUtil.isInstalled(activity)){
                if(tencent==null) {
                    // The application's instance is used here instead of creating one, and later
                    // QQ shares from this builder reuse it.
                    tencent = C2HW_Application.getInstance().getTencent();
                }
                // QzoneShare is built from the token of whichever instance the builder holds.
                QzoneShare share = new QzoneShare(activity, tencent.getQQToken());
                final Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", content.getTitle());
                params.putString("summary", content.getContent());
                params.putString("targetUrl", content.getTargetUrl());
                // Qzone takes its images as a list, so the single image URL is wrapped as a list
                // of one. The QQ path sends it as a plain string.
                ArrayList<String> imageUrls = new ArrayList<String>();
                imageUrls.add(content.getImageUrl() );
                params.putStringArrayList("imageUrl", imageUrls);
                share.shareToQzone(activity, params, qqListener);
            }
        }
    }
}
