/*
 * Edits which subjects a teacher teaches in one class. The teacher's jid, the class id and the
 * current subject ids arrive as intent extras, and the grid is pre-selected from those ids. The
 * commit button sends the new id list through saveSubjects. The checkbox row appears only when
 * editing another teacher; checking it adds a confirmation dialog before saving and makes
 * saveSubjects send manageBool "1". A successful save marks ClassInfoActivity for reload and
 * closes the screen.
 */
package com.fenvolio.wxapp.v2.ch.teacher.classes;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.v2.adapter.SubjectChoiceAdapter;
import com.fenvolio.wxapp.v2.ch.teacher.ClassInfoActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改教师在班级中的任教学科
 */
public class ChangeClassActivity extends BaseActivity {

    GridView subjectGrid;
    SubjectChoiceAdapter subjectAdapter;
    List<SubjectChoiceAdapter.SubjectItem> subjectItems;
    /**
     * The jid of the teacher being edited. It is compared with the signed-in user's jid from
     * DesCrypto to tell editing oneself from editing someone else.
     */
    String teacherJid;
    String classId;
    /**
     * This box can only be changed through checkView, whose click flips it. When checkView is
     * hidden the user has no way to change it.
     */
    CheckBox synCheckBox;
    View checkView;
    View masterView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_teacher_class_edit);
        setTitleText(getResources().getString(R.string.title_activity_edit_teacher));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        subjectGrid = (GridView) findViewById(R.id.grid_subject);

        teacherJid = getIntent().getStringExtra("jid");
        classId = getIntent().getStringExtra("classId");
        synCheckBox = (CheckBox) findViewById(R.id.syn_box);
        checkView = findViewById(R.id.check_view);
        masterView = findViewById(R.id.view_master);
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synCheckBox.setChecked(!synCheckBox.isChecked());
            }
        });

        // Comma-separated, 1-based subject ids such as "2,5". The value may be null or empty.
        String subjectStr = getIntent().getStringExtra("subjectStr");


        Button commitButton = finishButton2();
        commitButton.setVisibility(View.VISIBLE);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same encoding as the pre-selection below: selected position i becomes
                // id i + 1, joined by commas. Positions 0 and 3 give "1,4".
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
                if (subjectIds.length() == 0) {
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_must_subject);
                } else {
                    // With the box checked, the save waits for confirmation. The button that
                    // proceeds is registered as the negative button with the dialog_choice_y
                    // label, and the positive button only closes the dialog.
                    if (synCheckBox.isChecked()) {
                        // Copied into a final local so the dialog's anonymous listener can capture
                        // it.
                        final String subjects = subjectIds;
                        new NormalDialog.Builder(getHostActivity()).setMessage(R.string.hint_will_not_master)
                                .setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        saveSubjects(subjects);
                                    }
                                })
                                .setPositiveButton(R.string.dialog_choice_n, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).create().show();
                    } else {
                        saveSubjects(subjectIds);
                    }

                }
            }
        });

        // For the signed-in teacher the checkbox row is replaced by masterView. For anyone else
        // the checkbox row is offered instead.
        if (DesCrypto.getJid(getApplicationContext()).equals(teacherJid)) {
            checkView.setVisibility(View.GONE);
            masterView.setVisibility(View.VISIBLE);
        } else {
            checkView.setVisibility(View.VISIBLE);
            masterView.setVisibility(View.GONE);
        }


        //初始化学科列表
        String[] subjects = getResources().getStringArray(R.array.subject);
        // Null or empty input is replaced by "-1". Splitting "" would give one empty token that
        // fails to parse, while "-1" parses to position -2, which matches no item. So nothing is
        // preselected and no error is logged.
        if (subjectStr == null || subjectStr.length() == 0) {
            subjectStr = "-1";
        }
        String[] tSubjects = subjectStr.split(",");

        subjectItems = new ArrayList<>();
        for (int i = 0; i < subjects.length; i++) {
            String subject = subjects[i];
            SubjectChoiceAdapter.SubjectItem subjectItem = new SubjectChoiceAdapter.SubjectItem(subject);
            // Every token is tested against every position, so for "2,5" items 1 and 4 are
            // selected. A token that is not a number is logged and skipped without affecting other
            // items.
            for (String s : tSubjects) {
                try {
                    int pos = Integer.parseInt(s) - 1;
                    if (pos == i) {
                        subjectItem.setSelected(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                }

            }
            subjectItems.add(subjectItem);
        }

        subjectAdapter = new SubjectChoiceAdapter(this, subjectItems);

        subjectGrid.setAdapter(subjectAdapter);

        // Toggling only changes the in-memory flags; nothing is sent until the commit button is
        // pressed.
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
     * Sends the subject ids with manageBool "1" when the edited teacher is the signed-in user or
     * the checkbox is checked, and "0" otherwise. The progress indicator is shown before the
     * request and hidden again in each callback.
     */
    private void saveSubjects(String subjectIds) {
        ProgressHelper.showProgress(getHostActivity());
        String manageBool = "0";
        if(DesCrypto.getJid(getApplicationContext()).equals(teacherJid)){
            manageBool = "1";
        }else {
            if(synCheckBox.isChecked()){
                manageBool = "1";
            }
        }
        EttApiClient.manageClassMemberBySubject(getHostActivity(), teacherJid, classId, subjectIds, manageBool, new BaseHttpTask() {
            @Override
            public void onMessage(String msg) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    SuperBean superBean = (new Gson()).fromJson(msg, SuperBean.class);
                    // A refusal keeps the screen open with the current selection and shows the
                    // server message in a dialog.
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
                        // The static flag tells ClassInfoActivity to reload. It is set before
                        // finish(), so it is already raised when this screen closes.
                        ClassInfoActivity.needReload = true;
                        finish();
                    }

                } catch (Exception e) {
                    // Parse errors and missing fields fall back to the generic network-error
                    // toast, and the screen stays open.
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
