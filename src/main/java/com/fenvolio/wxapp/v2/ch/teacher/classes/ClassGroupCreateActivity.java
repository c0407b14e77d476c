/*
 * Creates a group in a class, or edits an existing one, through a single saveClassGroup request. A
 * non-null groupId extra switches the title to the change mode and is sent with the request;
 * classId and subjectId are passed through unchanged. The create button is enabled only while the
 * name field is non-empty. On success ClassGroupListActivity's needRefresh flag is raised and the
 * screen closes.
 */
package com.fenvolio.wxapp.v2.ch.teacher.classes;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.google.gson.Gson;

public class ClassGroupCreateActivity extends BaseActivity {

    EditText groupNameEdit;
    TextView createButton;
    /**
     * Null when creating a group. Otherwise it is the id of the group being edited, passed to the
     * server as given.
     */
    String groupId;
    String subjectId;
    String classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_teacher_activity_class_group_create);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        groupId = getIntent().getStringExtra("groupId");
        subjectId = getIntent().getStringExtra("subjectId");
        classId = getIntent().getStringExtra("classId");
        String groupName = getIntent().getStringExtra("groupName");
        if (groupId == null) {
            setTitleText(getResources().getString(R.string.title_create_group));
        } else {
            setTitleText(getResources().getString(R.string.title_change_group));
        }

        groupNameEdit = (EditText) findViewById(R.id.edit_group_name);
        createButton = (TextView) findViewById(R.id.btn_create);

        // The button starts disabled, and only the text watcher below enables it.
        createButton.setEnabled(false);
        groupNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabled state and text color are switched together. The button shows color f3
                // whenever the field is empty and c0 otherwise.
                if (s.length() == 0) {
                    createButton.setEnabled(false);
                    createButton.setTextColor(getResources().getColor(R.color.f3));
                } else {
                    createButton.setEnabled(true);
                    createButton.setTextColor(getResources().getColor(R.color.c0));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The watcher is attached before this prefill, so an existing name enables the button
        // straight away.
        if (groupName != null) {
            groupNameEdit.setText(groupName);
        }

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is sent as typed. Whitespace-only names pass, since only the length is
                // checked.
                createGroup(groupNameEdit.getText().toString());
            }
        });
    }

    /**
     * Hides the keyboard and shows progress before the request. Both outcome callbacks hide the
     * progress again.
     */
    private void createGroup(String groupName) {

        hideKeyboard();
        ProgressHelper.showProgress(getHostActivity());

        EttApiClient.saveClassGroup(getHostActivity(), classId, subjectId, groupId, groupName, new BaseHttpTask() {
            @Override
            public void onMessage(String msg) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    com.fenvolio.wxapp.frame.xhttp.bean.SuperBean superBean = (new Gson()).fromJson(msg, com.fenvolio.wxapp.frame.xhttp.bean.SuperBean.class);
                    // Success here is result > 0, the same threshold the other screens express as
                    // not < 1. On failure the server message is shown and the screen stays open
                    // for another try.
                    if (superBean.getResult() > 0) {
                        ClassGroupListActivity.needRefresh = true;
                        finish();
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), superBean.getMsg());
                    }
                } catch (Exception e) {
                    // Parsing errors are logged with the stack trace before the generic
                    // network-error toast.
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }

            @Override
            public void onProgress(long total, long current, boolean isUploading) {

            }

            @Override
            public void onResult(HttpException requestError, String message) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }
        });

    }

    /**
     * Uses the name field's window token to close the keyboard. The flag 0 requests no special
     * hide mode.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService
                (INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(groupNameEdit.getWindowToken(), 0); //隐藏键盘
    }

}
