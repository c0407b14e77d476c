/*
 * Sets a personal alias for another user, identified by the "tag_jid" intent extra. onCreate
 * reuses the name layout and loads that user's current name from UserDbManager into the field.
 * submitNick sends the text through EttApiClient.setFriendAlias. On a positive result the local
 * user record is reread, renamed and replaced, and static refresh flags are raised on four other
 * screens. Unlike the name screen, submit stays enabled for empty text, so an empty alias can be
 * sent.
 */
package com.fenvolio.wxapp.v2.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chatdb.UserDbManager;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;
import com.fenvolio.wxapp.v2.ch.activities.ClassmatesActivity;
import com.fenvolio.wxapp.v2.ch.teacher.ClassInfoActivity;
import com.fenvolio.wxapp.v2.home.FriendFragment;
import com.fenvolio.wxapp.v2.task.UserClassActivity;
import com.google.gson.Gson;

public class EditNickActivity extends BaseActivity {

    /**
     * Id of the user whose alias is edited, read from the "tag_jid" extra; both the local lookup
     * and the server call use it.
     */
    String jid;

    TextView nameText;
    EditText nickEdit;
    Button nextButton;
    View delNickButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_mine_name);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(getResources().getString(R.string.title_change_nick));

        jid = getIntent().getStringExtra("tag_jid");

        nameText = (TextView) findViewById(R.id.name_txt);
        nickEdit = (EditText) findViewById(R.id.et_name);
        nextButton = (Button) findViewById(R.id.bt_next);
        delNickButton = findViewById(R.id.del_name);

        nameText.setText(getResources().getString(R.string.txt_nick));
        // Enabled once here and never toggled afterwards; the watcher below manages only the clear
        // icon.
        nextButton.setEnabled(true);
        delNickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires the watcher, which hides this icon; submit stays enabled.
                nickEdit.setText("");
            }
        });

        nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() == 0) {
                    delNickButton.setVisibility(View.GONE);
                } else {
                    delNickButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The field starts with the name currently stored for jid in the local user database. The
        // hint shows only once the field is emptied.
        UserData userData = UserDbManager.getInstance(getApplicationContext()).getUser(jid);
        nickEdit.setText(userData.getUserName());
        nickEdit.setHint(getResources().getString(R.string.hint_change_nick));


        // The clear icon shows only while the field is focused and non-empty; losing focus hides
        // it.
        nickEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (nickEdit.getText().length() != 0) {
                        delNickButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    delNickButton.setVisibility(View.GONE);
                }
            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitNick();
            }
        });

    }


    /**
     * The keyboard is hidden before the dialog appears. The alias is captured as final, so the
     * callback saves the exact text that was sent.
     */
    public void submitNick() {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nickEdit.getWindowToken(),0);

        ProgressHelper.showProgress(getSelfActivity());
        final String nick = nickEdit.getText().toString();
        EttApiClient.setFriendAlias(getSelfActivity(), jid, nick, new BaseHttpTask() {
            @Override
            public void onResult(HttpException error, String data) {
                // A transport failure leaves the local record unchanged and shows a network toast.
                ProgressHelper.hideProgress(getSelfActivity());
                Logger.logError(error.toString() + " " + data);
                ToastUtil.showShortToastRes(getSelfActivity(), R.string.net_error);
            }

            @Override
            public void onProgress(long current, long total, boolean isUploading) {

            }

            @Override
            public void onMessage(String response) {
                ProgressHelper.hideProgress(getSelfActivity());
                try {
                    Gson gson = new Gson();
                    SuperBean result = gson.fromJson(response, SuperBean.class);
                    // The server's message is shown whatever the result; a result of 0 or less
                    // leaves the screen open and the local record untouched.
                    ToastUtil.showShortToast(getHostActivity(), result.getMsg());
                    if (result.getResult() > 0) {
                        // The record is read again rather than reusing the one from onCreate, so
                        // replaceUser writes the database's current copy with only the name
                        // changed.
                        UserData userData = UserDbManager.getInstance(getApplicationContext()).getUser(jid);
                        userData.setUserName(nick);
                        UserDbManager.getInstance(getApplicationContext()).replaceUser(userData);
                        // Static flags on four other screens are set so each can reload on its
                        // next check; setting them does no refreshing here.
                        FriendFragment.needRefresh = true;
                        ClassmatesActivity.needRefresh = true;
                        UserClassActivity.needRefresh = true;
                        ClassInfoActivity.needReload = true;
                        finish();
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed shows the network toast and leaves the
                    // database unchanged.
                    e.printStackTrace();
                    ToastUtil.showShortToastRes(getSelfActivity(), R.string.net_error);
                }
            }
        });

    }

}
