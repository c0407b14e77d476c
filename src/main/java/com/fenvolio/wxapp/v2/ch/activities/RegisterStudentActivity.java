/*
 * Registers a student account. onCreate wires the phone, code, password and name fields and hands
 * them, with the next and code buttons, to the inherited bindVerificationViews. submitCode reads
 * the same fields and sends them through EttApiClient.registerStudent. A SuperBean reply with a
 * positive result leads straight into LoginActivity.login with the submitted phone and password;
 * any other result, or a reply that cannot be parsed, ends in a toast. The progress dialog opened
 * in submitCode is closed in both reply callbacks, and the screen closes itself whenever it is
 * restarted.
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

public class RegisterStudentActivity extends SuperPhoneVerification {

    /**
     * Assigned in onCreate and read later by submitCode and the click listeners; no invite field
     * exists on this form.
     */
    EditText phoneInput, validateInput, passwordInput, nameInput;
    ImageView passwordToggle;
    Button nextButton, validateButton;
    View clearPhoneView, clearValidateView, clearPasswordView, clearNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_register_student);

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
        nextButton = (Button) findViewById(R.id.bt_next);
        validateButton = (Button) findViewById(R.id.bt_validate);
        clearPhoneView = findViewById(R.id.del_phone);
        clearValidateView = findViewById(R.id.del_validate);
        clearPasswordView = findViewById(R.id.del_password);
        clearNameView = findViewById(R.id.del_name);

        // The field opens in the visible-password variation, without the text class bit.
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        passwordToggle = (ImageView) findViewById(R.id.password_show);
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equality with the exact startup value decides the branch. After the first click
                // the type becomes class text plus the password variation, so the next click takes
                // the else branch and shows the text again.
                if (passwordInput.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    passwordToggle.setImageResource(R.drawable.v2_img_login_pwd_eye_close);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordToggle.setImageResource(R.drawable.v2_img_login_pwd_eye_open);
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });

        // Four input rows, each pairing an input with its clear view, are passed along with the
        // phone input, both buttons and the literal "1".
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
    }

    @Override
    public void applyTitleSkin() {
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarting means the user came back after the activity was stopped; the screen then
        // finishes rather than showing stale input.
        finish();
    }

    @Override
    public void submitCode() {
        ProgressHelper.showProgress(getSelfActivity());
        // These values are captured for the callback, so the automatic login reuses exactly what
        // was sent, even if the fields are edited during the request.
        final String phone = phoneInput.getText().toString();
        final String password = passwordInput.getText().toString();

        EttApiClient.registerStudent(getSelfActivity(), phone, validateInput.getText().toString(), password, nameInput.getText().toString(), new BaseHttpTask() {
            @Override
            public void onMessage(String message) {
                // The dialog closes before parsing, so a parse failure cannot leave it on screen.
                ProgressHelper.hideProgress(getSelfActivity());
                try {
                    Gson gson = new Gson();
                    // A null bean, which Gson returns for an empty reply, makes getResult throw
                    // here, and the catch turns that into the generic toast.
                    SuperBean superBean = gson.fromJson(message, SuperBean.class);
                    // The result must be strictly positive for success; zero counts as failure and
                    // shows the server's msg.
                    if (superBean.getResult() > 0) {
                        LoginActivity.login(getSelfActivity(), phone, password, null);
                    } else {
                        ToastUtil.showShortToast(getSelfActivity(), superBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError("registeredStudent E : " + e.toString());
                    ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_validate);
                }
            }

            @Override
            public void onResult(HttpException error, String msg) {
                // A network-level error is logged with its message, and the user sees the same
                // fail_validate text as for a malformed reply.
                ProgressHelper.hideProgress(getSelfActivity());
                Logger.logError("registeredStudent E : " + error.toString() + " " + msg);
                ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_validate);
            }

            @Override
            public void onProgress(long total, long current, boolean uploadComplete) {

            }
        });
    }

    @Override
    public String getValidateType() {
        // The student screen hands "3" to the inherited verification logic.
        return "3";
    }
}
