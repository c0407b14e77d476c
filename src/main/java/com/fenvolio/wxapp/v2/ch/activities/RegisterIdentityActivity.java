/*
 * First registration step: three identity buttons share this activity's single click handler,
 * which opens the student, teacher or parent registration screen depending on the id of the tapped
 * view.
 */
package com.fenvolio.wxapp.v2.ch.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;

/**
 *注册第一步用户身份选择界面
 */
public class RegisterIdentityActivity extends BaseActivity  implements View.OnClickListener{

	Button studentBtn;
	Button teacherBtn;
	Button parentBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_choiceidentity);
        setTitleText(getResources().getString(R.string.title_identity));
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        studentBtn = (Button) findViewById(R.id.btn_student);
        studentBtn.setOnClickListener(this);
        teacherBtn = (Button) findViewById(R.id.btn_teacher);
        teacherBtn.setOnClickListener(this);
        parentBtn = (Button) findViewById(R.id.btn_parent);
        parentBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The intent gets its target class from the view id in the switch, then is started once
        // after the switch for whichever branch ran.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_student:
                intent.setClass(this, RegisterStudentActivity.class);

                break;
            case R.id.btn_teacher:
                intent.setClass(this, RegisterTeacherActivity.class);

                break;
            case R.id.btn_parent:
                intent.setClass(this, RegisterParentActivity.class);

                break;
        }
        startActivity(intent);
    }

}
