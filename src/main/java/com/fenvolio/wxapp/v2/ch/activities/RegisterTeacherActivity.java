/*
 * Registers a teacher account, which also needs a school picked on a separate screen. onCreate
 * wires the phone, code, password and name fields into the inherited bindVerificationViews, and
 * the school button opens ChoiceSchoolActivity for a result. onActivityResult stores the returned
 * school id, which submitCode sends with the other fields through EttApiClient.registerTeacher. A
 * positive SuperBean result logs in with the submitted phone and password. The exitOnRestart flag
 * lets the screen survive its own school picker while still closing on any other return.
 */
package com.fenvolio.wxapp.v2.ch.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.page.activities.LoginActivity;
import com.fenvolio.wxapp.frame.page.activities.SuperPhoneVerification;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

/**
 * 教师注册
 */
public class RegisterTeacherActivity extends SuperPhoneVerification {

    /**
     * Assigned in onCreate; submitCode, the listeners and onActivityResult all read them
     * afterwards.
     */
    EditText phoneInput, validateInput, passwordInput, nameInput;
    TextView schoolText;
    View schoolButton;
    ImageView passwordToggle;
    Button nextButton, validateButton;
    View clearPhoneView, clearValidateView, clearPasswordView, clearNameView;
    /**
     * True by default, so a restart closes the screen. The school button clears it just before
     * launching the picker, and onRestart sets it back to true.
     */
    boolean exitOnRestart = true;
    /**
     * Starts empty, so a submit made before any school is picked sends an empty id. It is replaced
     * only by an OK result from the picker.
     */
    String schoolId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_register_teacher);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.title_text)).setText(getResources().getString(R.string.title_register));

        schoolText = (TextView) findViewById(R.id.tv_school);
        schoolButton = findViewById(R.id.bt_school);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        validateInput = (EditText) findViewById(R.id.et_validate);
        passwordInput = (EditText) findViewById(R.id.et_password);
        nameInput = (EditText) findViewById(R.id.et_name);
        nextButton = (Button) findViewById(R.id.bt_next);
        validateButton = (Button) findViewById(R.id.bt_validate);
        clearPhoneView = findViewById(R.id.del_phone);
        clearValidateView = findViewById(R.id.del_validate);
        clearPasswordView = findViewById(R.id.del_password);
        clearNameView = findViewById(R.id.del_name);

        // The password starts readable, with only the visible-password variation and no class bit.
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        passwordToggle = (ImageView) findViewById(R.id.password_show);
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact startup value counts as visible. For example, the first click
                // stores class text plus the password variation, so the second click goes to the
                // else branch and unmasks the text.
                if (passwordInput.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    passwordToggle.setImageResource(R.drawable.v2_img_login_pwd_eye_close);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordToggle.setImageResource(R.drawable.v2_img_login_pwd_eye_open);
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });

        // Four rows, each pairing an input with its clear view. The school is not among them,
        // because it is chosen through the picker rather than typed.
        bindVerificationViews(
                phoneInput,
                new InputRow[]{
                        new InputRow(phoneInput, clearPhoneView),
                        new InputRow(passwordInput, clearPasswordView),
                        new InputRow(nameInput, clearNameView),
                        new InputRow(validateInput, clearValidateView),
                },
                nextButton,
                validateButton,
                "1"
        );

        schoolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning from the school picker must not close this screen
                exitOnRestart = false;
                // The request code is needed so that onActivityResult can tell this reply apart
                // from others.
                Intent intent = new Intent(getSelfActivity(), ChoiceSchoolActivity.class);
                startActivityForResult(intent, ChoiceSchoolActivity.REQUEST_CODE);
            }
        });
    }

    @Override
    public void applyTitleSkin() {
    }

    @Override
    public void submitCode() {
        ProgressHelper.showProgress(getSelfActivity());
        // Captured at submit time so the automatic login after success uses the exact values that
        // were sent.
        final String phone = phoneInput.getText().toString();
        final String password = passwordInput.getText().toString();

        // schoolId goes out as it stands: empty if nothing was picked, or whatever the picker last
        // returned.
        EttApiClient.registerTeacher(getSelfActivity(), phone, validateInput.getText().toString(), password, nameInput.getText().toString(), schoolId, new BaseHttpTask() {
            @Override
            public void onMessage(String message) {
                // The dialog is hidden before parsing so that no branch below leaves it showing.
                ProgressHelper.hideProgress(getSelfActivity());
                try {
                    Gson gson = new Gson();
                    // Gson yields null for an empty reply, and the following getResult call then
                    // throws into the catch, which shows the generic toast.
                    SuperBean superBean = gson.fromJson(message, SuperBean.class);
                    // Success needs a result above zero; otherwise the server's message is shown
                    // and the form stays as it is.
                    if (superBean.getResult() > 0) {
                        LoginActivity.login(getSelfActivity(), phone, password, null);
                    } else {
                        ToastUtil.showShortToast(getSelfActivity(), superBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError("registeredTeacher E : " + e.toString());
                    ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_validate);
                }
            }

            @Override
            public void onResult(HttpException error, String msg) {
                // A transport error hides the dialog, logs the error with its message, and shows
                // the same generic failure text.
                ProgressHelper.hideProgress(getSelfActivity());
                Logger.logError("registeredTeacher E : " + error.toString() + " " + msg);
                ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_validate);
            }

            @Override
            public void onProgress(long total, long current, boolean uploadComplete) {

            }
        });
    }

    @Override
    public String getValidateType() {
        // The teacher screen hands "1" to the inherited verification logic.
        return "1";
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag was cleared only if the school picker was opened, so a return from the picker
        // keeps the screen. Resetting the flag means the next return from anywhere else closes it.
        if (exitOnRestart) {
            finish();
        } else {
            exitOnRestart = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves both the shown school name and schoolId unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ChoiceSchoolActivity.REQUEST_CODE:
                    // getStringExtra returns null for a missing extra, so schoolId is overwritten
                    // even when no id comes back. The label changes only for a non-empty name.
                    String name = data.getStringExtra("school_name");
                    schoolId = data.getStringExtra("school_id");
                    if (name!= null && name.length() > 0) {
                        schoolText.setText(name);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
