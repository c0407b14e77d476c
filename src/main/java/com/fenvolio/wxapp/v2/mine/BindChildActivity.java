/*
 * Binds a child account by name in two server steps. checkBindChild first checks the typed name,
 * and bindChild then performs the binding and saves the child's details. The next button is
 * enabled only while the name field has text. A check result of 2 asks for confirmation before the
 * bind goes ahead. A successful bind stores "childBind", "childJid" and "childName" in SharedPrefs
 * and closes the screen.
 */
package com.fenvolio.wxapp.v2.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.BindBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.google.gson.Gson;

public class BindChildActivity extends BaseActivity {

    EditText nameInput;

    View nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_activity_mine_bind);
        setTitleText(getResources().getString(R.string.title_bind_child));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        nameInput = (EditText) findViewById(R.id.et_name);
        nextButton = findViewById(R.id.bt_next);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Runs on every edit, so clearing the field disables the button again. Before the
                // first edit, the button keeps whatever enabled state the layout gives it.
                if (charSequence.length() == 0) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the progress appears, and the name is sent exactly
                // as typed, with no trimming.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                ProgressHelper.showProgress(getSelfActivity());
                EttApiClient.checkBindChild(getSelfActivity(), nameInput.getText().toString(), new BaseHttpTask() {
                    @Override
                    public void onProgress(long total, long current, boolean stoped) {
                    }

                    @Override
                    public void onMessage(String content) {
                        ProgressHelper.hideProgress(getSelfActivity());
                        try {
                            SuperBean data = new Gson().fromJson(content, SuperBean.class);
                            // Result 1 binds at once, 2 asks first, and any other result only
                            // shows the server's message. A parse failure or a null body lands in
                            // the catch and shows the network error.
                            if (data.getResult() == 1) {
                                bindChild();
                            } else if (data.getResult() == 2) {
                                // The positive button, labelled with dialog_choice_n, only closes
                                // the dialog. The negative button, labelled dialog_choice_y,
                                // closes it and continues with the bind.
                                NormalDialog dialog = new NormalDialog.Builder(getHostActivity()).setMessage(data.getMsg()).setPositiveButton(R.string.dialog_choice_n, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        bindChild();//继续绑定
                                    }
                                }).create();
                                dialog.show();
                            } else {
                                ToastUtil.showShortToast(getHostActivity(), data.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showShortToastRes(getSelfActivity(), R.string.net_error);
                        }
                    }

                    @Override
                    public void onResult(HttpException error, String msg) {
                        ProgressHelper.hideProgress(getSelfActivity());
                        // Request errors are logged with the error and the message, then shown to
                        // the user as the generic network error.
                        Logger.logError(error.toString() + " " + msg);
                        ToastUtil.showShortToastRes(getSelfActivity(), R.string.net_error);
                    }
                });
            }
        });

    }

    private void bindChild() {
        ProgressHelper.showProgress(getSelfActivity());
        // The name is read from the field again here, so the value sent is whatever the field
        // holds when the bind starts. It can differ from the checked name if the text was edited
        // while the dialog was open.
        EttApiClient.bindChild(getSelfActivity(), nameInput.getText().toString(), new BaseHttpTask() {
            @Override
            public void onProgress(long total, long current, boolean stoped) {
            }

            @Override
            public void onMessage(String content) {
                ProgressHelper.hideProgress(getSelfActivity());
                try {
                    BindBean data = new Gson().fromJson(content, BindBean.class);
                    // The server's message is shown for every parsed response, success or not.
                    // Only result 1 saves the binding and closes the screen.
                    ToastUtil.showShortToast(getHostActivity(), data.getMsg());
                    if (data.getResult() == 1) {
                        // Records the binding as "childBind" set to 1, plus "childJid" and
                        // "childName" from the response data. A null data object on success
                        // throws, and the catch then shows the network error instead of finishing.
                        SharedPrefs.putInt(getApplicationContext(), "childBind", 1);
                        SharedPrefs.putString(getApplicationContext(), "childJid", data.getData().getChildJid());
                        SharedPrefs.putString(getApplicationContext(), "childName", data.getData().getChildName());
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShortToastRes(getSelfActivity(), R.string.net_error);
                }
            }

            @Override
            public void onResult(HttpException error, String msg) {
                ProgressHelper.hideProgress(getSelfActivity());
                Logger.logError(error.toString() + " " + msg);
                ToastUtil.showShortToastRes(getSelfActivity(), R.string.net_error);
            }
        });
    }
}
