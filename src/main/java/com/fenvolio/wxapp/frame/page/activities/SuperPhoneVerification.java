/*
 * Base activity for phone-verification screens. A subclass supplies submitCode and
 * getValidateType, then calls bindVerificationViews with a phone field, its input rows and two
 * buttons. Text watchers keep the buttons enabled or disabled: the request button needs an
 * 11-character phone entry, and the submit button needs every row to be non-empty. A request goes
 * through ApiRequests. A response whose result is positive starts a CountdownTask on the request
 * button, and that task is held in countdownTask until it is replaced or onDestroy cancels it.
 */
package com.fenvolio.wxapp.frame.page.activities;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.task.CountdownTask;
import com.fenvolio.wxapp.frame.superclass.SuperBaseActivity;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

public abstract  class SuperPhoneVerification extends SuperBaseActivity {

    /**
     * The countdown currently driving the request button. It is null until the first successful
     * request, replaced on each later one, and cancelled in onDestroy.
     */
    CountdownTask countdownTask;

    /**
     * Both buttons start disabled and are enabled only by the watchers added here, so they stay
     * off until the user types. validateType is passed unchanged to every code request.
     */
    public void bindVerificationViews(final EditText phoneInput, final InputRow[] rows, final Button submitButton, final Button requestButton, final String validateType) {
        requestButton.setEnabled(false);
        submitButton.setEnabled(false);
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(rows);
                requestValidateCode(phoneInput.getText().toString(), validateType, requestButton);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(rows);
                submitCode();
            }
        });
        for (final InputRow row : rows) {
            // Emptying the text fires the row's TextWatcher, which hides this icon and disables
            // submit.
            row.clearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    row.editText.setText("");
                }
            });
            row.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    updateButtonState(rows, submitButton);
                    // The clear icon shows only while the row has text. For example, deleting the
                    // last character gives length 0 and hides it.
                    if (charSequence.length() == 0) {
                        row.clearIcon.setVisibility(View.GONE);
                    } else {
                        row.clearIcon.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });
            row.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Gaining focus shows the icon only if there is text. Losing focus always
                    // hides it.
                    if (hasFocus) {
                        if (row.editText.getText().length() != 0) {
                            row.clearIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        row.clearIcon.setVisibility(View.GONE);
                    }
                }
            });
        }
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The phone field's own text plays no part in the submit state, because
                // updateButtonState looks only at the rows.
                updateButtonState(rows, submitButton);
                // Eleven characters is the same length requestValidateCode accepts. While the
                // button's label contains the letter "s", it stays disabled even at 11 characters.
                if (charSequence.length() == 11 && !requestButton.getText().toString().contains("s")) {
                    requestButton.setEnabled(true);
                } else {
                    requestButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }

    /**
     * Submit starts enabled and is turned off at the first empty row. An empty rows array
     * therefore leaves it enabled, and rows holding "12" and "" disable it at the second row.
     */
    private void updateButtonState(InputRow[] rows, Button submitButton) {
        submitButton.setEnabled(true);
        for (InputRow row : rows) {
            if (row.editText.getText().toString().length() == 0) {
                submitButton.setEnabled(false);
                return;
            }
        }
    }

    /**
     * Each row's window token is passed to the input method manager so the soft keyboard is closed
     * before a request or a submit.
     */
    private void hideKeyboard(InputRow[] rows) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        for (InputRow row : rows) {
            imm.hideSoftInputFromWindow(row.editText.getWindowToken(), 0);
        }
    }

    public abstract void submitCode();

    private void requestValidateCode(String phone, String validateType, final Button button) {
        // A phone entry that is not exactly 11 characters, such as a 10-character one, shows a
        // toast and sends nothing.
        if (phone.length() != 11) {
            ToastUtil.showShortToastRes(this, R.string.input_phone_right);
        } else {
            // The progress indicator is hidden in both onResult and onMessage, so either callback
            // ends it.
            ProgressHelper.showProgress(this);
            ApiRequests.getPhoneValidateCode(this, phone, validateType, getValidateType(), new BaseHttpTask() {
                @Override
                public void onProgress(long total, long current, boolean isUploading) {
                }

                @Override
                public void onResult(HttpException error, String originStr) {
                    ProgressHelper.hideProgress(SuperPhoneVerification.this);
                    Logger.logError("SuperPhoneVerification E : " + error.toString() + " " + originStr);
                    ToastUtil.showShortToastRes(SuperPhoneVerification.this, R.string.fail_send_validate);
                }

                @Override
                public void onMessage(String result) {
                    ProgressHelper.hideProgress(SuperPhoneVerification.this);
                    try {
                        Gson gson = new Gson();
                        SuperBean bean = gson.fromJson(result, SuperBean.class);
                        // A result greater than zero counts as success. Any other value shows the
                        // message the server returned.
                        if (bean.getResult() > 0) {
                            // The previous countdown is cancelled first so that only one task
                            // drives the button at a time.
                            if (countdownTask != null) {
                                countdownTask.cancel();
                            }
                            countdownTask = new CountdownTask(button, getApplicationContext());
                            countdownTask.execute();
                        } else {
                            ToastUtil.showShortToast(SuperPhoneVerification.this, bean.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.logError("SuperPhoneVerification E : " + e.toString());
                        ToastUtil.showShortToastRes(SuperPhoneVerification.this, R.string.fail_send_validate);
                    }
                }
            });
        }
    }

    public abstract String getValidateType();

    /**
     * Pairs an input field with its clear icon. Because it is an inner class, instances must be
     * created from an activity instance.
     */
    public class InputRow {
        public EditText editText;
        public View clearIcon;

        public InputRow(EditText editText, View clearIcon) {
            this.editText = editText;
            this.clearIcon = clearIcon;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops a running countdown when the activity is destroyed.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
    }
}
