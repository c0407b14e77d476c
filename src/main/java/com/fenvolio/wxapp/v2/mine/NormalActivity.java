/*
 * Builds the general settings screen. onCreate wires each row to its action, starts an update
 * check that writes into the progress bar and hint text, and shows the current cache size. The
 * stored "uType" preference decides which of the play-point and share rows are visible, and
 * "mode_night" drives the night checkbox and overlay. Clearing the cache deletes two directories
 * and then calls refreshCacheSize again so the label matches the disk. onActivityResult passes
 * results on to the UMShare API and, when present, the application's Tencent instance.
 */
package com.fenvolio.wxapp.v2.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.C2HW_Application;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.share.ShareContent;
import com.fenvolio.wxapp.frame.share.ShareDialog;
import com.fenvolio.wxapp.frame.update.UpdateChecker;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.page.fragment.MineRightMenuFragment;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.umeng.socialize.UMShareAPI;

import java.text.DecimalFormat;

/**
 * 设置-通用
 */
public class NormalActivity extends BaseActivity {



    /**
     * Filled in onCreate: updateProgress and updateHintText go to the startup UpdateChecker, and
     * clearHintText is written by refreshCacheSize.
     */
    TextView updateHintText;
    ProgressBar updateProgress;
    TextView clearHintText;
    CheckBox nightBox;
    View shareView;
    View playView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_mine_normal);
        // Obtained here so that onActivityResult, which uses it without a null check, has it once
        // onCreate has run.
        umShareApi       = UMShareAPI.get(this);

        setTitleText(getResources().getString(R.string.title_normal));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.exit_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineRightMenuFragment.logout(getHostActivity(), false);
            }
        });

        findViewById(R.id.message_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getHostActivity(),MessageActivity.class));
            }
        });

        //检查更新
        findViewById(R.id.update_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manual check uses the constructor that takes only the activity, unlike the
                // startup check, which also gets the progress bar and hint text.
                new UpdateChecker(getHostActivity()).execute();
            }
        });



        //关于爱学
        findViewById(R.id.about_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getHostActivity(), AppInfoActivity.class));
            }
        });

        playView = findViewById(R.id.play_view); //玩点配置
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getHostActivity(), PlayPointActivity.class));
            }
        });

        shareView = findViewById(R.id.share_view); //分享配置
        // A missing value reads as 0, which matches neither branch, so both rows keep their layout
        // visibility. Types 3 and 4 show play-point and hide share; types 1 and 2 show play-point
        // and leave share as laid out.
        int uType = SharedPrefs.getIntOrDefault(getApplicationContext(), "uType", 0);
        if(uType == 3 || uType == 4){
            playView.setVisibility(View.VISIBLE);
            shareView.setVisibility(View.GONE);
        }else if(uType == 1 || uType == 2){
            playView.setVisibility(View.VISIBLE);
        }

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareContent shareContent = ShareContent.create(getHostActivity(), "爱学", "一起爱上学习","http://static.example/logo/logo.png","http://share.example/app-common-service/app_share.jsp?appId=YOUR_APP_ID");
                ShareDialog shareDialog = new ShareDialog.ShareDialogBuilder(getHostActivity()).build(shareContent);
                shareDialog.show();
            }
        });

        findViewById(R.id.clear_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button labeled dialog_choice_n is set as positive and only closes the
                // dialog; the one labeled dialog_choice_y is set as negative and does the
                // clearing.
                new NormalDialog.Builder(getHostActivity()).setMessage(R.string.hint_save_clear)
                        .setPositiveButton(R.string.dialog_choice_n, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // These are the same two directories that refreshCacheSize adds up, so the
                        // recount right after reflects the deletion.
                        FileUtil.deleteFiles(FileUtil.getStorageDir(getApplicationContext(), "cache").getAbsolutePath(), true);
                        FileUtil.deleteFiles(FileUtil.getAppDir().getAbsolutePath(), true);
                        refreshCacheSize();
                    }
                }).create().show();
            }
        });

        updateHintText = (TextView) findViewById(R.id.txt_udpate_hint);
        updateProgress = (ProgressBar) findViewById(R.id.pb_udpate);
        clearHintText = (TextView) findViewById(R.id.txt_clear_hint);

        nightBox = (CheckBox) findViewById(R.id.night_box);
        // The saved state is applied before the listener is attached, so restoring it neither
        // writes the preference back nor toggles the overlay.
        nightBox.setChecked(SharedPrefs.getBooleanOrDefault(getApplicationContext(), "mode_night", false));
        nightBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is saved before the overlay changes, so the stored value follows every
                // toggle.
                SharedPrefs.putBoolean(getApplicationContext(), "mode_night", isChecked);
                if(isChecked){
                    showNightOverlay();
                }else{
                    hideNightOverlay();
                }
            }
        });

        new UpdateChecker(updateProgress, updateHintText, getHostActivity()).execute();

        refreshCacheSize();
    }

    private UMShareAPI umShareApi;

    // Shows the total size of the cache directories
    private void refreshCacheSize(){
        long totalSize = FileUtil.getDirSize(FileUtil.getStorageDir(this, "cache")) + FileUtil.getDirSize(FileUtil.getAppDir());
        // Totals up to 100 keep "0KB", and 101 to 999 are shown as-is with "KB". Anything larger
        // is divided by 1024 and formatted with two decimals as "MB": for example 500 gives
        // "500KB", and 2048 gives 2048 / 1024.0 = 2.0, shown as "2.00MB".
        String cacheSize = "0KB";
        if(totalSize > 999){
            DecimalFormat df = new DecimalFormat("##0.00");
            double showCache = totalSize / 1024.0;
            cacheSize = df.format(showCache) + "MB";
        }else if(totalSize > 100){
            cacheSize = totalSize + "KB";
        }
        clearHintText.setText(cacheSize);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("auth", "on activity re 2");
        // Forwarded so the share library can complete flows started from the share dialog.
        umShareApi.onActivityResult(requestCode, resultCode, data);
        Log.d("auth", "on activity re 3");
        // The result is passed on only when the application holds a Tencent instance.
        if (C2HW_Application.getInstance().getTencent() != null) {
            C2HW_Application.getInstance().getTencent().onActivityResult(requestCode, resultCode, data);
        }
    }
}
