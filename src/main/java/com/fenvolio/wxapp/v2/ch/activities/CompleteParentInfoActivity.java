/*
 * Lets a user confirm or edit a display name and submit it to finish a parent profile. onCreate
 * fills the name field from the LoginData passed under "tag_user_data". It wires a clear button,
 * and a text watcher that enables "next" only while the field holds text. A click sends the name
 * through EttApiClient.completeParent. A reply with result above zero saves the name and the login
 * flag to SharedPrefs, calls ExitApplication's finishAll and opens a home screen chosen by the
 * stored uType. Any other reply, a parse error or a request error shows a toast and leaves the
 * screen open.
 */
package com.fenvolio.wxapp.v2.ch.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ExitApplication;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.main.ParentGroupActivity;
import com.fenvolio.wxapp.frame.main.StudentGroupActivity;
import com.fenvolio.wxapp.frame.main.TeacherGroupActivity;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.LoginBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.google.gson.Gson;

public class CompleteParentInfoActivity extends BaseActivity{


    EditText usernameEdit;
    View clearButton;
    Button nextButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_complete_teacher);

        setTitleText(getString(R.string.title_complete));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules the close, so usernameEdit and its window token can
                // still be used on the next lines to hide the keyboard.
                finish();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);
            }
        });

        usernameEdit = (EditText) findViewById(R.id.et_username);
        clearButton = findViewById(R.id.del_username);
        nextButton = (Button) findViewById(R.id.bt_next);

        // The caller must pass a LoginData under "tag_user_data". The name is filled in before the
        // text watcher is attached below, so filling it does not run the watcher, and "next" keeps
        // its initial state until the user edits.
        LoginBean.LoginData data = (LoginBean.LoginData) getIntent().getSerializableExtra("tag_user_data");
        String userName = data.userName;
        if(userName!=null)
            usernameEdit.setText(userName);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs the watcher, which disables "next" and hides this same
                // clear button.
                usernameEdit.setText("");
            }
        });

        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: deleting the last character leaves length 0, so "next" is disabled and
                // the clear button is hidden; typing one character reverses both.
                if (s.length() == 0) {
                    nextButton.setEnabled(false);
                    clearButton.setVisibility(View.GONE);
                } else {
                    nextButton.setEnabled(true);
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}


        });

        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the clear button only when there is text; losing focus
                // always hides it.
                if (hasFocus) {
                    if (usernameEdit.getText().length() != 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is read once at click time and captured as final, so later edits do not
                // change the name saved on success.
                final String username = usernameEdit.getText().toString();

                EttApiClient.completeParent(getSelfActivity(), username, new BaseHttpTask() {
                    @Override
                    public void onMessage(String message) {
                        // The progress indicator is cleared before parsing, so it is gone even
                        // when parsing throws.
                        ProgressHelper.hideProgress(getSelfActivity());

                        try {
                            Gson gson = new Gson();
                            SuperBean baseBean = gson.fromJson(message, SuperBean.class);

                            // A result above zero counts as success; zero or below shows the
                            // server's msg and keeps the user here.
                            if (baseBean.getResult() > 0) {

                                SharedPrefs.putString(getSelfActivity(), "user_name", username);
                                SharedPrefs.putBoolean(getSelfActivity(), "is_login", true);

                                // finishAll runs before the home screen is started, and this
                                // activity's own finish() follows the switch.
                                ExitApplication.getInstance().finishAll();
                                // Open the home screen that matches the stored user type
                                switch (SharedPrefs.getIntOrDefault(getApplicationContext(), "uType", 3)) {
                                    // With no stored uType the default 3 is used, which opens the
                                    // student home screen. A value matching no case, such as 5,
                                    // starts nothing, yet the activity still finishes.
                                    case 1:
                                    case 2:
                                        startActivity(new Intent(getSelfActivity(), TeacherGroupActivity.class));
                                        break;
                                    case 3:
                                    case 4:
                                        startActivity(new Intent(getSelfActivity(), StudentGroupActivity.class));
                                        break;
                                    case 6:
                                        startActivity(new Intent(getSelfActivity(), ParentGroupActivity.class));
                                        break;
                                }
                                finish();
                            } else {
                                ToastUtil.showShortToast(getSelfActivity(), baseBean.getMsg());
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or handling the reply, such as malformed
                            // JSON, ends in the same generic failure toast.
                            e.printStackTrace();
                            Logger.logError("registeredStudent E : " + e.toString());
                            ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_complete);
                        }
                    }

                    // Upload progress is not shown.
                    @Override
                    public void onProgress(long bytesWritten, long totalSize, boolean isDone) {

                    }

                    @Override
                    public void onResult(HttpException error, String result) {
                        // This is the request-error path. It logs the error with the raw result
                        // and shows the same failure toast as a parse error.
                        ProgressHelper.hideProgress(getSelfActivity());
                        Logger.logError("registeredStudent E : " + error.toString() + " " + result);
                        ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_complete);
                    }
                });

            }
        });

    }

}
