/*
 * Shows one activity post with its title, content, optional image and reply count in a list
 * header, and pages its secondary replies into the list below. onCreate builds the list and
 * adapter, then loadNextPage fetches page pageIndex + 1; each successful response goes to
 * showReplyData, which fills the header and either replaces or appends the adapter's replies.
 * Replies are posted through the shared face/emoji input panel, and after a successful post the
 * list reloads from page one. The user type stored in SharedPrefs decides whether replies are
 * listed and can be answered, copied or deleted.
 */
package com.fenvolio.wxapp.v2.ch.teacher;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.ChoiceDialog;
import com.fenvolio.wxapp.frame.face.FaceHelper;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.StringUtil;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.voice.VoicePlayer;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.ReplyData;
import com.fenvolio.wxapp.frame.xhttp.bean.ReplyResultBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ResourcesData;
import com.fenvolio.wxapp.frame.xhttp.bean.SecondaryReplyData;
import com.fenvolio.wxapp.v2.adapter.SecondaryReplyAdapter;
import com.fenvolio.wxapp.v2.ch.activities.PersonalInfoActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ActivityInfoActivity extends BaseActivity implements SecondaryReplyAdapter.OnReplyClickListener {

    /**
     * Post id taken from the launching intent's "id" extra and sent with every page request.
     */
    String activityId;
    TextView titleView;
    TextView contentView;
    TextView replyNumView;
    ImageView imageView;
    View headerView;
    View replyView;
    XListView replyList;
    SecondaryReplyAdapter adapter;
    /**
     * Count of pages loaded successfully so far; the next request asks for pageIndex + 1, and
     * reloadFromFirstPage resets it to 0.
     */
    int pageIndex = 0;
    /**
     * Set to false when the user type may not reply, which turns item clicks on replies into
     * no-ops.
     */
    boolean canReply = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_activity_info);
        setTitleText(getResources().getString(R.string.title_activity_info));
        activityId = getIntent().getStringExtra("id");

        replyList = (XListView) findViewById(R.id.reply_list);
        // The header holds the title, content, image and reply-count views that showReplyData
        // fills on every page.
        headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.v2_activity_activity_info_item, null);
        replyList.addHeaderView(headerView);
        // Load-more stays off until the first successful page enables it.
        replyList.setPullLoadEnable(false);
        replyList.setPullRefreshEnable(false);
        // The adapter starts with an empty list so the list can be shown before any data arrives;
        // this activity receives its user and resource clicks.
        adapter = new SecondaryReplyAdapter(new ArrayList<SecondaryReplyData>(), getApplicationContext(), ActivityInfoActivity.this);
        replyList.setAdapter(adapter);

        replyView = findViewById(R.id.txt_reply_view);

        titleView = (TextView) headerView.findViewById(R.id.txt_title);
        contentView = (TextView) headerView.findViewById(R.id.txt_content);
        imageView = (ImageView) headerView.findViewById(R.id.img_view);
        replyNumView = (TextView) headerView.findViewById(R.id.txt_reply_num);

        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The face panel is set up here before replyToReply or replyToSecondary show it or bind
        // its send button.
        FaceHelper.initFacePanel(getHostActivity());
        loadNextPage();
    }

    /**
     * Shows a progress indicator and requests the next page; the callback hides the indicator on
     * every path, whether the response parses, fails to parse or the request errors.
     */
    private void loadNextPage() {
        ProgressHelper.showProgress(getHostActivity());
        ApiRequests.getActivityInfo(getHostActivity(), activityId, String.valueOf(pageIndex + 1), new BaseHttpTask() {
            @Override
            public void onMessage(String message) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    ReplyResultBean bean = new Gson().fromJson(message, ReplyResultBean.class);
                    // A result below 1 is treated as a server-side refusal and its message is
                    // shown; pageIndex is left unchanged, so a retry asks for the same page.
                    if (bean.getResult() < 1) {
                        ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                    } else {
                        // Load-more is enabled on every success and turned off again when the
                        // result is 2 or 3, which this code treats as no further pages.
                        replyList.setPullLoadEnable(true);
                        // pageIndex is incremented before showReplyData runs, so its pageIndex <=
                        // 1 check sees 1 on the first page.
                        pageIndex++;
                        showReplyData(bean.getData());
                        if (bean.getResult() == 2 || bean.getResult() == 3) {
                            replyList.setPullLoadEnable(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }

            @Override
            public void onProgress(long progressValue, long maxValue, boolean progressUpdate) {

            }

            @Override
            public void onResult(HttpException error, String responseMessage) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }
        });
    }

    private void showReplyData(final ReplyData replyData) {
        if (replyData != null) {
            replyNumView.setText(String.valueOf(replyData.getReplyNum()));
            titleView.setText(replyData.getReplyTitle());
            contentView.setText(replyData.getReplyContent());
            // The reply button is rebound on every page, always to the latest ReplyData, and opens
            // the input panel for a top-level reply.
            findViewById(R.id.reply_btn_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyToReply(replyData);
                }
            });

            // A missing "uType" preference is read as 3, which falls into the no-reply branch
            // below.
            int type = SharedPrefs.getIntOrDefault(getApplicationContext(), "uType", 3);

            // The image stays hidden unless a non-empty URL arrives; once shown, it is not hidden
            // again by a later page.
            if (replyData.getReplyImg() != null && replyData.getReplyImg().length() > 0) {
                ImageHelper.displayImage(replyData.getReplyImg(), imageView);
                imageView.setVisibility(View.VISIBLE);
            }

            // Types 3 and 4, or type 6 on a post whose canReply is 0, hide the reply bar. In these
            // cases the replies list, load-more listener and item clicks are never set.
            if (type == 3 || type == 4) {
                replyView.setVisibility(View.GONE);
                canReply = false;
            } else if (type == 6 && replyData.getCanReply() == 0) {
                replyView.setVisibility(View.GONE);
                canReply = false;
            } else {
                List<SecondaryReplyData> list;
                // A null reply list becomes an empty one, so a first-page reload still clears the
                // old replies.
                if (replyData.getSecondaryReplyList() == null) {
                    list = new ArrayList<>();
                } else {
                    list = replyData.getSecondaryReplyList();
                }
                if (adapter == null) {
                    adapter = new SecondaryReplyAdapter(list, getApplicationContext(), ActivityInfoActivity.this);
                    replyList.setAdapter(adapter);
                } else {
                    // Trace: the first load requests "1" and pageIndex becomes 1, so setReplies
                    // replaces the list. The next load requests "2" and pageIndex becomes 2, so
                    // addReplies appends.
                    if (pageIndex <= 1) {
                        adapter.setReplies(list);
                    } else {
                        adapter.addReplies(list);
                    }
                }

                // Refresh is only acknowledged. Load-more fetches another page unless the adapter
                // holds no replies, in which case the footer is simply stopped.
                replyList.setXListViewListener(new XListView.XListViewListener() {
                    @Override
                    public void onRefresh() {
                        replyList.stopRefresh();
                    }

                    @Override
                    public void onLoadMore() {
                        if (adapter.getCount() == 0) {
                            replyList.stopLoadMore();
                        } else {
                            loadNextPage();
                        }
                    }
                });

                replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (canReply) {
                            // The first two list positions are header rows
                            if (position >= 2) {
                                final int index = position - 2;
                                // Any playing voice clip is stopped before the action dialog
                                // opens.
                                VoicePlayer.getInstance().stop();
                                // The reply and its index are captured now and used later by the
                                // dialog buttons.
                                final SecondaryReplyData data = adapter.getReplies().get(index);
                                if (data != null) {
                                    ChoiceDialog.ChoiceDialogBuilder builder = new ChoiceDialog.ChoiceDialogBuilder(getSelfActivity())
                                            .setButton1(R.string.dialog_reply, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int which) {
                                                    dialogInterface.cancel();
                                                    replyToSecondary(data);
                                                }
                                            })
                                            .setButton3(R.string.dialog_copy, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int which) {
                                                    dialogInterface.cancel();
                                                    StringUtil.copyToClipboard(data.getReplyContent(), getApplicationContext());
                                                    ToastUtil.showShortToastRes(getSelfActivity(), R.string.hint_copy_text);
                                                }
                                            });
                                    // Delete is offered only when the reply's author id equals the
                                    // id from DesCrypto.getJid, so only the current user's own
                                    // replies can be removed.
                                    if (data.getUserInfo().getUserId().equals(DesCrypto.getJid(getApplicationContext()))) {
                                        builder.setButton2(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                dialogInterface.cancel();
                                                ProgressHelper.showProgress(getHostActivity());
                                                // The delete request passes the reply id with code
                                                // 2. On success, the list is trimmed locally instead
                                                // of being reloaded.
                                                SecondaryReplyHelper.sendReply(getHostActivity(), data.getReplyId(), 2, new SecondaryReplyHelper.ReplyCallback() {
                                                    @Override
                                                    public void onSuccess(SecondaryReplyData result) {
                                                        ProgressHelper.hideProgress(getHostActivity());
                                                        // This removes the entry at the index captured when
                                                        // the dialog opened; the list is not refetched
                                                        // first.
                                                        adapter.getReplies().remove(index);
                                                        adapter.notifyDataSetChanged();
                                                        // This keeps the view near the deleted row: deleting
                                                        // index 3 selects 2, and deleting index 0 selects 0.
                                                        int sel = index > 0 ? index - 1 : 0;
                                                        replyList.setSelection(sel);
                                                    }

                                                    @Override
                                                    public void onFailure(String message) {
                                                        ProgressHelper.hideProgress(getHostActivity());
                                                        ToastUtil.showShortToast(getHostActivity(), message);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                    builder.create().show();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onResourceClick(List<ResourcesData> resourcesDataList, int clickPosition) {

    }

    @Override
    public void onUserClick(String userId) {
        Intent intent = new Intent(getSelfActivity(), PersonalInfoActivity.class);
        intent.putExtra("tag_jid", userId);
        startActivity(intent);
    }

    /**
     * This answers one secondary reply: the hint names its author, and the post is sent under that
     * reply's id with code 2.
     */
    public void replyToSecondary(final SecondaryReplyData reply) {
        FaceHelper.showFacePanel(getHostActivity());
        FaceHelper.setHint(getHostActivity(), "回复" + reply.getUserInfo().getUserName() + ":");
        FaceHelper.bindSendButton(getHostActivity(), new FaceHelper.SendCallback() {
            @Override
            public void onSend(final String content) {
                // A null content is ignored and the panel stays open. On success, the panel closes
                // and the list reloads from page one, so the new reply shows up.
                if (content != null) {
                    ProgressHelper.showProgress(getHostActivity());
                    SecondaryReplyHelper.sendReplyWithTag(getHostActivity(), reply.getReplyId(), 2, content, new SecondaryReplyHelper.ReplyCallback() {
                        @Override
                        public void onSuccess(SecondaryReplyData result) {
                            ProgressHelper.hideProgress(getHostActivity());
                            FaceHelper.hideFacePanel(getHostActivity());
                            reloadFromFirstPage();
                        }

                        @Override
                        public void onFailure(String message) {
                            ProgressHelper.hideProgress(getHostActivity());
                            ToastUtil.showShortToast(getHostActivity(), message);
                        }
                    });
                }
            }
        });
    }

    /**
     * Resetting pageIndex to 0 makes loadNextPage request "1" and makes showReplyData replace
     * rather than append the adapter's replies.
     */
    private void reloadFromFirstPage() {
        pageIndex = 0;
        loadNextPage();
    }

    /**
     * This answers the post itself: the post's id is sent with code 1, and success handling
     * matches replyToSecondary.
     */
    public void replyToReply(final ReplyData reply) {
        FaceHelper.showFacePanel(getHostActivity());
        FaceHelper.setHint(getHostActivity(), getResources().getString(R.string.hint_reply));
        FaceHelper.bindSendButton(getHostActivity(), new FaceHelper.SendCallback() {
            @Override
            public void onSend(final String content) {
                if (content != null) {
                    ProgressHelper.showProgress(getHostActivity());
                    SecondaryReplyHelper.sendReplyWithTag(getHostActivity(), reply.getReplyId(), 1, content, new SecondaryReplyHelper.ReplyCallback() {
                        @Override
                        public void onSuccess(SecondaryReplyData result) {
                            ProgressHelper.hideProgress(getHostActivity());
                            FaceHelper.hideFacePanel(getHostActivity());
                            reloadFromFirstPage();
                        }

                        @Override
                        public void onFailure(String message) {
                            ProgressHelper.hideProgress(getHostActivity());
                            ToastUtil.showShortToast(getHostActivity(), message);
                        }
                    });
                }
            }
        });
    }

    /**
     * Back first closes the face panel when it is open and only otherwise finishes; back always
     * returns true, and other keys go to BaseActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (FaceHelper.isFacePanelShown(getHostActivity())) {
                    FaceHelper.hideFacePanel(getHostActivity());
                } else {
                    finish();
                }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
}
