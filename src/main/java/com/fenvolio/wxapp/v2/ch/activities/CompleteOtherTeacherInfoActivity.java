/*
 * Collects a teacher's user name and real name, plus a school picked on another screen, and sends
 * them to complete the account. The two inputs are bound through StringUtil.bindClearableInput
 * with a callback that re-checks the next button. The school comes back from ChoiceSchoolActivity
 * through onActivityResult. On a successful reply the names are saved, other activities are closed
 * and a main screen is opened by uType, as on the student screen. Leaving with the back key or the
 * title back button reports RESULT_CANCELED.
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

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ExitApplication;
import com.fenvolio.wxapp.frame.main.ParentGroupActivity;
import com.fenvolio.wxapp.frame.main.StudentGroupActivity;
import com.fenvolio.wxapp.frame.main.TeacherGroupActivity;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.StringUtil;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.LoginBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

public class CompleteOtherTeacherInfoActivity extends BaseActivity {
    EditText usernameInput;
    EditText nameInput;

    View clearUsernameButton;
    View clearNameButton;
    /**
     * Shows the school name returned by ChoiceSchoolActivity. Its text is sent as shown when next
     * is pressed.
     */
    TextView schoolText;
    View schoolButton;
    Button nextButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_complete_other_teacher);
        setTitleText(getString(R.string.title_complete));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets RESULT_CANCELED and finishes, then hides the keyboard for both inputs.
                cancelRegistration();
                InputMethodManager manager = ((InputMethodManager) CompleteOtherTeacherInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(CompleteOtherTeacherInfoActivity.this.usernameInput.getWindowToken(), 0);
                manager.hideSoftInputFromWindow(CompleteOtherTeacherInfoActivity.this.nameInput.getWindowToken(), 0);
            }
        });

        usernameInput = (EditText) findViewById(R.id.et_username);
        clearUsernameButton = findViewById(R.id.del_username);

        // Not disabled here. Its first state comes from updateNextButtonState in onResume, which
        // runs before the screen takes any tap.
        nextButton = (Button) findViewById(R.id.bt_next);

        nameInput = (EditText) findViewById(R.id.et_name);
        clearNameButton = findViewById(R.id.del_name);

        schoolText = (TextView) findViewById(R.id.tv_school);
        schoolButton = findViewById(R.id.bt_school);


        // The intent must carry this extra. Its userName, if not null, pre-fills the user name
        // before the clear helpers are bound.
        LoginBean.LoginData data = (LoginBean.LoginData) getIntent().getSerializableExtra("tag_user_data");

        String name = data.userName;
        if (name != null) usernameInput.setText(name);

        StringUtil.bindClearableInput(usernameInput, clearUsernameButton,
                new StringUtil.OnInputChangedListener() {
                    @Override
                    public void onInputChanged() {
                        updateNextButtonState();
                    }
                });

        StringUtil.bindClearableInput(nameInput, clearNameButton,
                new StringUtil.OnInputChangedListener() {
                    @Override
                    public void onInputChanged() {
                        updateNextButtonState();
                    }
                });


        schoolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getSelfActivity(), ChoiceSchoolActivity.class);
                // The request code lets onActivityResult recognise this reply.
                startActivityForResult(intent, ChoiceSchoolActivity.REQUEST_CODE);
            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String userNamePost = usernameInput.getText().toString();
                final String realName = nameInput.getText().toString();
                // The school goes out as the text schoolText currently shows.
                EttApiClient.completeTeacherWithSchool(getSelfActivity(), userNamePost, realName, schoolText.getText().toString(), new BaseHttpTask() {
                    @Override
                    public void onMessage(String response) {
                        ProgressHelper.hideProgress(getSelfActivity());
                        try {
                            Gson gson = new Gson();
                            SuperBean superBean = gson.fromJson(response, SuperBean.class);
                            // Success is a result above 0. Only the user name, real name and login
                            // flag are saved here, with no grade or city.
                            if (superBean.getResult() > 0) {
                                SharedPrefs.putString(getSelfActivity(), "user_name", userNamePost);
                                SharedPrefs.putString(getSelfActivity(), "realName", realName);
                                SharedPrefs.putBoolean(getSelfActivity(), "is_login", true);
                                ExitApplication.getInstance().finishAll();


                                // Same routing as on the student screen: the default is 3; 3 and 4
                                // open the student group, 1 and 2 the teacher group and 6 the
                                // parent group. Any other value starts nothing.
                                int uType = SharedPrefs.getIntOrDefault(getApplicationContext(), "uType", 3);
                                switch (uType) {
                                    case 3:
                                    case 4:
                                        startActivity(new Intent(getSelfActivity(), StudentGroupActivity.class));
                                        break;
                                    case 1:
                                    case 2:
                                        startActivity(new Intent(getSelfActivity(), TeacherGroupActivity.class));
                                        break;
                                    case 6:
                                        startActivity(new Intent(getSelfActivity(), ParentGroupActivity.class));
                                }


                                CompleteOtherTeacherInfoActivity.this.finish();
                            } else {
                                ToastUtil.showShortToast(getSelfActivity(), superBean.getMsg());

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logError("registeredStudent E : " + e.toString());
                            ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_complete);
                        }
                    }

                    @Override
                    public void onProgress(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onResult(HttpException errorCode, String errorMessage) {
                        ProgressHelper.hideProgress(getSelfActivity());
                        // Handles the HttpException path: it logs the error and shows the generic
                        // failure toast.
                        Logger.logError("registeredStudent E : " + errorCode.toString() + " " + errorMessage);
                        ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_complete);
                    }
                });
            }
        });


    }


    @Override
    protected void onResume() {
        super.onResume();
        updateNextButtonState();
    }

    private void updateNextButtonState() {
        // Only the two names decide whether the button is enabled; the school text is not checked.
        if (nameInput.getText().toString().length() > 0
                && usernameInput.getText().toString().length() > 0) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are handled. A non-empty school_name replaces the text, while a
        // null or empty one keeps the previous school.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ChoiceSchoolActivity.REQUEST_CODE:
                    String schoolInfo = data.getStringExtra("school_name");
                    if (schoolInfo != null && schoolInfo.length() > 0) {
                        schoolText.setText(schoolInfo);
                    }

                    break;
            }
        }
    }


    private void cancelRegistration() {
        // A caller that started this screen for a result sees RESULT_CANCELED.
        setResult(RESULT_CANCELED);  //通知任务取消
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then cancelRegistration sets the cancel result and
        // finishes.
        super.onBackPressed();
        cancelRegistration();
    }
}
