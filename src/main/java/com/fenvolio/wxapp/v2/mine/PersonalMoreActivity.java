/*
 * Shows the "more" options for one contact, whose jid arrives in the "tag_jid" extra. The block
 * checkbox starts from the locally stored user record, and each toggle sends a block or unblock
 * request. Only a successful reply writes the new block value back to that record and sets the
 * refresh flags of the friend, classmates, user-class and class-info screens. Failed requests put
 * the checkbox back, disabling it around the change so the listener ignores its own revert. The
 * nickname row opens the nick editor for the same jid.
 */
package com.fenvolio.wxapp.v2.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chatdb.UserDbManager;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;
import com.fenvolio.wxapp.v2.ch.activities.ClassmatesActivity;
import com.fenvolio.wxapp.v2.ch.teacher.ClassInfoActivity;
import com.fenvolio.wxapp.v2.home.FriendFragment;
import com.fenvolio.wxapp.v2.task.UserClassActivity;
import com.google.gson.Gson;

/**
 * 个人信息-更多
 */
public class PersonalMoreActivity extends BaseActivity {

    String   jid;
    CheckBox blockBox;
    View     nickView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_personal_more);

        // Used by the local lookup, by both block requests and by the nick editor; nothing here
        // checks it for null.
        jid = getIntent().getStringExtra("tag_jid");

        blockBox = (CheckBox) findViewById(R.id.block_box);
        nickView = findViewById(R.id.nick_view);

        setTitleText(getResources().getString(R.string.title_more));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The record is read once; later this same object is edited and saved through replaceUser,
        // so the local block value is updated in place.
        UserData dbUser = UserDbManager.getInstance(this.getApplicationContext()).getUser(jid);
        // Set before the listener is attached, so the initial state does not send a request.
        blockBox.setChecked(dbUser.getBlock() == 1);
        // A final alias, so that the anonymous listener and its callbacks can reach the record.
        final UserData userData = dbUser;
        blockBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Disabled while the state is being reverted after a failed request
                if (!blockBox.isEnabled()) return;
                if (isChecked) {
                    // Every callback of the request hides this progress indicator as its first
                    // step.
                    ProgressHelper.showProgress(getHostActivity());
                    EttApiClient.blockUser(getHostActivity(), jid, new BaseHttpTask() {
                        @Override
                        public void onProgress(long bytesWritten, long contentLength, boolean done) {

                        }

                        @Override
                        public void onResult(HttpException requestError, String errorMsg) {
                            ProgressHelper.hideProgress(getHostActivity());
                            ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                            // On a network failure for block, the box is forced back to unchecked.
                            // The disable/enable pair makes the listener's isEnabled guard skip
                            // this change, so no unblock request is sent.
                            blockBox.setEnabled(false);
                            blockBox.setChecked(false);
                            blockBox.setEnabled(true);
                        }

                        @Override
                        public void onMessage(String message) {
                            ProgressHelper.hideProgress(getHostActivity());
                            try {
                                SuperBean res = new Gson().fromJson(message, SuperBean.class);
                                // A result below 1 counts as refused: the server's msg is shown
                                // and the box flips back. A result of 1 or more is success.
                                if (res.getResult() < 1) {
                                    ToastUtil.showShortToast(getHostActivity(), res.getMsg());
                                    blockBox.setEnabled(false);
                                    blockBox.setChecked(!blockBox.isChecked());
                                    blockBox.setEnabled(true);
                                } else {
                                    // The local record now stores 1, the value that checks the box
                                    // on the next open. The static flags tell the other screens to
                                    // reload when next shown.
                                    userData.setBlock(1);
                                    UserDbManager.getInstance(getApplicationContext()).replaceUser(userData);
                                    FriendFragment.needRefresh = true;
                                    ClassmatesActivity.needRefresh = true;
                                    UserClassActivity.needRefresh = true;
                                    ClassInfoActivity.needReload = true;
                                }
                            } catch (Exception e) {
                                // A reply that cannot be parsed is only logged and answered with
                                // net_error; the local record and the refresh flags are left as
                                // they were.
                                e.printStackTrace();
                                Logger.logError(e.toString());
                                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                            }
                        }
                    });
                } else {
                    ProgressHelper.showProgress(getHostActivity());
                    EttApiClient.unblockUser(getHostActivity(), jid, new BaseHttpTask() {
                        @Override
                        public void onProgress(long bytesWritten, long contentLength, boolean done) {

                        }

                        @Override
                        public void onResult(HttpException requestError, String errorMsg) {
                            ProgressHelper.hideProgress(getHostActivity());
                            ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                            blockBox.setEnabled(false);
                            // On a network failure for unblock, the box goes back to checked,
                            // behind the same disable/enable guard.
                            blockBox.setChecked(true);
                            blockBox.setEnabled(true);
                        }

                        @Override
                        public void onMessage(String message) {
                            ProgressHelper.hideProgress(getHostActivity());
                            try {
                                SuperBean res = new Gson().fromJson(message, SuperBean.class);
                                if (res.getResult() < 1) {
                                    blockBox.setEnabled(false);
                                    ToastUtil.showShortToast(getHostActivity(), res.getMsg());
                                    // The same rollback as in the block branch: flipping isChecked
                                    // returns the box to checked without sending a new request.
                                    blockBox.setChecked(!blockBox.isChecked());
                                    blockBox.setEnabled(true);
                                } else {
                                    // Success stores 0, which leaves the box unchecked on the next
                                    // open, since only 1 checks it.
                                    userData.setBlock(0);
                                    UserDbManager.getInstance(getApplicationContext()).replaceUser(userData);
                                    FriendFragment.needRefresh = true;
                                    ClassmatesActivity.needRefresh = true;
                                    UserClassActivity.needRefresh = true;
                                    ClassInfoActivity.needReload = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.logError(e.toString());
                                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                            }
                        }
                    });
                }
            }
        });

        nickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostActivity(), EditNickActivity.class);
                // The same jid is passed on, so the editor works on this contact.
                intent.putExtra("tag_jid", jid);
                startActivity(intent);
            }
        });


    }
}
