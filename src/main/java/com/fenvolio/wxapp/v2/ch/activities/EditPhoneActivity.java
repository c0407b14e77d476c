/*
 * Lets the user enter a phone number and a verification code, then asks the server which accounts
 * that number belongs to, as the first step of changing a password. The superclass gets the fields
 * and buttons in onCreate, and submitCode sends the phone and code through ApiRequests. It parses
 * the JSON reply into PhoneVaildateBean. With more than one account type in the reply it opens
 * EditPwdIdentityActivity so the user can pick one. Otherwise it opens PwdEditActivity directly
 * with the single account's jid.
 */
package com.fenvolio.wxapp.v2.ch.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.page.activities.SuperPhoneVerification;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.PhoneVaildateBean;
import com.google.gson.Gson;

public class EditPhoneActivity extends SuperPhoneVerification {

    EditText phoneEdit, validateEdit;
    Button nextButton, validateButton;
    View delPhoneView, delValidateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_edit_phone);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both input fields are told to drop the soft keyboard before finish(), since
                // either one may hold focus when back is pressed.
                InputMethodManager imm =   (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); //定义系统对象
                imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(validateEdit.getWindowToken(), 0);
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_text)).setText(R.string.title_get_pwd);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        validateEdit = (EditText) findViewById(R.id.et_validate);
        nextButton = (Button) findViewById(R.id.bt_next);
        validateButton = (Button) findViewById(R.id.bt_validate);
        delPhoneView = findViewById(R.id.del_phone);
        delValidateView = findViewById(R.id.del_validate);
        // Gives the superclass the phone field, each input paired with its clear button, the next
        // and code buttons, and the fixed argument "3".
        bindVerificationViews(phoneEdit, new InputRow[]{
                new InputRow(phoneEdit, delPhoneView),
                new InputRow(validateEdit, delValidateView)
        }, nextButton, validateButton, "3");
    }

    @Override
    public void applyTitleSkin() {
    }

    @Override
    public String getValidateType() {
        return null;
    }

    /**
     * Requires exactly 11 characters in the phone field before any request is made; the code field
     * is sent as typed, with no local check.
     */
    @Override
    public void submitCode() {
        final String phone = phoneEdit.getText().toString();
        String validate = validateEdit.getText().toString();
        if (phone.length() != 11) {
            ToastUtil.showShortToastRes(EditPhoneActivity.this, R.string.input_phone_right);
        } else {
            // The progress dialog opened here is closed in both callbacks, on a parsed reply and
            // on a network failure.
            ProgressHelper.showProgress(EditPhoneActivity.this);
            ApiRequests.getPasswordValidate(this, phone, validate, new BaseHttpTask() {
                @Override
                public void onProgress(long total, long current, boolean isUploading) {

                }

                @Override
                public void onMessage(String response) {
                    ProgressHelper.hideProgress(EditPhoneActivity.this);
                    try {

                        Gson gson = new Gson();
                        PhoneVaildateBean bean = gson.fromJson(response, PhoneVaildateBean.class);
                        // A result above zero counts as success. Any other value shows the
                        // server's own message text.
                        if (bean.getResult() > 0) {
                            // Two or more account types go to the identity chooser, which gets the
                            // whole data object as a serializable extra. With one type the chooser
                            // step is skipped.
                            if (bean.data.typeList.size() > 1) {
                                Intent intent = new Intent(getSelfActivity(), EditPwdIdentityActivity.class);
                                intent.putExtra("tag_phone", phone);
                                intent.putExtra(EditPwdIdentityActivity.TAG_TYPE, bean.data);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getSelfActivity(), PwdEditActivity.class);
                                intent.putExtra("tag_phone", phone);
                                // If typeList is empty, get(0) throws. The catch below then shows
                                // the generic validation failure toast.
                                intent.putExtra("tag_jid", bean.data.typeList.get(0).jid);
                                startActivity(intent);
                            }
                        } else {
                            ToastUtil.showShortToast(EditPhoneActivity.this, bean.getMsg());
                        }
                    } catch (Exception e) {
                        // This catches JSON that does not parse, a null data or typeList, and an
                        // empty typeList alike, and reports them all as one failure.
                        e.printStackTrace();
                        Logger.logError("validatePhone " + e.toString());
                        ToastUtil.showShortToastRes(EditPhoneActivity.this, R.string.fail_validate);
                    }
                }

                @Override
                public void onResult(HttpException requestError, String message) {
                    // This is called on a transport error. It hides the progress dialog, shows a
                    // toast and logs the exception along with the message.
                    ProgressHelper.hideProgress(EditPhoneActivity.this);
                    ToastUtil.showShortToastRes(EditPhoneActivity.this, R.string.fail_validate);
                    Logger.logError("validatePhone " + requestError.toString() + " " + message);
                }
            });
        }
    }
}
