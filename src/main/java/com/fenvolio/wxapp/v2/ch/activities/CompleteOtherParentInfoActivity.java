/*
 * Collects an account name, a name and an invite code and submits them with
 * EttApiClient.completeOtherParent. The account field is prefilled from the LoginBean.LoginData
 * passed under "tag_user_data". The next button is enabled only while all three fields hold text.
 * On a positive result the account, the name and a login flag are saved to SharedPrefs, every
 * activity ExitApplication tracks is finished, and a home screen chosen by the stored "uType" is
 * started.
 */
package com.fenvolio.wxapp.v2.ch.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.fenvolio.wxapp.frame.util.StringUtil;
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

public class CompleteOtherParentInfoActivity extends BaseActivity
{

    EditText userNameEdit;
    EditText nameEdit;
    EditText inviteEdit;
    View clearUserNameView;
    View clearNameView;
    View clearInviteView;
    Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_complete_other_parent);
        setTitleText(getString(R.string.title_complete));
        setBackClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The activity finishes first, and then the soft keyboard is hidden for each of
                // the three fields' windows.
                finish();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(userNameEdit.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(inviteEdit.getWindowToken(), 0);
            }
        });
        userNameEdit = (EditText) findViewById(R.id.et_username);
        clearUserNameView = findViewById(R.id.del_username);
        nextButton = (Button) findViewById(R.id.bt_next);
        nameEdit = (EditText) findViewById(R.id.et_name);
        inviteEdit = (EditText) findViewById(R.id.et_invite);
        clearNameView = findViewById(R.id.del_name);
        clearInviteView = findViewById(R.id.del_invite);
        
        // The extra is cast straight to LoginBean.LoginData; a null userName leaves the account
        // field empty.
        String loginName = ((LoginBean.LoginData)getIntent().getSerializableExtra("tag_user_data")).userName;

        if (loginName != null) {
            userNameEdit.setText(loginName);
        }
        
        // Each field is bound to its clear view, and every text change checks the next button
        // again.
        StringUtil.bindClearView(userNameEdit, clearUserNameView, new StringUtil.OnTextChangeListener()
        {
            @Override
            public void onTextChange()
            {
                updateNextButtonState();
            }
        });
        StringUtil.bindClearView(nameEdit, clearNameView, new StringUtil.OnTextChangeListener()
        {
            @Override
            public void onTextChange()
            {
                updateNextButtonState();
            }
        });
        StringUtil.bindClearView(inviteEdit, clearInviteView, new StringUtil.OnTextChangeListener()
        {
            @Override
            public void onTextChange()
            {
                updateNextButtonState();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Values are read when the button is tapped; account and name are final because
                // the success callback stores them.
                final String account = userNameEdit.getText().toString();
                final String name = nameEdit.getText().toString();
                EttApiClient.completeOtherParent(getSelfActivity(), account, name, inviteEdit.getText().toString(), new BaseHttpTask()
                {
                    @Override
                    public void onProgress(long total, long current, boolean isDown)
                    {

                    }

                    @Override
                    public void onResult(HttpException error, String msg)
                    {
                        // Progress is hidden on both the failure and the response path.
                        ProgressHelper.hideProgress(getSelfActivity());
                        Logger.logError("registeredStudent E : " + error.toString() + " " + msg);
                        ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_complete);
                    }

                    @Override
                    public void onMessage(String msg)
                    {
                        ProgressHelper.hideProgress(getSelfActivity());
                        try
                        {
                            SuperBean mBean = new Gson().fromJson(msg, SuperBean.class);
                            // Any result above zero counts as success; zero or below shows the
                            // server's message and keeps the form open.
                            if (mBean.getResult() > 0)
                            {
                                SharedPrefs.putString(getSelfActivity(), "user_name", account);
                                // The entered name is stored under the "childName" key.
                                SharedPrefs.putString(getSelfActivity(), "childName", name);
                                SharedPrefs.putBoolean(getSelfActivity(), "is_login", true);
                                // Every activity ExitApplication tracks is finished before the
                                // home screen starts.
                                ExitApplication.getInstance().finishAll();
                                // uType defaults to 3. Values 1 and 2 open TeacherGroupActivity, 3
                                // and 4 open StudentGroupActivity, and 6 opens
                                // ParentGroupActivity; any other value starts nothing, though this
                                // screen still finishes.
                                switch (SharedPrefs.getIntOrDefault(getApplicationContext(), "uType", 3))
                                {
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
                            }
                            else
                            {
                                ToastUtil.showShortToast(getSelfActivity(), mBean.getMsg());
                            }
                        }
                        catch (Exception e)
                        {
                            // Parsing or saving failures show the same toast as a network error.
                            e.printStackTrace();
                            Logger.logError("registeredStudent E : " + e.toString());
                            ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_complete);
                        }

                    }
                });
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The button is checked again on each resume, so it matches text already in the fields,
        // including the prefilled account.
        updateNextButtonState();
    }

    private void updateNextButtonState()
    {
        // Lengths are checked without trimming, so a field holding only spaces counts as filled.
        if (nameEdit.getText().toString().length() > 0
                && userNameEdit.getText().toString().length() > 0
                && inviteEdit.getText().toString().length() > 0)
        {
            nextButton.setEnabled(true);
        }
        else
        {
            nextButton.setEnabled(false);
        }
    }
}
