/*
 * Shows one posted item, fetched by id, as a single-row reply list, with a full-screen image
 * pager, a small popup for prise and reply, and a face panel for typing replies. onCreate and
 * onNewIntent read the item id and the isCc flag from the intent, show a progress indicator and
 * call loadData, which parses the response and hands the one ReplyData to the list adapter. The
 * adapter reports user actions back through the listener methods. These send ShowApi requests and,
 * on success, change the ReplyData objects the adapter holds, then call notifyDataSetChanged.
 * Every network request picks its ShowApi method family, or its type number, from isCc.
 */
package com.fenvolio.wxapp.v2.show;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.capricorn.ArcMenu;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.ChoiceDialog;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.face.FaceHelper;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.StringUtil;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.photoview.ImagePagerAdapter;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.OneReplyBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ReplyData;
import com.fenvolio.wxapp.frame.xhttp.bean.ResourcesData;
import com.fenvolio.wxapp.frame.xhttp.bean.SecondaryReplyData;
import com.fenvolio.wxapp.v2.adapter.ReplyListAdapter;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for both adapters it creates: ReplyListAdapter reports taps on replies,
 * users and images, and each ImagePagerAdapter built for the viewer reports photo taps and long
 * presses.
 */
public class OneShowActivity extends BaseActivity implements ImagePagerAdapter.PhotoActionListener, ReplyListAdapter.OnReplyActionListener {
    /**
     * Reply list holding at most the single item loaded by loadData; pull-to-refresh and load-more
     * are switched off in initViews.
     */
    XListView listView;

    ReplyListAdapter adapter;

    View glanceView;
    /**
     * Save button for the image viewer. onPhotoLongClick shows it, and the page-change listeners,
     * its own click handler and a 1000 ms timer hide it again.
     */
    View saveButton;
    ViewPager viewPager;
    /**
     * Page counter in "current/total" form, hidden when the viewer opens with a single resource.
     */
    TextView numText;

    /**
     * Hidden in initViews and not shown again anywhere in this class.
     */
    ArcMenu arcMenu;

    /**
     * Popup for the current reply. buildPopupMenu replaces it on every showReplyPopup call, and
     * the prise and reply click handlers dismiss it through this field, so they always act on the
     * latest instance.
     */
    PopupWindow popupWindow;

    /**
     * Id of the item to show, taken from the "dynamicId" extra and passed to getDynamicById;
     * onNewIntent overwrites it.
     */
    String dynamicId;

    /**
     * Taken from the "isCC" extra, defaulting to true when the extra is absent. It selects the
     * title text, the type number sent by loadData and which ShowApi method each action calls.
     */
    boolean isCc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_show_activity);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The extras must be read before loadData runs, because the request is built from these
        // two fields.
        dynamicId = getIntent().getStringExtra("dynamicId");
        isCc = getIntent().getBooleanExtra("isCC", true);

        if (isCc){
            setTitleText(getResources().getString(R.string.title_cc));
        }else{
            setTitleText(getResources().getString(R.string.title_ss));
        }

        initViews();
        // The progress indicator shown here is hidden by whichever loadData callback runs, on
        // success, bad result, parse failure or network error.
        ProgressHelper.showProgress(getHostActivity());
        loadData();

        // The face panel is set up once here; onNewIntent reuses it and does not call this again.
        FaceHelper.initFacePanel(getHostActivity());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The existing views and adapter are reused. Only the two fields and the title change
        // before the reload replaces the list contents.
        dynamicId = intent.getStringExtra("dynamicId");
        isCc = intent.getBooleanExtra("isCC", true);

        if (isCc){
            setTitleText(getResources().getString(R.string.title_cc));
        }else{
            setTitleText(getResources().getString(R.string.title_ss));
        }

        ProgressHelper.showProgress(getHostActivity());
        loadData();
    }

    /**
     * Looks up the views and creates the adapter with an empty list, which stays empty until the
     * first loadData response arrives.
     */
    private void initViews(){
        listView = (XListView) findViewById(R.id.show_list);
        // Both pull gestures are disabled, but the listener below still maps refresh and load-more
        // to a full reload of the same single item.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        adapter = new ReplyListAdapter(new ArrayList<ReplyData>(), getHostActivity(), OneShowActivity.this);
        // Set on the adapter before it is attached to the list, so the first layout already uses
        // it.
        adapter.expanded = true;
        listView.setAdapter(adapter);

        // Overlay containing the pager, counter and save button. onImageClick and onResourceClick
        // make it visible, and onPhotoTap or the back key hide it.
        glanceView = getHostActivity().findViewById(R.id.img_glance_view);
        viewPager = (ViewPager) getHostActivity().findViewById(R.id.view_pager);
        numText = (TextView) getHostActivity().findViewById(R.id.num_txt);

        arcMenu = (ArcMenu) findViewById(R.id.arc_menu);
        arcMenu.setVisibility(View.GONE);

        saveButton = findViewById(R.id.bid_img_save);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fetches the item by id and type and shows it as a one-element list. It has no callback of
     * its own: results go straight to the adapter or to a toast.
     */
    private void loadData() {
        // Type 2 is sent when isCc is true and 1 otherwise, the same rule the list and title
        // follow.
        ApiRequests.getDynamicById(getHostActivity(), isCc ? 2 : 1, dynamicId, new BaseHttpTask() {
            @Override
            public void onMessage(String data) {
                ProgressHelper.hideProgress(getHostActivity());

                try {
                    OneReplyBean replyBean = new Gson()
                            .fromJson(data, OneReplyBean.class);

                    // A result of 1 counts as success. The single data object is wrapped in a new
                    // one-element list for setReplies; any other result shows the server's message
                    // instead.
                    if (replyBean.getResult() == 1) {
                        List<ReplyData> replyList = new ArrayList<ReplyData>();
                        replyList.add(replyBean.getData());

                        adapter.setReplies(replyList);

                    } else {
                        ToastUtil.showShortToast(getHostActivity(), replyBean.getMsg());
                    }
                } catch (Exception e) {
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }

            }

            @Override
            public void onProgress(long currentSize, long size, boolean isUploading) {
            }

            // Network-error path: hides the indicator and shows the generic net_error toast
            // without retrying.
            @Override
            public void onResult(HttpException error, String result) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }
        });
    }

    @Override
    public void onImageClick(View view, List<ResourcesData> resources, int position) {
        // Without a source view there are no loaded drawables to reuse, so the viewer opens
        // through onResourceClick with URL-only items.
        if (view == null) {
            onResourceClick(resources, position);
        } else {

            glanceView.setVisibility(View.VISIBLE);

            if (resources.size() == 1){
                numText.setVisibility(View.GONE);
            }else{
                numText.setVisibility(View.VISIBLE);
            }

            // Drawables already shown by the views with id img_view in the clicked view; they
            // serve as placeholders so the pager shows the image at once while the full URL loads.
            List<Drawable> drawables = ImageHelper.collectDrawables(view, R.id.img_view);

            final List<ImagePagerAdapter.PhotoItem> photos = new ArrayList<ImagePagerAdapter.PhotoItem>();
            // Pairs each resource with the drawable at the same index, or the loading icon when
            // none exists. For example, 3 resources with 2 collected drawables give two real
            // placeholders and a loading icon for the third.
            for (int i=0; i<resources.size(); i++) {
                if (drawables != null && i<drawables.size()){
                    photos.add(new ImagePagerAdapter.PhotoItem(
                            TaskLauncher.addRetrySuffix(resources.get(i).getResourceUrl()),
                            drawables.get(i)));
                }else{
                    photos.add(new ImagePagerAdapter.PhotoItem(
                            TaskLauncher.addRetrySuffix(resources.get(i).getResourceUrl()),
                            getResources().getDrawable(R.drawable.base_frame_img_loading_icon)));
                }
            }
            // A new adapter is built for every opening, so the pager never keeps photos from an
            // earlier item.
            viewPager.setAdapter(new ImagePagerAdapter(photos, this));
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int page) {
                    // Hides the save button when the page changes, so it never saves a different
                    // photo than the one long-pressed.
                    saveButton.setVisibility(View.GONE);

                    numText.setText((page + 1) + "/" + photos.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // The counter is set here directly rather than left to onPageSelected. Opening at
            // position 0 of 3 photos shows "1/3".
            numText.setText((position+1) + "/" + photos.size());
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onResourceClick(List<ResourcesData> resources, int position) {
        // Opens the same viewer as onImageClick but with no placeholder drawables: each PhotoItem
        // carries only its URL with the retry suffix added.
        glanceView.setVisibility(View.VISIBLE);

        if (resources.size() == 1){
            numText.setVisibility(View.GONE);
        }else{
            numText.setVisibility(View.VISIBLE);
        }

        final List<ImagePagerAdapter.PhotoItem> photos = new ArrayList<ImagePagerAdapter.PhotoItem>();
        for (ResourcesData data : resources) {
            photos.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(data.getResourceUrl())));
        }
        viewPager.setAdapter(new ImagePagerAdapter(photos, this));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int page) {
                saveButton.setVisibility(View.GONE);

                numText.setText((page + 1) + "/" + photos.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        numText.setText((position+1) + "/" + photos.size());
        viewPager.setCurrentItem(position);
    }

    /**
     * Opens the personal page for the tapped user, passing the user's jid as "aimJid" and the
     * current isCc value on.
     */
    @Override
    public void onUserClick(String jid) {
        Intent intent = new Intent(getHostActivity(), PersonalShowActivity.class);
        intent.putExtra("aimJid", jid);
        intent.putExtra("isCC", isCc);
        startActivity(intent);
    }

    /**
     * Confirms first, then sends the request for the top-level reply and removes it from the list
     * once the request succeeds.
     */
    @Override
    public void onDeleteClick(final ReplyData reply) {
        new NormalDialog.Builder(getHostActivity())
                .setMessage(R.string.hint_want_to_del_show)
                .setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProgressHelper.showProgress(getHostActivity());
                        // Set as soon as the user confirms, before the request result is known, so
                        // the personal page refreshes even when this request fails.
                        PersonalShowActivity.needsRefresh = true;

                        if (isCc){
                            // Level 1 marks a top-level reply here; the secondary-reply paths pass
                            // 2.
                            ShowApi.requestShowDetail(getHostActivity(), reply.getReplyId(), 1, new ShowApi.ShowCallback() {
                                @Override
                                public void onSuccess(SecondaryReplyData secondaryReplyData) {
                                    ProgressHelper.hideProgress(getHostActivity());

                                    // This screen shows a single item, so removing it usually
                                    // empties the list and closes the activity; the notify call is
                                    // reached only if other items remain.
                                    adapter.getReplies().remove(reply);
                                    if (adapter.getReplies().size() == 0) {
                                        finish();
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onFailure(String msg) {
                                    ProgressHelper.hideProgress(getHostActivity());
                                    ToastUtil.showShortToast(getHostActivity(), msg);
                                }
                            });
                        }else{
                            ShowApi.requestShowReverse(getHostActivity(), reply.getReplyId(), 1, new ShowApi.ShowCallback() {
                                @Override
                                public void onSuccess(SecondaryReplyData secondaryReplyData) {
                                    ProgressHelper.hideProgress(getHostActivity());

                                    adapter.getReplies().remove(reply);
                                    if (adapter.getReplies().size() == 0) {
                                        finish();
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onFailure(String msg) {
                                    ProgressHelper.hideProgress(getHostActivity());
                                    ToastUtil.showShortToast(getHostActivity(), msg);
                                }
                            });
                        }


                        // Closes the dialog right after sending the request; the result arrives
                        // later in the callback while the progress indicator is showing.
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.dialog_choice_n, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onMoreClick(View view, ReplyData replyData) {
        // Anchors the prise and reply popup to the tapped view.
        showReplyPopup(view, replyData);
    }

    @Override
    public void onSecondaryClick(final ReplyData reply, final SecondaryReplyData secondaryReply, int position) {
        // Answers a secondary reply. The new entry is sent with the secondary reply's id and level
        // 2, but it is appended to the parent reply's list, so replies stay one level deep in the
        // adapter.
        FaceHelper.showFacePanel(getHostActivity());
        // The hint is a fixed prefix followed by the target user's name and a colon.
        FaceHelper.setHint(getHostActivity(), "回复" + secondaryReply.getUserInfo().getUserName() + ":");
        FaceHelper.bindSendButton(getHostActivity(), new FaceHelper.SendCallback() {
            @Override
            public void onSend(String text) {
                // A null text sends nothing and leaves the panel open.
                if (text != null) {
                    ProgressHelper.showProgress(getHostActivity());

                    if (isCc){
                        ShowApi.requestShowWithText(getHostActivity(), secondaryReply.getReplyId(), 2, text, new ShowApi.ShowCallback() {
                            @Override
                            public void onSuccess(SecondaryReplyData secondaryReplyData) {
                                ProgressHelper.hideProgress(getHostActivity());
                                FaceHelper.hideFacePanel(getHostActivity());

                                // An entry is added only when the response carries a reply jid; a
                                // response without one still closes the panel and hides progress
                                // but leaves the list unchanged.
                                if (secondaryReplyData != null && secondaryReplyData.getReplyJid() != null) {
                                    // The parent's list is created on demand, because a reply with
                                    // no secondary replies may have a null list.
                                    if (reply.getSecondaryReplyList() == null) {
                                        reply.setSecondaryReplyList(new ArrayList<SecondaryReplyData>());
                                    }
                                    reply.getSecondaryReplyList().add(secondaryReplyData);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                ProgressHelper.hideProgress(getHostActivity());
                                ToastUtil.showShortToast(getHostActivity(), msg);
                            }
                        });
                    }else{
                        ShowApi.requestShowReverseWithText(getHostActivity(), secondaryReply.getReplyId(), 2, text, new ShowApi.ShowCallback() {
                            @Override
                            public void onSuccess(SecondaryReplyData secondaryReplyData) {
                                ProgressHelper.hideProgress(getHostActivity());
                                FaceHelper.hideFacePanel(getHostActivity());

                                if (secondaryReplyData != null && secondaryReplyData.getReplyJid() != null) {
                                    if (reply.getSecondaryReplyList() == null) {
                                        reply.setSecondaryReplyList(new ArrayList<SecondaryReplyData>());
                                    }
                                    reply.getSecondaryReplyList().add(secondaryReplyData);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                ProgressHelper.hideProgress(getHostActivity());
                                ToastUtil.showShortToast(getHostActivity(), msg);
                            }
                        });
                    }

                }
            }
        });
    }

    @Override
    public void onSecondaryLongClick(final ReplyData reply, final SecondaryReplyData secondaryReply) {
        // Copy is always offered. The third button depends on whether the secondary reply's user
        // id matches the current user's jid from DesCrypto.
        ChoiceDialog.ChoiceDialogBuilder builder = new ChoiceDialog.ChoiceDialogBuilder(getHostActivity())
                .setButton1(R.string.dialog_copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        StringUtil.copyToClipboard(secondaryReply.getReplyContent(), getHostActivity());
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_copy_text);
                    }
                });
        // Own replies can be deleted, others' replies can be reported
        if (secondaryReply.getUserInfo().getUserId().equals(DesCrypto.getJid(getHostActivity()))) {
            builder.setButton3(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                    // A second confirmation dialog, opened after the choice dialog is closed, with
                    // the same button layout as onDeleteClick: confirm on the negative button,
                    // cancel on the positive one.
                    new NormalDialog.Builder(getHostActivity())
                            .setMessage(R.string.hint_want_to_del_show)
                            .setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ProgressHelper.showProgress(getHostActivity());

                                    if (isCc){
                                        // Level 2 addresses a secondary reply, by its own id.
                                        ShowApi.requestShowDetail(getHostActivity(), secondaryReply.getReplyId(), 2, new ShowApi.ShowCallback() {
                                            @Override
                                            public void onSuccess(SecondaryReplyData secondaryReplyData) {
                                                ProgressHelper.hideProgress(getHostActivity());

                                                // On success the entry is removed from the parent
                                                // reply's list, the same list the adapter draws it
                                                // from.
                                                reply.getSecondaryReplyList().remove(secondaryReply);
                                                adapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFailure(String msg) {
                                                ProgressHelper.hideProgress(getHostActivity());
                                                ToastUtil.showShortToast(getHostActivity(), msg);
                                            }
                                        });
                                        dialog.cancel();
                                    }else{
                                        ShowApi.requestShowReverse(getHostActivity(), secondaryReply.getReplyId(), 2, new ShowApi.ShowCallback() {
                                            @Override
                                            public void onSuccess(SecondaryReplyData secondaryReplyData) {
                                                ProgressHelper.hideProgress(getHostActivity());

                                                reply.getSecondaryReplyList().remove(secondaryReply);
                                                adapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFailure(String msg) {
                                                ProgressHelper.hideProgress(getHostActivity());
                                                ToastUtil.showShortToast(getHostActivity(), msg);
                                            }
                                        });
                                        dialog.cancel();
                                    }

                                }
                            })
                            .setPositiveButton(R.string.dialog_choice_n, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .create()
                            .show();
                }
            });
        } else {
            // For other users' replies the third button sends no request; it only closes the
            // dialog and shows a hint toast.
            builder.setButton3(R.string.dialog_110, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_up_110);
                }
            });
        }
        // The choice dialog is shown only after both buttons are configured, whichever branch ran.
        builder.create().show();
    }

    /**
     * Rebuilds the popup for this reply and places it beside the anchor.
     */
    public void showReplyPopup(View anchor, final ReplyData reply) {

        // An open popup is dismissed first; buildPopupMenu replaces the field, and without this
        // the old popup would stay on screen out of reach.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        buildPopupMenu(reply);

        // Screen coordinates of the anchor; index 0 is x and index 1 is y.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        // Show the popup to the left of the anchor view
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x - DensityUtil.dip2px(getHostActivity(), 130.0F), y - DensityUtil.dip2px(getHostActivity(), 5.0F));
        // These settings are changed after showAtLocation, so update() below is needed to apply
        // them to the popup already on screen.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        popupWindow.update();
    }

    /**
     * Inflates the popup layout and wires its two actions for this reply. The prise action updates
     * local state at once, without waiting for the server.
     */
    private void buildPopupMenu(final ReplyData reply) {
        View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.v2_show_popup_deal, null);

        View priseView = view.findViewById(R.id.prise_view);
        View replyView = view.findViewById(R.id.reply_view);

        TextView priseText = (TextView) view.findViewById(R.id.txt_prise);
        ImageView priseImage = (ImageView) view.findViewById(R.id.img_prise);

        // A value of 1 means the current user has already given a prise, so the button offers
        // cancelling; any other value offers adding one.
        if (reply.getIsPrised() == 1) {
            priseText.setText(getResources().getString(R.string.cancel_text));
            priseImage.setImageResource(R.drawable.v2_img_show_prise_hl);

            priseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Sends the cancel request, then adjusts the local copy straight away. A count
                    // of 5 becomes 4 and the user's entry is removed from the prise list.
                    setPrised(reply, false);
                    reply.setIsPrised(0);
                    reply.setPriseNum(reply.getPriseNum() - 1);

                    if (reply.getPriseUserList() != null) {
                        String jid = DesCrypto.getJid(getHostActivity());

                        // Removes only the first entry matching the current jid, and the break
                        // leaves the loop before the iterator advances past a removal, which would
                        // otherwise throw ConcurrentModificationException.
                        for (ReplyData.PriseUserData data : reply.getPriseUserList()) {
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
            priseText.setText(getResources().getString(R.string.tag_prise));
            priseImage.setImageResource(R.drawable.v2_img_show_prise);

            priseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Mirror of the cancel branch: a count of 5 becomes 6, and an entry for the
                    // current user is appended.
                    setPrised(reply, true);
                    reply.setIsPrised(1);
                    reply.setPriseNum(reply.getPriseNum() + 1);

                    // The prise list may be null for an item with no prises yet, so it is created
                    // before appending.
                    if (reply.getPriseUserList() == null){
                        reply.setPriseUserList(new ArrayList<ReplyData.PriseUserData>());
                    }

                    // PriseUserData is an inner class, so it needs an enclosing ReplyData
                    // instance; a throwaway one is created just for this.
                    ReplyData.PriseUserData data = new ReplyData().new PriseUserData();
                    data.setPriseUserJid(DesCrypto.getJid(getHostActivity()));
                    // The display name comes from shared preferences under "user_name", with a
                    // fixed fallback string when it is missing.
                    data.setPriseUserName(SharedPrefs.getString(getHostActivity(), "user_name", "我"));

                    reply.getPriseUserList().add(data);

                    adapter.notifyDataSetChanged();

                    popupWindow.dismiss();

                }
            });
        }

        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the face panel for a reply to this item and closes the popup.
                replyToReply(reply);
                popupWindow.dismiss();

            }
        });

        // The popup is 140 dp wide and 35 dp tall. With its left edge 130 dp left of the anchor,
        // its right edge ends 10 dp past the anchor's left edge.
        popupWindow = new PopupWindow(
                view,
                DensityUtil.dip2px(getHostActivity(), 140.0F), DensityUtil.dip2px(getHostActivity(), 35.0F));
        popupWindow.setBackgroundDrawable(new ColorDrawable(00000000));
    }

    /**
     * Sends a top-level reply (level 1) to the given reply and appends the returned entry to that
     * reply's secondary list.
     */
    public void replyToReply(final ReplyData reply) {

        FaceHelper.showFacePanel(getHostActivity());
        FaceHelper.setHint(getHostActivity(), getResources().getString(R.string.hint_reply));
        FaceHelper.bindSendButton(getHostActivity(), new FaceHelper.SendCallback() {
            @Override
            public void onSend(final String text) {

                if (text != null) {
                    ProgressHelper.showProgress(getHostActivity());

                    if (isCc){
                        ShowApi.requestShowWithText(getHostActivity(), reply.getReplyId(), 1, text, new ShowApi.ShowCallback() {
                            @Override
                            public void onSuccess(SecondaryReplyData secondaryReplyData) {
                                ProgressHelper.hideProgress(getHostActivity());
                                FaceHelper.hideFacePanel(getHostActivity());

                                // Unlike onSecondaryClick, any non-null result is appended here
                                // without checking the reply jid.
                                if (secondaryReplyData != null) {
                                    if (reply.getSecondaryReplyList() == null) {
                                        reply.setSecondaryReplyList(new ArrayList<SecondaryReplyData>());
                                    }
                                    reply.getSecondaryReplyList().add(secondaryReplyData);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                ProgressHelper.hideProgress(getHostActivity());
                                ToastUtil.showShortToast(getHostActivity(), msg);
                            }
                        });
                    }else{
                        ShowApi.requestShowReverseWithText(getHostActivity(), reply.getReplyId(), 1, text, new ShowApi.ShowCallback() {
                            @Override
                            public void onSuccess(SecondaryReplyData secondaryReplyData) {
                                ProgressHelper.hideProgress(getHostActivity());
                                FaceHelper.hideFacePanel(getHostActivity());

                                if (secondaryReplyData != null) {
                                    if (reply.getSecondaryReplyList() == null) {
                                        reply.setSecondaryReplyList(new ArrayList<SecondaryReplyData>());
                                    }
                                    reply.getSecondaryReplyList().add(secondaryReplyData);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                ProgressHelper.hideProgress(getHostActivity());
                                ToastUtil.showShortToast(getHostActivity(), msg);
                            }
                        });
                    }

                }
            }
        });
    }


    /**
     * Sends the prise request (flag true) or cancel request (flag false) for the reply. No
     * callback is passed, so callers update the local state themselves without waiting.
     */
    public void setPrised(final ReplyData reply, boolean flag) {

        if (isCc) {
            ShowApi.requestShowByFlag(getHostActivity(), reply.getReplyId(), flag);
        }else{
            ShowApi.requestShowReverseByFlag(getHostActivity(), reply.getReplyId(), flag);
        }

    }

    /**
     * A single tap on any photo closes the viewer and returns to the list.
     */
    @Override
    public void onPhotoTap(int position) {
        glanceView.setVisibility(View.GONE);
    }

    /**
     * Shows the save button for the long-pressed page. If it is not pressed, it hides itself after
     * 1000 ms.
     */
    @Override
    public void onPhotoLongClick(final int position) {
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the photos from the pager's current adapter, and the bounds check skips
                // the save if that adapter holds fewer photos than the captured position.
                List<ImagePagerAdapter.PhotoItem> photos = ((ImagePagerAdapter) viewPager.getAdapter()).getPhotos();
                if (photos != null && position < photos.size()){
                    FileUtil.saveImage(photos.get(position).url, getHostActivity());
                }
                saveButton.setVisibility(View.GONE);
            }
        });
        // The Handler is created on the calling thread's looper. Each long press posts another
        // delayed hide, which simply sets the button to GONE again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                saveButton.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Back closes layers one at a time: first the image viewer, then the face panel, and only then
     * the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (glanceView.getVisibility() == View.VISIBLE){
                glanceView.setVisibility(View.GONE);
            }else{
                if (FaceHelper.isFacePanelShown(getSelfActivity())) {
                    FaceHelper.hideFacePanel(getSelfActivity());
                }else{
                    finish();
                }
            }
            // The back key is consumed in all three cases, so the default back handling never runs
            // for it.
            return true;
        }
        // Keys other than back go to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
