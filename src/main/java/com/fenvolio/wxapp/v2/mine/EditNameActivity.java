/*
 * Edits the user's own name. onCreate loads the stored "user_name" preference into the field and
 * keeps the submit button and the clear icon in step with the text. submitName sends the text
 * through EttApiClient.updateUserName. The new name is written back to the same preference, and
 * MineInfoActivity is flagged to refresh, only after the server reports a positive result.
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
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.google.gson.Gson;

public class EditNameActivity extends BaseActivity {


    /**
     * Views bound in onCreate and read by the listeners and by submitName.
     */
    EditText nameEdit;
    Button nextButton;
    View delNameButton;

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
        title.setText(getResources().getString(R.string.title_change_name));

        nameEdit = (EditText) findViewById(R.id.et_name);
        nextButton = (Button) findViewById(R.id.bt_next);
        delNameButton = findViewById(R.id.del_name);
        delNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the watcher below, which disables submit and hides this
                // clear icon.
                nameEdit.setText("");
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Empty text disables submit and hides the clear icon, and any character enables
                // both, so the button cannot send an empty name once the user has typed.
                if (charSequence.length() == 0) {
                    nextButton.setEnabled(false);
                    delNameButton.setVisibility(View.GONE);
                } else {
                    nextButton.setEnabled(true);
                    delNameButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Set after the watcher is attached, so a non-empty stored name at once enables submit and
        // shows the clear icon.
        nameEdit.setText(SharedPrefs.getString2(getApplicationContext(), "user_name", ""));


        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The clear icon shows only while the field is focused and holds text; losing
                // focus hides it even if text remains.
                if (hasFocus) {
                    if (nameEdit.getText().length() != 0) {
                        delNameButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    delNameButton.setVisibility(View.GONE);
                }
            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitName();
            }
        });

    }


    /**
     * Shows progress, hides the keyboard and sends the field's current text. The name is final so
     * that the callback stores exactly what was sent, even if the field changes in the meantime.
     */
    public void submitName() {
        ProgressHelper.showProgress(getSelfActivity());
        final String name = nameEdit.getText().toString();

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(),0);
        EttApiClient.updateUserName(getSelfActivity(), name, new BaseHttpTask() {
            @Override
            public void onResult(HttpException error, String data) {
                // On a transport failure the dialog is hidden, the error is logged and a network
                // toast is shown; nothing is stored.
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
                    // leaves the screen open and the stored name unchanged.
                    ToastUtil.showShortToast(getHostActivity(), result.getMsg());
                    if (result.getResult() > 0) {
                        // Because the preference changes only after success, the next visit to
                        // this screen loads the accepted name.
                        SharedPrefs.putString(getApplicationContext(), "user_name", name);
                        MineInfoActivity.refreshPending = true;
                        finish();
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed gets the same network-error toast, and nothing
                    // is stored.
                    e.printStackTrace();
                    ToastUtil.showShortToastRes(getSelfActivity(), R.string.net_error);
                }
            }
        });

    }

}
