/*
 * Lets a user signing in through a third-party account pick student, teacher or parent. The open
 * id, nick name and account type come from intent extras; each role button calls
 * LoginActivity.thirdPartyLogin with a fixed type string. Returning to this screen closes it.
 */
package com.fenvolio.wxapp.v2.ch.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.page.activities.LoginActivity;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;

public class OtherLoginIdentityActivity extends BaseActivity implements View.OnClickListener{
    public final static String OPEN_ID_TAG = "open_id";
    public final static String NICK_NAME_TAG = "nickName";
    public final static String O_TYPE_TAG = "oType";
    Button studentButton;
    Button teacherButton;
    Button parentButton;
    String openId,nickName,oType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_choiceidentity);
        openId = getIntent().getStringExtra(OPEN_ID_TAG);
        nickName = getIntent().getStringExtra(NICK_NAME_TAG);
        oType = getIntent().getStringExtra(O_TYPE_TAG);
        // With any extra missing, setup stops here and no button gets a listener.
        if(openId == null || nickName == null || oType == null){
            return;
        }

        setTitleText(getResources().getString(R.string.title_identity));
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        studentButton = (Button) findViewById(R.id.btn_student);
        studentButton.setOnClickListener(this);
        teacherButton = (Button) findViewById(R.id.btn_teacher);
        teacherButton.setOnClickListener(this);
        parentButton = (Button) findViewById(R.id.btn_parent);
        parentButton.setOnClickListener(this);

        // All three roles are offered, since this flow has no identity list to narrow them.
        teacherButton.setVisibility(View.VISIBLE);
        studentButton.setVisibility(View.VISIBLE);
        parentButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //重新回到此页面时直接关闭
        finish();
    }

    @Override
    public void onClick(View view) {
        // The role strings "6", "3" and "1" match the type values LoginIdentityActivity maps to
        // parent, student and teacher.
        switch (view.getId()){
            case R.id.btn_parent:
                 LoginActivity.thirdPartyLogin(this, openId, nickName, oType, "6");
                break;
            case R.id.btn_student:
                LoginActivity.thirdPartyLogin(this, openId, nickName, oType, "3");
                break;
            case R.id.btn_teacher:
                LoginActivity.thirdPartyLogin(this, openId, nickName, oType, "1");
                break;
        }
    }
}
