/*
 * Drives a loading overlay embedded in the activity layout. It has a spinning image (progress_img)
 * inside a container (progress_loading), plus an optional percentage label (progress_txt). Each
 * method first checks that progress_img or progress_txt exists, so calls on a screen without the
 * overlay do nothing. Show and hide only toggle the container's visibility. updateProgress turns
 * counts into a percentage capped at 99%, leaving 100% to setProgressComplete.
 */
package com.fenvolio.wxapp.frame.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.fenvolio.wxapp.R;

/**
 * @explain 使用【activity==null?R.id.progress_img】
 */
public class ProgressHelper {
    /**
     * 加载progress提示框显示
     *
     * @param activity
     */
    public static void showProgress(Activity activity) {
        if (activity != null) {
            showProgressView(activity.getWindow().getDecorView(), activity.getApplicationContext());
        }
    }

    public static void showProgressView(View decorView, Context applicationContext) {
        // progress_img marks the overlay, and progress_loading is assumed present whenever it is.
        if (decorView != null && decorView.findViewById(R.id.progress_img) != null) {
            Animation animation = AnimationUtils.loadAnimation(applicationContext, R.anim.super_circle_loading_progress_anim);
            // A linear interpolator keeps the rotation speed constant instead of easing in and out
            // on each cycle.
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            animation.setInterpolator(linearInterpolator);
            decorView.findViewById(R.id.progress_img).startAnimation(animation);
            decorView.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
            if (decorView.findViewById(R.id.progress_txt) != null) {
                TextView progressTxt = (TextView) decorView.findViewById(R.id.progress_txt);
                // Clears any percentage left over from a previous load.
                progressTxt.setText("");
            }
        }
    }

    /**
     * 加载progress提示框隐藏
     *
     * @param activity
     */
    public static void hideProgress(Activity activity) {
        if (activity != null) {
            hideProgressView(activity.getWindow().getDecorView());
        }
    }

    public static void hideProgressView(View decorView) {
        if (decorView != null && decorView.findViewById(R.id.progress_img) != null) {
            // Only the container is hidden; this method does not cancel the image's animation.
            decorView.findViewById(R.id.progress_loading).setVisibility(View.GONE);
        }
    }

    /**
     * 加载progress提示框是否显示
     *
     * @param activity
     */
    public static boolean isProgressShowing(Activity activity) {
        boolean isShowing = false;
        if (activity != null && activity.findViewById(R.id.progress_img) != null) {
            if (activity.findViewById(R.id.progress_loading).getVisibility() == View.VISIBLE) {
                isShowing = true;
            }
        }
        return isShowing;
    }

    /**
     * 加载progress提示框是否隐藏；无视图或无进度框时也返回true
     *
     * @param decorView
     */
    public static boolean isProgressHidden(View decorView) {
        // Short-circuit order matters: the visibility of progress_loading is read only after
        // progress_img is known to exist.
        return decorView == null || decorView.findViewById(R.id.progress_img) == null
                || decorView.findViewById(R.id.progress_loading).getVisibility() != View.VISIBLE;
    }

    /**
     * 更新进度
     *
     * @param activity
     * @param total    总计量
     * @param current  当前计量
     */
    public static void updateProgress(Activity activity, long total, long current) {
        if (current <= total) {
            try {
                // Integer math per percent step: with total 5000 and current 1234, 5000/100 = 50
                // and 1234/50 = 24, giving "24%". When total is below 100 the step is 0, the
                // division throws ArithmeticException, and the catch leaves the text unchanged.
                int progress = (int) (current / (total / 100));
                // When current equals total the result is 100, which is shown as 99%; the label
                // reaches 100% only through setProgressComplete.
                setProgressText(activity, progress >= 100 ? 99 + "%" : progress + "%");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新进度
     *
     * @param activity
     * @param strTip
     */
    public static void setProgressText(Activity activity, String strTip) {
        if (activity != null && activity.findViewById(R.id.progress_txt) != null) {
            // A caller passing "100%" directly is also held at 99%.
            strTip = strTip.equals("100%") ? "99%" : strTip;
            TextView progressTxt = (TextView) activity.findViewById(R.id.progress_txt);
            progressTxt.setText(strTip);
        }
    }

    /**
     * 更新进度
     *
     * @param activity
     */
    public static void setProgressComplete(Activity activity) {
        if (activity != null && activity.findViewById(R.id.progress_txt) != null) {
            TextView progressTxt = (TextView) activity.findViewById(R.id.progress_txt);
            progressTxt.setText("100%");
        }
    }
}
