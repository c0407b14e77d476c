/*
 * Shows one button row for each kind of account (teacher, student, parent) found on a phone
 * number, and opens PwdEditActivity for the row the user picks. It reads the phone and the
 * PhoneVaildateData list from the intent that EditPhoneActivity builds. onCreate stores one jid
 * per kind, and onClick passes that jid along with the phone.
 */
package com.fenvolio.wxapp.v2.ch.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.bean.PhoneVaildateBean;

import java.util.List;

public class EditPwdIdentityActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key for the serialized PhoneVaildateData extra. EditPhoneActivity uses this same constant
     * when it starts this screen.
     */
    public static final String TAG_TYPE = "tag_type";
    Button studentButton, teacherButton, parentButton;
    View studentView, teacherView, parentView;
    String phone;
    List<PhoneVaildateBean.PhoneVaildateData.UserData> userList;
    /**
     * Filled in onCreate from the account list. A kind that is missing from the list leaves its
     * jid null.
     */
    String studentJid, teacherJid, parentJid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_choiceidentity);
        setTitleText(getResources().getString(R.string.title_identity));
        phone = getIntent().getStringExtra("tag_phone");
        userList = ((PhoneVaildateBean.PhoneVaildateData) getIntent().getSerializableExtra(TAG_TYPE)).typeList;
        // With no phone or no accounts, the method stops here: the back button and the choice
        // buttons get no listeners, and all three rows keep their layout visibility.
        if (phone == null || userList == null || userList.size() == 0) return;
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        studentView = findViewById(R.id.view_student);
        teacherView = findViewById(R.id.view_teacher);
        parentView = findViewById(R.id.view_parent);
        studentButton = (Button) findViewById(R.id.btn_student);
        studentButton.setOnClickListener(this);
        teacherButton = (Button) findViewById(R.id.btn_teacher);
        teacherButton.setOnClickListener(this);
        parentButton = (Button) findViewById(R.id.btn_parent);
        parentButton.setOnClickListener(this);
        // All rows start hidden, and only kinds present in the list are made visible again.
        teacherView.setVisibility(View.GONE);
        studentView.setVisibility(View.GONE);
        parentView.setVisibility(View.GONE);
        for (PhoneVaildateBean.PhoneVaildateData.UserData data : userList) {
            // Types 1 and 2 map to teacher, 3 and 4 to student, and 6 to parent. Other values are
            // ignored. When a kind appears twice, the later entry's jid overwrites the earlier
            // one.
            switch (data.type) {
                case 1:
                case 2:
                    teacherJid = data.jid;
                    teacherView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                case 4:
                    studentJid = data.jid;
                    studentView.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    parentJid = data.jid;
                    parentView.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The phone is always passed on. The jid is added only for the three known buttons.
        Intent intent = new Intent(getSelfActivity(), PwdEditActivity.class);
        intent.putExtra("tag_phone", phone);
        switch (v.getId()) {
            case R.id.btn_student:
                intent.putExtra("tag_jid", studentJid);
                break;
            case R.id.btn_teacher:
                intent.putExtra("tag_jid", teacherJid);
                break;
            case R.id.btn_parent:
                intent.putExtra("tag_jid", parentJid);
                break;
        }
        startActivity(intent);
    }

}
