/*
 * Shows a chooser whose three buttons each open a task creation screen: normal, jsp or video. The
 * "subjectListData" object from this screen's intent is read once in onCreate and passed under the
 * same key to whichever screen is opened, so those screens rely on this screen's caller having
 * supplied it.
 */
package com.fenvolio.wxapp.v2.ch.teacher.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.bean.SubLessonBean;

public class CreateTaskActivity extends BaseActivity {
    SubLessonBean.SubLessonData.SubjectListData subjectListData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_task_choice);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTitleText(getResources().getString(R.string.title_task_choice));
        // getSerializableExtra returns null when the extra is absent, and that null would then be
        // forwarded unchanged to the next screen.
        subjectListData = (SubLessonBean.SubLessonData.SubjectListData) getIntent().getSerializableExtra("subjectListData");
        findViewById(R.id.btn_normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getHostActivity(), CreateTaskNormalActivity.class);
                intent.putExtra("subjectListData", subjectListData);
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_jsp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getHostActivity(), CreateTaskJspActivity.class);
                intent.putExtra("subjectListData", subjectListData);
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getHostActivity(), CreateTaskVideoActivity.class);
                intent.putExtra("subjectListData", subjectListData);
                startActivity(intent);
            }
        });
    }
}
