/*
 * Gives activities shared access to a title bar found by fixed view ids, plus skin helpers. The
 * getters return null when the current layout lacks the id, and the setters and show/hide methods
 * check for null first and then do nothing. The superclass runs applyTitleSkin on every resume,
 * which swaps three title images for skin files through loadSkinIcon. applySkin and restoreSkin
 * show and hide a progress indicator.
 */
package com.fenvolio.wxapp.frame.superclass;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;

public abstract class BaseActivity extends SuperBaseActivity {

    public final static int LIMIT = 50;

    // title view
    protected View titleView() {
        return findViewById(R.id.title_view);
    }

    // 返回
    protected View titleBackView() {
        return findViewById(R.id.title_back);
    }

    // 返回文字
    protected TextView titleBackText() {
        // Casting null succeeds, so a layout without this view makes the getter return null
        // instead of throwing, and callers must check for null.
        return ((TextView) findViewById(R.id.title_back_text));
    }

    // 标题
    protected TextView titleText() {
        return ((TextView) findViewById(R.id.title_text));
    }

    // 完成按钮
    protected Button finishButton() {
        return ((Button) findViewById(R.id.title_finish));
    }

    protected Button finishButton2() {
        return ((Button) findViewById(R.id.title_finish2));
    }

    protected ImageView titleImage() {
        return ((ImageView) findViewById(R.id.title_img));
    }

    protected ImageView titleImage2() {
        return ((ImageView) findViewById(R.id.title_img2));
    }

    // 排序
    protected ImageView sortButton() {
        return ((ImageView) findViewById(R.id.title_btn_sort));
    }

    protected ImageView titleTextArrow() {
        return ((ImageView) findViewById(R.id.title_text_arrow));
    }

    protected View titleBtView() {
        return findViewById(R.id.title_bt_view);
    }

    // 设置返回按钮的文字
    protected void setBackText(String text) {
        // The first lookup only guards against layouts that have no back text, and the view is
        // then looked up again to set it.
        if (findViewById(R.id.title_back_text) != null)
            ((TextView) findViewById(R.id.title_back_text)).setText(text);
    }

    // 设置标题文字
    protected void setTitleText(String text) {
        if (findViewById(R.id.title_text) != null)
            ((TextView) findViewById(R.id.title_text)).setText(text);
    }

    protected void setTitleRes(int res) {
        if (findViewById(R.id.title_text) != null)
            ((TextView) findViewById(R.id.title_text)).setText(getResources().getString(res));
    }

    // 设置返回按钮的点击事件
    protected void setBackClickListener(View.OnClickListener onClickListener) {
        if (findViewById(R.id.title_back) != null)
            findViewById(R.id.title_back).setOnClickListener(onClickListener);
    }

    protected Activity getHostActivity() {
        return this;
    }

    protected void hideBrView() {
        // GONE rather than INVISIBLE, so the view also gives up its layout space.
        if (findViewById(R.id.title_br_view) != null)
            findViewById(R.id.title_br_view).setVisibility(View.GONE);
    }

    protected void showBrView() {
        if (findViewById(R.id.title_br_view) != null)
            findViewById(R.id.title_br_view).setVisibility(View.VISIBLE);
    }

    public void applySkin() {
        // Only shows the progress indicator, and restoreSkin hides it again.
        ProgressHelper.showProgress(this);
    }

    public void restoreSkin() {
        ProgressHelper.hideProgress(this);
    }

    @Override
    public void applyTitleSkin() {
        // Each image is skinned only if it is present in the layout. The fallback is transparent
        // for the two background views and the previous-arrow icon for the back image.
        if (findViewById(R.id.title_skin_br) != null) {
            ImageView imageView = (ImageView) findViewById(R.id.title_skin_br);
            loadSkinIcon(getApplicationContext(), imageView, R.string.title_br, R.color.transparent);
        }

        if (findViewById(R.id.title_back_img) != null) {
            ImageView imageView = (ImageView) findViewById(R.id.title_back_img);
            loadSkinIcon(getApplicationContext(), imageView, R.string.title_back_icon, R.drawable.base_frame_title_previous_icon);
        }

        if (findViewById(R.id.app_base_br) != null) {
            ImageView imageView = (ImageView) findViewById(R.id.app_base_br);
            loadSkinIcon(getApplicationContext(), imageView, R.string.app_base_br, R.color.transparent);
        }
    }

    /**
     * Uses a skin file only when the skin_tag preference is set, uType (default 0) is 3 or 4, and
     * the file named by skinIconDirRes exists; otherwise it shows defaultIconRes. For example,
     * uType 3 with a skin_tag but no file falls back to defaultIconRes, and uType 0 never checks
     * for a file.
     */
    public static void loadSkinIcon(Context context, ImageView imageView, int skinIconDirRes, int defaultIconRes) {
        int uType = SharedPrefs.getIntOrDefault(context, "uType", 0);
        int skinStrCode = uType;
        String skinPackagePath = SharedPrefs
                .getString2(context, "skin_tag", null);
        if (skinPackagePath != null && (skinStrCode == 3 || skinStrCode == 4)) {
            if (FileUtil.getSkinFile(context, context.getResources().getString(skinIconDirRes)).exists())
                ImageHelper.displayFileImageWithSize(
                        FileUtil.getSkinFile(context, context.getResources().getString(skinIconDirRes)).getAbsolutePath(),
                        imageView, defaultIconRes);
            else
                imageView.setImageResource(defaultIconRes);
        } else
            imageView.setImageResource(defaultIconRes);
    }

}
