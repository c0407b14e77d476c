/*
 * Lets an account that holds several identities choose which one to log in as. onCreate reads the
 * stored user name and password and the identity list passed in the intent, and shows only the
 * student, teacher and parent areas whose types appear in that list. A button tap shows a
 * confirmation dialog; its positive choice calls LoginActivity.login with the chosen role's
 * numeric type as a string.
 */
package com.fenvolio.wxapp.v2.ch.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.page.activities.LoginActivity;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.xhttp.bean.LoginBean;

import java.util.List;

public class LoginIdentityActivity extends BaseActivity implements View.OnClickListener{
    public final static String IDENTITY_TAG = "tag_identity";

    Button studentButton;
    Button teacherButton;
    Button parentButton;
    View studentView;
    View teacherView;
    View parentView;
    /**
     * Identities from the login response, passed as a LoginData extra under IDENTITY_TAG.
     */
    List<LoginBean.LoginData.IdentityData> identities;

    /**
     * Type values found in the identity list for each role; 0 when that role was not in the list.
     */
    int parentType;
    int studentType;
    int teacherType;

    String userName;
    String token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_choiceidentity);
        userName = SharedPrefs.getString2(getApplicationContext(),"user_name",null);
        token = DesCrypto.getUserPassword(getApplicationContext());
        identities = ((LoginBean.LoginData)getIntent().getSerializableExtra(IDENTITY_TAG)).identityList;
        // If the name, password or identity list is missing, setup stops here: all three areas
        // stay as the layout has them and no button gets a click listener.
        if(userName == null || token == null || identities == null || identities.size() == 0){
            return;
        }

        setTitleText(getResources().getString(R.string.title_identity));
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        studentView = findViewById(R.id.view_student);
        teacherView = findViewById(R.id.view_teacher);
        parentView = findViewById(R.id.view_parent);
        studentView.setVisibility(View.GONE);
        teacherView.setVisibility(View.GONE);
        parentView.setVisibility(View.GONE);

        studentButton = (Button) findViewById(R.id.btn_student);
        studentButton.setOnClickListener(this);
        teacherButton = (Button) findViewById(R.id.btn_teacher);
        teacherButton.setOnClickListener(this);
        parentButton = (Button) findViewById(R.id.btn_parent);
        parentButton.setOnClickListener(this);

        // Types 3 and 4 map to student, 1 and 2 to teacher, and 6 to parent; other types are
        // ignored. When the list holds two types for one role, the later one is used. Example:
        // identities [2, 4] set teacherType 2 and studentType 4 and leave the parent area hidden.
        for(LoginBean.LoginData.IdentityData data : identities){
            switch (data.type) {
                case 3://学生
                case 4:
                    studentType = data.type;
                    studentView.setVisibility(View.VISIBLE);
                    break;
                case 1://教师
                case 2:
                    teacherType = data.type;
                    teacherView.setVisibility(View.VISIBLE);
                    break;
                case 6://家长
                    parentType = data.type;
                    parentView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onClick(final View view) {
        // The clicked view is kept final so the dialog callback can tell which role button was
        // pressed.
        new NormalDialog.Builder(this.getHostActivity())
                .setMessage(R.string.tag_should_change_pwd)
                .setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The dialog is cancelled before the login call starts.
                        dialogInterface.cancel();
                        switch (view.getId()) {
                            case R.id.btn_parent:
                                LoginActivity.login(LoginIdentityActivity.this, userName, token, String.valueOf(parentType));
                                break;
                            case R.id.btn_student:
                                LoginActivity.login(LoginIdentityActivity.this, userName, token, String.valueOf(studentType));
                                break;
                            case R.id.btn_teacher:
                                LoginActivity.login(LoginIdentityActivity.this, userName, token, String.valueOf(teacherType));
                                break;
                        }
                    }
                }).create().show();
    }
}
