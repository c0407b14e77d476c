/*
 * Shows a paged feed of replies from the server in a pull-to-refresh list, and lets the user
 * praise, reply to, copy, report and delete entries and view their images full screen. loadReplies
 * asks for page pageNum + 1. Its callback then takes pageNum from the server, and either replaces
 * the adapter's list (page 1) or appends to it. When the local message store has unread records, a
 * notice row of reply type -1 is put at index 0. Many handlers change the adapter's reply list in
 * place and then call notifyDataSetChanged. initViews must run before anything touches listView,
 * adapter or the image pager, because the pager's views come from StudentGroupActivity.glanceView.
 */
package com.fenvolio.wxapp.v2.show;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.chatdb.TalkRecordDbManager;
import com.fenvolio.wxapp.frame.chatrecord.MeetRecord;
import com.fenvolio.wxapp.frame.dialog.ChoiceDialog;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.face.FaceHelper;
import com.fenvolio.wxapp.frame.ui.ClickThrottle;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.StringUtil;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.main.StudentGroupActivity;
import com.fenvolio.wxapp.frame.view.photoview.ImagePagerAdapter;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.MoreReplyBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ReplyData;
import com.fenvolio.wxapp.frame.xhttp.bean.ResourcesData;
import com.fenvolio.wxapp.frame.xhttp.bean.SecondaryReplyData;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;
import com.fenvolio.wxapp.v2.adapter.ReplyListAdapter;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.campus.activity.Add2ClassActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the image pager and for the reply adapter's scroll-offset and
 * reply-action callbacks, so the adapter drives most user actions through the methods below.
 */
public class ShowFragment extends Fragment implements ImagePagerAdapter.PhotoActionListener,
        ReplyListAdapter.OnOffsetChangedListener, ReplyListAdapter.OnReplyActionListener {

    XListView listView;
    ReplyListAdapter adapter;

    /**
     * These are passed as plain ints for type or reason to ShowApi and complainById; ACTION_PRAISE
     * and ACTION_COMMENT both equal 1.
     */
    private static final int ACTION_PRAISE = 1;
    private static final int ACTION_COMMENT = 1;
    private static final int ACTION_REPORT = 2;

    /**
     * Sent as the first paging parameter of getDynamicList; it is public so the host can choose
     * the feed before the next load.
     */
    public int showType = 1;
    /**
     * Last page number confirmed by the server; 0 means nothing is loaded yet, and each request
     * asks for pageNum + 1.
     */
    int pageNum = 0;

    private ChoiceDialog dialog;
    TextView numText;
    ViewPager viewPager;
    View saveButton;
    View emptyView;
    PopupWindow popupWindow;
    View rootView;
    View addClassView;
    View errorView;
    View groupView;
    ImageView baseImageView;

    /**
     * Set from outside; onResume consumes it once and reloads from the first page.
     */
    public boolean needReload;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated view must start again from page 1, so the page counter is cleared here.
        pageNum = 0;
        return inflater.inflate(R.layout.v21_show_fragment_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // initViews has to come first, because loadReplies' callback uses listView, errorView and
        // emptyView.
        initViews(view);
        ProgressHelper.showProgressView(view, getActivity());
        FaceHelper.initFacePanel(getActivity());
        // The progress view shown just above stays until loadReplies' success or failure callback
        // hides it.
        loadReplies();
    }

    private void initViews(View root) {
        errorView = root.findViewById(R.id.img_error_again);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry keeps the current pageNum, so after a failed first load it asks for page 1
                // again.
                ProgressHelper.showProgressView(rootView, getActivity());
                loadReplies();
            }
        });
        root.findViewById(R.id.btn_add_class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Add2ClassActivity.class);
                getActivity().startActivity(intent);
            }
        });
        addClassView = root.findViewById(R.id.view_add_class);
        baseImageView = (ImageView) root.findViewById(R.id.app_base_br);
        emptyView = root.findViewById(R.id.empty_view);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike refresh, this does not reset pageNum or show the progress view.
                loadReplies();
            }
        });
        listView = (XListView) root.findViewById(R.id.show_list);
        // Pull-up loading stays off until a successful page with result 1 turns it on.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the request ask for page 1, whose response replaces the
                // whole list.
                pageNum = 0;
                loadReplies();
            }

            @Override
            public void onLoadMore() {
                loadReplies();
            }
        });

        // The adapter starts empty; the fragment is passed in as its reply-action listener.
        adapter = new ReplyListAdapter(new ArrayList<ReplyData>(), getActivity(), this);
        adapter.setOffsetListener(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code takes reply index = list position − 1. Only the notice row (type −1)
                // reacts to a tap, by opening ShowRemindList with isCC set.
                if (adapter.getReplies().get(position - 1).getReplyType() == -1) {
                    Intent intent = new Intent(getActivity(), ShowRemindList.class);
                    intent.putExtra("isCC", true);
                    startActivity(intent);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The notice row gets no dialog, but the long click is still consumed by returning
                // true.
                if (adapter.getReplies().get(position - 1).getReplyType() != -1) {
                    ChoiceDialog.ChoiceDialogBuilder builder = new ChoiceDialog.ChoiceDialogBuilder(getActivity()).setButton1(R.string.dialog_copy, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            StringUtil.copyToClipboard(adapter.getReplies().get(position - 1).getReplyContent(), getActivity());
                            ToastUtil.showShortToastRes(getActivity(), R.string.hint_copy_text);
                        }
                    });
                    // Report is offered only when the reply's author jid differs from the current
                    // user's jid from DesCrypto.getJid.
                    if (!adapter.getReplies().get(position - 1).getUserInfo().getUserId().equals(DesCrypto.getJid(getActivity()))) {
                        builder.setButton3(R.string.dialog_110, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                ReplyData data = (ReplyData) adapter.getItem(position - 1);
                                final String id = data.getReplyId();
                                // The reply id string is parsed as an int, so a non-numeric id
                                // throws NumberFormatException here.
                                reportReply(Integer.valueOf(id).intValue(), ACTION_COMMENT, ACTION_COMMENT);
                            }
                        });
                    }
                    builder.create().show();
                }

                return true;
            }
        });
        // Universal Image Loader's PauseOnScrollListener with (true, false) pauses image loading
        // during touch scrolling but not during a fling.
        listView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, false));

        // Static view owned by StudentGroupActivity; it must be set before this fragment's view is
        // created, or the lookups below throw NullPointerException.
        groupView = StudentGroupActivity.glanceView;
        viewPager = (ViewPager) groupView.findViewById(R.id.view_pager);
        numText = (TextView) groupView.findViewById(R.id.num_txt);
        saveButton = groupView.findViewById(R.id.bid_img_save);
    }

    private void reportReply(int replyId, int type, int reason) {
        // Files a complaint through EttApiClient. Only the JSON body is handled; progress and
        // transport errors are ignored.
        EttApiClient.complainById(getActivity(), replyId, type, reason, new BaseHttpTask() {
            @Override
            public void onProgress(long total, long current, boolean isUploading) {

            }

            @Override
            public void onMessage(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A positive "result" shows the success hint, zero or less shows the server's
                    // "msg", and a missing key shows net_error. Parse errors are only printed.
                    if (object.has("result")) {
                        if (object.getInt("result") > 0) {
                            ToastUtil.showShortToastRes(getActivity(), R.string.hint_up_110);
                        } else {
                            Toast.makeText(getActivity(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResult(HttpException errorID, String errorMessage) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before loading, so a later resume does not reload again unless it is
        // set anew.
        if (needReload) {
            needReload = false;
            ProgressHelper.showProgressView(rootView, getActivity());
            pageNum = 0;
            loadReplies();
        }
        // Runs on every resume, so the unread notice follows the message store even when the feed
        // is not reloaded.
        updateNewMessageItem();
    }

    public void refresh() {
        // Unlike reloadFromStart, this also hides the add-class prompt before reloading page 1.
        addClassView.setVisibility(View.GONE);
        ProgressHelper.showProgressView(rootView, getActivity());
        pageNum = 0;
        loadReplies();
    }

    // A reply of type -1 is the unread-message notice shown at the top of the list
    public void updateNewMessageItem() {
        MeetRecord record = null;
        // Any exception from the DAO is printed and leaves record null, which leads to removing an
        // existing notice.
        try {
            record = MeetRecordDao.getInstance(getActivity()).queryRecord(DesCrypto.getJid(getActivity()), String.valueOf(402));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (record != null && record.getUnread() != 0) {
            ReplyData noticeReply = new ReplyData();
            noticeReply.setReplyType(-1);
            // For example, 3 unread records give the title "3条新消息".
            noticeReply.setReplyTitle(record.getUnread() + "条新消息");
            // Asks the talk store for one message with these arguments; if present, its sender
            // photo goes into replyContent for the notice row to show.
            List<ImMessage> list = TalkRecordDbManager.getInstance(getActivity()).getTaskMessagesBefore(DesCrypto.getJid(getActivity()), 0L, 1, 402);
            if (list != null && list.size() != 0) {
                if (list.get(0).bodyBean != null) {
                    if (list.get(0).bodyBean.user != null) {
                        noticeReply.setReplyContent(list.get(0).bodyBean.user.photo);
                    }
                }
            }
            // Only a non-empty list gets the notice here, because an empty list gets it from
            // loadReplies on page 1. Any old notice at index 0 is removed first so there is never
            // more than one.
            if (adapter != null && adapter.getReplies().size() > 0) {
                if (adapter.getReplies().get(0).getReplyType() == -1) {
                    adapter.getReplies().remove(0);
                }
                adapter.getReplies().add(0, noticeReply);
                adapter.notifyDataSetChanged();
            }
        } else {
            // When there are no unread records, a notice left at the top is dropped.
            if (adapter != null && adapter.getReplies().size() > 0) {
                if (adapter.getReplies().get(0).getReplyType() == -1) {
                    adapter.getReplies().remove(0);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadReplies() {
        // Asks for the page after pageNum with showType. Success and failure both hide the
        // progress view and stop both pull indicators.
        ApiRequests.getDynamicList(getActivity(), showType, pageNum + 1, new BaseHttpTask() {
            @Override
            public void onProgress(long total, long current, boolean isUploading) {

            }

            @Override
            public void onMessage(String result) {
                try {

                    // The UI is reset before parsing, so it recovers even if parsing throws below.
                    ProgressHelper.hideProgressView(rootView);
                    listView.stopLoadMore();
                    listView.stopRefresh();

                    errorView.setVisibility(View.GONE);
                    // A null or malformed body makes Gson return null or throw. Either way the
                    // catch below shows the error view and net_error.
                    MoreReplyBean bean = (new Gson()).fromJson(result, MoreReplyBean.class);
                    // Result codes: 1 or 2 carry data, and 2 also marks the last page. 3 on page 1
                    // means an empty feed. Any other positive code shows msg and stops paging.
                    // Zero or less shows the error view.
                    if (bean.getResult() > 0) {
                        emptyView.setVisibility(View.GONE);
                        if (bean.getResult() == 1 || bean.getResult() == 2) {
                            // The page number comes from the server rather than a local increment,
                            // so the next request is for that number plus one.
                            pageNum = bean.getData().getPageNum();
                            FaceHelper.setMaxLength(getActivity(), bean.getData().getContentLimit());
                            if (pageNum == 1) {//第一页清除原来的列表并重振消息总数
                                List<ReplyData> replies = bean.getData().getUserReplyList();
                                // Same notice as in updateNewMessageItem, but prepended to the
                                // fresh server list before setReplies, so it appears even when the
                                // adapter was empty.
                                MeetRecord record = MeetRecordDao.getInstance(getActivity()).queryRecord(DesCrypto.getJid(getActivity()), String.valueOf(402));
                                if (record != null && record.getUnread() != 0) {
                                    ReplyData noticeReply = new ReplyData();
                                    noticeReply.setReplyType(-1);
                                    noticeReply.setReplyTitle(record.getUnread() + "条新消息");
                                    List<ImMessage> list = TalkRecordDbManager.getInstance(getActivity()).getTaskMessagesBefore(DesCrypto.getJid(getActivity()), 0L, 1, 402);
                                    if (list != null && list.size() != 0) {
                                        if (list.get(0).bodyBean != null) {
                                            if (list.get(0).bodyBean.user != null) {
                                                noticeReply.setReplyContent(list.get(0).bodyBean.user.photo);
                                            }
                                        }
                                    }
                                    replies.add(0, noticeReply);
                                }

                                adapter.setReplies(replies);
                                // After page 1 replaces the list, the view goes back to the top.
                                listView.smoothScrollToPosition(0);
                            } else {//2页以后不需要清除
                                adapter.getReplies().addAll(bean.getData().getUserReplyList());
                                adapter.notifyDataSetChanged();
                            }
                            // Any page with result 1 or 2 enables pull-up loading; result 2 then
                            // turns it off again. For example, result 2 on page 3 appends that
                            // page and stops further loads.
                            listView.setPullLoadEnable(true);
                            if (bean.getResult() == 2) {
                                listView.setPullLoadEnable(false);
                            }
                        } else if (bean.getResult() == 3 && bean.getData().getPageNum() == 1) {
                            adapter.setReplies(new ArrayList<ReplyData>());
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtil.showShortToast(getActivity(), bean.getMsg());
                            listView.setPullLoadEnable(false);
                        }
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                        ToastUtil.showShortToast(getActivity(), bean.getMsg());
                    }
                } catch (Exception e) {
                    errorView.setVisibility(View.VISIBLE);
                    ToastUtil.showShortToastRes(getActivity(), R.string.net_error);
                }
            }

            @Override
            public void onResult(HttpException errorID, String errorMessage) {
                // Transport failure leaves the current list and pageNum unchanged and shows the
                // retry view.
                errorView.setVisibility(View.VISIBLE);
                ProgressHelper.hideProgressView(rootView);
                listView.stopLoadMore();
                listView.stopRefresh();
                ToastUtil.showShortToastRes(getActivity(), R.string.net_error);
            }
        });
    }

    @Override
    public void onImageClick(View sourceView, List<ResourcesData> resources, int position) {
        groupView.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        // With a single image, the "n/m" counter is hidden.
        if (resources.size() == 1) {
            numText.setVisibility(View.GONE);
        } else {
            numText.setVisibility(View.VISIBLE);
        }
        if (sourceView == null) {
            // Without a source view, there are no thumbnails to reuse, so the build is delegated
            // to onResourceClick.
            onResourceClick(resources, position);
        } else {
            List<Drawable> drawables = ImageHelper.collectDrawables(sourceView, R.id.img_view);
            final List<ImagePagerAdapter.PhotoItem> photos = new ArrayList<ImagePagerAdapter.PhotoItem>();
            for (int i = 0; i < resources.size(); i++) {
                if (drawables != null && i < drawables.size()) {
                    // Each URL goes through TaskLauncher.addRetrySuffix before being handed to the
                    // pager.
                    photos.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(resources.get(i).getResourceUrl()), drawables.get(i)));
                } else {
                    photos.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(resources.get(i).getResourceUrl()), getResources().getDrawable(R.drawable.base_frame_img_loading_icon)));
                }
            }
            viewPager.setAdapter(new ImagePagerAdapter(photos, this));
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The save button is tied to the long-pressed index, so it is hidden whenever
                    // the page changes.
                    saveButton.setVisibility(View.GONE);
                    // Positions are zero-based, so page 0 of 3 reads "1/3".
                    numText.setText((position + 1) + "/" + photos.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            numText.setText((position + 1) + "/" + photos.size());
            // The adapter is set before setCurrentItem so the pager can open directly at the
            // tapped index.
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onResourceClick(List<ResourcesData> resources, final int position) {
        final List<ImagePagerAdapter.PhotoItem> photos = new ArrayList<ImagePagerAdapter.PhotoItem>();
        for (ResourcesData resource : resources) {
            photos.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(resource.getResourceUrl())));
        }
        viewPager.setAdapter(new ImagePagerAdapter(photos, this));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                saveButton.setVisibility(View.GONE);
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
    public void onUserClick(String userId) {
        Intent intent = new Intent(getActivity(), PersonalShowActivity.class);
        intent.putExtra("aimJid", userId);
        startActivity(intent);
    }

    @Override
    public void onDeleteClick(final ReplyData reply) {
        NormalDialog.Builder builder = new NormalDialog.Builder(getActivity())
                .setMessage(R.string.hint_want_to_del_show)
                .setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProgressHelper.showProgressView(rootView, getActivity());
                        ShowApi.requestShowDetail(getActivity(), reply.getReplyId(), ACTION_PRAISE, new ShowApi.ShowCallback() {
                            @Override
                            public void onSuccess(SecondaryReplyData data) {
                                ProgressHelper.hideProgressView(rootView);
                                // On success, the same reply object is removed from the adapter's
                                // list.
                                adapter.getReplies().remove(reply);
                                adapter.notifyDataSetChanged();

                            }

                            @Override
                            public void onFailure(String msg) {
                                ProgressHelper.hideProgressView(rootView);
                                ToastUtil.showShortToast(getActivity(), msg);
                            }
                        });
                        // The dialog closes right away while the request keeps running.
                        dialog.cancel();
                    }
                }).setPositiveButton(R.string.dialog_choice_n, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

    @Override
    public void onMoreClick(View parentView, ReplyData reply) {
        showPopupAt(parentView, reply);
    }

    @Override
    public void onSecondaryClick(final ReplyData reply, final SecondaryReplyData secondary, int position) {

        if (secondary.getUserInfo().getUserId().equals(DesCrypto.getJid(getActivity()))) {
            return;
        }
        FaceHelper.showFacePanel(getActivity());
        // The hint reads "回复" plus the other user's name and a colon.
        FaceHelper.setHint(getActivity(), "回复" + secondary.getUserInfo().getUserName() + ":");
        FaceHelper.bindSendButton(getActivity(), new FaceHelper.SendCallback() {
            @Override
            public void onSend(String result) {
                // When ClickThrottle.isRapidClick(5000) returns true, the send is dropped.
                if (ClickThrottle.isRapidClick(5000))
                    return;
                if (result != null) {
                    ProgressHelper.showProgressView(rootView, getActivity());
                    // The reply goes out against the secondary reply's id, with ACTION_REPORT as
                    // the type argument.
                    ShowApi.requestShowWithText(getActivity(), secondary.getReplyId(), ACTION_REPORT, result, new ShowApi.ShowCallback() {
                        @Override
                        public void onSuccess(SecondaryReplyData data) {
                            ProgressHelper.hideProgressView(rootView);
                            FaceHelper.hideFacePanel(getActivity());
                            // The panel is already hidden, but a response without a reply jid is
                            // not added to the list.
                            if (data == null || data.getReplyJid() == null)
                                return;
                            // The secondary list may be null on a reply that has none yet, so it
                            // is created before adding.
                            if (reply.getSecondaryReplyList() == null)
                                reply.setSecondaryReplyList(new ArrayList<SecondaryReplyData>());
                            reply.getSecondaryReplyList().add(data);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(String msg) {
                            ProgressHelper.hideProgressView(rootView);
                            ToastUtil.showShortToast(getActivity(), msg);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onSecondaryLongClick(final ReplyData reply, final SecondaryReplyData secondary) {
        ChoiceDialog.ChoiceDialogBuilder builder = new ChoiceDialog.ChoiceDialogBuilder(getActivity());
        builder.setButton1(R.string.dialog_copy, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                StringUtil.copyToClipboard(secondary.getReplyContent(), getActivity());
                ToastUtil.showShortToastRes(getActivity(), R.string.hint_copy_text);
            }
        });
        if (secondary.getUserInfo().getUserId().equals(DesCrypto.getJid(getActivity()))) {
            builder.setButton3(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog1, int which) {
                    dialog1.cancel();
                    NormalDialog.Builder builder = new NormalDialog.Builder(getActivity())
                            .setMessage(R.string.hint_want_to_del_show)
                            .setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ProgressHelper.showProgressView(rootView, getActivity());
                                    // Delete sends the secondary id with ACTION_REPORT. On
                                    // success, that entry is removed from its parent's secondary
                                    // list.
                                    ShowApi.requestShowDetail(getActivity(), secondary.getReplyId(), ACTION_REPORT, new ShowApi.ShowCallback() {
                                        @Override
                                        public void onSuccess(SecondaryReplyData data) {
                                            ProgressHelper.hideProgressView(rootView);
                                            reply.getSecondaryReplyList().remove(secondary);
                                            adapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onFailure(String msg) {
                                            ProgressHelper.hideProgressView(rootView);
                                            ToastUtil.showShortToast(getActivity(), msg);
                                        }
                                    });
                                    dialog.cancel();
                                }
                            }).setPositiveButton(R.string.dialog_choice_n, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                    builder.create().show();
                }
            });
        } else {
            builder.setButton3(R.string.dialog_110, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Secondary replies are reported with reason ACTION_REPORT, while top-level
                    // replies use ACTION_COMMENT for both type and reason.
                    reportReply(Integer.valueOf(secondary.getReplyId()).intValue(), ACTION_COMMENT, ACTION_REPORT);
                }
            });
        }
        builder.create().show();
    }

    /**
     * Replaces any open popup with a new one for this reply. It is placed 130 dp left of the
     * anchor and 5 dp above it; at a density of 2, an anchor at x = 600 px gives x = 340 px.
     */
    public void showPopupAt(View view, ReplyData reply) {

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        showPopup(reply);

        int[] viewPos = new int[2];
        view.getLocationOnScreen(viewPos);

        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                viewPos[0] - DensityUtil.dp2px(getActivity(), 130.0F),
                viewPos[1] - DensityUtil.dp2px(getActivity(), 5.0F));
        // These are set after showing, so update() is needed to apply them to the popup on screen.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.update();
    }

    /**
     * Builds the praise/reply popup for one reply and stores it in popupWindow. showPopupAt must
     * call it before showing.
     */
    private void showPopup(final ReplyData reply) {

        View content = LayoutInflater.from(getActivity()).inflate(R.layout.v2_show_popup_deal, null);

        View praiseView = content.findViewById(R.id.prise_view);
        View replyView = content.findViewById(R.id.reply_view);

        final TextView text = (TextView)content.findViewById(R.id.txt_prise);
        final ImageView img = (ImageView) content.findViewById(R.id.img_prise);
        // A reply already praised (isPrised == 1) gets a cancel option; otherwise it gets a praise
        // option.
        if (reply.getIsPrised() == 1) {
            text.setText(getResources().getString(R.string.cancel_text));
            img.setImageResource(R.drawable.v2_img_show_prise_hl);
            praiseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Local state changes at once without waiting for the server; setPraise passes
                    // no callback.
                    setPraise(reply, false);
                    reply.setIsPrised(0);
                    reply.setPriseNum(reply.getPriseNum() - 1);
                    if (reply.getPriseUserList() != null) {
                        String jid = DesCrypto.getJid(getActivity());
                        // Removes the first entry with the current user's jid. The break right
                        // after remove stops the for-each before it can advance over the changed
                        // list.
                        for (ReplyData.PriseUserData data :
                                reply.getPriseUserList()) {
                            if (data.getPriseUserJid().equals(jid)) {
                                reply.getPriseUserList().remove(data);
                                break;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    popupWindow.dismiss();
                }
            });
        } else {
            text.setText(getResources().getString(R.string.tag_prise));
            img.setImageResource(R.drawable.v2_img_show_prise);
            praiseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPraise(reply, true);
                    reply.setIsPrised(1);
                    reply.setPriseNum(reply.getPriseNum() + 1);
                    if (reply.getPriseUserList() == null) {
                        reply.setPriseUserList(new ArrayList<ReplyData.PriseUserData>());
                    }
                    // PriseUserData is an inner class, so a throwaway ReplyData is created just to
                    // construct it.
                    ReplyData.PriseUserData data = (new ReplyData()).new PriseUserData();
                    data.setPriseUserJid(DesCrypto.getJid(getActivity()));
                    // The display name comes from preferences and defaults to "我".
                    data.setPriseUserName(SharedPrefs.getString2(getActivity(), "user_name", "我"));
                    reply.getPriseUserList().add(data);
                    adapter.notifyDataSetChanged();
                    popupWindow.dismiss();
                }
            });
        }

        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyPost(reply);
                popupWindow.dismiss();
            }
        });
        // The popup is 140 × 35 dp. ColorDrawable(0) makes the background fully transparent, so
        // only the inflated layout shows.
        popupWindow = new PopupWindow(content,
                DensityUtil.dp2px(getActivity(), 140.0F),
                DensityUtil.dp2px(getActivity(), 35.0F));
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Opens the input panel to answer a top-level reply. The text is sent with the reply id and
     * ACTION_PRAISE as the type argument.
     */
    public void replyPost(final ReplyData reply) {
        FaceHelper.showFacePanel(getActivity());
        FaceHelper.setHint(getActivity(), getResources().getString(R.string.hint_reply));
        FaceHelper.bindSendButton(getActivity(), new FaceHelper.SendCallback() {
            @Override
            public void onSend(String result) {
                // When ClickThrottle.isRapidClick(5000) returns true, the send is dropped.
                if (ClickThrottle.isRapidClick(5000))
                    return;
                if (result != null) {
                    ProgressHelper.showProgressView(rootView, getActivity());
                    ShowApi.requestShowWithText(getActivity(), reply.getReplyId(), ACTION_PRAISE, result, new ShowApi.ShowCallback() {
                        @Override
                        public void onSuccess(SecondaryReplyData secondaryReplyData) {
                            Logger.logTest("secondaryReplyData " + secondaryReplyData);
                            ProgressHelper.hideProgressView(rootView);
                            FaceHelper.hideFacePanel(getActivity());
                            // A null result closes the panel but adds nothing to the list.
                            if (secondaryReplyData != null) {
                                if (reply.getSecondaryReplyList() == null)
                                    reply.setSecondaryReplyList(new ArrayList<SecondaryReplyData>());
                                reply.getSecondaryReplyList().add(secondaryReplyData);
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            ProgressHelper.hideProgressView(rootView);
                            ToastUtil.showShortToast(getActivity(), msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * flag true sends a praise and false cancels it. The call returns nothing and takes no
     * callback.
     */
    public void setPraise(ReplyData reply, boolean flag) {
        ShowApi.requestShowByFlag(getActivity(), reply.getReplyId(), flag);
    }

    @Override
    public void onPhotoTap(int position) {
        // Detaching the adapter drops the pager's pages before the overlay is hidden.
        viewPager.setAdapter(null);
        groupView.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
    }

    @Override
    public void onPhotoLongClick(final int position) {
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<ImagePagerAdapter.PhotoItem> photoItems = ((ImagePagerAdapter) viewPager.getAdapter()).getPhotos();
                if (photoItems != null) {
                    if (position < photoItems.size()) {
                        FileUtil.saveImage(photoItems.get(position).url, getActivity());
                    }
                }
                saveButton.setVisibility(View.GONE);
            }
        });
        // A Handler created with no arguments uses the calling thread's looper, so the hide runs
        // there after 1000 ms whether or not the button was tapped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                saveButton.setVisibility(View.GONE);
            }
        }, 1000L);
    }

    @Override
    public void onOffsetChanged(final int offset) {
        int ofs = Math.abs(offset);
        if (ofs < 500) {
            listView.smoothScrollBy(offset - 7, 1);
        } else if (ofs < 1000) {
            listView.smoothScrollBy(offset - 3, 1);
        } else if (ofs < 1500) {
            listView.smoothScrollBy(offset + 3, 50);
        } else {
            listView.smoothScrollBy(offset, 1000);
        }
    }

    /**
     * Same as refresh, but the add-class prompt keeps its current visibility.
     */
    public void reloadFromStart() {
        ProgressHelper.showProgressView(rootView, getActivity());
        pageNum = 0;
        loadReplies();
    }

    public void scrollToTop() {
        // Jumps to the first row without animation.
        listView.setSelection(0);
    }
}
