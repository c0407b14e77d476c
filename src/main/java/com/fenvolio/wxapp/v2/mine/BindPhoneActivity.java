/*
 * Lets the user bind a phone number. onCreate inflates the shared phone-edit layout, relabels the
 * title, hint and next button, and hands the phone and code fields, their clear buttons and both
 * buttons to the inherited bindVerificationViews with the string "2". The superclass flow reaches
 * submitCode, which requires an 11-character phone and sends phone and code through
 * EttApiClient.updateUserPhone behind a progress dialog. On a positive result it flags
 * MineInfoActivity for refresh, reports RESULT_OK and closes. getValidateType derives a type
 * string from the stored "uType" preference.
 */
package com.fenvolio.wxapp.v2.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.page.activities.SuperPhoneVerification;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.google.gson.Gson;

/**
 * Screen for binding a phone number to the account. SuperPhoneVerification runs the shared flow;
 * this class supplies the submit step in submitCode and the verification type.
 */
public class BindPhoneActivity extends SuperPhoneVerification {

    /**
     * View references assigned in onCreate; they are null until then, and submitCode and the back
     * handler read them.
     */
    TextView hintPhone;
    EditText phoneEdit;
    EditText validateEdit;
    Button validateButton;
    Button nextButton;
    View delPhoneButton;
    View delValidateButton;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_edit_phone);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Either field can own the soft keyboard, so hiding is requested for each window
                // token before the screen closes.
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(validateEdit.getWindowToken(), 0);
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.title_bind_phone);

        hintPhone = (TextView) findViewById(R.id.hint_phone);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        validateEdit = (EditText) findViewById(R.id.et_validate);
        nextButton = (Button) findViewById(R.id.bt_next);
        validateButton = (Button) findViewById(R.id.bt_validate);
        delPhoneButton = findViewById(R.id.del_phone);
        delValidateButton = findViewById(R.id.del_validate);
        nextButton.setText(getResources().getString(R.string.tag_finish));
        hintPhone.setText(getResources().getString(R.string.tag_bind_phone));

        // Each InputRow pairs an edit field with its own clear button: the phone row is first and
        // the code row second.
        SuperPhoneVerification.InputRow[] inputRows = new SuperPhoneVerification.InputRow[2];
        inputRows[0] = new SuperPhoneVerification.InputRow(phoneEdit, delPhoneButton);
        inputRows[1] = new SuperPhoneVerification.InputRow(validateEdit, delValidateButton);

        bindVerificationViews(phoneEdit, inputRows, nextButton, validateButton, "2");
    }

    /**
     * Empty override, so the inherited title skin step does nothing on this screen.
     */
    @Override
    public void applyTitleSkin(){
    }

    @Override
    public void submitCode() {
        String phone = phoneEdit.getText().toString();
        String code = validateEdit.getText().toString();


        // Only the length is checked. A 10-character entry shows the input_phone_right toast and
        // sends no request, any 11 characters pass, and the code field is not checked here.
        if (phone.length() != 11) {
            ToastUtil.showShortToastRes(this, R.string.input_phone_right);
        } else {
            ProgressHelper.showProgress(this);
            // The progress dialog shown just above is hidden in both the failure and the message
            // callback.
            EttApiClient.updateUserPhone(this, phone, code, new BaseHttpTask() {
                @Override
                public void onResult(HttpException error, String data) {
                    // Transport failure: the dialog is hidden, a validation-failure toast is shown
                    // and the error is logged with the raw data. The screen stays open for another
                    // try.
                    ProgressHelper.hideProgress(BindPhoneActivity.this);
                    ToastUtil.showShortToastRes(BindPhoneActivity.this, R.string.fail_validate);
                    Logger.logError("validatePhone " + error.toString() + " " +data);
                }

                @Override
                public void onProgress(long current, long total, boolean isUploading) {

                }

                @Override
                public void onMessage(String response) {
                    ProgressHelper.hideProgress(BindPhoneActivity.this);
                    try {
                        Gson gson = new Gson();
                        // The server's message is toasted whatever the result; a result of 0 or
                        // less keeps the user on this screen.
                        SuperBean result = gson.fromJson(response, SuperBean.class);
                        ToastUtil.showShortToast(BindPhoneActivity.this, result.getMsg());
                        if (result.getResult() > 0) {
                            // The static flag marks MineInfoActivity for reload, and RESULT_OK
                            // lets a caller that started this screen for a result see the success.
                            MineInfoActivity.refreshPending = true;
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    } catch (Exception e) {
                        // A malformed reply, or one that Gson parses to null, ends here and shows
                        // the same failure toast as a network error.
                        e.printStackTrace();
                        ToastUtil.showShortToastRes(BindPhoneActivity.this, R.string.fail_validate);
                    }
                }
            });

        }
    }

    @Override
    public String getValidateType(){
        // Maps the stored user type to a type string: uType 1 or 2 gives "1", 3 or 4 gives "3",
        // and 6 gives "6". A missing preference reads as 0 and, like 5 or any other value, leaves
        // the result null.
        int uType = SharedPrefs.getIntOrDefault(getApplicationContext(), "uType", 0);

        String type = null ;

        switch (uType) {
            case 1:
            case 2:
                type = "1";
                break;
            case 3:
            case 4:
                type = "3";
                break;
            case 6:
                type = "6";
                break;
        }

        return type;
    }





}
