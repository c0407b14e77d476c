/*
 * Base for the app's activities that ties per-activity work to the lifecycle. onCreate adds the
 * activity to the ExitApplication registry and registers a receiver that logs out on a login
 * broadcast. onDestroy undoes both, removes the night overlay and releases the application's
 * getTencent() resource. Each onResume reapplies the title skin and starts the analytics session.
 * It also shows or hides a dimming overlay from the mode_night preference and, where runtime
 * permissions exist, asks for phone-state and storage access, with a flag that blocks repeat
 * prompts until a result arrives.
 */
package com.fenvolio.wxapp.frame.superclass;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.C2HW_Application;
import com.fenvolio.wxapp.frame.ExitApplication;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.page.fragment.MineRightMenuFragment;
import com.fenvolio.wxapp.frame.util.PermissionHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.umeng.analytics.MobclickAgent;

public abstract class SuperBaseActivity extends FragmentActivity {
    LoginReceiver loginReceiver;
    /**
     * True between onResume and onPause, and it also starts out true before the first resume.
     */
    boolean resumed = true;

    /**
     * Non-null exactly while the overlay view is added to the window.
     */
    private TextView nightOverlay;
    /**
     * Fetched on the first onResume. showNightOverlay needs it, so calling that method earlier
     * throws NullPointerException.
     */
    private WindowManager windowManager;

    /**
     * Both permissions are requested together under request code 101.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        // Paired with unregisterLoginReceiver in onDestroy.
        registerLoginReceiver();
    }

    public SuperBaseActivity getSelfActivity() {
        return this;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Subclasses' applyTitleSkin runs on every resume, after super.onResume.
        applyTitleSkin();
        resumed = true;

        // Called on every resume and matched by MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
        if (windowManager == null)
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // When mode_night is true, the overlay is added at most once; otherwise any existing
        // overlay is removed.
        if (SharedPrefs.getBoolean2(this, "mode_night"))
            showNightOverlay();
        else
            hideNightOverlay();

        if (PermissionHelper.isRuntimePermissionSupported()) {
            requestStoragePermission();
        }
    }

    /**
     * Set to false when a request goes out, and back to true only when the result has no
     * permanently denied permission. This stops the resume that follows the system dialog from
     * asking again while a request is in flight.
     */
    boolean mayRequestPermission = true;

    private void requestStoragePermission() {
        if (mayRequestPermission && PermissionHelper.hasDeniedPermissions(this, permissions)) {
            PermissionHelper.requestPermissionsWithRationaleRes(this, 101,
                    R.string.permission_dialog_msg1, permissions);
            mayRequestPermission = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                // A permanent denial leads to a dialog whose button closes the app. Otherwise the
                // flag is reset, so the next resume asks again for anything still denied.
                if (PermissionHelper.hasPermanentlyDeniedPermission(this, permissions)) {
                    showPermissionDeniedDialog();
                } else {
                    mayRequestPermission = true;
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void showPermissionDeniedDialog() {
        new NormalDialog.Builder(this)
                .setTitle("提示")
                .setMessage(R.string.permission_dialog_msg2)
                .setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                        // Ends the activities registered with ExitApplication, then this one.
                        ExitApplication.getInstance().finishAll();
                        finish();
                    }
                }).create().show();
    }

    public void showNightOverlay() {
        // Full-screen, translucent, and neither focusable nor touchable, so touches and key focus
        // pass through to the activity below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                , PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        params.y = 10;
        // Later calls while an overlay is shown add nothing.
        if (nightOverlay == null) {
            nightOverlay = new TextView(this);
            // 0x80000000 is black with alpha 0x80, which is about half opacity.
            nightOverlay.setBackgroundColor(0x80000000);
            windowManager.addView(nightOverlay, params);
        }

    }

    public void hideNightOverlay() {
        if (nightOverlay != null)
            windowManager.removeView(nightOverlay);
        nightOverlay = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLoginReceiver();
        ExitApplication.getInstance().removeActivity(this);
        // Removes the overlay view from the window before the activity goes away.
        hideNightOverlay();
        if (C2HW_Application.getInstance().getTencent() != null)
            C2HW_Application.getInstance().getTencent().releaseResource();

    }

    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the registered action logs the user out from this activity.
            MineRightMenuFragment.logout(getSelfActivity(), true);
        }
    }

    private void registerLoginReceiver() {
        try {
            final IntentFilter filter = new IntentFilter();// 创建IntentFilter对象
            filter.addAction("broadcast_tag_login2");// 申明希望接收的广播
            if (loginReceiver == null)
                loginReceiver = new LoginReceiver();
            // Each activity registers its own receiver in onCreate, so one broadcast reaches every
            // live activity that registered. Failures are printed and ignored.
            registerReceiver(loginReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterLoginReceiver() {
        try {
            // If registration had failed, this throws too, and the exception is printed and
            // ignored.
            unregisterReceiver(loginReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onResume on every resume.
     */
    public abstract void applyTitleSkin();
}
