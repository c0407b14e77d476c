/*
 * Shows a paged, pull-to-refresh list of posts fetched from the server. When the local meet record
 * under key 402 has unread messages, a synthetic reminder row with reply type -1 is kept at index
 * 0 of the list. loadReplies asks for page pageNum+1. A first page replaces the adapter's list and
 * any later page is appended, and pageNum is then taken from the server reply, so the next
 * load-more asks for the page after it. Taps, long presses and adapter callbacks lead to a profile
 * screen, a full-screen image pager, copy/report/delete dialogs, a like/comment popup and the face
 * input panel. Successful edits change the adapter's backing list in place and then call
 * notifyDataSetChanged. The static needRefresh flag lets other code force a reload from page 1 on
 * the next onResume.
 */
package com.fenvolio.wxapp.v2.show;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.chatdb.TalkRecordDbManager;
import com.fenvolio.wxapp.frame.chatrecord.MeetRecord;
import com.fenvolio.wxapp.frame.dialog.ChoiceDialog;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.face.FaceHelper;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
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
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the photo pager listener, the adapter's offset listener and its reply-action
 * listener, so the adapter and ImagePagerAdapter call back into this activity for clicks, taps and
 * scroll corrections.
 */
public class CampusShowActivity extends BaseActivity implements ImagePagerAdapter.PhotoActionListener,
        ReplyListAdapter.OnOffsetChangedListener,ReplyListAdapter.OnReplyActionListener{

    /**
     * Checked and cleared in onResume. Any code can set it to true so that the next resume shows
     * progress and reloads from page 1 exactly once.
     */
    public static boolean needRefresh = false;

    XListView listView;
    ReplyListAdapter adapter;
    /**
     * Full-screen image viewer overlay. Its visibility decides what the back key does first, and
     * onPhotoTap hides it again.
     */
    View glanceView;
    /**
     * Save button over the viewer. It is shown by a long press and hidden after one second, after
     * a page change, or once it is used.
     */
    View saveView;
    ViewPager viewPager;
    /**
     * Holds a 1-based counter such as "2/5". It is hidden when only one image is shown.
     */
    TextView numText;//显示Viewpager当前页/总页数
    /**
     * Made visible only when the server returns result 3 for page 1. Any positive result hides it
     * again.
     */
    View emptyView;
    /**
     * Shown when a load fails or its response cannot be parsed. Tapping it retries loadReplies
     * without resetting pageNum, so the same page is requested again.
     */
    View errorView;
    ImageView skinBrImg;
    ImageView appBaseBrImg;
    /**
     * Replaced by a new instance each time showPopupMenu builds the menu. The click handlers built
     * with it dismiss whichever window the field holds at that moment.
     */
    PopupWindow popupWindow;

    TextView titleText;
    ImageView titleImg2;
    ImageView titleImg;

    /**
     * Number of posts asked for in each page request.
     */
    int pageSize = 2;
    /**
     * Last page number reported by the server. At 0 nothing is loaded and the request asks for
     * page 0+1 = 1. After page 1 arrives it becomes 1, so load-more asks for page 2.
     */
    int pageNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_show_fragment_to_activity);
        initViews();
        // Progress is shown before the first request, and both response callbacks in loadReplies
        // hide it again.
        ProgressHelper.showProgress(getHostActivity());
        loadReplies();
        // Prepares the emoji/text input panel that the reply and comment handlers later show, hint
        // and bind.
        FaceHelper.initFacePanel(getHostActivity());
    }

    private void initViews(){

        // Retry keeps the current pageNum. After a failed load-more the same next page is
        // requested again, not page 1.
        errorView = findViewById(R.id.img_error_again);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReplies();
            }
        });
        View backImg = findViewById(R.id.title_back_img);
        backImg.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView)findViewById(R.id.title_text);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the title jumps the list back to its first row.
                listView.setSelection(0);
            }
        });
        titleImg = (ImageView)findViewById(R.id.title_img);
        titleImg2 = (ImageView)findViewById(R.id.title_img2);
        titleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first title icon opens the current user's own profile by passing the user's
                // jid to onUserClick.
                onUserClick(DesCrypto.getJid(getHostActivity()));
            }
        });
        titleImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second title icon starts PushShowActivity with no extras.
                Intent intent = new Intent(getHostActivity(),PushShowActivity.class);
                getHostActivity().startActivity(intent);
            }
        });

        appBaseBrImg = (ImageView) findViewById(R.id.app_base_br);
        skinBrImg =(ImageView)findViewById(R.id.title_skin_br);

        emptyView = findViewById(R.id.empty_view);

        listView = (XListView)findViewById(R.id.show_list);
        // Load-more stays off until loadReplies receives a page with result 1. Result 2 turns it
        // off again.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the request ask for page 1, whose result replaces the whole
                // list instead of being appended.
                pageNum = 0;
                loadReplies();
            }

            @Override
            public void onLoadMore() {
                // pageNum is left as it is, so the request asks for the page after the last one
                // the server reported.
                loadReplies();
            }
        });
        // The adapter starts with an empty mutable list. This activity is passed as the
        // reply-action listener and registered as the offset listener.
        adapter = new ReplyListAdapter(new ArrayList<ReplyData>(),getHostActivity(),this);
        adapter.setOffsetListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List positions count one leading header row, so position-1 indexes into the
                // adapter's replies. Position 1 is replies[0].
                ReplyData replyData = adapter.getReplies().get(position-1);
                // Only the reminder row reacts to a plain tap. It opens ShowRemindList with the
                // "isCC" extra set to true.
                if(replyData.getReplyType() == -1){
                    Intent intent = new Intent(getHostActivity(), ShowRemindList.class);
                    intent.putExtra("isCC",true);
                    startActivity(intent);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Uses the same header offset as the tap handler.
                final int index = position-1;
                // The reminder row consumes the long press and shows no menu.
                if(adapter.getReplies().get(index).getReplyType() == -1){
                    return true;
                }
                ChoiceDialog.ChoiceDialogBuilder builder = new ChoiceDialog.ChoiceDialogBuilder(getHostActivity())
                        .setButton1(R.string.dialog_copy, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.cancel();
                                StringUtil.copyToClipboard(adapter.getReplies().get(index).getReplyContent(),getHostActivity());
                                ToastUtil.showShortToastRes(getHostActivity(),R.string.hint_copy_text);
                            }
                        });
                // A post by another user also gets a report button. The user's own posts only
                // offer copy.
                if(!adapter.getReplies().get(index).getUserInfo().getUserId().equals(DesCrypto.getJid(getHostActivity()))) {
                    builder.setButton3(R.string.dialog_110,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.cancel();
                                    // The reply id string is parsed as an integer, and a
                                    // non-numeric id throws NumberFormatException here. For posts
                                    // both type and reason are TYPE_REPORT (1).
                                    sendReport(Integer.valueOf(adapter.getReplies().get(index).getReplyId()), TYPE_REPORT, TYPE_REPORT);
                                }
                            });
                }
                builder.create().show();
                return true;
            }
        });
        // Universal Image Loader pauses image loading while the user drags the list (pauseOnScroll
        // true) but not during a fling (pauseOnFling false).
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));

        // The viewer views are looked up through the host activity. They must exist in the
        // inflated layout, because the image handlers use them without null checks.
        glanceView = getHostActivity().findViewById(R.id.img_glance_view);
        viewPager = (ViewPager) getHostActivity().findViewById(R.id.view_pager);
        numText = (TextView) getHostActivity().findViewById(R.id.num_txt);
        saveView = getHostActivity().findViewById(R.id.bid_img_save);
        setupEmptyState();
    }

    /**
     * The three codes are passed as the type argument of server requests: TYPE_COMMENT by
     * replyToReply, TYPE_DELETE by the comment delete, and TYPE_REPORT by sendReport.
     */
    private static final int TYPE_COMMENT = 1;
    private static final int TYPE_REPORT = 1;
    private static final int TYPE_DELETE = 2;

    /**
     * Sends a complaint for a reply id with the given type and reason. The result is read only in
     * onMessage.
     */
    private void sendReport(int replyId, int type, int reason) {
        EttApiClient.complainById(this, replyId, type, reason, new BaseHttpTask() {

            @Override
            public void onProgress(long total, long current, boolean isUploading) {

            }

            @Override
            public void onMessage(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A "result" above 0 shows the success toast, and 0 or less shows the server's
                    // "msg". A body without "result" shows the network error toast, and unparsable
                    // JSON is only printed.
                    if (json.has("result")) {
                        if (json.getInt("result") > 0) {
                            ToastUtil.showShortToastRes(getHostActivity(),R.string.hint_up_110);
                        } else {
                            Toast.makeText(getHostActivity(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                    	Toast.makeText(getHostActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResult(HttpException error, String msg) {

            }
        });
    }

    private void setupEmptyState() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the reload starts, so one request to refresh causes exactly
        // one reload.
        if(needRefresh){
            needRefresh = false;
            ProgressHelper.showProgress(getHostActivity());
            pageNum = 0;
            loadReplies();
        }
        // Runs on every resume, so the reminder row matches the local unread count even when no
        // reload happens.
        updateNewMessageItem();
    }

    /**
     * 从第一页重新加载
     */
    public void reloadFromStart() {
            // Does the same as pull-to-refresh, but also shows the progress indicator.
            ProgressHelper.showProgress(getHostActivity());
            pageNum = 0;
            loadReplies();

    }

    /**
     * 刷新列表顶部的新消息提示项
     */
    public void updateNewMessageItem() {

            MeetRecord record = null;
            try {
                // Any exception from the lookup is printed and leaves record null, which takes the
                // branch that removes the reminder row.
                record = MeetRecordDao.getInstance(getHostActivity()).queryRecord(DesCrypto.getJid(getHostActivity()), String.valueOf(402));
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Builds a fresh reminder row. Its title is the unread count followed by fixed text,
            // so an unread count of 3 gives "3条新消息".
            if (record != null && record.getUnread() != 0) {
                final ReplyData data = new ReplyData();
                data.setReplyType(-1);
                data.setReplyTitle(record.getUnread() + "条新消息");
                // Asks the local message store for one message with arguments 0 and 1 under key
                // 402. If that message has a body and a user, the user's photo is stored as the
                // row's content.
                List<ImMessage> messages = TalkRecordDbManager.getInstance(getHostActivity()).getTaskMessagesBefore(DesCrypto.getJid(getHostActivity()), 0l, 1, 402);
                if (messages != null && messages.size() != 0) {
                    if (messages.get(0).bodyBean != null) {
                        if (messages.get(0).bodyBean.user != null) {
                            data.setReplyContent(messages.get(0).bodyBean.user.photo);
                        }
                    }
                }
                // The row is inserted only when the list already has items, so before the first
                // page arrives nothing is added; loadReplies adds it when page 1 comes in. An old
                // reminder at index 0 is removed first, so there is never more than one.
                if (adapter != null && adapter.getReplies().size() > 0) {
                    if (adapter.getReplies().get(0).getReplyType() == -1) {
                        adapter.getReplies().remove(0);
                    }
                    adapter.getReplies().add(0, data);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // With no record or no unread messages, a reminder at index 0 is removed. Ordinary
                // rows are left alone.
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
        // pageNum+1 is the page requested: 1 after a refresh, or the next page after the last one
        // loaded.
        ApiRequests.getDynamicList(getHostActivity(), pageSize, (pageNum + 1), new BaseHttpTask() {
            @Override
            public void onMessage(String json) {
                // Both pull indicators and the progress dialog are stopped before parsing, so they
                // end even if parsing then fails.
                ProgressHelper.hideProgress(getHostActivity());
                listView.stopRefresh();
                listView.stopLoadMore();
                errorView.setVisibility(View.GONE);
                try {
                    MoreReplyBean moreReplyBean = new Gson().fromJson(json, MoreReplyBean.class);
                    // Result codes: 0 or less is an error; 1 or 2 carries data; 3 means no data;
                    // any other positive value shows the server message and stops load-more.
                    if (moreReplyBean.getResult() > 0) {
                        emptyView.setVisibility(View.GONE);
                        if (moreReplyBean.getResult() == 1 || moreReplyBean.getResult() == 2) {
                            // pageNum comes from the server instead of being counted up locally,
                            // so the next request follows whatever page the server says it
                            // returned.
                            pageNum = moreReplyBean.getData().getPageNum();
                            // The server's content limit sets the maximum input length of the face
                            // panel.
                            FaceHelper.setMaxLength(getHostActivity(),moreReplyBean.getData().getContentLimit());
                            // Page 1 replaces the list (adding a reminder row if needed); any
                            // other page is appended to the current list.
                            if(pageNum == 1) {
                                List<ReplyData> replies = moreReplyBean.getData().getUserReplyList();
                                // Unlike updateNewMessageItem, this lookup has no local try block.
                                // An exception here falls to the outer catch, which shows the
                                // error view.
                                MeetRecord record = MeetRecordDao.getInstance(getHostActivity()).queryRecord(DesCrypto.getJid(getHostActivity()),String.valueOf(402));
                                if(record != null && record.getUnread() != 0){
                                    ReplyData data = new ReplyData();
                                    data.setReplyType(-1);
                                    data.setReplyTitle(record.getUnread()+"条新消息");
                                    List<ImMessage> messages  = TalkRecordDbManager.getInstance(getHostActivity()).getTaskMessagesBefore(DesCrypto.getJid(getHostActivity()),0l,1,402);
                                    if(messages !=null && messages.size() != 0) {
                                        if(messages.get(0).bodyBean != null) {
                                            if(messages.get(0).bodyBean.user != null) {
                                                data.setReplyContent(messages.get(0).bodyBean.user.photo);
                                            }
                                        }
                                    }
                                    // Inserting before setReplies puts the reminder row at index
                                    // 0, where the item handlers and the refresh in
                                    // updateNewMessageItem expect it.
                                    replies.add(0, data);
                                }
                                adapter.setReplies(replies);
                            }else{
                                adapter.getReplies().addAll(moreReplyBean.getData().getUserReplyList());
                                adapter.notifyDataSetChanged();
                            }
                            // Result 1 leaves load-more on. Result 2 switches it off right after,
                            // marking the last page. For example, result 2 with page 3 appends
                            // that page and disables pulling for more.
                            listView.setPullLoadEnable(true);
                            if (moreReplyBean.getResult() == 2) {
                                listView.setPullLoadEnable(false);
                            }
                        } else if (moreReplyBean.getResult() == 3) {
                            // Result 3 on page 1 clears the list and shows the empty view. On a
                            // later page it toasts the message and stops load-more, keeping the
                            // rows already loaded.
                            if (moreReplyBean.getData().getPageNum() == 1) {
                                adapter.setReplies(new ArrayList<ReplyData>());
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                ToastUtil.showShortToast(getHostActivity(), moreReplyBean.getMsg());
                                listView.setPullLoadEnable(false);
                            }
                        } else {
                            ToastUtil.showShortToast(getHostActivity(), moreReplyBean.getMsg());
                            listView.setPullLoadEnable(false);
                        }
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                        ToastUtil.showShortToast(getHostActivity(), moreReplyBean.getMsg());
                    }
                } catch (Exception ex) {
                    errorView.setVisibility(View.VISIBLE);
                	ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error); 
                }
            }

            @Override
            public void onProgress(long total, long current, boolean isUploading) {

            }

            @Override
            public void onResult(HttpException error, String s) {
                // Does the same cleanup as onMessage, but shows the error view together with the
                // network error toast.
                errorView.setVisibility(View.VISIBLE);
                ProgressHelper.hideProgress(getHostActivity());
                listView.stopRefresh();
                listView.stopLoadMore();
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }
        });
    }

    /**
     * 单图匹配布局资源
     */
    @Override
    public void onImageClick(View view,List<ResourcesData> resourcesDatas,int position) {
        // Without a source view there are no thumbnails to reuse, so the plain URL-only viewer is
        // used.
        if(view == null){
            onResourceClick(resourcesDatas,position);
        }else {
            glanceView.setVisibility(View.VISIBLE);

            if (resourcesDatas.size() == 1) {
                numText.setVisibility(View.GONE);
            } else {
                numText.setVisibility(View.VISIBLE);
            }
            // Drawables already on screen in the clicked view serve as placeholders, so the pager
            // shows thumbnails at once. With 3 resources and 2 drawables, the third image gets the
            // loading icon.
            List<Drawable> drawables = ImageHelper.collectDrawables(view,R.id.img_view);
            final List<ImagePagerAdapter.PhotoItem> photos = new ArrayList<>();
            for (int i = 0; i < resourcesDatas.size(); i++) {
                if (drawables != null && i < drawables.size()) {
                    photos.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(resourcesDatas.get(i).getResourceUrl()), drawables.get(i)));
                } else {
                    photos.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(resourcesDatas.get(i).getResourceUrl()), getResources().getDrawable(R.drawable.base_frame_img_loading_icon)));
                }
            }
            viewPager.setAdapter(new ImagePagerAdapter(photos, this));
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int page) {
                    // Changing page hides the save button, because its click handler saves the
                    // image at the long-pressed position.
                    saveView.setVisibility(View.GONE);
                    // The page index is 0-based and the counter is 1-based: page 0 of three images
                    // shows "1/3".
                    numText.setText((1 + page) + "/" + photos.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // The counter is set directly because ViewPager does not call onPageSelected when
            // setCurrentItem keeps the current item, as it does for position 0 on a new adapter.
            numText.setText((position + 1) + "/" + photos.size());
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * 多图匹配布局资源
     */
    @Override
    public void onResourceClick(List<ResourcesData> resourcesDatas,int position) {
        // Same viewer setup as onImageClick, but every item starts from its URL with no
        // placeholder drawable.
        glanceView.setVisibility(View.VISIBLE);
        if (resourcesDatas.size() == 1) {
            numText.setVisibility(View.GONE);
        } else {
            numText.setVisibility(View.VISIBLE);
        }
        final List<ImagePagerAdapter.PhotoItem> photos = new ArrayList<>();
        for (ResourcesData data : resourcesDatas) {
            photos.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(data.getResourceUrl())));
        }
        viewPager.setAdapter(new ImagePagerAdapter(photos, this));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int page) {
                saveView.setVisibility(View.GONE);
                numText.setText((1 + page) + "/" + photos.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        numText.setText((position + 1) + "/" + photos.size());
        viewPager.setCurrentItem(position);
    }

    /**
     * 点击名字或头像匹配布局资源
     */
    @Override
    public void onUserClick(String jid) {
        // Opens the profile screen for the given jid, passed as the "aimJid" extra.
        Intent intent = new Intent(getHostActivity(),PersonalShowActivity.class);
        intent.putExtra("aimJid",jid);
        startActivity(intent);
    }

    /**
     * 删除发表匹配布局资源
     */
    @Override
    public void onDeleteClick(final ReplyData replyData) {
        // The negative button carries the "yes" label and runs the deletion; the positive button
        // carries "no" and only closes the dialog.
        NormalDialog.Builder builder =new NormalDialog.Builder(getHostActivity()).setMessage(R.string.hint_want_to_del_show)
                .setNegativeButton(R.string.dialog_choice_y,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ProgressHelper.showProgress(getHostActivity());
                        // On success the post object is removed from the adapter's list using
                        // List.remove(Object), which matches by equals, and the list is redrawn.
                        // On failure the server's error text is toasted.
                        ShowApi.requestShowDetail(getHostActivity(), replyData.getReplyId(), 1, new ShowApi.ShowCallback() {
                            @Override
                            public void onSuccess(SecondaryReplyData secondaryReplyData) {
                                ProgressHelper.hideProgress(getHostActivity());
                                adapter.getReplies().remove(replyData);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(String error) {
                                ProgressHelper.hideProgress(getHostActivity());
                                ToastUtil.showShortToast(getHostActivity(), error);
                            }
                        });
                        // The dialog closes as soon as the request is sent. Progress stays visible
                        // until one of the callbacks runs.
                        dialogInterface.cancel();
                    }
                })
                .setPositiveButton(R.string.dialog_choice_n,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * 更多按钮匹配布局资源
     */
    @Override
    public void onMoreClick(View v, ReplyData replyData) {
        showPopupMenu(v, replyData);
    }

    /**
     * 点击回复匹配布局资源
     */
    @Override
    public void onSecondaryClick(final ReplyData replyData, final SecondaryReplyData secondaryReplyData,int position) {
        // Replying is offered only on comments written by other users; tapping one of your own
        // comments does nothing.
        if(!secondaryReplyData.getUserInfo().getUserId().equals(DesCrypto.getJid(getHostActivity()))) {
            FaceHelper.showFacePanel(getHostActivity());
            // The hint puts the target user's name after a fixed prefix and ends it with a colon.
            FaceHelper.setHint(getHostActivity(), "回复" + secondaryReplyData.getUserInfo().getUserName() + ":");
            FaceHelper.bindSendButton(getHostActivity(), new FaceHelper.SendCallback() {
                @Override
                public void onSend(String sendText) {
                    // A send is skipped when ClickThrottle.isRapidClick(5000) returns true or when
                    // the text is null.
                    if(!ClickThrottle.isRapidClick(5000) && sendText != null){
                        ProgressHelper.showProgress(getHostActivity());
                        // Sends type 2 against the comment's own id. The returned comment is added
                        // to the parent post's list, which is created if missing, but only when it
                        // and its reply jid are non-null.
                        ShowApi.requestShowWithText(getHostActivity(), secondaryReplyData.getReplyId(), 2, sendText, new ShowApi.ShowCallback() {
                            @Override
                            public void onSuccess(SecondaryReplyData secondaryReplyData) {
                                ProgressHelper.hideProgress(getHostActivity());
                                FaceHelper.hideFacePanel(getHostActivity());
                                if(secondaryReplyData != null && secondaryReplyData.getReplyJid() != null){
                                    if(replyData.getSecondaryReplyList() == null){
                                        replyData.setSecondaryReplyList(new ArrayList<SecondaryReplyData>());
                                    }
                                    replyData.getSecondaryReplyList().add(secondaryReplyData);
                                    adapter.notifyDataSetChanged();
                                }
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
    }

    /**
     * 长按复制删除回复匹配布局资源
     */
    @Override
    public void onSecondaryLongClick(final ReplyData replyData, final SecondaryReplyData secondaryReplyData) {
        // Copy is always offered. The third button is delete for your own comments and report for
        // anyone else's.
        ChoiceDialog.ChoiceDialogBuilder builder = new ChoiceDialog.ChoiceDialogBuilder(getHostActivity())
                .setButton1(R.string.dialog_copy,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                        StringUtil.copyToClipboard(secondaryReplyData.getReplyContent(),getHostActivity());
                        ToastUtil.showShortToastRes(getHostActivity(),R.string.hint_copy_text);
                    }
                });
        if(secondaryReplyData.getUserInfo().getUserId().equals(DesCrypto.getJid(getHostActivity()))){
            builder.setButton3(R.string.dialog_delete,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                    NormalDialog.Builder confirmBuilder = new NormalDialog.Builder(getHostActivity()).setMessage(R.string.hint_want_to_del_show)
                            .setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    ProgressHelper.showProgress(getHostActivity());
                                    // Deletes by the comment's id with TYPE_DELETE. On success the
                                    // comment object is removed from its parent post's list.
                                    ShowApi.requestShowDetail(getHostActivity(), secondaryReplyData.getReplyId(), TYPE_DELETE, new ShowApi.ShowCallback() {
                                        @Override
                                        public void onSuccess(SecondaryReplyData data) {
                                            ProgressHelper.hideProgress(getHostActivity());
                                            replyData.getSecondaryReplyList().remove(secondaryReplyData);
                                            adapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            ProgressHelper.hideProgress(getHostActivity());
                                            ToastUtil.showShortToast(getHostActivity(), error);
                                        }
                                    });
                                    dialogInterface.cancel();
                                }
                            })
                            .setPositiveButton(R.string.dialog_choice_n, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.cancel();
                                }
                            });
                    confirmBuilder.create().show();
                }
            });
        }else{
            builder.setButton3(R.string.dialog_110,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.cancel();
                            // Reports on comments use reason 2, while reports on posts use reason
                            // TYPE_REPORT (1).
                            sendReport(Integer.valueOf(secondaryReplyData.getReplyId()), TYPE_REPORT, 2);
                        }
                    });
        }
        builder.create().show();
    }

    /**
     * 弹出点赞评论匹配布局资源
     */
    public void showPopupMenu(View view, ReplyData replyData) {
        // Any popup already open is dismissed first, because building the new menu replaces the
        // popupWindow field and the old window would otherwise stay on screen.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        this.buildPopupView(replyData);
        int xy[] = new int[2];
        view.getLocationOnScreen(xy);
        // The 140dp-wide popup is placed 130dp left and 5dp above the anchor's on-screen position,
        // so it opens to the left of the more button.
        popupWindow.showAtLocation(
                view,
                Gravity.NO_GRAVITY,
                xy[0] - DensityUtil.dip2px(getHostActivity(), 130),
                xy[1] - DensityUtil.dip2px(getHostActivity(), 5));
        // Focus and touch settings are changed after showing, so update() is needed to apply them
        // to the open window.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        popupWindow.update();
    }
    /**
     * 弹出点赞评论匹配布局资源
     */
    private void buildPopupView(final ReplyData replyData) {
        View popupView = LayoutInflater.from(getHostActivity()).inflate(R.layout.v2_show_popup_deal, null);
        View priseView = popupView.findViewById(R.id.prise_view);
        View replyView = popupView.findViewById(R.id.reply_view);
        TextView priseText = (TextView) popupView.findViewById(R.id.txt_prise);
        ImageView priseImg = (ImageView) popupView.findViewById(R.id.img_prise);
        // An isPrised value of 1 means the current user already liked the post, so the button
        // offers to cancel the like.
        if (replyData.getIsPrised() == 1) {
            priseText.setText(getResources().getString(R.string.cancel_text));
            priseImg.setImageResource(R.drawable.v2_img_show_prise_hl);
            priseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The request is sent with no callback. The flag, count and liker list change
                    // locally right away, whatever the server answers.
                    setPrise(replyData, false);

                        replyData.setIsPrised(0);

                        replyData.setPriseNum(replyData.getPriseNum() - 1);

                        if (replyData.getPriseUserList() != null) {
                            String jid = DesCrypto.getJid(getHostActivity());
                            for (ReplyData.PriseUserData priseUserData : replyData.getPriseUserList()) {
                                // Only the first entry with the current user's jid is removed. The
                                // break stops the for-each right after the removal, because
                                // continuing to iterate a modified list would throw
                                // ConcurrentModificationException.
                                if (priseUserData.getPriseUserJid().equals(jid)) {
                                    replyData.getPriseUserList().remove(priseUserData);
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
            priseImg.setImageResource(R.drawable.v2_img_show_prise);
            priseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The like is sent without waiting. The count goes up by one and the user is
                    // added to the liker list right away.
                    setPrise(replyData, true);

                    replyData.setIsPrised(1);

                    replyData.setPriseNum(replyData.getPriseNum() + 1);

                        if (replyData.getPriseUserList() == null) {
                            replyData.setPriseUserList(new ArrayList<ReplyData.PriseUserData>());
                        }
                        // PriseUserData is an inner class, so a spare ReplyData is created as its
                        // outer instance. The name comes from shared preferences and defaults to
                        // "我".
                        ReplyData.PriseUserData priseUserData = new ReplyData().new PriseUserData();
                        priseUserData.setPriseUserJid(DesCrypto.getJid(getHostActivity()));
                        priseUserData.setPriseUserName(SharedPrefs.getString2(getHostActivity(), "user_name", "我"));
                        replyData.getPriseUserList().add(priseUserData);
                    adapter.notifyDataSetChanged();
                    popupWindow.dismiss();
                }
            });
        }
        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the comment input for this post before the popup closes.
                replyToReply(replyData);
                popupWindow.dismiss();
            }
        });
        // The popup is sized 140dp by 35dp and given a transparent background drawable.
        popupWindow = new PopupWindow(popupView, DensityUtil.dip2px(getHostActivity(), 140), DensityUtil.dip2px(getHostActivity(), 35));
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Shows the face panel with the generic reply hint and binds a send action that comments on
     * the post with TYPE_COMMENT.
     */
    public void replyToReply(final ReplyData replyData) {
        FaceHelper.showFacePanel(getHostActivity());
        FaceHelper.setHint(getHostActivity(),getResources().getString(R.string.hint_reply));
        FaceHelper.bindSendButton(getHostActivity(), new FaceHelper.SendCallback() {

            @Override
            public void onSend(String sendText) {
                if(!ClickThrottle.isRapidClick(5000) && sendText != null) {
                    ProgressHelper.showProgress(getHostActivity());
                    ShowApi.requestShowWithText(getHostActivity(), replyData.getReplyId(), TYPE_COMMENT, sendText, new ShowApi.ShowCallback() {
                        @Override
                        public void onSuccess(SecondaryReplyData secondaryReplyData) {
                            Logger.logTest("secondaryReplyData " + secondaryReplyData);
                            ProgressHelper.hideProgress(getHostActivity());
                            FaceHelper.hideFacePanel(getHostActivity());
                            // Any non-null result is added to the post's comment list, which is
                            // created if missing. The reply-to-comment path also requires a
                            // non-null reply jid.
                            if (secondaryReplyData != null) {
                                if (replyData.getSecondaryReplyList() == null) {
                                    replyData.setSecondaryReplyList(new ArrayList<SecondaryReplyData>());
                                }
                                replyData.getSecondaryReplyList().add(secondaryReplyData);
                                adapter.notifyDataSetChanged();
                            }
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
     * Sends a like (isAdd true) or an unlike (isAdd false) for the post's id. There is no
     * callback, so callers update the local state themselves.
     */
    public void setPrise(ReplyData replyData, boolean isAdd) {
        ShowApi.requestShowByFlag(getHostActivity(), replyData.getReplyId(), isAdd);
    }

    /**
     * 点击大图隐藏
     */
    @Override
    public void onPhotoTap(int position) {
        // A single tap on any page closes the viewer overlay.
        glanceView.setVisibility(View.GONE);
    }

    /**
     * 长按大图保存
     */
    @Override
    public void onPhotoLongClick(final int position) {
        // A long press shows the save button for one second. A click within that time saves the
        // image URL at the long-pressed position, after checking it against the pager's current
        // photo list.
        saveView.setVisibility(View.VISIBLE);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<ImagePagerAdapter.PhotoItem> photos = ((ImagePagerAdapter)viewPager.getAdapter()).getPhotos();
                if(photos !=null && position < photos.size()) {
                    FileUtil.saveImage(photos.get(position).url, getHostActivity());
                }
                saveView.setVisibility(View.GONE);
            }
        });
        // Handler() binds to the looper of the thread that calls it, here the UI thread, so the
        // button is hidden one second later whether or not it was used.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                saveView.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * 点击返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the open layers in order: the image viewer first, then the face panel, and
        // only then the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (glanceView.getVisibility() == View.VISIBLE) {
                glanceView.setVisibility(View.GONE);
            } else if (FaceHelper.isFacePanelShown(getSelfActivity())) {
                FaceHelper.hideFacePanel(getSelfActivity());
            } else {
                finish();
            }
            return true;
        }
    // Only back is reported as handled; other keys go to the default handling.
    return super.onKeyDown(keyCode, event);
    }

    /**
     * 回拉归位
     */
    @Override
    public void onOffsetChanged(int offset) {
        // Scrolls the list by the offset the adapter reports, with a correction that depends on
        // its size. Offset 300 scrolls 293px in 1ms, -700 scrolls -703px in 1ms, 1200 scrolls
        // 1203px in 50ms, and 2000 scrolls 2000px in 1000ms.
        int absOffset = Math.abs(offset);
        if (absOffset < 500) {
            listView.smoothScrollBy(offset - 7, 1);
        } else if (absOffset < 1000) {
            listView.smoothScrollBy(offset - 3, 1);
        } else if (absOffset < 1500) {
            listView.smoothScrollBy(offset +3 , 50);
        } else {
            listView.smoothScrollBy(offset, 1000);
        }
    }
}
