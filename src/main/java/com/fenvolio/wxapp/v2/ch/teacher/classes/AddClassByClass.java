/*
 * Lists the classes of one school and lets the teacher join one. loadClasses fills ClassAddAdapter
 * from the server, and the adapter reports a tap through onAddClick. A SubjectDialog then collects
 * the taught subject ids, and manageClassBySchool submits them. After a successful join the list
 * is reloaded and the stored hasClass, schoolId and schoolName are overwritten with this school.
 * Static flags are also raised for ClassManagerAcyivity (needReload) and SchoolSearchActivity
 * (finishOnResume).
 */
package com.fenvolio.wxapp.v2.ch.teacher.classes;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.SubjectDialog;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.frame.xhttp.bean.TeacherClassBean;
import com.fenvolio.wxapp.v2.adapter.ClassAddAdapter;
import com.fenvolio.wxapp.v2.campus.activity.SchoolSearchActivity;
import com.fenvolio.wxapp.v2.ch.teacher.ClassManagerAcyivity;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 从学校的班级列表中选择班级加入
 */
public class AddClassByClass extends BaseActivity implements ClassAddAdapter.OnAddClickListener {


    ListView classList;
    ClassAddAdapter classAdapter;

    /**
     * The value -1 marks an id not yet known. It stays -1 only when neither the intent nor
     * preferences supply one, and it is then sent to the server as the string "-1".
     */
    int schoolId = -1;
    String schoolName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_teacher_class_add_by_class);
        // Intent extras win over stored values, so a school picked elsewhere can be browsed
        // without changing preferences until a class is actually joined.
        schoolId = getIntent().getIntExtra("schoolId", -1);
        schoolName = getIntent().getStringExtra("schoolName");
        if (schoolId == -1) {
            schoolId = SharedPrefs.getIntOrDefault(getHostActivity(), "schoolId", -1);
        }
        if (schoolName == null) {
            schoolName = SharedPrefs.getString2(getHostActivity(), "schoolName", null);
        }

        setTitleText(getResources().getString(R.string.title_activity_choice_class));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        classList = (ListView) findViewById(R.id.class_list);
        // The adapter starts empty and is filled later by loadClasses. This activity is passed in
        // as its OnAddClickListener.
        classAdapter = new ClassAddAdapter(new ArrayList<>(), getApplicationContext(), this);
        classAdapter.setSchoolName(schoolName);
        classList.setAdapter(classAdapter);

        loadClasses();


    }

    /**
     * Shows the progress indicator, requests the class list of schoolId and replaces the adapter's
     * classes on success. It is also called again after each successful join to refresh the list.
     */
    private void loadClasses() {
        ProgressHelper.showProgress(getHostActivity());
        ApiRequests.getClassListBySchool(getHostActivity(), String.valueOf(schoolId),
                new BaseHttpTask() {
                    @Override
                    public void onProgress(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onMessage(String response) {
                        ProgressHelper.hideProgress(getHostActivity());

                        // A result below 1 is a refusal from the server, and its message is shown.
                        // A malformed body or missing data throws inside the try and ends in the
                        // generic network-error toast instead.
                        try {
                            TeacherClassBean superBean = (new Gson()).fromJson(response, TeacherClassBean.class);
                            if (superBean.getResult() < 1) {
                                ToastUtil.showShortToast(getHostActivity(), superBean.getMsg());
                            } else {
                                classAdapter.setClasses(superBean.getData().getClassList());
                            }
                        } catch (Exception e) {
                            ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                        }
                    }

                    // onResult, which carries an HttpException, only clears the progress indicator
                    // and shows the network-error toast.
                    @Override
                    public void onResult(HttpException requestError, String message) {
                        ProgressHelper.hideProgress(getHostActivity());
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    }
                });
    }

    /**
     * classId comes from the tapped row. schoolId and schoolName are read from the fields only
     * when the join succeeds, so the stored school becomes the one being browsed.
     */
    @Override
    public void onAddClick(final String classId) {
        new SubjectDialog.Builder(getHostActivity()).setListener(new SubjectDialog.OnSubjectsSelectListener() {
            @Override
            public void onSubjectsSelected(final String subjectIds) {
                ProgressHelper.showProgress(getHostActivity());
                EttApiClient.manageClassBySchool(getHostActivity(), String.valueOf(schoolId), classId, subjectIds, new BaseHttpTask() {
                    @Override
                    public void onMessage(String msg) {
                        ProgressHelper.hideProgress(getHostActivity());
                        try {
                            SuperBean superBean = (new Gson()).fromJson(msg, SuperBean.class);
                            if (superBean.getResult() < 1) {
                                ToastUtil.showShortToast(getHostActivity(), superBean.getMsg());
                            } else {
                                //刷新班级列表
                                ClassManagerAcyivity.needReload = true;
                                loadClasses();
                                //班级状态改为已有班级
                                SharedPrefs.putInt(getHostActivity(), "hasClass", 1);
                                //学校改为当前选择班级对应的学校
                                SharedPrefs.putInt(getHostActivity(), "schoolId", schoolId);
                                SharedPrefs.putString(getHostActivity(), "schoolName", schoolName);
                                // Static flag read by SchoolSearchActivity. It is set only after a
                                // successful join, together with the preference writes above.
                                SchoolSearchActivity.finishOnResume = true;

                            }

                        } catch (Exception e) {
                            ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                        }
                    }

                    @Override
                    public void onProgress(long total, long current, boolean isUploading) {

                    }

                    // Handled the same way as the list request: clear the progress indicator and
                    // show the network-error toast. The chosen subjects are not resubmitted.
                    @Override
                    public void onResult(HttpException requestError, String message) {
                        ProgressHelper.hideProgress(getHostActivity());
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    }
                });
            }
        }).create().show();
    }
}
