package com.fenvolio.wxapp.frame.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.C2HW_Application;
import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.chatrecord.MeetRecord;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.face.FaceHelper;
import com.fenvolio.wxapp.frame.util.launcher.ActivityLauncher;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.page.activities.LoadingActivity;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.superclass.SuperBaseActivity;
import com.fenvolio.wxapp.frame.update.UpdateChecker;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.v2.campus.study.WorkFragment;
import com.fenvolio.wxapp.v2.home.MessageFragment;
import com.fenvolio.wxapp.v2.home.MineFragment;
import com.fenvolio.wxapp.v2.home.NetSchoolFragment;
import com.fenvolio.wxapp.v2.show.ShowTabsFragment;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.UMShareAPI;

/**
 * 首页，放置5个tab
 */

public class StudentGroupActivity extends SuperBaseActivity implements View.OnClickListener {


    public int status;
    ActionReceiver receiver;
    private UMShareAPI shareApi = null;
    private View bottomView;
    public static View glanceView;
    private View schoolyardLayout;
    private ImageView schoolyardIcon2;
    private ImageView[] tabIcons;
    private TextView[] tabTexts;
    private View[] tabPointViews;
    private View schoolyardPointImage2;
    private TextView schoolyardText2;


    private ImageView bottomImage;
    private View guideView;
    private TextView promptNum;


    private FragmentManager fragmentManager;
    private WorkFragment campusFragment;
    private NetSchoolFragment netSchoolFragment;
    private ShowTabsFragment friendFragment;
    private MessageFragment messageFragment;

    private int selectedTab = 0;
    private Fragment[] tabFragments = new Fragment[5];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_frame_bottom_activitygroup_group);
        shareApi= UMShareAPI.get(this);

        //-----------------------------------推送---------------------------------------
        PushAgent pushAgent = PushAgent.getInstance(getApplicationContext());
        pushAgent.onAppStart();
        pushAgent.enable();
        Logger.logTest( "getRegistrationId : [" + UmengRegistrar.getRegistrationId(getApplicationContext())+"] "+ pushAgent.isEnabled());
         EttApiClient.saveDeviceTokens(getApplicationContext(),DesCrypto.getJid(getApplicationContext()),UmengRegistrar.getRegistrationId(getApplicationContext()));
        //-----------------------------------------------------------------------------
        initViews();

        fragmentManager = getSupportFragmentManager();

        selectTab(getFirstTab());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if(FileUtil.getFreeSpaceMb() < 50){
                new NormalDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.dialog_sd_is_full))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create().show();
            }
        } else {
            new NormalDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.dialog_sd_is_error))
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .create().show();
        }
        registerTabReceiver();
        requestIgnoreBatteryOptimizations();


    }

    /**
     * 跳转到请求权限页面
     */
    private void requestIgnoreBatteryOptimizations() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        String packageName = getPackageName();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!pm.isIgnoringBatteryOptimizations(packageName)) {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private boolean studentHasClass() {
        int hasClass = SharedPrefs.getIntOrDefault(this, "stuHasClass", 1);
        if (hasClass == 1){
            return true;
        }
        return false;
    }


    private void initViews()
    {
        glanceView=findViewById(R.id.img_glance_view);
        bottomView = findViewById(R.id.frame_bottom_view);
        bottomImage = (ImageView) findViewById(R.id.frame_bottom_imgview);
        guideView = findViewById(R.id.yindao_view);

        schoolyardLayout = findViewById(R.id.schoolyard_layout);
        schoolyardLayout.setOnClickListener(this);
        findViewById(R.id.netschool_layout).setOnClickListener(this);
        findViewById(R.id.friend_layout).setOnClickListener(this);
        findViewById(R.id.message_layout).setOnClickListener(this);
        findViewById(R.id.mine_layout).setOnClickListener(this);

        schoolyardIcon2 = (ImageView) findViewById(R.id.schoolyard_image2);


        tabIcons = new ImageView[]{
                (ImageView) findViewById(R.id.schoolyard_image),
                (ImageView) findViewById(R.id.netschool_image),
                (ImageView) findViewById(R.id.friend_image),
                (ImageView) findViewById(R.id.message_image),
                (ImageView) findViewById(R.id.mine_image),
        };
        schoolyardPointImage2 = findViewById(R.id.schoolyard_point_image2);
        tabPointViews = new View[]{
                findViewById(R.id.schoolyard_point_image),
                findViewById(R.id.netschool_point_image),
                findViewById(R.id.friend_point_image),
                findViewById(R.id.message_point_image),
                findViewById(R.id.mine_point_image),
        };
        schoolyardText2 = (TextView) findViewById(R.id.schoolyard_txt2);


        tabTexts = new TextView[]{
                (TextView) findViewById(R.id.schoolyard_txt),
                (TextView) findViewById(R.id.netschool_txt),
                (TextView) findViewById(R.id.friend_txt),
                (TextView) findViewById(R.id.message_txt),
                (TextView) findViewById(R.id.mine_txt),
        };
        promptNum = (TextView) findViewById(R.id.prompt_num);
    }

    public void setHasAddedToClass(boolean has) {
        SharedPrefs.putBoolean(this, "hasAdd2Class", has);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.schoolyard_layout:
                selectTab(0);
                break;
            case R.id.netschool_layout:
                selectTab(1);
                break;
            case R.id.friend_layout:
                selectTab(2);
                break;
            case R.id.schoolyard_layout2:
                selectTab(0);
                break;
            case R.id.message_layout:
                selectTab(3);
                break;
            case R.id.mine_layout:
                selectTab(4);
                break;
            case R.id.yindao_view:
                guideView.setVisibility(View.GONE);
                break;
        }
    }


    private void selectTab(int index) {
        selectedTab = index;

        resetTabs();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        hideAllFragments(trans);

        if (index == 0) {
            schoolyardText2.setTextColor(getResources().getColor(R.color.main_text_blue));
        }

        tabTexts[index].setTextColor(getResources().getColor(R.color.main_text_blue));

        highlightTab(index);

        if (tabFragments[index] == null) {
            tabFragments[index] = createTabFragment(index);
            trans.add(R.id.container, tabFragments[index]);
        } else {
            trans.show(tabFragments[index]);
            refreshTabFragment(index);
        }
        trans.commitAllowingStateLoss();
    }

    @Override
    public void applyTitleSkin() {
        schoolyardLayout.setVisibility(View.VISIBLE);
        BaseActivity.loadSkinIcon(getApplicationContext(), bottomImage, R.string.fragment_bottom_br, R.color.transparent);
        resetTabs();
        highlightTab(selectedTab);
    }

    public void setBottomVisible(boolean visible) {
        if (visible) {
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }
    }

    private void resetTabs() {
        //设置默认颜色
        schoolyardText2.setTextColor(getResources().getColor(R.color.main_text_gray));
        for (TextView tv : tabTexts) {
            tv.setTextColor(getResources().getColor(R.color.main_text_gray));
        }

        BaseActivity.loadSkinIcon(getApplicationContext(), schoolyardIcon2, R.string.base_frame_bottom_school_icon, R.drawable.base_frame_bottom_home_icon);

        BaseActivity.loadSkinIcon(getApplicationContext(), tabIcons[0], R.string.base_frame_bottom_school_icon, R.drawable.base_frame_bottom_home_icon);
        BaseActivity.loadSkinIcon(getApplicationContext(), tabIcons[1], R.string.base_frame_bottom_netschool_icon, R.drawable.base_frame_bottom_discover_icon);
        BaseActivity.loadSkinIcon(getApplicationContext(), tabIcons[2], R.string.base_frame_bottom_friend_icon, R.drawable.base_frame_bottom_class_icon);
        BaseActivity.loadSkinIcon(getApplicationContext(), tabIcons[3], R.string.base_frame_bottom_message_icon, R.drawable.base_frame_bottom_message_icon);
        BaseActivity.loadSkinIcon(getApplicationContext(), tabIcons[4], R.string.base_frame_bottom_mine_icon, R.drawable.base_frame_bottom_mine_icon);

    }

    private void highlightTab(int index) {
        //设置选中颜色
        switch (index) {
            case 0:
                BaseActivity.loadSkinIcon(getApplicationContext(), schoolyardIcon2, R.string.base_frame_bottom_school_icon_hl, R.drawable.base_frame_bottom_home_icon_hl_2);
                BaseActivity.loadSkinIcon(getApplicationContext(), tabIcons[index], R.string.base_frame_bottom_school_icon_hl, R.drawable.base_frame_bottom_home_icon_hl_2);
                break;
            case 1:
                BaseActivity.loadSkinIcon(getApplicationContext(), tabIcons[index], R.string.base_frame_bottom_netschool_icon_hl,R.drawable.base_frame_bottom_discover_icon_hl_2);
                break;
            case 2:
                BaseActivity.loadSkinIcon(getApplicationContext(), tabIcons[index], R.string.base_frame_bottom_friend_icon_hl,R.drawable.base_frame_bottom_class_icon_hl_2);
                break;
            case 3:
                BaseActivity.loadSkinIcon(getApplicationContext(), tabIcons[index], R.string.base_frame_bottom_message_icon_hl,R.drawable.base_frame_bottom_message_icon_hl_2);
                break;
            case 4:
                BaseActivity.loadSkinIcon(getApplicationContext(), tabIcons[index], R.string.base_frame_bottom_mine_icon_hl, R.drawable.base_frame_bottom_mine_icon_hl_2);
                break;
        }
        if (index == 0) {
            schoolyardText2.setTextColor(getResources().getColor(R.color.main_text_blue));
        }
        tabTexts[index].setTextColor(getResources().getColor(R.color.main_text_blue));
    }

    private void hideAllFragments(FragmentTransaction transaction) {
        for (Fragment fragment : tabFragments) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
    }

    /**
     * The fragment shown on tab index (0 to 4) the first time that tab is chosen. The parent and
     * teacher homes put their own fragments on some tabs and keep these on the others.
     */
    protected Fragment createTabFragment(int index) {
        switch (index) {
            case 0:
                return campusFragment = new WorkFragment();
            case 1:
                return netSchoolFragment = new NetSchoolFragment();
            case 2:
                return friendFragment = new ShowTabsFragment();
            case 3:
                return messageFragment = new MessageFragment();
            default:
                return new MineFragment();
        }
    }

    /**
     * Called when an already created tab is chosen again. The mine tab is not refreshed.
     */
    protected void refreshTabFragment(int index) {
        switch (index) {
            case 0:
                campusFragment.refresh();
                break;
            case 1:
                netSchoolFragment.refresh();
                break;
            case 2:
                friendFragment.refresh();
                break;
            case 3:
                messageFragment.refresh();
                break;
        }
    }

    /**
     * The tab shown when the home opens: the net school for students.
     */
    protected int getFirstTab() {
        return 1;
    }

    /**
     * Replaces the label under tab index, for homes whose tabs hold other pages.
     */
    protected void setTabLabel(int index, int textRes) {
        tabTexts[index].setText(textRes);
        if (index == 0) {
            schoolyardText2.setText(textRes);
        }
    }

    public boolean setPointVisible(int index, boolean show) {
        boolean ok = false;
        try {
            if (show) {
                tabPointViews[index].setVisibility(View.VISIBLE);
            } else {
                tabPointViews[index].setVisibility(View.GONE);
            }
            ok = true;
        } catch (Exception e) {
        }
        return ok;
    }

    public void setBadgeCount(int count) {
        try {
            if (count == 0) {
                promptNum.setVisibility(View.GONE);
            } else {
                if (count == -1) {
                    int shownCount = 0;
                    try {
                        shownCount = Integer.parseInt(promptNum.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    count = shownCount + 1;
                }
                promptNum.setVisibility(View.VISIBLE);
                if (count > 99) {
                    promptNum.setText("99+");
                } else {
                    promptNum.setText(String.valueOf(count));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerTabReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("broadcast_tag_meaasge2");
            if (receiver == null) {
                receiver = new ActionReceiver();
            }
            registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterTabReceiver() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        applyTitleSkin();
        updateFollowPoint();


        if (selectedTab != 3) {
            List<MeetRecord> records = MeetRecordDao.getInstance(getApplicationContext())
                    .queryVisibleRecords(DesCrypto.getJid(this.getApplicationContext()));
            int count = 0;
            for (MeetRecord item : records) {
                count += item.getUnread();
            }

            setBadgeCount(count);
        }
        checkForUpdate();
        ActivityLauncher.launch(getApplicationContext(), LoadingActivity.class, true,
                String.valueOf(MeetRecordDao.getInstance(getApplicationContext()).getUnreadCount(DesCrypto.getJid(getApplicationContext()))),
                true);
    }



    //关注401 402
    public  void updateFollowPoint() {
        MeetRecordDao dao=MeetRecordDao.getInstance(getApplicationContext());
        MeetRecord mr_402=dao.queryRecord(DesCrypto.getJid(getApplicationContext()), String.valueOf(402));
        MeetRecord mr_401=dao.queryRecord(DesCrypto.getJid(getApplicationContext()), String.valueOf(401));
        if ((mr_402 != null && mr_402.getUnread() != 0) || (mr_401 != null && mr_401.getUnread() !=0)) {
            setPointVisible(2, true);
            if(friendFragment != null){
                friendFragment.refresh();
            }
        } else {
            setPointVisible(2, false);
        }
    }


    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    protected void onDestroy() {
        unregisterTabReceiver();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(glanceView.getVisibility() == View.VISIBLE){
                glanceView.setVisibility(View.GONE);
            }else{
                if (FaceHelper.isFacePanelShown(getSelfActivity())) {
                    FaceHelper.hideFacePanel(getSelfActivity());
                } else {

                    if (FaceHelper.isFacePanelShown(getSelfActivity())) {
                        FaceHelper.hideFacePanel(getSelfActivity());
                    } else {

                        Intent home = new Intent();
                        home.setAction("android.intent.action.MAIN");
                        home.addCategory("android.intent.category.HOME");
                        startActivity(home);
                    }
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void checkForUpdate() {
        new UpdateChecker(this, null).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        com.umeng.socialize.utils.g.c("auth","on activity re 2");
        shareApi.onActivityResult(requestCode, resultCode, data);
        com.umeng.socialize.utils.g.c("auth","on activity re 3");
        if (C2HW_Application.getInstance().getTencent() != null) {
            C2HW_Application.getInstance().getTencent().onActivityResult(requestCode, resultCode, data);
        }
    }
}
