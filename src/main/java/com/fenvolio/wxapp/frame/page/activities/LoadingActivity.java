/*
 * Acts as the launch screen: it shows the app version, moves chat data from an old database into
 * the current stores, checks for an update and then decides which screen to open. onCreate starts
 * three things that run together: the migration posted to the main thread, the update check
 * reporting back through UpdateCheckListener, and a timer that first fires after two seconds and
 * then polls every 100 ms. The timer, or onUpdateDeferred, calls routeNextScreen, which reads
 * launch extras and local login state to choose between the intro, login, a token login and the
 * home for the stored user type. Boolean fields link these steps, and routed limits the routing to
 * a single run.
 */
package com.fenvolio.wxapp.frame.page.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ExitApplication;
import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.chatdb.TalkRecordDbManager;
import com.fenvolio.wxapp.frame.chatrecord.MeetRecord;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.main.ParentGroupActivity;
import com.fenvolio.wxapp.frame.main.StudentGroupActivity;
import com.fenvolio.wxapp.frame.main.TeacherGroupActivity;
import com.fenvolio.wxapp.frame.update.UpdateChecker;
import com.fenvolio.wxapp.frame.util.AppInstallUtil;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.StringUtil;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.LoginBean;
import com.fenvolio.wxapp.v2.db.ImDatabaseHelper;
import com.fenvolio.wxapp.v2.db.TalkRecord;
import com.fenvolio.wxapp.v2.db.TalkRecordDao;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class LoadingActivity extends Activity implements UpdateChecker.UpdateCheckListener {

    /**
     * Set by the migration runnable when it ends, whether or not the old database existed and
     * whether or not the copy failed.
     */
    boolean migrationDone = false;
    /**
     * Despite its name, set only by onUpdateResult once the update check answers, or forced by the
     * timer.
     */
    boolean loginChecked = false;
    /**
     * True when the update check reported an update; it then stops the timer from routing and
     * makes onPause finish this screen.
     */
    boolean upgradeRequired = false;
    /**
     * Guards routeNextScreen, which both the timer and onUpdateDeferred can reach, so only the
     * first call routes.
     */
    boolean routed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_loading);
        TextView versionText = (TextView) findViewById(R.id.version);
        versionText.setText(AppInstallUtil.getVersionName(getApplicationContext()));
        migrateOldData();
        new UpdateChecker(this, this).execute();
        // Waits about three seconds at most: the first run comes at 2000 ms, then up to ten
        // reposts 100 ms apart while either flag is still false. Reposting this same object keeps
        // loopTime across runs. After the tenth retry both flags are forced true, so a silent
        // update check cannot hold the launch indefinitely.
        new Handler().postDelayed(new Runnable() {
            int loopTime = 0;

            @Override
            public void run() {

                if (!(migrationDone && loginChecked)) {
                    if (loopTime < 10) {
                        loopTime++;
                        new Handler().postDelayed(this, 100);
                        return;
                    }
                    migrationDone = true;
                    loginChecked = true;
                }

                // 如果升级已经被提交, 等待用户的操作
                if (upgradeRequired) {
                    return;
                }

                routeNextScreen();
            }
        }, 2000);

        // Runs at once in onCreate, before the timer fires. A stored version code below 27 (0 when
        // none is stored) clears the saved skin tag and deletes the skin directory. 27 is then
        // stored, so the reset happens only once.
        int versionCode = SharedPrefs.getIntOrDefault(getApplicationContext(), "version_code", 0);
        if (versionCode < 27) {
            SharedPrefs.putString(getApplicationContext(), "skin_tag", null);
            FileUtil.delete(FileUtil.getDir(getApplicationContext(), "skin"));
        }
        SharedPrefs.putInt(getApplicationContext(), "version_code", 27);
    }

    /**
     * Picks the next screen from getLaunchMode. For -1 it asks whether to switch to the account
     * named in the launch extras: yes logs in with the token, and no returns to open activities or
     * to the stored user's home. Mode 0 sends a first run to the intro and later runs to login.
     */
    private void routeNextScreen() {
        if (routed) {
            return;
        }
        routed = true;
        // The token comes from the launching intent's extras and is used only by autoLogin.
        final String token = getIntent().getStringExtra(getResources().getString(R.string.app_x3));
        int launchMode = getLaunchMode();
        switch (launchMode) {
            case -1:
                new NormalDialog.Builder(this).setMessage("当前账号与爱学已登录账号不一致，是否切换为当前账号？").setNegativeButton("否", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // If other activities of the app are still open, closing this one returns
                        // to them; otherwise the home for the stored user type is opened.
                        if (ExitApplication.getInstance().getActivityCount() > 0) {
                            finish();
                        } else {
                            routeByUserType();
                        }
                    }
                }).setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        autoLogin(LoadingActivity.this, token);
                    }
                }).create().show();
                break;
            case 0:
                if (!SharedPrefs.getBooleanOrDefault(getApplicationContext(), "is_welcome", false)) {
                    // The welcome flag is set before leaving, so the intro appears only on the
                    // first launch; is_login is also cleared.
                    SharedPrefs.putBoolean(getApplicationContext(), "is_welcome", true);
                    SharedPrefs.putBoolean(getApplicationContext(), "is_login", false);
                    Intent intent = new Intent(LoadingActivity.this, IntroduceActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                // Mode 2 means extras from another app but no local login, so the token is used.
                // Modes 1 and 3 mean a saved login; in mode 3 the extras' jid matches it, because
                // a mismatch already returned -1.
                if (launchMode == 2) {
                    autoLogin(LoadingActivity.this, token);
                } else {
                    if (ExitApplication.getInstance().getActivityCount() > 0) {
                        finish();
                    } else {
                        routeByUserType();
                    }
                }
        }
    }

    /**
     * Logs in with the token from the launch extras. A result of 1 or more saves the returned
     * login data, marks the user logged in, closes the activities tracked by ExitApplication and
     * opens the home for the returned user type. A refused login shows the server message and
     * closes this screen. A parse error or a failed request shows the network error and closes the
     * tracked activities as well as this one.
     */
    private void autoLogin(final Activity activity, String token) {
        EttApiClient.loginByToken(this, token, new BaseHttpTask() {
            @Override
            public void onMessage(String message) {
                try {
                    LoginBean bean = new Gson().fromJson(message, LoginBean.class);
                    if (bean.getResult() >= 1) {
                        LoginBean.LoginData loginData = bean.data;
                        SharedPrefs.putInt(activity, "is_other", 0);
                        LoginActivity.saveLoginData(activity, loginData);
                        SharedPrefs.putBoolean(activity, "is_login", true);
                        ExitApplication.getInstance().finishAll();
                        openHomeForType(loginData.uType);
                    } else {
                        Toast.makeText(activity, bean.getMsg(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(activity, R.string.net_error);
                    ExitApplication.getInstance().finishAll();
                    finish();
                }
            }

            @Override
            public void onProgress(long totalSize, long currentSize, boolean isDownloadDone) {

            }

            @Override
            public void onResult(HttpException error, String content) {
                ToastUtil.showShortToastRes(activity, R.string.net_error);
                ExitApplication.getInstance().finishAll();
                finish();
            }
        });

    }

    /**
     * Types 3 and 4 share the student home, and 1 and 2 share the teacher home. A value outside 1
     * to 4 and 6 starts no screen, yet this one still finishes.
     */
    private void openHomeForType(int uType) {
        switch (uType) {
            case 3:
            case 4:
                startActivity(new Intent(LoadingActivity.this, StudentGroupActivity.class));
                break;
            case 1:
            case 2:
                startActivity(new Intent(LoadingActivity.this, TeacherGroupActivity.class));
                break;
            case 6:
                startActivity(new Intent(LoadingActivity.this, ParentGroupActivity.class));
                break;
        }
        finish();
    }

    /**
     * With no stored uType the default 3 applies, which opens the student home.
     */
    private void routeByUserType() {
        int uType = SharedPrefs.getIntOrDefault(getApplicationContext(), "uType", 3);
        openHomeForType(uType);
    }

    /**
     * Packs two bits. Bit 1 is set when the launch extras carry a jid, a token and the expected
     * flag value; bit 0 is set when a local jid exists and is_login is true. For example, extras
     * present with no local login give (1 << 1) | 0 = 2. When both bits would be set but the local
     * jid differs from the extras' jid, -1 is returned instead.
     */
    private int getLaunchMode() {
        String flag = getIntent().getStringExtra(getResources().getString(R.string.app_x1));
        String jid = getIntent().getStringExtra(getResources().getString(R.string.app_x2));
        String token = getIntent().getStringExtra(getResources().getString(R.string.app_x3));
        String localJid = DesCrypto.getJid(this);
        boolean isLogin = SharedPrefs.getBooleanOrDefault(getApplicationContext(), "is_login", false);
        int isOuterLaunch = 0;
        int hasLocalLogin = 0;
        if (!StringUtil.isEmpty(jid) && !StringUtil.isEmpty(token) && !StringUtil.isEmpty(flag) && flag.equals(getResources().getString(R
                .string.app_x5))) {
            isOuterLaunch = 1;
        }
        if (!StringUtil.isEmpty(localJid) && isLogin) {
            hasLocalLogin = 1;
        }
        // localJid is non-empty here because hasLocalLogin is set only in that case, so calling
        // equals on it cannot fail on null.
        if (isOuterLaunch != 0 && hasLocalLogin != 0 && !localJid.equals(jid)) {
            return -1;
        }
        return (isOuterLaunch << 1) | (hasLocalLogin);
        // 00 自启
        // 01 自启
        // 10 外链
        // 11 外链

    }

    /**
     * Posted to the main thread's queue, so it runs on the UI thread after onCreate returns. If
     * the old database file exists, one-to-one records with subject 1, 2 or 3 are copied into the
     * new chat store, and then one meet record is built for each user and other id pair in the old
     * summaries. The old file is deleted only when every step succeeded; after an exception it
     * stays, so the next launch finds it and migrates again.
     */
    private void migrateOldData() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                File oldDb = new File(ImDatabaseHelper.getInstance(getApplicationContext()).getDbPath());
                Logger.logTest("旧数据库存在 " + oldDb.exists());
                if (oldDb.exists()) {
                    try {
                        TalkRecordDao oldDao = TalkRecordDao.getInstance(getApplicationContext());
                        List<TalkRecord> oldTalkRecordData = oldDao.getAllTalkRecords();
                        if (oldTalkRecordData.size() > 0) {
                            TalkRecordDbManager talkManager = TalkRecordDbManager.getInstance(getApplicationContext());
                            for (TalkRecord oldRecordData : oldTalkRecordData) {
                                if (oldRecordData.getIsGroupChat() == 0 &&
                                        (oldRecordData.getSubject() == 1 || oldRecordData.getSubject() == 2 || oldRecordData.getSubject() == 3)) {
                                    talkManager.insertChatMessageBean(oldRecordData);
                                }
                            }
                        }

                        List<HashMap<String, String>> otherIdData = oldDao.getMeetSummaries();
                        if (otherIdData.size() > 0) {
                            MeetRecordDao meetDao = MeetRecordDao.getInstance(getApplicationContext());
                            for (HashMap<String, String> otherIdInfo : otherIdData) {
                                MeetRecord meetRecord = new MeetRecord();
                                meetRecord.setUserId(otherIdInfo.get("user_id"));
                                meetRecord.setOtherId(otherIdInfo.get("other_id"));
                                // These two fixed other ids are skipped and get no meet record.
                                if (meetRecord.getOtherId().equals("-999999999999") ||
                                        meetRecord.getOtherId().equals("-888888888888"))
                                    continue;

                                meetRecord.setType(0);
                                // The latest old message of the pair supplies the time and the
                                // preview; a pair without one is skipped.
                                TalkRecord oldRecordData = oldDao.getLatestTalkRecord(meetRecord.getUserId(), meetRecord.getOtherId());
                                Logger.logTest("正常会话 oldRecordData  " + oldRecordData);
                                if (oldRecordData == null) continue;

                                meetRecord.setMeetTime(oldRecordData.getMesTime());
                                // Subject 1 keeps the message text, subjects 2 and 3 use the voice
                                // and image tag strings, and any other subject leaves the content
                                // unset.
                                switch (oldRecordData.getSubject()) {
                                    case 1:
                                        meetRecord.setContent(oldRecordData.getContent());
                                        break;
                                    case 2:
                                        meetRecord.setContent(getResources().getString(R.string.content_tag_voice));
                                        break;
                                    case 3:
                                        meetRecord.setContent(getResources().getString(R.string.content_tag_img));
                                        break;
                                }
                                meetRecord.setUnread(oldDao.countUnreadTalkRecords(meetRecord.getUserId(), meetRecord.getOtherId()));
                                meetDao.insertRecord(meetRecord);
                            }
                        }
                        String deletePath = oldDb.getAbsolutePath();
                        FileUtil.delete(deletePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.logError(e.toString());
                    }
                }
                // Set on every path, including a missing file or a failed copy, so the timer never
                // waits on the migration past this run.
                migrationDone = true;
            }

        });
    }

    /**
     * The update check has answered: loginChecked lets the timer go on, and a true hasUpdate keeps
     * it from routing.
     */
    @Override
    public void onUpdateResult(boolean hasUpdate) {
        loginChecked = true;
        upgradeRequired = hasUpdate;
    }

    /**
     * Routes at once instead of waiting for the timer; the routed flag turns the timer's later
     * call into a no-op.
     */
    @Override
    public void onUpdateDeferred() {
        routeNextScreen();
    }


    /**
     * While an update is pending, leaving the foreground closes this screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (upgradeRequired) {
            finish();
        }
    }
}
