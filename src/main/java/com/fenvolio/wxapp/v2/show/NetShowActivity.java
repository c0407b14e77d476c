/*
 * Shows the signed-in user's paged feed of posts and their replies in one of two modes, fixed by
 * the "isCC" intent extra, which decides the list type codes, the unread-record key (401 or 402)
 * and which ShowApi calls are made. Each reload runs through loadReplies, which keeps listType and
 * pageNum in step with the server and can put a synthetic unread-messages row (reply type -1) at
 * position 0. updateNewMessageItem refreshes that row on every resume. Adapter callbacks drive
 * likes, replies, deletes and a full-screen image pager, changing the adapter's reply objects in
 * place and then calling notifyDataSetChanged.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.capricorn.ArcMenu;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.chatdb.TalkRecordDbManager;
import com.fenvolio.wxapp.frame.chatrecord.MeetRecord;
import com.fenvolio.wxapp.frame.dialog.ChoiceDialog;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.StringUtil;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.face.FaceHelper;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.view.photoview.ImagePagerAdapter;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.MoreReplyBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ReplyData;
import com.fenvolio.wxapp.frame.xhttp.bean.ResourcesData;
import com.fenvolio.wxapp.frame.xhttp.bean.SecondaryReplyData;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;
import com.fenvolio.wxapp.v2.adapter.ReplyListAdapter;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity listens both to the image pager (photo tap and long press) and to the reply adapter
 * (image, user, delete, more, secondary reply events), so all list and viewer actions come back to
 * this one class.
 */
public class NetShowActivity extends BaseActivity implements ImagePagerAdapter.PhotoActionListener, ReplyListAdapter.OnReplyActionListener {

    /**
     * Static flag that other code can set before this activity comes back to the front; onResume
     * clears it and reloads page one. onCreate also clears it, so a value left over from an
     * earlier instance does not cause a second load.
     */
    public static boolean needRefresh = false;

    XListView listView;

    ReplyListAdapter adapter;

    View emptyView;

    /**
     * Recreated by createPopup for each showPopup call; the click handlers inside it dismiss this
     * field, so it must point at the popup that is currently showing.
     */
    PopupWindow popupWindow;
    ArcMenu arcMenu;

    /**
     * The viewer views below are looked up through getHostActivity() rather than this layout's
     * findViewById, and the back key and photo tap hide glanceView to close the viewer.
     */
    View glanceView;
    ViewPager viewPager;
    TextView numText;

    /**
     * Save button shown over the image viewer after a long press; onPhotoLongClick hides it again
     * after one second, and onPageSelected hides it on any page change.
     */
    View saveImgView;

    /**
     * Feed type code sent to the server. onCreate and the menu set it to 2, 3 or 1 in normal mode
     * and to 4, 6 or 5 in CC mode; every branch sets it before pageNum is reset and loadReplies is
     * called.
     */
    int listType = 1;
    /**
     * Last page number the server confirmed; 0 means nothing is loaded yet, so the next
     * loadReplies asks for page 1 and replaces the list instead of appending.
     */
    int pageNum = 0;
    /**
     * Read once in onCreate from the "isCC" extra and passed on in every intent this screen
     * starts, so the child screens open in the same mode.
     */
    boolean isCcMode = false;

    /**
     * Chooses title and starting list type from the mode, builds the views, then shows a progress
     * indicator and starts the first load. initViews must run before loadReplies, since the
     * response handler uses listView, adapter and emptyView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_show_activity);

        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A missing extra counts as normal mode (false), which starts on list type 2; CC mode
        // starts on 4.
        isCcMode = getIntent().getBooleanExtra("isCC",false);

        if(isCcMode){
            setTitleText(getResources().getString(R.string.title_cc2));
            listType = 4;
        }else{
            setTitleText(getResources().getString(R.string.title_ss));
            listType = 2;
        }

        needRefresh = false;
        pageNum = 0;
        initViews();
        ProgressHelper.showProgress(getHostActivity());
        loadReplies();

        // Sets up the shared input panel that replyTo and onSecondaryClick later show and bind
        // their send callbacks to.
        FaceHelper.initFacePanel(getHostActivity());
    }

    /**
     * Finds the list, empty view, viewer widgets and arc menu, and wires the list's refresh,
     * load-more, tap and long-press handlers.
     */
    private void initViews() {
        emptyView = findViewById(R.id.empty_view);
        listView = (XListView) findViewById(R.id.show_list);
        // Load-more stays off until a response with result 1 turns it on, so the list cannot page
        // before page one has arrived.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        // Pull-to-refresh resets pageNum to 0 so the next response replaces the list; load-more
        // keeps pageNum, so it asks for pageNum + 1 and the rows are appended.
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                pageNum = 0;
                loadReplies();
            }

            @Override
            public void onLoadMore() {
                loadReplies();
            }
        });
        // The adapter starts with an empty mutable list; loadReplies later swaps it out with
        // setReplies or appends to it, and other handlers change adapter.getReplies() directly.
        adapter = new ReplyListAdapter(new ArrayList<ReplyData>(), getHostActivity(),this);
        listView.setAdapter(adapter);
        // List positions are offset by one from adapter indexes (position 1 is reply 0), so the
        // handler reads get(position - 1).
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // reply type -1 marks the unread-messages header item
                if(adapter.getReplies().get(position -1).getReplyType() == -1){
                    Intent intent = new Intent(getHostActivity(),ShowRemindList.class);
                    intent.putExtra("isCC", isCcMode);
                    startActivity(intent);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Index into the adapter's replies; for example, a long press at list position 3
                // acts on reply 2. The synthetic unread row gets no dialog, but the press is still
                // reported as handled.
                final int index = position - 1;
                if(adapter.getReplies().get(index).getReplyType() != -1){
                    ChoiceDialog.ChoiceDialogBuilder builder = new ChoiceDialog.ChoiceDialogBuilder(getHostActivity()).setButton1(R.string.dialog_copy, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            StringUtil.copyToClipboard(adapter.getReplies().get(index).getReplyContent(),getHostActivity());
                            ToastUtil.showShortToastRes(getHostActivity(),R.string.hint_copy_text);
                        }
                    });
                    // The extra dialog_110 button only appears for replies whose author id differs
                    // from the signed-in user's jid; it only closes the dialog and shows a toast.
                    if(!adapter.getReplies().get(index).getUserInfo().getUserId().equals(DesCrypto.getJid(getHostActivity()))){
                        builder.setButton3(R.string.dialog_110, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                ToastUtil.showShortToastRes(getHostActivity(),R.string.hint_up_110);
                            }
                        });
                    }

                    builder.create().show();
                }
                return true;
            }
        });

        // These viewer views are found on the host activity, so that activity's layout has to
        // contain img_glance_view, view_pager, num_txt and bid_img_save.
        glanceView = getHostActivity().findViewById(R.id.img_glance_view);
        viewPager = (ViewPager) getHostActivity().findViewById(R.id.view_pager);
        numText = (TextView) getHostActivity().findViewById(R.id.num_txt);
        saveImgView = getHostActivity().findViewById(R.id.bid_img_save);

        arcMenu = (ArcMenu) findViewById(R.id.arc_menu);

        initArcMenu();
    }

    /**
     * Adds five items to the arc menu. Two open other screens; the other three switch the feed
     * type, reset pageNum to 0 and reload with a progress indicator.
     */
    private void initArcMenu() {

        ImageView messageIc = new ImageView(getHostActivity());
        messageIc.setImageResource(R.drawable.v2_menu_tag_message);
        // Opens the reminder list in the current mode, the same screen that tapping the unread row
        // opens.
        arcMenu.addItem(messageIc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostActivity(), ShowRemindList.class);
                intent.putExtra("isCC",isCcMode);
                startActivity(intent);
            }
        });

        ImageView mineIc = new ImageView(getHostActivity());
        mineIc.setImageResource(R.drawable.v2_menu_tag_mine);
        // Switches to list type 6 in CC mode or 3 otherwise. Only the CC branch resets the title.
        arcMenu.addItem(mineIc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressHelper.showProgress(getHostActivity());
                if(isCcMode){
                    setTitleText(getResources().getString(R.string.title_cc2));
                    listType = 6;
                }else{
                    listType = 3;
                }
                pageNum = 0;
                loadReplies();
            }
        });

        ImageView friendIc = new ImageView(getHostActivity());
        friendIc.setImageResource(R.drawable.v2_menu_tag_firend);
        // Switches to list type 5 in CC mode or 1 otherwise, then reloads page one.
        arcMenu.addItem(friendIc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressHelper.showProgress(getHostActivity());
                if(isCcMode){
                    setTitleText(getResources().getString(R.string.title_cc2));
                    listType = 5;
                }else{
                    listType = 1;
                }
                pageNum = 0;
                loadReplies();
            }
        });

        ImageView allIc = new ImageView(getHostActivity());
        allIc.setImageResource(R.drawable.v2_menu_tag_all);
        // Switches back to the starting types, 4 in CC mode or 2 otherwise, the same values
        // onCreate sets.
        arcMenu.addItem(allIc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressHelper.showProgress(getHostActivity());
                if(isCcMode){
                    setTitleText(getResources().getString(R.string.title_cc2));
                    listType = 4;
                }else{
                    listType = 2;
                }
                pageNum = 0;
                loadReplies();
            }
        });

        ImageView createIc = new ImageView(getHostActivity());
        createIc.setImageResource(R.drawable.v2_menu_tag_create);
        // Opens the compose screen in the current mode; after it, this screen only reloads through
        // the needRefresh flag or a manual refresh.
        arcMenu.addItem(createIc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostActivity(), PushShowActivity.class);
                intent.putExtra("isCC",isCcMode);
                getHostActivity().startActivity(intent);
            }
        });

    }

    /**
     * Reloads page one only when needRefresh was set, clearing it first so the next resume does
     * not load again. The unread row is refreshed on every resume, even without a reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            ProgressHelper.showProgress(getHostActivity());
            pageNum = 0;
            loadReplies();
        }
        updateNewMessageItem();
    }

    /**
     * Keeps row 0 in step with the unread count stored in the local meet record for this user and
     * mode. A missing record or zero unread removes an existing unread row. Otherwise a new row
     * titled with the count replaces any old one. On an empty list nothing is inserted; the row
     * then only appears through loadReplies on page one.
     */
    public void updateNewMessageItem(){
        MeetRecord record = MeetRecordDao.getInstance(getHostActivity()).queryRecord(DesCrypto.getJid(getHostActivity()),
                String.valueOf(isCcMode ? 402 : 401));
        if(record == null || record.getUnread() == 0){
            if(adapter != null && adapter.getReplies().size() > 0 && adapter.getReplies().get(0).getReplyType() == -1 ){
                adapter.getReplies().remove(0);
                adapter.notifyDataSetChanged();
            }
            return;
        }
        // The unread row stores the sender's photo in replyContent instead of text, taken from the
        // newest stored message when its body and user are present; otherwise replyContent stays
        // unset.
        ReplyData data = new ReplyData();
        data.setReplyType(-1);
        data.setReplyTitle(record.getUnread() + "条新消息");
        // Asks the local message store for one message (count 1) before time 0 for this user and
        // mode key, using the same key as the record lookup above.
        List<ImMessage> messages = TalkRecordDbManager.getInstance(getHostActivity()).getTaskMessagesBefore(DesCrypto.getJid(getHostActivity()), 0L, 1, isCcMode ? 402 : 401);
        if(messages!= null && messages.size()!=0 && messages.get(0).bodyBean!=null && messages.get(0).bodyBean.user != null){
            data.setReplyContent(messages.get(0).bodyBean.user.photo);
        }
        // Removing any old unread row before inserting at index 0 means there is never more than
        // one, and it is always first.
        if(adapter != null && adapter.getReplies().size() > 0){
            if(adapter.getReplies().get(0).getReplyType() == -1 ){
                adapter.getReplies().remove(0);
            }
            adapter.getReplies().add(0, data);
            adapter.notifyDataSetChanged();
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

    /**
     * Requests page pageNum + 1 of the current listType. The response handler first stops the
     * progress indicator and the list loading states, then parses the JSON; any exception during
     * parsing or handling, such as missing data, ends in the generic network-error toast.
     */
    private void loadReplies(){
        ApiRequests.getDynamicList(getHostActivity(),listType,pageNum+1,new BaseHttpTask() {
            @Override
            public void onMessage(String message) {
                // These three calls come before the try so the spinner and the pull states are
                // cleared even when parsing throws.
                ProgressHelper.hideProgress(getHostActivity());
                listView.stopLoadMore();
                listView.stopRefresh();
                try{
                    Gson gson = new Gson();
                    MoreReplyBean replyBean = gson.fromJson(message,MoreReplyBean.class);
                    // Result codes as handled here: 1 and 2 carry rows, 2 also turns off further
                    // paging; 3 on page one means an empty feed; any other positive code, or 3 on
                    // a later page, shows the server message and turns off paging; zero or
                    // negative only shows the message.
                    if(replyBean.getResult() > 0){
                        if(replyBean.getResult() == 1 || replyBean.getResult() == 2){
                            emptyView.setVisibility(View.GONE);
                            // The page number is taken from the server, not counted locally.
                            // Trace: pageNum 0 asks for page 1; the reply says 1, so the list is
                            // replaced; the next load-more asks for 2 and a reply saying 2
                            // appends.
                            pageNum = replyBean.getData().getPageNum();
                            // The server also sends the reply length limit, which is applied to
                            // the shared input panel on each successful load.
                            FaceHelper.setMaxLength(getHostActivity(),replyBean.getData().getContentLimit());
                            if(pageNum == 1){
                                List<ReplyData> replies = replyBean.getData().getUserReplyList();
                                MeetRecord record = MeetRecordDao.getInstance(getHostActivity()).queryRecord(DesCrypto.getJid(getHostActivity()),
                                        String.valueOf(isCcMode ? 402 : 401));
                                // Same unread row as in updateNewMessageItem, built here into the
                                // fresh page-one list before it goes to the adapter, so it also
                                // shows on a list that was empty before.
                                if(record != null && record.getUnread() != 0){
                                    ReplyData data = new ReplyData();
                                    data.setReplyType(-1);
                                    data.setReplyTitle(record.getUnread() + "条新消息");
                                    List<ImMessage> messages = TalkRecordDbManager.getInstance(getHostActivity()).getTaskMessagesBefore(DesCrypto.getJid(getHostActivity()), 0L, 1, isCcMode ? 402 : 401);
                                    if(messages!= null && messages.size()!=0 && messages.get(0).bodyBean!=null && messages.get(0).bodyBean.user != null){
                                        data.setReplyContent(messages.get(0).bodyBean.user.photo);
                                    }
                                    replies.add(0,data);
                                }
                                // Replacing the whole list drops any earlier pages and any rows
                                // added locally, which is how a refresh or a feed-type switch
                                // starts over.
                                adapter.setReplies(replies);
                            }else{
                                // Later pages are appended to the list already in the adapter,
                                // below any unread row at index 0.
                                adapter.getReplies().addAll(replyBean.getData().getUserReplyList());
                                adapter.notifyDataSetChanged();
                            }

                            // Load-more is turned on for every result 1 or 2 and turned off again
                            // right away for 2, so only result 1 leaves paging enabled.
                            listView.setPullLoadEnable(true);
                            if(replyBean.getResult() == 2){
                                listView.setPullLoadEnable(false);
                            }
                        }else if(replyBean.getResult() == 3 && replyBean.getData().getPageNum() == 1){
                            adapter.setReplies(new ArrayList<ReplyData>());
                            emptyView.setVisibility(View.VISIBLE);
                        }else{
                            ToastUtil.showShortToast(getHostActivity(),replyBean.getMsg());
                            listView.setPullLoadEnable(false);
                        }
                    }else{
                        ToastUtil.showShortToast(getHostActivity(),replyBean.getMsg());
                    }

                }catch (Exception e){
                    ToastUtil.showShortToastRes(getHostActivity(),R.string.net_error);
                }
            }

            // Transport failure: same cleanup as the success path, then a generic network-error
            // toast; the list and pageNum are left as they were.
            @Override
            public void onResult(HttpException error, String message) {
                ProgressHelper.hideProgress(getHostActivity());
                listView.stopLoadMore();
                listView.stopRefresh();
                ToastUtil.showShortToastRes(getHostActivity(),R.string.net_error);
            }

            @Override
            public void onProgress(long total, long current, boolean isUploading) {

            }
        });
    }

    /**
     * Opens the full-screen pager at the tapped image. When view is null there are no thumbnails
     * to reuse, so it hands off to onResourceClick, which builds URL-only items.
     */
    @Override
    public void onImageClick(View view, List<ResourcesData> resourcesDatas, int index) {
        if(view == null){
            onResourceClick(resourcesDatas,index);
            return;
        }
        glanceView.setVisibility(View.VISIBLE);
        // The "n/total" counter is hidden for a single image and shown otherwise.
        if(resourcesDatas.size() == 1){
            numText.setVisibility(View.GONE);
        }else{
            numText.setVisibility(View.VISIBLE);
        }
        // Thumbnails already drawn in the clicked cell are reused as placeholders while the full
        // images load; URLs beyond the drawables found get the loading icon instead. For example,
        // 4 URLs with 3 drawables use the loading icon only for the fourth.
        List<Drawable> drawables = ImageHelper.collectDrawables(view, R.id.img_view);
        final ArrayList<ImagePagerAdapter.PhotoItem> photos = new ArrayList<>();
        for (int i = 0; i < resourcesDatas.size(); i++) {
            if(drawables != null && i < drawables.size()){
                photos.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(resourcesDatas.get(i).getResourceUrl()), drawables.get(i)));
            }else{
                photos.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(resourcesDatas.get(i).getResourceUrl()), getResources() .getDrawable(R.drawable.base_frame_img_loading_icon)));
            }
        }
        viewPager.setAdapter(new ImagePagerAdapter(photos, this));
        // Changing page hides the save button from an earlier long press and updates the counter;
        // for example, moving to index 2 of 5 shows "3/5".
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                saveImgView.setVisibility(View.GONE);
                numText.setText((index + 1) + "/" + photos.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The counter is set by hand for the start page; the page listener only covers later page
        // changes.
        numText.setText((index + 1) + "/" + photos.size());
        viewPager.setCurrentItem(index);
    }

    /**
     * Same viewer as onImageClick, but each item is built from its URL alone with no placeholder
     * drawable.
     */
    @Override
    public void onResourceClick(List<ResourcesData> resourcesDatas, int index) {
        glanceView.setVisibility(View.VISIBLE);
        if(resourcesDatas.size() == 1){
            numText.setVisibility(View.GONE);
        }else{
            numText.setVisibility(View.VISIBLE);
        }
        final ArrayList<ImagePagerAdapter.PhotoItem> photos = new ArrayList<>();
        for(ResourcesData resourcesData : resourcesDatas){
            photos.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(resourcesData.getResourceUrl())));
        }
        viewPager.setAdapter(new ImagePagerAdapter(photos, this));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                saveImgView.setVisibility(View.GONE);
                numText.setText((index + 1) + "/" + photos.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        numText.setText((index + 1) + "/" + photos.size());
        viewPager.setCurrentItem(index);
    }

    /**
     * Opens the tapped user's personal page, passing the user id as "aimJid" and the current mode.
     */
    @Override
    public void onUserClick(String userJid) {
        Intent intent = new Intent(getHostActivity(),PersonalShowActivity.class);
        intent.putExtra("aimJid",userJid);
        intent.putExtra("isCC",isCcMode);
        startActivity(intent);
    }

    /**
     * Asks for confirmation, then deletes a top-level post with level 1. The dialog's negative
     * button, labelled dialog_choice_y, does the delete, and the positive one only closes. The row
     * is removed from the adapter only after the server reports success.
     */
    @Override
    public void onDeleteClick(final ReplyData data) {
        new NormalDialog.Builder(getHostActivity())
                .setMessage(R.string.hint_want_to_del_show)
                .setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProgressHelper.showProgress(getHostActivity());
                        // CC mode sends the delete through requestShowDetail, normal mode through
                        // requestShowReverse; the dialog is cancelled right after the request
                        // starts, without waiting for the answer.
                        if(isCcMode){
                            ShowApi.requestShowDetail(getHostActivity(), data.getReplyId(), 1, new ShowApi.ShowCallback() {
                                @Override
                                public void onSuccess(SecondaryReplyData replyData) {
                                    ProgressHelper.hideProgress(getHostActivity());
                                    // Removes by object, not by index, so the row is found even if
                                    // the list moved while the request was running.
                                    adapter.getReplies().remove(data);
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(String error) {
                                    ProgressHelper.hideProgress(getHostActivity());
                                    ToastUtil.showShortToast(getHostActivity(),error);
                                }
                            });
                            dialog.cancel();
                        }else{
                            ShowApi.requestShowReverse(getHostActivity(), data.getReplyId(), 1, new ShowApi.ShowCallback() {
                                @Override
                                public void onSuccess(SecondaryReplyData replyData) {
                                    ProgressHelper.hideProgress(getHostActivity());
                                    adapter.getReplies().remove(data);
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(String error) {
                                    ProgressHelper.hideProgress(getHostActivity());
                                    ToastUtil.showShortToast(getHostActivity(),error);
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
                .create().show();
    }

    @Override
    public void onMoreClick(View anchor, ReplyData data) {
        showPopup(anchor,data);
    }

    /**
     * Replies to a secondary reply with level 2 and the secondary's id. The hint shows a fixed
     * prefix followed by that user's name. Each bind replaces the panel's send callback, so only
     * the latest reply target receives the text.
     */
    @Override
    public void onSecondaryClick(final ReplyData data, final SecondaryReplyData secondary, int pos) {
        FaceHelper.showFacePanel(getHostActivity());
        FaceHelper.setHint(getHostActivity(),"回复"+secondary.getUserInfo().getUserName()+":");
        FaceHelper.bindSendButton(getHostActivity(),new FaceHelper.SendCallback() {
            @Override
            public void onSend(String text) {
                // Nothing is sent when the panel passes null text.
                if(text!=null){
                    ProgressHelper.showProgress(getHostActivity());
                    if(isCcMode){
                        ShowApi.requestShowWithText(getHostActivity(), secondary.getReplyId(), 2, text, new ShowApi.ShowCallback() {
                            @Override
                            public void onSuccess(SecondaryReplyData replyData) {
                                ProgressHelper.hideProgress(getHostActivity());
                                FaceHelper.hideFacePanel(getHostActivity());
                                // A new sub-reply is added under its parent post only when the
                                // server returns it with a reply jid, so a success with no reply
                                // data only closes the panel.
                                if(replyData!= null && replyData.getReplyJid() != null){
                                    // The parent's sub-reply list may be null when it has no
                                    // replies yet; it is created on first use so add() does not
                                    // fail.
                                    if(data.getSecondaryReplyList() == null){
                                        data.setSecondaryReplyList(new ArrayList<SecondaryReplyData>());
                                    }
                                    data.getSecondaryReplyList().add(replyData);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                ProgressHelper.hideProgress(getHostActivity());
                                ToastUtil.showShortToast(getHostActivity(),error);
                            }
                        });
                    }else{
                        ShowApi.requestShowReverseWithText(getHostActivity(), secondary.getReplyId(), 2, text, new ShowApi.ShowCallback() {
                            @Override
                            public void onSuccess(SecondaryReplyData replyData) {
                                ProgressHelper.hideProgress(getHostActivity());
                                FaceHelper.hideFacePanel(getHostActivity());
                                if(replyData!= null && replyData.getReplyJid() != null ){
                                    if(data.getSecondaryReplyList() == null){
                                        data.setSecondaryReplyList(new ArrayList<SecondaryReplyData>());
                                    }
                                    data.getSecondaryReplyList().add(replyData);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                ProgressHelper.hideProgress(getHostActivity());
                                ToastUtil.showShortToast(getHostActivity(),error);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Long press on a secondary reply: copy is always offered. The third button deletes with
     * confirmation when the signed-in user wrote the reply, and otherwise offers the dialog_110
     * button, which only closes the dialog and shows a toast.
     */
    @Override
    public void onSecondaryLongClick(final ReplyData data, final SecondaryReplyData secondary) {
        ChoiceDialog.ChoiceDialogBuilder builder = new ChoiceDialog.ChoiceDialogBuilder(getHostActivity()).setButton1(R.string.dialog_copy, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                StringUtil.copyToClipboard(secondary.getReplyContent(),getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_copy_text);
            }
        });
        if(secondary.getUserInfo().getUserId().equals(DesCrypto.getJid(getHostActivity()))){
            builder.setButton3(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    new NormalDialog.Builder(getHostActivity())
                            .setMessage(R.string.hint_want_to_del_show)
                            .setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ProgressHelper.showProgress(getHostActivity());
                                    if(isCcMode){
                                        // Deletes with level 2, using the secondary's own id;
                                        // success removes it from the parent's list by object.
                                        ShowApi.requestShowDetail(getHostActivity(), secondary.getReplyId(), 2, new ShowApi.ShowCallback() {
                                            @Override
                                            public void onSuccess(SecondaryReplyData replyData) {
                                                ProgressHelper.hideProgress(getHostActivity());
                                                data.getSecondaryReplyList().remove(secondary);
                                                adapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFailure(String error) {
                                                ProgressHelper.hideProgress(getHostActivity());
                                                ToastUtil.showShortToast(getHostActivity(),error);
                                            }
                                        });
                                        dialog.cancel();
                                    }else{
                                        ShowApi.requestShowReverse(getHostActivity(), secondary.getReplyId(), 2, new ShowApi.ShowCallback() {
                                            @Override
                                            public void onSuccess(SecondaryReplyData replyData) {
                                                ProgressHelper.hideProgress(getHostActivity());
                                                data.getSecondaryReplyList().remove(secondary);
                                                adapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFailure(String error) {
                                                ProgressHelper.hideProgress(getHostActivity());
                                                ToastUtil.showShortToast(getHostActivity(),error);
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
                            .create().show();
                }
            });
        }else{
            builder.setButton3(R.string.dialog_110, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    ToastUtil.showShortToastRes(getHostActivity(),R.string.hint_up_110);
                }
            });
        }
        builder.create().show();
    }

    /**
     * Shows the like/reply popup for one post. A popup that is still showing is closed first,
     * because createPopup replaces the field and the old one could no longer be dismissed.
     */
    public void showPopup(View anchor,ReplyData data){
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        createPopup(data);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // Puts the popup's top-left corner 130 dp left of and 5 dp above the anchor's top-left
        // corner on screen. At density 3 with the anchor at (900, 400) px this gives (510, 385),
        // so the 140 dp wide popup ends about 10 dp past the anchor's left edge.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - DensityUtil.dpToPx(getHostActivity(),130), location[1]-DensityUtil.dpToPx(getHostActivity(), 5));
        // Focus and touch settings are changed after showAtLocation, so update() is called to
        // apply them to the popup already showing.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.update();
    }

    /**
     * Inflates the popup and sets the like button from the post's isPrised flag: 1 shows the
     * cancel label and highlighted icon and unlikes on tap, anything else likes on tap.
     */
    private void createPopup(final ReplyData data){

        View popView = LayoutInflater.from(getHostActivity()).inflate(R.layout.v2_show_popup_deal, null);
        View priseView = popView.findViewById(R.id.prise_view);
        View replyView = popView.findViewById(R.id.reply_view);
        TextView priseText = (TextView) popView.findViewById(R.id.txt_prise);
        ImageView priseIcon = (ImageView) popView.findViewById(R.id.img_prise);
        if(data.getIsPrised() == 1){
            priseText.setText(getResources().getString(R.string.cancel_text));
            priseIcon.setImageResource(R.drawable.v2_img_show_prise_hl);
            priseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike is applied locally right away: the request is sent with no result
                    // callback, then the flag, count and liker list are changed here whether or
                    // not the server succeeds.
                    setPriseState(data,false);
                    data.setIsPrised(0);
                    data.setPriseNum(data.getPriseNum()-1);
                    if(data.getPriseUserList() != null){
                        String myJid = DesCrypto.getJid(getHostActivity());
                        // Removes only the first entry matching the signed-in user's jid. The
                        // break right after remove() is required, because going on through a
                        // for-each loop after removing from the list would throw
                        // ConcurrentModificationException.
                        for(ReplyData.PriseUserData userData : data.getPriseUserList()){
                            if(userData.getPriseUserJid().equals(myJid)){
                                data.getPriseUserList().remove(userData);
                                break;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    popupWindow.dismiss();
                }
            });
        }else{
            priseText.setText(getResources().getString(R.string.tag_prise));
            priseIcon.setImageResource(R.drawable.v2_img_show_prise);
            priseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like is also optimistic: the count goes up by one and an entry with the
                    // user's jid and saved name (with a fixed default when no name is stored) is
                    // added to the liker list, created when missing.
                    setPriseState(data,true);
                    data.setIsPrised(1);
                    data.setPriseNum(data.getPriseNum() + 1);
                    if(data.getPriseUserList() == null){
                        data.setPriseUserList(new ArrayList<ReplyData.PriseUserData>());
                    }
                    // PriseUserData is an inner class of ReplyData, so it needs an enclosing
                    // instance; a throwaway ReplyData is made just for that.
                    ReplyData.PriseUserData praiseUser = new ReplyData().new PriseUserData();
                    praiseUser.setPriseUserJid(DesCrypto.getJid(getHostActivity()));
                    praiseUser.setPriseUserName(SharedPrefs.getString2(getHostActivity(),"user_name","我"));
                    data.getPriseUserList().add(praiseUser);
                    adapter.notifyDataSetChanged();
                    popupWindow.dismiss();
                }
            });
        }
        // The reply button opens the input panel for a top-level reply and closes the popup.
        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyTo(data);
                popupWindow.dismiss();
            }
        });
        // Fixed size of 140 by 35 dp. A background drawable is set so the popup shows with a
        // transparent background.
        popupWindow = new PopupWindow(popView, DensityUtil.dpToPx(getHostActivity(), 140),DensityUtil.dpToPx(getHostActivity(), 35));
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Sends a top-level reply with level 1 and the post's id through the shared input panel. On
     * success the returned reply is added to the post's sub-replies when it is not null; unlike
     * onSecondaryClick, no reply jid is needed.
     */
    public void replyTo(final ReplyData data){
        FaceHelper.showFacePanel(getHostActivity());
        FaceHelper.setHint(getHostActivity(),getResources().getString(R.string.hint_reply));
        FaceHelper.bindSendButton(getHostActivity(),new FaceHelper.SendCallback() {
            @Override
            public void onSend(String text) {
                if(text!=null){
                    ProgressHelper.showProgress(getHostActivity());
                    if(isCcMode){
                        ShowApi.requestShowWithText(getHostActivity(), data.getReplyId(), 1, text, new ShowApi.ShowCallback() {
                            @Override
                            public void onSuccess(SecondaryReplyData replyData) {
                                ProgressHelper.hideProgress(getHostActivity());
                                FaceHelper.hideFacePanel(getHostActivity());
                                if(replyData != null){
                                    if(data.getSecondaryReplyList() == null){
                                        data.setSecondaryReplyList(new ArrayList<SecondaryReplyData>());
                                    }
                                    data.getSecondaryReplyList().add(replyData);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                ProgressHelper.hideProgress(getHostActivity());
                                ToastUtil.showShortToast(getHostActivity(),error);
                            }
                        });
                    }else{
                        ShowApi.requestShowReverseWithText(getHostActivity(), data.getReplyId(), 1, text, new ShowApi.ShowCallback() {
                            @Override
                            public void onSuccess(SecondaryReplyData replyData) {
                                ProgressHelper.hideProgress(getHostActivity());
                                FaceHelper.hideFacePanel(getHostActivity());
                                if(replyData != null){
                                    if(data.getSecondaryReplyList() == null){
                                        data.setSecondaryReplyList(new ArrayList<SecondaryReplyData>());
                                    }
                                    data.getSecondaryReplyList().add(replyData);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                ProgressHelper.hideProgress(getHostActivity());
                                ToastUtil.showShortToast(getHostActivity(),error);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Sends the like or unlike request for a post with no callback; callers change the local
     * counts themselves, so a failed request leaves the local state different from the server's.
     */
    public void setPriseState(ReplyData data,boolean isPrise){
        if(isCcMode){
            ShowApi.requestShowByFlag(getHostActivity(),data.getReplyId(),isPrise);
        }else{
            ShowApi.requestShowReverseByFlag(getHostActivity(),data.getReplyId(),isPrise);
        }
    }

    /**
     * A tap on any photo closes the whole viewer.
     */
    @Override
    public void onPhotoTap(int index) {
        glanceView.setVisibility(View.GONE);
    }

    /**
     * Shows the save button for one second. A tap within that time saves the image at the
     * long-pressed position, checked against the pager's current photo list so an index past the
     * end is ignored.
     */
    @Override
    public void onPhotoLongClick(final int position){
        saveImgView.setVisibility(View.VISIBLE);
        saveImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePagerAdapter pagerAdapter = (ImagePagerAdapter) viewPager.getAdapter();
                List<ImagePagerAdapter.PhotoItem> photos = pagerAdapter.getPhotos();
                if (photos != null && position < photos.size()) {
                    FileUtil.saveImage(photos.get(position).url, getHostActivity());
                }
                saveImgView.setVisibility(View.GONE);
            }
        });
        // The delayed hide runs after 1000 ms even if the button was already tapped or hidden;
        // hiding twice does no harm.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                saveImgView.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Back first closes the image viewer, then the input panel, and only finishes the activity
     * when neither is open, so each press undoes one layer.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            if(glanceView.getVisibility() == View.VISIBLE){
                glanceView.setVisibility(View.GONE);
            }else{
                if(FaceHelper.isFacePanelShown(getSelfActivity())){
                    FaceHelper.hideFacePanel(getSelfActivity());
                }else{
                    finish();
                }
            }
            // Back is reported as handled; other keys get the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
