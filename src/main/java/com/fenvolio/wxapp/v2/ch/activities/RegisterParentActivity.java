/*
 * Registers a parent account. onCreate looks up the phone, code, password, name and invite fields
 * and passes them, with the next and code buttons, to the inherited bindVerificationViews.
 * submitCode later reads those same fields and sends them through EttApiClient.registerParent. The
 * reply is parsed as a SuperBean: a positive result logs in straight away with the phone and
 * password that were typed, and any other result shows the server message. A progress dialog
 * covers the request from start to reply, and coming back to the screen after it was stopped
 * closes it.
 */
package com.fenvolio.wxapp.v2.ch.activities;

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
 * 家长注册
 */
public class RegisterParentActivity extends SuperPhoneVerification {

    /**
     * These views are looked up in onCreate and stay null until then, so submitCode depends on
     * onCreate having run first.
     */
    EditText phoneInput, validateInput, passwordInput, nameInput, inviteInput;
    ImageView passwordToggle;
    Button nextButton, validateButton;
    View clearPhoneView, clearValidateView, clearPasswordView, clearNameView, clearInviteView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_register_parent);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.title_text)).setText(getResources().getString(R.string.title_register));

        phoneInput = (EditText) findViewById(R.id.et_phone);
        validateInput = (EditText) findViewById(R.id.et_validate);
        passwordInput = (EditText) findViewById(R.id.et_password);
        nameInput = (EditText) findViewById(R.id.et_name);
        inviteInput = (EditText) findViewById(R.id.et_invite);
        nextButton = (Button) findViewById(R.id.bt_next);
        validateButton = (Button) findViewById(R.id.bt_validate);
        clearPhoneView = findViewById(R.id.del_phone);
        clearValidateView = findViewById(R.id.del_validate);
        clearPasswordView = findViewById(R.id.del_password);
        clearNameView = findViewById(R.id.del_name);
        clearInviteView = findViewById(R.id.del_invite);

        // The password starts out readable: only the visible-password variation is set, with no
        // text class added.
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        passwordToggle = (ImageView) findViewById(R.id.password_show);
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The test compares the exact input type, so only this startup value, or the one
                // the else branch sets, counts as visible. For example, the first click sets class
                // text plus the password variation, so this test fails and the second click makes
                // the text readable again.
                if (passwordInput.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    passwordToggle.setImageResource(R.drawable.v2_img_login_pwd_eye_close);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordToggle.setImageResource(R.drawable.v2_img_login_pwd_eye_open);
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });

        // Each InputRow pairs an input with the view that clears it. The phone input is also
        // passed on its own, and the literal "1" goes unchanged to the inherited method.
        bindVerificationViews(
                phoneInput,
                new InputRow[]{
                        new InputRow(phoneInput, clearPhoneView),
                        new InputRow(passwordInput, clearPasswordView),
                        new InputRow(nameInput, clearNameView),
                        new InputRow(inviteInput, clearInviteView),
                        new InputRow(validateInput, clearValidateView),
                },
                nextButton,
                validateButton,
                "1"
        );
    }

    @Override
    public void applyTitleSkin() {
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Any return to this screen after it was stopped closes it, whatever screen had taken the
        // foreground.
        finish();
    }

    @Override
    public void submitCode() {
        ProgressHelper.showProgress(getSelfActivity());
        // Phone and password are read once and captured by the callback, so the later login uses
        // the values from submit time even if the fields change while the request runs.
        final String phone = phoneInput.getText().toString();
        final String password = passwordInput.getText().toString();

        EttApiClient.registerParent(getSelfActivity(), phone, validateInput.getText().toString(), password, nameInput.getText().toString(), inviteInput.getText().toString(), new BaseHttpTask() {
            @Override
            public void onMessage(String message) {
                // The dialog is hidden before parsing, so it goes away whichever branch below
                // runs, including the catch.
                ProgressHelper.hideProgress(getSelfActivity());
                try {
                    Gson gson = new Gson();
                    // On empty input Gson returns null, so the next line throws inside the try and
                    // the user sees the generic failure toast.
                    SuperBean superBean = gson.fromJson(message, SuperBean.class);
                    // Only a result above zero counts as success. Zero or a negative result shows
                    // the server's own message.
                    if (superBean.getResult() > 0) {
                        LoginActivity.login(getSelfActivity(), phone, password, null);
                    } else {
                        ToastUtil.showShortToast(getSelfActivity(), superBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError("registeredParent E : " + e.toString());
                    ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_validate);
                }
            }

            @Override
            public void onResult(HttpException error, String msg) {
                // On a transport failure the dialog is hidden, the error and message are logged,
                // and the user gets the same generic toast as for a reply that cannot be parsed.
                ProgressHelper.hideProgress(getSelfActivity());
                Logger.logError("registeredParent E : " + error.toString() + " " + msg);
                ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_validate);
            }

            @Override
            public void onProgress(long total, long current, boolean uploadComplete) {

            }
        });
    }

    @Override
    public String getValidateType() {
        // A fixed string handed to the inherited verification flow; this screen supplies "6".
        return "6";
    }
}
