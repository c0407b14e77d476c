/*
 * Shows one task reply, looked up by the reply and task ids passed in the intent, with its author,
 * text, audio or images, attachments and a paged list of secondary replies, and lets the user
 * answer it. onCreate builds the list around a header view, then loadReply fetches the reply and
 * showReply fills the header, the list and the click handlers. loadMoreSecondaryReplies appends
 * later pages using the shared pageNum counter. Answers are typed into the FaceHelper panel and
 * posted through TaskSubmitHelper, and each successful post calls onAnswerFinished, which reloads
 * the reply. Pictures open in a full-screen ViewPager overlay (glanceView), filled by showPhotos
 * or onResourceClick and hidden by onPhotoTap or the back key.
 */
package com.fenvolio.wxapp.v2.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.ChoiceDialog;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.ImageFileHelper;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.StringUtil;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.face.FaceHelper;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.view.photoview.ImagePagerAdapter;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.voice.VoicePlayer;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.MoreSecondaryReplyBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ReplyData;
import com.fenvolio.wxapp.frame.xhttp.bean.ReplyResultBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ResourcesData;
import com.fenvolio.wxapp.frame.xhttp.bean.SecondaryReplyData;
import com.fenvolio.wxapp.v2.adapter.ReplyAdapter2;
import com.fenvolio.wxapp.v2.adapter.ReplyAttachAdapter;
import com.fenvolio.wxapp.v2.adapter.ResourceGridAdapter2;
import com.fenvolio.wxapp.v2.adapter.SecondaryReplyAdapter;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.api.TaskSubmitHelper;
import com.fenvolio.wxapp.v2.ch.activities.PersonalInfoActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * Task reply info Activity: shows a reply with its secondary replies, previews its pictures and lets the user reply.
 */
public class ReplyInfoActivity extends SuperVideoPlayer implements ImagePagerAdapter.PhotoActionListener, SecondaryReplyAdapter.OnReplyClickListener {
    /**
     * Intent extra key for the id of the reply to show; the value is read once in onCreate.
     */
    public static final String replyIdExtra = "tag_reply_id";
    /**
     * Intent extra key for the id of the task the reply belongs to; the value is sent with every
     * fetch and submit request.
     */
    public static final String taskIdExtra = "tag_task_id";

    String replyId;
    ViewPager viewPager;
    View glanceView;
    View saveButton;
    TextView titleText3;
    TextView contentText;
    TextView nameText;
    TextView timeText;
    TextView replyNumText;
    ImageView taskImage;
    ImageView headPhoto;
    ImageView userTypeImage;
    GridView imageGrid2;
    XListView replyList;
    ListView attachList;
    View headerView;
    String taskId;
    SecondaryReplyAdapter adapter;

    /**
     * Last page of secondary replies that has been loaded; the next load-more request asks for
     * pageNum + 1, and a full reload resets it to 1.
     */
    int pageNum = 1;
    /**
     * Number of list rows above the first secondary reply, subtracted from a clicked position to
     * get the adapter index; showReply lowers it to 1 when it removes the header view for
     * text-only replies.
     */
    int headerCount = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_reply_info);
        // A missing id or the literal text "null" both become an empty string, so the request
        // below never sends a null reply id.
        replyId = getIntent().getStringExtra(replyIdExtra);
        if (replyId == null||replyId.equals("null"))
            replyId = "";
        taskId = getIntent().getStringExtra(taskIdExtra);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        glanceView = findViewById(R.id.img_glance_view);
        replyList = (XListView) findViewById(R.id.reply_list);
        // The reply itself is shown in this inflated header, hidden until the first response
        // arrives so an empty header does not flash.
        headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.v2_activity_reply_info_item, null);
        headerView.setVisibility(View.GONE);
        // The header is added before setAdapter because older Android ListView versions only
        // accept header views added before the adapter is set.
        replyList.addHeaderView(headerView);
        // Paging stays off until showReply learns from the response that more pages exist.
        replyList.setPullLoadEnable(false);
        replyList.setPullRefreshEnable(false);
        // The adapter starts empty and is filled by showReply; creating it here means reloads
        // reuse it through setReplies.
        adapter = new SecondaryReplyAdapter(new ArrayList<SecondaryReplyData>(),
                getApplicationContext(), this);
        replyList.setAdapter(adapter);

        saveButton = findViewById(R.id.bid_img_save);
        titleText3 = (TextView) headerView.findViewById(R.id.txt_title);
        contentText = (TextView) headerView.findViewById(R.id.txt_content);
        taskImage = (ImageView) headerView.findViewById(R.id.task_img);
        imageGrid2 = (GridView) headerView.findViewById(R.id.img_gridview);
        headPhoto = (ImageView) headerView.findViewById(R.id.head_photo);
        userTypeImage = (ImageView) headerView.findViewById(R.id.user_type_img);
        nameText = (TextView) headerView.findViewById(R.id.txt_name);
        timeText = (TextView) headerView.findViewById(R.id.txt_time);
        replyNumText = (TextView) headerView.findViewById(R.id.txt_reply_num);
        attachList = (ListView) headerView.findViewById(R.id.attach_list);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The face panel is set up before any reply action can call showFacePanel, setHint or
        // bindSendButton on it.
        FaceHelper.initFacePanel(getHostActivity());
        iniView(headerView);
        initViews();
        onPlayerStart();
        // true makes the first load open the reply panel for the main reply as soon as it is
        // shown.
        loadReply(true);
    }

    /**
     * Fetches the reply with its first page of secondary replies and hands it to showReply; isShow
     * is passed through to decide whether the reply input panel opens immediately. Progress is
     * shown until either callback fires.
     */
    private void loadReply(final boolean isShow) {
        ProgressHelper.showProgress(getHostActivity());
        ApiRequests.getReplyInfo(getHostActivity(), replyId, taskId, new BaseHttpTask() {
            @Override
            public void onProgress(long total, long current, boolean isUploading) {
            }

            // Failure path for the request: the progress indicator is hidden and a generic network
            // error is shown, with nothing else on screen changed.
            @Override
            public void onResult(HttpException error, String message) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }

            @Override
            public void onMessage(String message) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    // The header is made visible before parsing, so it also stays visible when the
                    // result is an error message.
                    headerView.setVisibility(View.VISIBLE);
                    ReplyResultBean resultBean = new Gson().fromJson(
                            message, ReplyResultBean.class);
                    // Only result 1 is treated as success; any other value shows the server's
                    // message and leaves the current content as it was.
                    if (resultBean.getResult() != 1) {
                        ToastUtil.showShortToast(getHostActivity(), resultBean
                                .getMsg());
                    }else{
                        showReply(resultBean.getData(),isShow);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }
        });
    }

    /**
     * Fills the header and the secondary reply list from one reply and wires up every click
     * handler; it runs on the first load and again after each posted answer. A null reply leaves
     * the screen unchanged.
     */
    private void showReply(final ReplyData reply,boolean isShow) {
        if (reply != null) {
            ImageHelper.displayImageWithRes(reply.getUserInfo().getUserPhoto(), headPhoto,
                    R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);
            headPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUserClick(reply.getUserInfo().getUserId());
                }
            });
            // Types 1 and 2 get the teacher badge, 6 gets the parent badge, and any other value
            // gets the base_not_img drawable.
            switch (reply.getUserInfo().getUserType()) {
                case 1:
                case 2:
                    userTypeImage.setImageResource(R.drawable.teacher_identity);
                    break;
                case 6:
                    userTypeImage.setImageResource(R.drawable.parent_identity);
                    break;
                default:
                    userTypeImage.setImageResource(R.drawable.base_not_img);
                    break;
            }

            nameText.setText(reply.getUserInfo().getUserName());
            timeText.setText(reply.getReplyTime());
            replyNumText.setText(String.valueOf(reply.getReplyNum()));

            // With a title, the title goes in the first text view and the content below it;
            // without one, the content takes the title's place and the second view is hidden.
            if (reply.getReplyTitle() != null) {
                contentText.setVisibility(View.VISIBLE);
                titleText3.setText(reply.getReplyTitle());
                contentText.setText(reply.getReplyContent());
            } else {
                titleText3.setText(reply.getReplyContent());
                contentText.setVisibility(View.GONE);
            }
            // The title bar image button is turned into a reply button; playback is stopped first
            // so audio does not keep running while the user types.
            ImageView bidButton = titleImage();
            bidButton.setImageResource(R.drawable.v2_task_img_reply_btn_icon);
            bidButton.setVisibility(View.VISIBLE);
            bidButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoicePlayer.getInstance().stop();
                    replyToReply(reply);
                }
            });
            // Set only on the first load; reloads after an answer pass false so the input panel
            // does not reopen by itself.
            if (isShow) {
                this.replyToReply(reply);
            }
            // reply types: 0 text only, 2 audio, 3 images
            switch (reply.getReplyType()) {
                case 0:
                    // Text-only replies drop the header view from the list, so one row fewer
                    // precedes the secondary replies and headerCount becomes 1.
                    headerView.setVisibility(View.GONE);
                    replyList.removeHeaderView(headerView);
                    headerCount = 1;
                    break;
                case 2:
                    showAudioMode();
                    // Only the first resource is loaded into the player; any further resources are
                    // ignored.
                    if (reply.getResourceList().size() >= 1) {
                        loadVideo(reply.getResourceList().get(0).getResourceUrl());
                    }
                    break;
                case 3:
                    if (reply.getResourceList() == null || reply.getResourceList().size() == 0) {
                        break;
                    }
                    // One picture is shown in a single image view opened through onResourceClick;
                    // two or more go into a grid whose tapped cell opens showPhotos with the grid
                    // as the source of already loaded drawables.
                    if (reply.getResourceList().size() == 1) {
                        taskImage.setVisibility(View.VISIBLE);
                        ImageHelper.displayImage(reply.getResourceList().get(0).getResourceUrl(), taskImage);
                        taskImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onResourceClick(reply.getResourceList(), 0);
                            }
                        });
                    } else if (reply.getResourceList().size() > 1) {
                        ResourceGridAdapter2 resourceAdapter = new ResourceGridAdapter2(
                                reply.getResourceList(), getHostActivity());
                        imageGrid2.setAdapter(resourceAdapter);
                        imageGrid2.setVisibility(View.VISIBLE);
                        imageGrid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                showPhotos(imageGrid2, reply.getResourceList(), position);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
            // Attachments get their own adapter; of the listener's callbacks only onMediaClick
            // does anything, forwarding to showPhotos with the tapped view.
            if (reply.getAttachContentList() != null) {
                ReplyAdapter2.ReplyActionListener actionListener = new ReplyAdapter2.ReplyActionListener() {
                    @Override
                    public void onResourceClick(List<ResourcesData> resources, int position) {
                    }

                    @Override
                    public void onUserClick(String userId) {
                    }

                    @Override
                    public void onPraiseClick(ReplyData reply, TextView praiseNum) {

                    }

                    @Override
                    public void onReplyAgainClick(ReplyData reply) {
                    }

                    @Override
                    public void onPraiseRequest(ReplyData reply, boolean isPraise) {

                    }

                    @Override
                    public void onAttachListClick(int position) {

                    }

                    @Override
                    public void onMediaClick(View mediaView, List<ResourcesData> medias, int position) {
                        showPhotos(mediaView, medias, position);
                    }
                };
                ReplyAttachAdapter attachAdapter = new ReplyAttachAdapter(reply
                        .getAttachContentList(), getHostActivity(), actionListener, this);
                attachList.setAdapter(attachAdapter);
            }
            List<SecondaryReplyData> data;
            // A missing secondary list is replaced by an empty one so the adapter always receives
            // a list.
            if (reply.getSecondaryReplyList() == null) {
                data = new ArrayList<SecondaryReplyData>();
            } else {
                data = reply.getSecondaryReplyList();
            }
            if (adapter == null) {
                adapter = new SecondaryReplyAdapter(data, getApplicationContext(), this);
                replyList.setAdapter(adapter);
            } else {
                adapter.setReplies(data);
                pageNum = 1;
                // The selection is posted 50 ms later so it applies after the list has taken in
                // the new data.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        replyList.setSelection(0);
                    }
                }, 50);
            }
            // 0 means more pages exist, so load-more is turned on; pull-to-refresh stays off, and
            // its callback only ends the refresh.
            if (reply.getIsLastPage() == 0) {
                replyList.setPullLoadEnable(true);
                replyList.setXListViewListener(new XListView.XListViewListener() {
                    @Override
                    public void onRefresh() {
                        replyList.stopRefresh();
                    }

                    @Override
                    public void onLoadMore() {
                        // With no secondary replies loaded there is nothing to page from, so the
                        // footer is reset without a request.
                        if (adapter.getCount() == 0) {
                            replyList.stopLoadMore();
                        } else {
                            loadMoreSecondaryReplies();
                        }
                    }
                });
            } else {
                replyList.setPullLoadEnable(false);
            }

            replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Example: with the header and headerCount 2, position 5 maps to adapter index
                    // 3; after a text-only reply (headerCount 1) the same position maps to index
                    // 4.
                    final int index = position - headerCount;
                    VoicePlayer.getInstance().stop();
                    // header and footer rows have no secondary reply
                    if (index < 0 || index >= adapter.getReplies().size()) {
                        return;
                    }
                    final SecondaryReplyData data = adapter.getReplies().get(index);
                    if (data != null) {
                        replyToSecondary(data);
                    }
                }
            });

            // Long press opens a copy dialog; the second button deletes the row when it belongs to
            // the signed-in user and reports it otherwise. Returning true consumes the gesture, so
            // the plain item click does not also fire.
            replyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    final int index = position - headerCount;
                    VoicePlayer.getInstance().stop();
                    // header and footer rows have no secondary reply
                    if (index < 0 || index >= adapter.getReplies().size()) {
                        return true;
                    }
                    final SecondaryReplyData data = adapter.getReplies().get(index);
                    if (data != null) {
                        ChoiceDialog.ChoiceDialogBuilder builder = new ChoiceDialog.ChoiceDialogBuilder(getSelfActivity())
                                .setButton1(R.string.dialog_copy, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        StringUtil.copyToClipboard(data.getReplyContent(), getApplicationContext());
                                        ToastUtil.showShortToastRes(getSelfActivity(), R.string.hint_copy_text);
                                    }
                                });

                        // The row counts as the user's own when its author id equals the jid
                        // returned by DesCrypto.getJid.
                        if (data.getUserInfo().getUserId().equals(DesCrypto.getJid(getApplicationContext()))) {
                            builder.setButton2(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    ProgressHelper.showProgress(getHostActivity());
                                    TaskSubmitHelper.submitTask(getHostActivity(), data.getReplyId(),
                                            taskId, data.getReplyName() == null ? 3 : 4, new TaskSubmitHelper.TaskCallback() {
                                                @Override
                                                public void onSuccess() {
                                                    ProgressHelper.hideProgress(getHostActivity());
                                                    // index was captured when the dialog opened, so the
                                                    // removal assumes the list has not changed since
                                                    // then; the view then moves to the row above, or to
                                                    // the top for the first row.
                                                    adapter.getReplies().remove(index);
                                                    adapter.notifyDataSetChanged();
                                                    replyList.setSelection(index > 0 ? index - 1 : 0);
                                                }

                                                @Override
                                                public void onFailure(String error) {
                                                    ProgressHelper.hideProgress(getHostActivity());
                                                    ToastUtil.showShortToast(getHostActivity(), error);
                                                }
                                            });
                                }
                            });
                        } else {
                            // Rows by other users get a report button that only shows a
                            // confirmation toast.
                            builder.setButton2(R.string.dialog_110, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_up_110);
                                }
                            });
                        }
                        builder.create().show();
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Opens the input panel addressed to the author of a secondary reply and posts the typed text
     * with code 4 against that secondary reply's id. On success the panel closes and
     * onAnswerFinished reloads the whole reply; on failure the error text is shown and the panel
     * stays open.
     */
    public void replyToSecondary(final SecondaryReplyData reply) {
        FaceHelper.showFacePanel(this.getHostActivity());
        // The hint reads as a reply to the named user, followed by a colon.
        FaceHelper.setHint(this.getHostActivity(), "回复" + reply.getUserInfo().getUserName() + ":");
        FaceHelper.bindSendButton(this.getHostActivity(), new FaceHelper.SendCallback() {
            @Override
            public void onSend(String text) {
                // A null text sends nothing and leaves the panel as it is.
                if (text != null) {
                    ProgressHelper.showProgress(getHostActivity());
                    TaskSubmitHelper.submitTaskWithExtra(getHostActivity(), reply.getReplyId(),
                            taskId, 4, text, new TaskSubmitHelper.TaskCallback() {
                                @Override
                                public void onSuccess() {
                                    ProgressHelper.hideProgress(getHostActivity());
                                    FaceHelper.hideFacePanel(getHostActivity());
                                    onAnswerFinished();
                                }

                                @Override
                                public void onFailure(String error) {
                                    ProgressHelper.hideProgress(getHostActivity());
                                    ToastUtil.showShortToast(getHostActivity(), error);
                                }
                            });
                }
            }
        });
    }

    /**
     * Requests page pageNum + 1 of secondary replies and appends it to the adapter. Example: after
     * showReply set pageNum to 1, this asks for page "2" and then stores the page number the
     * server returns.
     */
    private void loadMoreSecondaryReplies() {
        ApiRequests.getSecondaryReplyList(getHostActivity(), taskId, replyId,
                String.valueOf(pageNum + 1), new BaseHttpTask() {
                    @Override
                    public void onProgress(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onResult(HttpException error, String message) {
                        // The footer is reset on both callbacks so the list can trigger load-more
                        // again.
                        replyList.stopLoadMore();
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);

                    }

                    @Override
                    public void onMessage(String message) {
                        replyList.stopLoadMore();
                        try {
                            MoreSecondaryReplyBean replyBean = new Gson().fromJson(message,
                                    MoreSecondaryReplyBean.class);
                            if (replyBean.getResult() > 0) {
                                // Results 1 and 2 both carry a page to append; 2 also turns
                                // load-more off, treating that page as the last.
                                if (replyBean.getResult() == 1 || replyBean.getResult() == 2) {
                                    pageNum = replyBean.getData().getPageNum();
                                    adapter.getReplies().addAll(replyBean
                                            .getData().getSecondaryReplyList());
                                    adapter.notifyDataSetChanged();
                                    if (replyBean.getResult() == 2)
                                        replyList.setPullLoadEnable(false);
                                } else {
                                    ToastUtil.showShortToast(getHostActivity(), replyBean.getMsg());
                                    replyList.setPullLoadEnable(false);
                                }
                            } else {
                                ToastUtil.showShortToast(getHostActivity(), replyBean.getMsg());
                            }
                        } catch (Exception e) {
                            ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                        }
                    }
                });
    }

    /**
     * Opens the input panel with the generic reply hint and posts the text with code 3 against the
     * main reply's id. Success closes the panel and reloads through onAnswerFinished; failure
     * shows the error and keeps the panel open.
     */
    public void replyToReply(final ReplyData reply) {
        FaceHelper.showFacePanel(this.getHostActivity());
        FaceHelper.setHint(getHostActivity(), getResources().getString(R.string.hint_reply));
        FaceHelper.bindSendButton(this.getHostActivity(), new FaceHelper.SendCallback() {
            @Override
            public void onSend(String text) {
                if (text != null) {
                    ProgressHelper.showProgress(getHostActivity());
                    TaskSubmitHelper.submitTaskWithExtra(getHostActivity(), reply.getReplyId(),
                            taskId, 3, text, new TaskSubmitHelper.TaskCallback() {
                                @Override
                                public void onSuccess() {
                                    ProgressHelper.hideProgress(getHostActivity());
                                    FaceHelper.hideFacePanel(getHostActivity());
                                    onAnswerFinished();
                                }

                                @Override
                                public void onFailure(String error) {
                                    ProgressHelper.hideProgress(getHostActivity());
                                    ToastUtil.showShortToast(getHostActivity(), error);
                                }
                            });
                }
            }
        });
    }

    @Override
    public void previewImage(List<ImageFileHelper.ImageItem> showUrls, int index) {

    }

    @Override
    protected void onLandscapeLayout() {

    }

    /**
     * Opens the full-screen viewer at position; with a source view, drawables already shown inside
     * it are reused as placeholders, and without one it falls back to onResourceClick, which loads
     * by URL only.
     */
    public void showPhotos(View mediaView, List<ResourcesData> medias, int position) {
        if (mediaView == null) {
            onResourceClick(medias, position);
        } else {
            glanceView.setVisibility(View.VISIBLE);

            final TextView numText = (TextView) findViewById(R.id.num_txt);
            // A single picture needs no page counter, so it is hidden.
            if (medias.size() == 1) {
                numText.setVisibility(View.GONE);
            } else {
                numText.setVisibility(View.VISIBLE);
            }

            final List<ImagePagerAdapter.PhotoItem> photos = new ArrayList<>();
            // Drawables are matched to medias by index; media past the end of the collected
            // drawables, or all of them when none were found, use the loading icon as placeholder.
            List<Drawable> drawables = ImageHelper.collectDrawables(mediaView, R.id.img_view);
            for (int i = 0; i < medias.size(); i++) {
                if (drawables != null && i < drawables.size()) {
                    photos.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.
                            addRetrySuffix(medias.get(i).getResourceUrl()), drawables.get(i)));
                } else {
                    photos.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(medias.get(i).getResourceUrl()),
                            getResources().getDrawable(R.drawable.base_frame_img_loading_icon)));
                }
            }
            viewPager.setAdapter(new ImagePagerAdapter(photos, this));
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The counter is one-based; example: page 2 of 5 shows "3/5".
                    numText.setText((position + 1) + "/" + photos.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // The counter is set before setCurrentItem, because moving to the first page of a
            // fresh adapter may not report a page change.
            numText.setText((position + 1) + "/" + photos.size());
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Opens the viewer at position using only the resource URLs, each passed through
     * TaskLauncher.addRetrySuffix, with no placeholder drawables.
     */
    @Override
    public void onResourceClick(List<ResourcesData> medias, int position) {
        glanceView.setVisibility(View.VISIBLE);
        final TextView numText = (TextView) findViewById(R.id.num_txt);
        if (medias.size() == 1) {
            numText.setVisibility(View.GONE);
        } else {
            numText.setVisibility(View.VISIBLE);
        }
        final List<ImagePagerAdapter.PhotoItem> photos = new ArrayList<>();
        for (ResourcesData media : medias) {
            photos.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(media.getResourceUrl())));
        }
        viewPager.setAdapter(new ImagePagerAdapter(photos, this));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                numText.setText((position + 1) + "/" + photos.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        numText.setText((position + 1) + "/" + photos.size());
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPhotoTap(int position) {
        glanceView.setVisibility(View.GONE);
    }

    /**
     * Shows the save button for about one second; pressing it in that time saves the long-pressed
     * picture by its URL and hides the button.
     */
    @Override
    public void onPhotoLongClick(final int position) {
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ImagePagerAdapter.PhotoItem> items = ((ImagePagerAdapter) viewPager.getAdapter()).getPhotos();
                // The position is checked against the current adapter's items, as the viewer may
                // have been refilled with fewer photos since the long press.
                if (items != null && position < items.size()) {
                    FileUtil.saveImage(items.get(position).url, getHostActivity());
                }
                saveButton.setVisibility(View.GONE);
            }
        });
        // The button hides itself after 1000 ms even if it was never pressed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                saveButton.setVisibility(View.GONE);
            }
        }, 1000);
    }

    @Override
    public void onUserClick(String jid) {
        Intent intent = new Intent(getSelfActivity(), PersonalInfoActivity.class);
        intent.putExtra("tag_jid", jid);
        startActivity(intent);
    }

    @Override
    public void onReplyFinished() {

    }

    @Override
    public void onAnswerFinished() {
        loadReply(false);
    }

    @Override
    protected void onPlaybackComplete() {

    }

    @Override
    protected void onPortraitLayout() {

    }

    @Override
    public void refreshViews() {

    }

    /**
     * Back closes whatever is on top: first the photo viewer, then the input panel, and only then
     * the screen. It is always consumed, while other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (glanceView.getVisibility() == View.VISIBLE) {
                // onPhotoTap ignores its position, so 0 just closes the viewer.
                onPhotoTap(0);
            } else if (FaceHelper.isFacePanelShown(getHostActivity())) {
                FaceHelper.hideFacePanel(getHostActivity());
            } else {
                finish();
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }
}
