/*
 * Joins a class by its invitation code. The teacher types the code and toggles taught subjects in
 * a grid built from the subject string array. The commit button turns the selection into a
 * comma-separated id list and sends it with manageClassByInvitation. On success the school in the
 * response replaces the stored schoolId and schoolName, hasClass is set to 1, ClassManagerAcyivity
 * is told to reload, and the screen closes. Refusals are shown in a dialog so the code can be
 * corrected.
 */
package com.fenvolio.wxapp.v2.ch.teacher.classes;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.SchoolResultBean;
import com.fenvolio.wxapp.v2.adapter.SubjectChoiceAdapter;
import com.fenvolio.wxapp.v2.ch.teacher.ClassManagerAcyivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过班级码加入班级，并选择所教学科
 */
public class AddClassByCode extends BaseActivity {

    EditText codeEdit;
    GridView subjectGrid;

    SubjectChoiceAdapter subjectAdapter;

    /**
     * Holds one SubjectItem per entry of R.array.subject, in array order. Index i corresponds to
     * subject id i + 1, and the item's selected flag is the only place the choice is kept.
     */
    List<SubjectChoiceAdapter.SubjectItem> subjectItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_teacher_class_add_by_code);
        setTitleText(getResources().getString(R.string.title_activity_add_class));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        codeEdit = (EditText) findViewById(R.id.edit_code);
        subjectGrid = (GridView) findViewById(R.id.grid_subject);

        //加入班级按钮
        Button commitButton = finishButton2();
        commitButton.setVisibility(View.VISIBLE);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is dismissed before any validation, so it closes whether or not the
                // input is accepted.
                hideKeyboard();
                // Only emptiness is checked here; the code's format is left to the server.
                if (codeEdit.getText().length() == 0) {
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_must_code);
                } else {
                    // Builds the ids from selected positions, 1-based, with no leading comma. With
                    // items 0, 2 and 5 selected the loop yields "1,3,6".
                    String subjectIds = "";
                    for (int i = 0; i < subjectItems.size(); i++) {
                        if (subjectItems.get(i).isSelected()) {
                            if (subjectIds.length() == 0) {
                                subjectIds += (i + 1);
                            } else {
                                subjectIds += "," + (i + 1);
                            }
                        }
                    }
                    // An empty string means no subject is selected, and that blocks the request.
                    if (subjectIds.length() == 0) {
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_must_subject);
                    } else {
                        ProgressHelper.showProgress(getHostActivity());
                        EttApiClient.manageClassByInvitation(getHostActivity(), codeEdit.getText().toString(), subjectIds, new BaseHttpTask() {
                            @Override
                            public void onMessage(String msg) {
                                ProgressHelper.hideProgress(getHostActivity());
                                try {
                                    SchoolResultBean superBean = (new Gson()).fromJson(msg, SchoolResultBean.class);
                                    // Refusals (result below 1) use a dialog rather than a toast.
                                    // The screen stays open with the code intact for another
                                    // attempt.
                                    if (superBean.getResult() < 1) {
                                        new NormalDialog.Builder(getHostActivity()).setMessage(superBean.getMsg())
                                                .setPositiveButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                })
                                                .create().show();
                                    } else {
                                        ToastUtil.showShortToast(getHostActivity(), superBean.getMsg());
                                        ClassManagerAcyivity.needReload = true;
                                        //班级状态改为已有班级
                                        SharedPrefs.putInt(getHostActivity(), "hasClass", 1);
                                        //学校改为当前选择班级对应的学校
                                        SharedPrefs.putInt(getHostActivity(), "schoolId", superBean.getData().getSchoolId());
                                        SharedPrefs.putString(getHostActivity(), "schoolName", superBean.getData().getSchoolName());

                                        finish();
                                    }

                                } catch (Exception e) {
                                    // A malformed body, or a success response with missing data,
                                    // also lands here, after the progress indicator is already
                                    // hidden.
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

                }
            }
        });

        // Tapping the background area closes the soft keyboard.
        findViewById(R.id.base_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });


        //初始化学科列表
        String[] subjects = getResources().getStringArray(R.array.subject);

        subjectItems = new ArrayList<>();
        for (String subject : subjects) {
            subjectItems.add(new SubjectChoiceAdapter.SubjectItem(subject));
        }
        subjectAdapter = new SubjectChoiceAdapter(this, subjectItems);

        subjectGrid.setAdapter(subjectAdapter);

        // Flips the tapped item's flag, then notifyDataSetChanged makes the grid redraw with the
        // new state.
        subjectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubjectChoiceAdapter.SubjectItem subjectItem = subjectItems.get(position);
                if (subjectItem.isSelected()) {
                    subjectItem.setSelected(false);
                } else {
                    subjectItem.setSelected(true);
                }
                subjectAdapter.notifyDataSetChanged();
            }
        });


    }

    /**
     * Uses codeEdit's window token to close the keyboard for this window. The flag 0 requests no
     * special hide mode.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService
                (INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0); //隐藏键盘
    }


}
