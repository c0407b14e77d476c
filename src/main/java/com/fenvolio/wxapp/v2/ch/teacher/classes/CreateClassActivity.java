/*
 * Lets a teacher create a class from a name, a grade and one or more subjects, sent with a school
 * id to EttApiClient.createClass. onCreate wires the name field, a grade picker dialog and a grid
 * of toggleable subjects built from a string array. The finish button checks all three inputs
 * before sending. The school id and name come from the launching intent, falling back to values
 * kept in SharedPrefs. A positive server result writes the school back to SharedPrefs, sets static
 * flags on ClassManagerAcyivity and SchoolSearchActivity, and closes the screen; a result below 1
 * shows the server message in a dialog.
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
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.GradeDialog;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.v2.adapter.SubjectChoiceAdapter;
import com.fenvolio.wxapp.v2.campus.activity.SchoolSearchActivity;
import com.fenvolio.wxapp.v2.campus.grade.GradeLabels;
import com.fenvolio.wxapp.v2.ch.teacher.ClassManagerAcyivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师创建班级
 */
public class CreateClassActivity extends BaseActivity{

    EditText nameEdit;
    TextView txtGrade;
    GridView subjectGrid;

    /**
     * -1 means no grade has been picked yet; the finish handler refuses to submit while it is -1,
     * and only the grade dialog callback changes it.
     */
    int gradeId = -1;
    /**
     * -1 marks a missing value for both the intent extra and the prefs lookup; if neither supplies
     * one, String.valueOf passes "-1" to createClass.
     */
    int schoolId = -1;
    SubjectChoiceAdapter subjectAdapter;
    /**
     * Holds the selection state per subject; the list index i becomes subject id i + 1 in the
     * request, so its order must follow R.array.subject.
     */
    List<SubjectChoiceAdapter.SubjectItem> subjects;

    String schoolName ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_teacher_class_create);

        setTitleText(getResources().getString(R.string.title_activity_create_class));

        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Intent extras take priority; SharedPrefs are only read when an extra is absent.
        schoolId = getIntent().getIntExtra("schoolId", -1);
        schoolName = getIntent().getStringExtra("schoolName");
        //获取之前选择的学校
        if (schoolId == -1) {
            schoolId = SharedPrefs.getIntOrDefault(getHostActivity(), "schoolId", -1);
        }
        if(schoolName == null){
            schoolName = SharedPrefs.getString2(getHostActivity(), "schoolName", null);
        }

        txtGrade = (TextView) findViewById(R.id.txt_grade);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        subjectGrid = (GridView) findViewById(R.id.grid_subject);

        Button btnFinish  = finishButton();

        btnFinish.setVisibility(View.VISIBLE);

        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideKeyboard();

                if (nameEdit.getText().length() == 0) {
                    ToastUtil.showShortToastRes(getHostActivity(),R.string.hint_must_name);
                    return;
                }

                if (gradeId == -1) {
                    ToastUtil.showShortToastRes(getHostActivity(),R.string.hint_must_grade);
                    return;
                }

                // Builds comma-separated 1-based ids, adding the separator only after the first
                // entry: selected positions 0 and 2 give "1,3".
                String subjectIds = "";
                // subjects is filled later in onCreate, but this handler only runs on a click
                // after onCreate has returned, so the list is set by then.
                for (int i = 0;i < subjects.size();i++) {
                    if (subjects.get(i).isSelected()) {
                        if (subjectIds.length() == 0) {
                            subjectIds += (i + 1);
                        } else {
                            subjectIds += ("," + (i + 1));
                        }
                    }
                }
                if (subjectIds.length() == 0) {
                    ToastUtil.showShortToastRes(getHostActivity(),R.string.hint_must_subject);
                    return;
                }

                // The progress shown here is hidden again in both onResult and onMessage.
                ProgressHelper.showProgress(getHostActivity());
                EttApiClient.createClass(getHostActivity(), nameEdit.getText().toString(),
                        String.valueOf(gradeId), subjectIds, String.valueOf(schoolId), new BaseHttpTask() {
                            @Override
                            public void onResult(HttpException error, String result) {
                                ProgressHelper.hideProgress(getHostActivity());
                                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                            }

                            @Override
                            public void onMessage(String message) {
                                ProgressHelper.hideProgress(getHostActivity());
                                // Parsing sits inside the try so a body Gson cannot map ends in
                                // the catch and shows the network error toast instead of crashing.
                                try {
                                    Gson gson = new Gson();
                                    SuperBean bean = gson.fromJson(message, SuperBean.class);

                                    // A result below 1 is a failure; the dialog's only button
                                    // dismisses it and the screen stays open, so the teacher can
                                    // edit and resend.
                                    if (bean.getResult() < 1) {
                                        new NormalDialog.Builder(getHostActivity())
                                                .setMessage(bean.getMsg())
                                                .setPositiveButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                }).create().show();
                                    } else {
                                        ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                                        //save
                                        SharedPrefs.putInt(getHostActivity(), "hasClass", 1);
                                        SharedPrefs.putInt(getHostActivity(), "schoolId", schoolId);
                                        SharedPrefs.putString(getHostActivity(), "schoolName", schoolName);

                                        ClassManagerAcyivity.needReload = true;
                                        SchoolSearchActivity.finishOnResume = true;
                                        finish();
                                    }
                                } catch (Exception e) {
                                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                                }
                            }

                            @Override
                            public void onProgress(long current, long total, boolean isUploading) {

                            }
                        });

            }
        });

        // Tapping the background dismisses the keyboard opened by the name field.
        findViewById(R.id.base_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        // One SubjectItem per array entry, in array order, which fixes the index-to-id mapping
        // used by the finish handler.
        String[] subjectsNames = getResources().getStringArray(R.array.subject);
        subjects = new ArrayList<SubjectChoiceAdapter.SubjectItem>();
        for(String sub : subjectsNames){
            subjects.add(new SubjectChoiceAdapter.SubjectItem(sub));
        }

        subjectAdapter = new SubjectChoiceAdapter(this,subjects);
        subjectGrid.setAdapter(subjectAdapter);
        subjectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each tap flips the item's selection; the adapter is notified so the grid redraws
                // the new state.
                SubjectChoiceAdapter.SubjectItem sub = subjects.get(position);
                if(sub.isSelected()){
                    sub.setSelected(false);
                }else{
                    sub.setSelected(true);
                }

                subjectAdapter.notifyDataSetChanged();

            }
        });

        txtGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The callback stores the grade id used for validation and submission and shows
                // its label from GradeLabels.
                new GradeDialog.Builder(getHostActivity()).setListener(new GradeDialog.OnGradeSelectListener() {
                    @Override
                    public void onGradeSelected(int grade) {
                        gradeId = grade;
                        txtGrade.setText(GradeLabels.getGradeName(grade));
                    }
                }).create().show();

            }
        });

    }

    /**
     * 收起键盘
     */
    protected void hideKeyboard() {

        // nameEdit is the only text input on this screen, so its window token is enough to hide
        // the keyboard.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

    }


}
