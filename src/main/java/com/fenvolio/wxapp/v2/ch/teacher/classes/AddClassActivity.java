/*
 * Offers a teacher two ways to add a class. The code button always opens AddClassByCode. The
 * school button's target is chosen again on every resume from stored preferences: it opens
 * AddClassByClass for the stored school, or SchoolSearchActivity so a school can be picked first.
 */
package com.fenvolio.wxapp.v2.ch.teacher.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.v2.campus.activity.SchoolSearchActivity;

/**
 * 添加班级入口：通过班级码添加，或从学校的班级列表中选择
 */
public class AddClassActivity extends BaseActivity {

    /**
     * These views are looked up once in onCreate, but the school button only gets its listener in
     * onResume.
     */
    View codeButton;
    View schoolButton;
    TextView schoolNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_teacher_class_add);
        setTitleText(getResources().getString(R.string.title_activity_add_class));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        codeButton = findViewById(R.id.btn_code);
        schoolButton = findViewById(R.id.btn_school);
        schoolNameView = (TextView) findViewById(R.id.tag_school);

        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getHostActivity(), AddClassByCode.class));
            }
        });

    }

    /**
     * The branch runs on each resume, not just once. So when another screen writes hasClass = 1 or
     * a new schoolId, coming back here switches the school button to AddClassByClass, and each
     * call replaces the previous listener.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //已有班级，或学校不是默认学校(51005)时，从本校的班级列表中选择
        if (SharedPrefs.getIntOrDefault(getApplicationContext(), "hasClass", 0) == 1 ||
                SharedPrefs.getIntOrDefault(getApplicationContext(), "schoolId", 0) != 51005) {
            schoolNameView.setText(SharedPrefs.getString2(getApplicationContext(), "schoolName", "我的学校"));
            schoolButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getHostActivity(), AddClassByClass.class));
                }
            });

        } else {

            // In this branch schoolNameView keeps whatever the layout or an earlier resume left in
            // it.
            schoolButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getHostActivity(), SchoolSearchActivity.class));
                }
            });
        }

    }


}
