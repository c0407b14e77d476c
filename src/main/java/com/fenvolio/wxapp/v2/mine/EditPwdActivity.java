/*
 * Changes the account password from an old and a new value. onCreate wires each field with a clear
 * button, a text watcher that calls updateNextButton and shows or hides the clear icon, a focus
 * listener for that icon, and an eye icon that flips the field between hidden and visible text.
 * The submit button starts disabled, and updateNextButton enables it only when both fields hold
 * text. submitPassword hides the keyboard and calls EttApiClient.changePwdByOldPwd. On a positive
 * result it stores the new password through DesCrypto.saveUserPassword before closing.
 */
package com.fenvolio.wxapp.v2.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.google.gson.Gson;

public class EditPwdActivity extends BaseActivity {

    /**
     * Old-password row: field, clear button and eye icon.
     */
    EditText passwordEdit;
    View delPasswordButton;
    ImageView showPasswordIcon;
    /**
     * New-password row, built the same way as the old-password row.
     */
    EditText newPasswordEdit;
    View delNewPasswordButton;
    ImageView showNewPasswordIcon;
    Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_mine_pwd);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(getResources().getString(R.string.title_change_pwd));

        passwordEdit = (EditText) findViewById(R.id.et_password);
        newPasswordEdit = (EditText) findViewById(R.id.et_new_password);
        nextButton = (Button) findViewById(R.id.bt_next);
        delPasswordButton = findViewById(R.id.del_password);
        delPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires the watcher, which disables submit through updateNextButton and
                // hides this icon.
                passwordEdit.setText("");
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Both fields are rechecked, not just this one, because submit needs both. For
                // example, old "abc" with an empty new field keeps submit off until the new field
                // gets a character.
                updateNextButton();
                if (charSequence.length() == 0) {
                    delPasswordButton.setVisibility(View.GONE);
                } else {
                    delPasswordButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The clear icon shows only while the field is focused and non-empty; losing focus
                // hides it.
                if (hasFocus) {
                    if (passwordEdit.getText().length() != 0) {
                        delPasswordButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    delPasswordButton.setVisibility(View.GONE);
                }
            }
        });

        // Same clear, watch and focus wiring as the old-password row above, applied to the new
        // password.
        delNewPasswordButton = findViewById(R.id.del_new_password);
        delNewPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPasswordEdit.setText("");
            }
        });

        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Same two-field check, triggered from the new-password side.
                updateNextButton();
                if (charSequence.length() == 0) {
                    delNewPasswordButton.setVisibility(View.GONE);
                } else {
                    delNewPasswordButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        newPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (newPasswordEdit.getText().length() != 0) {
                        delNewPasswordButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    delNewPasswordButton.setVisibility(View.GONE);
                }
            }
        });


        // Toggles between visible and hidden password text
        showPasswordIcon = (ImageView) findViewById(R.id.password_show);
        showPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comparison is exact: only the type the else branch sets,
                // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD alone, counts as visible. Any other type,
                // such as class text combined with the password variation, counts as hidden. So
                // from a hidden state the first tap shows the text with the open eye, and the
                // second tap restores class text plus the password variation with the closed eye.
                int inputType = passwordEdit.getInputType();
                if (inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    showPasswordIcon.setImageResource(R.drawable.v2_img_login_pwd_eye_close);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    showPasswordIcon.setImageResource(R.drawable.v2_img_login_pwd_eye_open);
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });


        showNewPasswordIcon = (ImageView) findViewById(R.id.password_new_show);
        showNewPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle for the new-password field, driving its own eye icon.
                int inputType = newPasswordEdit.getInputType();
                if (inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    showNewPasswordIcon.setImageResource(R.drawable.v2_img_login_pwd_eye_close);
                    newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    showNewPasswordIcon.setImageResource(R.drawable.v2_img_login_pwd_eye_open);
                    newPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });

        // Disabled at start; only updateNextButton, called from the two watchers, enables it once
        // both fields have text.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPassword();
            }
        });

    }

    /**
     * Empty override, so the inherited title skin step does nothing on this screen.
     */
    @Override
    public void applyTitleSkin(){
    }

    private void updateNextButton() {
        // Only the lengths are tested, so whitespace counts as text: a single space in each field
        // enables submit.
        if (passwordEdit.getText().length() != 0 && newPasswordEdit.getText().length() != 0) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }


    /**
     * The keyboard is hidden before the dialog is shown. Both values are captured as final, so the
     * callback saves the exact new password that was sent.
     */
    public void submitPassword() {
        hideKeyboard();
        ProgressHelper.showProgress(getSelfActivity());
        final String oldPassword = passwordEdit.getText().toString();
        final String newPassword = newPasswordEdit.getText().toString();

        EttApiClient.changePwdByOldPwd(getSelfActivity(), oldPassword, newPassword, new BaseHttpTask() {
            @Override
            public void onResult(HttpException error, String data) {
                // A transport failure leaves the stored password unchanged and shows a network
                // toast.
                ProgressHelper.hideProgress(getSelfActivity());
                Logger.logError(error.toString() + " " + data);
                ToastUtil.showShortToastRes(getSelfActivity(), R.string.net_error);
            }

            @Override
            public void onProgress(long current, long total, boolean isUploading) {

            }

            @Override
            public void onMessage(String response) {
                ProgressHelper.hideProgress(getSelfActivity());
                try {
                    Gson gson = new Gson();
                    SuperBean result = gson.fromJson(response, SuperBean.class);
                    // The server's message is shown whatever the result; a result of 0 or less
                    // leaves the screen open with both fields intact.
                    ToastUtil.showShortToast(getHostActivity(), result.getMsg());
                    if (result.getResult() > 0) {
                        // The new password is stored locally only after the server accepts it, so
                        // the saved copy matches what the server took.
                        DesCrypto.saveUserPassword(newPassword, getApplicationContext());
                        finish();
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed shows the network toast and stores nothing.
                    e.printStackTrace();
                    ToastUtil.showShortToastRes(getSelfActivity(), R.string.net_error);
                }
            }
        });


    }

    /**
     * Either field may hold focus, so hiding is requested for both window tokens.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(newPasswordEdit.getWindowToken(), 0);
    }

}
