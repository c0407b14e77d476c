/*
 * Runs the login screen, which signs users in by username and password, or through WeChat, Sina or
 * QQ authorization. Every button goes through one click listener, which returns early while a
 * progress dialog is showing. The static doLogin and thirdPartyLogin send the request and parse
 * the LoginBean reply with Gson. On success both call saveLoginData to write the profile to
 * SharedPrefs, then open either a profile-completion screen or the group screen chosen by uType.
 * The "is_other" preference records which kind of login last succeeded, and onResume reads it to
 * decide whether to prefill the stored credentials.
 */
package com.fenvolio.wxapp.frame.page.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.C2HW_Application;
import com.fenvolio.wxapp.frame.ExitApplication;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.main.ParentGroupActivity;
import com.fenvolio.wxapp.frame.main.StudentGroupActivity;
import com.fenvolio.wxapp.frame.main.TeacherGroupActivity;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.AppInstallUtil;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.NetworkUtil;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.StringUtil;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.LoginBean;
import com.fenvolio.wxapp.frame.xmpp.core.XmppManager;
import com.fenvolio.wxapp.v2.ch.activities.CompleteOtherParentInfoActivity;
import com.fenvolio.wxapp.v2.ch.activities.CompleteOtherStudentInfoActivity;
import com.fenvolio.wxapp.v2.ch.activities.CompleteOtherTeacherInfoActivity;
import com.fenvolio.wxapp.v2.ch.activities.CompleteParentInfoActivity;
import com.fenvolio.wxapp.v2.ch.activities.CompleteStudentInfoActivity;
import com.fenvolio.wxapp.v2.ch.activities.CompleteTeacherInfoActivity;
import com.fenvolio.wxapp.v2.ch.activities.EditPhoneActivity;
import com.fenvolio.wxapp.v2.ch.activities.LoginIdentityActivity;
import com.fenvolio.wxapp.v2.ch.activities.OtherLoginIdentityActivity;
import com.fenvolio.wxapp.v2.ch.activities.RegisterIdentityActivity;
import com.fenvolio.wxapp.v2.ch.activities.RegisterStudentActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Other screens also use the static helpers here (login, redirectToLogin, saveLoginData,
 * thirdPartyLogin), so a change to them affects callers outside this activity.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Extra key under which the server's LoginData is handed to the profile-completion activities.
     */
    public static final String TAG_USER_DATA = "tag_user_data";
    /**
     * Request code that thirdPartyLogin passes to startActivityForResult and that onActivityResult
     * checks to detect a cancelled third-party completion screen.
     */
    private static final int REQUEST_OTHER_INFO = 1;

    private ImageView userIcon;
    private View baseView;
    private EditText usernameInput;
    private EditText passwordInput;
    private ImageView usernameClear, passwordClear, passwordToggle;
    private Button loginButton, forgetPwdButton;
    private ImageView wxLoginButton, qqLoginButton, xlLoginButton;
    /**
     * Obtained in onCreate before any listener is attached, so the WeChat and Sina paths can rely
     * on it being non-null.
     */
    private UMShareAPI shareApi = null;
    /**
     * Fetched lazily from the application in loginWithQQ; fetchQqUserInfo returns early while it
     * is still null.
     */
    private Tencent tencent;
    private UserInfo qqUserInfo;
    /**
     * Set at click time to the platform being used, so that onActivityResult can delete that
     * platform's authorization if the completion screen is cancelled.
     */
    private SHARE_MEDIA thirdPartyPlatform;
    /**
     * Set only by the WeChat button; onResume clears it and hides the progress dialog after
     * returning from the external app.
     */
    private boolean pendingThirdPartyLogin;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The keyboard is hidden for every click, and any click is then ignored while a login
            // is in progress, so a second tap cannot start a duplicate request.
            hideSoftKeyboard();
            if (ProgressHelper.isProgressShowing(LoginActivity.this)) {
                return;
            }

            switch (v.getId()) {
                case R.id.base_view:
                    hideSoftKeyboard();
                    break;
                case R.id.username_del:
                    usernameInput.setText("");
                    break;
                case R.id.password_del:
                    passwordInput.setText("");
                    break;

                case R.id.password_show:
                    // Switches between the two input-type values on each tap; the eye icon is
                    // changed together with the type so the two stay in step.
                    if (passwordInput.getInputType() == 144) {
                        passwordToggle.setImageResource(R.drawable.v2_img_login_pwd_eye_close);
                        passwordInput.setInputType(129);
                    } else {
                        passwordToggle.setImageResource(R.drawable.v2_img_login_pwd_eye_open);
                        passwordInput.setInputType(144);
                    }
                    break;
                case R.id.login_btn:
                    // Passes true for returnWhenError, so a failed login leaves the user on this
                    // screen instead of relaunching it.
                    doLogin(LoginActivity.this, usernameInput.getText().toString(), passwordInput.getText().toString(), null, true);
                    break;
                case R.id.forget_pwd_bt: // 忘记密码
                    Intent intent = new Intent(LoginActivity.this, EditPhoneActivity.class);
                    startActivity(intent);

                    break;
                case R.id.btn_register: // 注册学生
                    Intent registerIntent = new Intent(LoginActivity.this, RegisterStudentActivity.class);
                    startActivity(registerIntent);
                    break;
                case R.id.title_finish: // 注册: 选择学生、老师或家长
                    startActivity(new Intent(LoginActivity.this, RegisterIdentityActivity.class));
                    break;
                case R.id.login_by_wx:
                    pendingThirdPartyLogin = true;
                    // The assignment inside the argument records the platform in
                    // thirdPartyPlatform and passes it on in one step.
                    loginWithThirdParty(thirdPartyPlatform = SHARE_MEDIA.WEIXIN);//微信登录
                    break;
                case R.id.login_by_qq:
                    // QQ goes through the Tencent SDK and qqListener rather than through
                    // UMShareAPI.
                    loginWithQQ();
                    break;
                case R.id.login_by_xl:
                    loginWithThirdParty(thirdPartyPlatform = SHARE_MEDIA.SINA);//新浪登录
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Receives the result of tencent.login and is also handed to Tencent.onActivityResultData in
     * onActivityResult, which is how the SDK's activity result reaches these callbacks.
     */
    IUiListener qqListener = new IUiListener() {
        @Override
        public void onCancel() {
            ProgressHelper.hideProgress(LoginActivity.this);
        }

        @Override
        public void onError(UiError uiError) {
            ProgressHelper.hideProgress(LoginActivity.this);
            Toast.makeText(LoginActivity.this, uiError.errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object response) {
            // On success the progress dialog stays up: the token is stored first, because
            // fetchQqUserInfo checks isSessionValid before asking for the nickname.
            saveQqAuthToken((JSONObject)response);
            fetchQqUserInfo();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_login);

        shareApi = UMShareAPI.get(this);

        // findViews must run before setClickListeners and the listeners below, because they
        // dereference the view fields it assigns.
        findViews();
        setClickListeners();

        // 设置标题文字
        titleBackView().setVisibility(View.GONE);
        setTitleText(getResources().getString(R.string.title_login));

        // 设置右边注册按钮
        Button rightBt = finishButton();
        rightBt.setVisibility(View.VISIBLE);
        rightBt.setText(getResources().getString(R.string.title_register));
        // The title-bar register button shares clickListener and is handled by its title_finish
        // case.
        rightBt.setOnClickListener(clickListener);

        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (usernameInput.getText().length() != 0)
                        usernameClear.setVisibility(View.VISIBLE);
                } else {
                    usernameClear.setVisibility(View.GONE);
                    // When the username loses focus, the saved avatar is shown again only if the
                    // text still equals the stored user_name.
                    if (usernameInput.getText().toString().equals(SharedPrefs.getString2(getApplicationContext(), "user_name", null))) {
                        loadUserAvatar();
                    }
                }
            }
        });

        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit resets the icon to the default and restores the avatar only on an
                // exact match; for example, typing one extra character after the saved name shows
                // the default icon.
                userIcon.setImageResource(R.drawable.v2_img_user_default);
                if (usernameInput.getText().toString().equals(SharedPrefs.getString2(getApplicationContext(), "user_name", null))) {
                    loadUserAvatar();
                }


            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only when there is text and the field has focus,
                // matching the rule in the focus listener.
                if (s.length() == 0) {
                    usernameClear.setVisibility(View.GONE);
                } else if (usernameInput.hasFocus())
                    usernameClear.setVisibility(View.VISIBLE);
                updateLoginButtonState();
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    passwordClear.setVisibility(View.GONE);

                } else if (passwordInput.hasFocus())
                    passwordClear.setVisibility(View.VISIBLE);
                updateLoginButtonState();
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (passwordInput.getText().length() != 0) {
                        passwordClear.setVisibility(View.VISIBLE);
                    }
                } else {
                    passwordClear.setVisibility(View.GONE);
                }
            }
        });
        // 初始化用户头像
        loadUserAvatar();

        //其他设备登录
        Intent intent = getIntent();
        // A "state" extra of true means the caller reports a login from another device; the dialog
        // only informs the user and is dismissed by its one button.
        boolean isOtherState = intent.getBooleanExtra("state", false);
        if (isOtherState) {
            new NormalDialog.Builder(this).setTitle("").setMessage(R.string.login_by_other).setPositiveButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            }).create().show();
        }

        // Sets the initial enabled state; the prefill in onResume changes the text later, and the
        // watchers recompute it then.
        updateLoginButtonState();
    }
    /**
     * Only checks that both fields are non-empty; doLogin rejects spaces and the other bad input
     * separately.
     */
    private void updateLoginButtonState() {
        if (usernameInput.getText().length() != 0 && passwordInput.getText().length() != 0) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    private void findViews() {
        userIcon = (ImageView) this.findViewById(R.id.user_icon);
        baseView = findViewById(R.id.base_view);
        usernameInput = (EditText) findViewById(R.id.et_username);
        passwordInput = (EditText) findViewById(R.id.et_password);
        usernameClear = (ImageView) findViewById(R.id.username_del);
        passwordClear = (ImageView) findViewById(R.id.password_del);
        passwordToggle = (ImageView) findViewById(R.id.password_show);
        loginButton = (Button) findViewById(R.id.login_btn);
        forgetPwdButton = (Button) findViewById(R.id.forget_pwd_bt);
        wxLoginButton = (ImageView) findViewById(R.id.login_by_wx);
        qqLoginButton = (ImageView) findViewById(R.id.login_by_qq);
        xlLoginButton = (ImageView) findViewById(R.id.login_by_xl);
    }

    private void setClickListeners() {
        baseView.setOnClickListener(clickListener);
        usernameClear.setOnClickListener(clickListener);
        passwordClear.setOnClickListener(clickListener);
        passwordToggle.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        forgetPwdButton.setOnClickListener(clickListener);
        wxLoginButton.setOnClickListener(clickListener);
        qqLoginButton.setOnClickListener(clickListener);
        xlLoginButton.setOnClickListener(clickListener);
        findViewById(R.id.btn_register).setOnClickListener(clickListener); // 注册按钮
    }

    /**
     * Does nothing when the stored photo is empty, which leaves whatever icon is already shown;
     * doLogin writes "" here until saveLoginData stores the server's photo.
     */
    private void loadUserAvatar() {
        String avatarUrl = SharedPrefs.getString2(getApplicationContext(), "photo", null);
        if (!StringUtil.isEmpty(avatarUrl)){
            ImageHelper.displayImageWithRes(avatarUrl, userIcon, R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);
        }
    }
    /**
     * Both fields' window tokens are used so the keyboard closes whichever field opened it.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(usernameInput.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
    }

    /**
     * When QQ is not installed nothing happens: no progress is shown and no message appears.
     */
    private void loginWithQQ() {
        if (AppInstallUtil.isQqInstalled(LoginActivity.this)) {
            ProgressHelper.showProgress(LoginActivity.this);
            if (tencent == null) {
                tencent = C2HW_Application.getInstance().getTencent();
            }
            tencent.login(LoginActivity.this, "all", qqListener);
        }
    }
    /**
     * The session is set only when all three values are non-empty; if any key is missing,
     * getString throws and the session is left unset.
     */
    public void saveQqAuthToken(JSONObject response) {
        try {
            String access_token = response.getString("access_token");
            String expires_in = response.getString("expires_in");
            String openID = response.getString("openid");
            if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in)
                    && !TextUtils.isEmpty(openID)) {
                tencent.setAccessToken(access_token, expires_in);
                tencent.setOpenId(openID);
            }
        } catch (Exception e) {

        }
    }
    /**
     * Requests the QQ nickname with the stored token, then calls thirdPartyLogin; the progress
     * dialog shown by loginWithQQ is hidden there or in this listener's cancel and error
     * callbacks.
     */
    private void fetchQqUserInfo() {
        if (tencent == null || !tencent.isSessionValid()) {
            return;
        }
        IUiListener listener = new IUiListener() {
            @Override
            public void onCancel() {
                ProgressHelper.hideProgress(LoginActivity.this);
            }

            @Override
            public void onError(UiError e) {
                ProgressHelper.hideProgress(LoginActivity.this);
                Toast.makeText(LoginActivity.this, e.errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(final Object response) {
                try {
                    JSONObject json = (JSONObject) response;
                    // The QQ path sends the openid with oType "1"; WeChat uses "2" and Sina "3".
                    thirdPartyLogin(LoginActivity.this, tencent.getOpenId(), json.getString("nickname"), "1", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        qqUserInfo = new UserInfo(this, tencent.getQQToken());
        qqUserInfo.getUserInfo(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSoftKeyboard();

        // A missing key defaults to 0, so stored credentials are prefilled after a password login
        // or on a fresh install, but not after a third-party login.
        if (SharedPrefs.getIntOrDefault(getApplicationContext(), "is_other", 0) == 0) {
            String userName = SharedPrefs.getString2(getApplicationContext(), "user_name", null);
            if (!StringUtil.isEmpty(userName)) {
                usernameInput.setText(userName);
            }

            // Setting the text fires the text watchers, so the clear icons, avatar and login
            // button update as if the user had typed.
            String password = DesCrypto.getUserPassword(getApplicationContext());
            if (!StringUtil.isEmpty(password)) {
                passwordInput.setText(password);
            }
        }

        // The XMPP session is logged out each time this screen comes to the front, including on
        // the return from an authorization app.
        XmppManager.getInstance().logout(getApplicationContext());
        if(pendingThirdPartyLogin){
            pendingThirdPartyLogin = false;
            // Hides the progress dialog one second after resuming, if the WeChat flow has not
            // already done so.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProgressHelper.hideProgress(getSelfActivity());
                }
            }, 1000);
        }
    }

    /**
     * Entry point for other screens; it passes false for returnWhenError, so any failure calls
     * redirectToLogin.
     */
    public static void login(Activity activity, String username, String password, String visitorId) {
        doLogin(activity, username, password, visitorId, false);
    }


    /**
     * Shows a toast and sends nothing if any check fails; otherwise it calls EttApiClient.login
     * and handles the LoginBean reply in the callbacks below.
     */
    public static void doLogin(final Activity activity, String username, String password, String visitorId, final boolean returnWhenError) {

        // The credentials are stored before validation, so even a rejected attempt replaces the
        // saved username and password; the photo is cleared until a successful reply provides one.
        SharedPrefs.putString(activity, "user_name", username);
        SharedPrefs.putString(activity, "photo", "");
        DesCrypto.saveUserPassword(password, activity);

        // The checks run in order and only the first one that fails is reported; for example, with
        // no network and an empty name, only the no-network toast appears.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showShortToastRes(activity, R.string.no_net);

        } else if (username.length() == 0) {
            ToastUtil.showShortToastRes(activity, R.string.login_fail_name_empty);

        } else if (StringUtil.hasSpace(username)) {
            ToastUtil.showShortToastRes(activity, R.string.login_fail_name_has_spacing);

        } else if (password.length() == 0) {
            ToastUtil.showShortToastRes(activity, R.string.login_fail_pwd_empty);

        } else if (StringUtil.hasSpace(password)) {
            ToastUtil.showShortToastRes(activity, R.string.login_fail_pwd_has_spacing);

        } else {

            EttApiClient.login(activity, username, password, visitorId, new BaseHttpTask() {
                @Override
                public void onProgress(long total, long current, boolean isUploading) {

                }

                @Override
                public void onMessage(String message) {

                    try {

                        // A null or malformed message makes parsing or the following field access
                        // throw; the catch below turns that into the net_error toast.
                        LoginBean loginBean = new Gson().fromJson(message, LoginBean.class);

                        // The result code selects the branch: 1 is success, 2 means the account
                        // has several identities to choose from, and any other value shows the
                        // server's message.
                        if (loginBean.getResult() == 1) {

                            LoginBean.LoginData bean = loginBean.data;
                            // A value of 0 marks a password login, which lets onResume prefill the
                            // credentials next time.
                            SharedPrefs.putInt(activity, "is_other", 0);
                            saveLoginData(activity, bean);
                            // A shouldComplete of 1 sends the user to a completion screen picked
                            // by uType (1 or 2 teacher, 3 or 4 student, 6 parent) without setting
                            // is_login or finishing the caller.
                            if (bean.shouldComplete == 1) {
                                // 完善资料
                                Intent intent = new Intent();
                                switch (loginBean.data.uType) {
                                    case 1:
                                    case 2:
                                        intent.setClass(activity, CompleteTeacherInfoActivity.class);
                                        break;

                                    case 3:
                                    case 4:
                                        intent.setClass(activity, CompleteStudentInfoActivity.class);
                                        break;

                                    case 6:
                                        intent.setClass(activity, CompleteParentInfoActivity.class);
                                        break;

                                    default:
                                        break;
                                }
                                intent.putExtra(TAG_USER_DATA, loginBean.data);

                                activity.startActivity(intent);

                            } else {
                                // The user is marked logged in only on this branch, after any
                                // profile completion is no longer required.
                                SharedPrefs.putBoolean(activity, "is_login", true);

                                // The other tracked activities are closed first so the group
                                // screen starts a fresh stack; the caller is finished afterwards.
                                ExitApplication.getInstance().finishAll();

                                // Reads back the uType that saveLoginData just wrote; the default
                                // of 3 sends the user to the student screen if the key is absent.
                                int uType = SharedPrefs.getIntOrDefault(activity, "uType", 3);
                                switch (uType) {
                                    case 1:
                                    case 2:
                                        // 老师身份
                                        activity.startActivity(new Intent(activity, TeacherGroupActivity.class));
                                        break;

                                    case 3:
                                    case 4:
                                        // 学生身份
                                        activity.startActivity(new Intent(activity, StudentGroupActivity.class));
                                        break;

                                    case 6:
                                        // 家长身份
                                        activity.startActivity(new Intent(activity, ParentGroupActivity.class));
                                        break;

                                    default:
                                        break;
                                }
                                activity.finish();
                            }
                        } else if (loginBean.getResult() == 2) {
                            //多身份选择
                            Intent intentIdentity = new Intent();
                            intentIdentity.setClass(activity, LoginIdentityActivity.class);
                            // The full LoginData goes to LoginIdentityActivity under
                            // "tag_identity" so the user can pick one identity.
                            intentIdentity.putExtra("tag_identity", loginBean.data);
                            activity.startActivity(intentIdentity);
                        } else {
                            ToastUtil.showShortToast(activity, loginBean.getMsg());
                            // Only callers that passed false are sent back to a fresh login
                            // screen; the button path stays put so the user can retry.
                            if (!returnWhenError) {
                                redirectToLogin(activity);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.logError(e.toString());

                        ToastUtil.showShortToastRes(activity, R.string.net_error);
                        if (!returnWhenError) {
                            redirectToLogin(activity);
                        }

                    }

                }

                @Override
                public void onResult(HttpException error, String message) {
                    // Transport failures show net_error and follow the same redirect rule as a
                    // parse failure.
                    Logger.logError(error.toString());

                    ToastUtil.showShortToastRes(activity, R.string.net_error);
                    if (!returnWhenError) {
                        redirectToLogin(activity);
                    }

                }
            });

        }
    }

    /**
     * Closes every tracked activity, opens a new login screen, then finishes the caller, so one
     * login screen is left on top.
     */
    public static void redirectToLogin(Activity activity) {
        ExitApplication.getInstance().finishAll();
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }

    /**
     * Copies the server profile into SharedPrefs, and the XMPP credentials through DesCrypto,
     * under the keys the rest of the screens read; both login paths call it before choosing the
     * next screen.
     */
    public static void saveLoginData(Context context, LoginBean.LoginData bean) {
        DesCrypto.saveJid(bean.jid, context);
        DesCrypto.saveTigasePassword(bean.tigasePwd, context);
        SharedPrefs.putString(context, "photo", bean.photo);
        SharedPrefs.putString(context, "user_code", bean.childCode);
        SharedPrefs.putString(context, "childJid", bean.childJid);
        SharedPrefs.putString(context, "city", bean.city);
        SharedPrefs.putString(context, "childName", bean.childName);
        SharedPrefs.putString(context, "schoolName", bean.schoolName);
        SharedPrefs.putString(context, "realName", bean.realName);
        // Overwrites the username stored by doLogin with the server's value, which onResume uses
        // to prefill and the avatar check compares against.
        SharedPrefs.putString(context, "user_name", bean.userName);

        SharedPrefs.putString(context, "liveLessonUrl", bean.liveLessonUrl);
        SharedPrefs.putString(context, "onlineTestUrl", bean.onlineTestUrl);
        SharedPrefs.putInt(context, "sex", bean.sex);
        // The stored uType is what both login paths later read to choose the group screen.
        SharedPrefs.putInt(context, "uType", bean.uType);
        SharedPrefs.putInt(context, "gradeId", bean.gradeId);
        SharedPrefs.putInt(context, "five_four", bean.isFiveFour);

        SharedPrefs.putInt(context, "childBind", bean.childBind);
        SharedPrefs.putInt(context, "schoolId", bean.schoolId);

        SharedPrefs.putInt(context, "hasClass", bean.hasClass);
        SharedPrefs.putInt(context, "stuHasClass", bean.stuHasClass);

        // Each successful login resets this key to an empty string.
        SharedPrefs.putString(context, "no_recommendation_resource", "");

    }

    //第三方登录
    private void loginWithThirdParty(final SHARE_MEDIA platform) {
        // Only WeChat is checked for installation; Sina goes straight to authorization.
        if(platform == SHARE_MEDIA.WEIXIN && !AppInstallUtil.isAppInstalled(this, getString(R.string.pkg_name_wx))){
            Toast.makeText(this, R.string.please_install_wx, Toast.LENGTH_SHORT).show();
        }else {
            ProgressHelper.showProgress(this);
            shareApi.doOauthVerify(this, platform, new UMAuthListener() {

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    ProgressHelper.hideProgress(LoginActivity.this);
                    Toast.makeText(LoginActivity.this, R.string.impower_fail, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                    Logger.logTest("onComplete ");
                    ProgressHelper.showProgress(LoginActivity.this);
                    // Sina returns its identifier under "uid" and WeChat under "openid"; the later
                    // switch sends whichever belongs to the platform.
                    final String new_openid = data.get("uid");
                    final String openid = data.get("openid");
                    Iterator it = data.keySet().iterator();
                    while (it.hasNext()) {
                        Object key = it.next();
                        Logger.logTest("第三方 " + key + "：" +key);
                    }

                    // Authorization counts as failed only when both identifiers are empty.
                    if (StringUtil.isEmpty(new_openid) && StringUtil.isEmpty(openid)) {
                        ProgressHelper.hideProgress(LoginActivity.this);
                        Toast.makeText(LoginActivity.this, R.string.impower_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        // A second call fetches the profile to obtain a display name before the
                        // server login.
                        shareApi.getPlatformInfo(LoginActivity.this, platform, new UMAuthListener() {
                            @Override
                            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                                ProgressHelper.hideProgress(LoginActivity.this);
                                Toast.makeText(LoginActivity.this, R.string.impower_fail, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                                Logger.logTest("onComplete " + data);
                                String showName = null;
                                // WeChat gives the name as "nickname"; Sina gives a JSON string
                                // under "result" that is read for "screen_name". A missing result
                                // becomes "", which throws and leaves showName null.
                                if (platform == SHARE_MEDIA.WEIXIN) {
                                    showName = data.get("nickname") != null ? data.get("nickname").toString() : null;
                                } else if (platform == SHARE_MEDIA.SINA) {
                                    String result = data.get("result") != null ? data.get("result") : "";
                                    try {
                                        JSONObject json = new JSONObject(result);
                                        showName = json.getString("screen_name");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Logger.logTest("showName " + showName);
                                // Only WeChat and Sina reach this point, since they are the only
                                // platforms passed to loginWithThirdParty.
                                switch (platform) {
                                    case WEIXIN:
                                        // 微信
                                        thirdPartyLogin(LoginActivity.this, openid, showName, "2", null);
                                        break;

                                    case SINA:
                                        // 新浪 weibo
                                        thirdPartyLogin(LoginActivity.this, new_openid, showName, "3", null);
                                        break;

                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA media, int action) {
                                Logger.logTest("onCancel " + platform);
                                ProgressHelper.hideProgress(LoginActivity.this);
                                Toast.makeText(LoginActivity.this, R.string.impower_cancel, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    ProgressHelper.hideProgress(LoginActivity.this);
                    Toast.makeText(LoginActivity.this, R.string.impower_cancel, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * A cancelled third-party completion screen deletes the platform's stored authorization so the
     * next attempt authorizes again; other results are passed on to the social SDKs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_OTHER_INFO && resultCode == Activity.RESULT_CANCELED){
            shareApi.deleteOauth(this, thirdPartyPlatform, null);
        }else {
            super.onActivityResult(requestCode, resultCode, data);
            Log.d("auth", "on activity re 2");
            // The activity result is forwarded to UMShareAPI and to both Tencent handlers so their
            // pending login callbacks can complete.
            shareApi.onActivityResult(requestCode, resultCode, data);
            Log.d("auth", "on activity re 3");
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
            Log.d("auth", "on activity re 3");
            if (C2HW_Application.getInstance().getTencent() != null) {
                C2HW_Application.getInstance().getTencent().onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * 第三方登录
     */

    public static void thirdPartyLogin(final Activity activity, final String openId, final String nickName, final String oType, String visitorId) {
        // Calls the third-party login API with the platform's open id, the display name and the
        // oType code; the reply is handled like the password login but marks is_other as 1 and
        // uses the "Other" completion screens.
        EttApiClient.otherLogin(activity, openId, nickName, oType, visitorId, new BaseHttpTask() {
            @Override
            public void onProgress(long total, long current, boolean isUploading) {

            }

            @Override
            public void onMessage(String message) {
                try {
                    // The progress dialog is hidden first, so it closes even if the parsing below
                    // throws.
                    ProgressHelper.hideProgress(activity);
                    LoginBean loginBean = new Gson().fromJson(message, LoginBean.class);
                    if (loginBean.getResult() == 1) {

                        LoginBean.LoginData bean = loginBean.data;

                        // A value of 1 makes onResume skip prefilling the stored username and
                        // password.
                        SharedPrefs.putInt(activity, "is_other", 1);
                        saveLoginData(activity, bean);

                        if (bean.shouldComplete == 1) {
                            // 完善资料
                            Intent intent = new Intent();
                            switch (loginBean.data.uType) {
                                case 1:
                                case 2:
                                    intent.setClass(activity, CompleteOtherTeacherInfoActivity.class);
                                    break;

                                case 3:
                                case 4:
                                    intent.setClass(activity, CompleteOtherStudentInfoActivity.class);
                                    break;

                                case 6:
                                    intent.setClass(activity, CompleteOtherParentInfoActivity.class);
                                    break;

                                default:
                                    break;
                            }
                            intent.putExtra(TAG_USER_DATA, loginBean.data);
                            // Started for a result so that a cancel comes back to onActivityResult
                            // with REQUEST_OTHER_INFO.
                            activity.startActivityForResult(intent, REQUEST_OTHER_INFO);

                        } else {
                            SharedPrefs.putBoolean(activity, "is_login", true);

                            ExitApplication.getInstance().finishAll();

                            int uType = SharedPrefs.getIntOrDefault(activity, "uType", 3);
                            switch (uType) {
                                case 1:
                                case 2:
                                    // 老师身份
                                    activity.startActivity(new Intent(activity, TeacherGroupActivity.class));
                                    break;

                                case 3:
                                case 4:
                                    // 学生身份
                                    activity.startActivity(new Intent(activity, StudentGroupActivity.class));
                                    break;

                                case 6:
                                    // 家长身份
                                    activity.startActivity(new Intent(activity, ParentGroupActivity.class));
                                    break;

                                default:
                                    break;
                            }
                            activity.finish();
                        }
                    } else if (loginBean.getResult() == 2) {
                        //多身份选择
                        Intent intent = new Intent();
                        // Unlike the password path, this passes the open id, name and oType rather
                        // than LoginData, so the identity screen can repeat the third-party
                        // request.
                        intent.setClass(activity, OtherLoginIdentityActivity.class);
                        intent.putExtra("open_id", openId);
                        intent.putExtra("nickName", nickName);
                        intent.putExtra("oType", oType);
                        activity.startActivity(intent);
                    } else {
                        // A rejected third-party login only shows the server's message; there is
                        // no redirect, since the user is already on this screen.
                        ToastUtil.showShortToast(activity, loginBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(activity, R.string.net_error);
                }
            }

            @Override
            public void onResult(HttpException error, String message) {
                Logger.logError(error.toString());
                // Transport errors hide the progress dialog and show net_error; there is no
                // redirect on this path.
                ProgressHelper.hideProgress(activity);
                ToastUtil.showShortToastRes(activity, R.string.net_error);
            }
        });
    }

    /**
     * Only calls the superclass; no listeners or SDK objects are released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
