/*
 * Sets a new password for the account identified by the jid and phone passed in the intent, then
 * signs in again with that phone and the new password. onCreate wires one password field to a
 * show/hide toggle, a clear button and a next button. A text watcher and a focus listener share
 * the job of showing the clear button, and the next button is enabled only while the field has
 * text. Pressing next sends the password to the server; only result 1 triggers the login, and any
 * other result shows the server's message.
 */
package com.fenvolio.wxapp.v2.ch.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.page.activities.LoginActivity;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.google.gson.Gson;

/**
 *修改密码
 */
public class PwdEditActivity extends BaseActivity {

	/**
	 * All views are bound only after both intent extras are found, so they stay null when onCreate
	 * returns early.
	 */
	EditText passwordEdit;
	ImageView passwordShow;
	View deletePwdView;
	Button nextBtn;

    /**
     * The jid identifies the account for changePassword; the phone is used only as the login name
     * after a successful change.
     */
    String userJid;
    String phone;

	
	public static final String EXTRA_JID = "tag_jid";
	public static final String EXTRA_PHONE = "tag_phone";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_pwdedit);

        phone = getIntent().getStringExtra(PwdEditActivity.EXTRA_PHONE);
        userJid = getIntent().getStringExtra(PwdEditActivity.EXTRA_JID);
        // If either extra is missing, onCreate stops after setting the layout, and no button,
        // including back, gets a listener.
        if(phone == null || userJid == null){
            return;
        }
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        passwordEdit = (EditText) findViewById(R.id.et_password);
        passwordShow = (ImageView) findViewById(R.id.password_show);
        deletePwdView = findViewById(R.id.del_password);
        nextBtn = (Button) findViewById(R.id.bt_next);
        // Starts disabled because the field starts empty; from then on the text watcher is the
        // only thing that enables or disables it.
        nextBtn.setEnabled(false);

        passwordShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type is compared against the visible-password variation alone, because that
                // is exactly what the else branch sets. The hidden state combines the text class
                // with the password variation, so it never matches and the two branches alternate.
                if(passwordEdit.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
                    passwordShow.setImageResource(R.drawable.v2_img_login_pwd_eye_close);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else{
                    passwordShow.setImageResource(R.drawable.v2_img_login_pwd_eye_open);
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });

        deletePwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordEdit.setText("");
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text disables next and hides the clear button; any text enables both, so
                // an empty password can never be submitted.
                if(s.length() == 0){
                    nextBtn.setEnabled(false);
                    deletePwdView.setVisibility(View.GONE);
                }else{
                    nextBtn.setEnabled(true);
                    deletePwdView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus, the clear button shows only if there is text. Losing focus
                // always hides it, even with text still in the field.
                if (hasFocus) {// 此处为得到焦点时的处理内容
                    if(passwordEdit.getText().length() != 0){
                        deletePwdView.setVisibility(View.VISIBLE);
                    }


                } else {// 此处为失去焦点时的处理内容
                    deletePwdView.setVisibility(View.GONE);
                }
            }
        });



        /**
		 * 下一步
		 */
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password is read at tap time and kept final so that the response callback
				// logs in with exactly the value that was sent.
				final String password = passwordEdit.getText().toString();

                EttApiClient.changePassword(PwdEditActivity.this, userJid, password, new BaseHttpTask() {
                    @Override
                    public void onProgress(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onMessage(String response) {
                        try {
                            SuperBean bean = new Gson().fromJson(response, SuperBean.class);

                            switch (bean.getResult()) {
                                case 1:
                                    // Result 1 means the password was changed, and the screen goes
                                    // straight to logging in with the stored phone and the new
                                    // password.
                                    LoginActivity.login(PwdEditActivity.this, phone, password, null);
                                    break;
                                default:
                                    ToastUtil.showShortToast(PwdEditActivity.this, bean.getMsg());
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logError(e.toString());
                            ToastUtil.showShortToastRes(PwdEditActivity.this, R.string.net_error);
                        }
                    }

                    @Override
                    public void onResult(HttpException requestError, String content) {

                    }
                });

            }
		});
		
	}

}
