/*
 * Lists the teacher's classes and leads to joining a class, creating one, or opening one. onResume
 * fetches the list while the static needReload flag is set; the reply is parsed into
 * TeacherClassBean and shown through ClassAdapter, with an empty-state view when there are no
 * classes. Tapping a row opens ClassInfoActivity with that class's id, name and a read-only flag.
 * About a second after a successful load, a guide overlay can be attached below the first visible
 * row.
 */
package com.fenvolio.wxapp.v2.ch.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.view.guide.GuideBuilder;
import com.fenvolio.wxapp.frame.view.guide.GuideDirection;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;
import com.fenvolio.wxapp.frame.xhttp.bean.TeacherClassBean;
import com.fenvolio.wxapp.v2.adapter.ClassAdapter;
import com.fenvolio.wxapp.v2.campus.activity.SchoolSearchActivity;
import com.fenvolio.wxapp.v2.ch.teacher.classes.AddClassActivity;
import com.fenvolio.wxapp.v2.ch.teacher.classes.CreateClassActivity;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 班级管理
 */
public class ClassManagerAcyivity extends BaseActivity {

    /**
     * True when the class loads and set again in onCreate, so each new instance fetches once on
     * its first resume; onResume clears it.
     */
    public static boolean needReload = true;
    ListView classListView;
    View emptyView, createClassButton;
    ClassAdapter classAdapter;

    /**
     * The delayed guide is scheduled only while this is false; showGuide and showGuideOnFirstItem
     * set it to false when no guide is attached.
     */
    private boolean guidePending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_teacher_activity_class_manager);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTitleText(getResources().getString(R.string.title_class_manager));
        needReload = true;
        emptyView = findViewById(R.id.view_empty);
        classListView = (ListView) findViewById(R.id.class_list);
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getHostActivity(), ClassInfoActivity.class);
                // The position indexes the adapter's class list directly.
                intent.putExtra("classId", classAdapter.getClasses().get(position).getClassId());
                intent.putExtra("className", classAdapter.getClasses().get(position).getClassName());
                // The flag is true only for class type 2, and ClassInfoActivity uses it to make
                // its member lists read-only.
                intent.putExtra("isCen",classAdapter.getClasses().get(position).getClassType() == 2);

                startActivity(intent);
            }
        });
        findViewById(R.id.add_class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getHostActivity(), AddClassActivity.class));
            }
        });
        createClassButton = findViewById(R.id.create_class);
        createClassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The school search screen opens in create mode only when the stored hasClass is 0
                // or missing and the stored schoolId equals 51005; every other case goes straight
                // to CreateClassActivity.
                if (SharedPrefs.getIntOrDefault(getApplicationContext(),"hasClass",0) == 0 && 
                        SharedPrefs.getIntOrDefault(getApplicationContext(),"schoolId",0) == 51005) {
                    Intent intent = new Intent(getHostActivity(),SchoolSearchActivity.class);
                    intent.putExtra("isCreate",true);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getSelfActivity(), CreateClassActivity.class));
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (needReload) {
            // Cleared before loading, so returning from the add or create screens fetches again
            // only if the flag was set meanwhile.
            needReload = false;
            loadClassList();
        }
    }

    protected void loadClassList() {
        ProgressHelper.showProgress(getHostActivity());
        ApiRequests.getClassList(getHostActivity(), new BaseHttpTask() {
            @Override
            public void onMessage(String msg) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    Gson gson = new Gson();
                    TeacherClassBean classBean = gson.fromJson(msg, TeacherClassBean.class);
                    if (classBean.getResult() > 0) {
                        // A null or empty list shows the empty view and is replaced by an empty
                        // ArrayList, so the adapter and later row clicks always index a real list.
                        if (classBean.getData().getClassList() != null && classBean.getData().getClassList().size() != 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            classBean.getData().setClassList(new ArrayList<ClassData>());
                        }
                        classAdapter = new ClassAdapter(getHostActivity(), classBean.getData().getClassList());
                        classListView.setAdapter(classAdapter);

                        // The 1000 ms delay lets the ListView lay out its rows first; if no row
                        // exists by then, no guide is shown.
                        if (!guidePending) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showGuideOnFirstItem();
                                }
                            }, 1000);
                        }

                    } else {
                        ToastUtil.showShortToast(getHostActivity(), classBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }

            @Override
            public void onResult(HttpException error, String msg) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);

            }

            @Override
            public void onProgress(long total, long current, boolean isUploading) {

            }
        });
    }

    /**
     * 显示新手指引图页。
     *
     * @param targetView 指定指引图添加到的View上。
     */
    private void showGuide(View targetView) {

        // A target that is not on screen gets no guide.
        if (!targetView.isShown()) {
            guidePending = false;
        } else {
            // A view without an id is tagged with the host activity's simple class name plus a
            // fixed suffix, for example ClassManagerAcyivity_class_manager_list when this activity
            // is the host.
            if (targetView.getId() == View.NO_ID) {
                targetView.setTag(getHostActivity().getClass().getSimpleName() + "_class_manager_list");
            }
            ImageView guideImage = new ImageView(getHostActivity());
            guideImage.setImageResource(R.drawable.v211_class_manage_guide_page);
            // The guide image is placed below the target with a 10 px vertical offset, and the
            // user can dismiss it.
            GuideBuilder.newInstance(getHostActivity()).setTargetView(targetView).setGuideView(guideImage).setDirection(GuideDirection.BOTTOM).applyDefaultStyle().setOffset(0, 10).setCancelable(true).build().attach().show();
        }
    }


    private void showGuideOnFirstItem() {
        // getChildAt(0) is the first visible row, which differs from the first class once the list
        // has scrolled, and it is null before any row is laid out.
        View v = classListView.getChildAt(0);
        if (v != null) {
            showGuide(v);
        } else {
            guidePending = false;
        }
    }


}
