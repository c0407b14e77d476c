/*
 * Base screen for one chat conversation. Subclasses supply the chat id, the group flag, the send
 * check, intent handling and the handling of incoming messages. Outgoing text, voice and image
 * messages appear in the list at once. A TimeFetchTask then supplies a time, and sendToServer
 * delivers the message over XMPP (a room for group chats, a direct chat otherwise), stores it and
 * posts updateMessageWhat so the main-thread handler replaces the row. Voice files are uploaded
 * before sending, and images wait in the static pendingImages queue, where short-lived
 * UploadThread instances upload them one at a time and the handler starts the next one on
 * uploadDoneWhat. Broadcast receivers deliver incoming messages and connection changes, and the
 * static currentChatId holds this chat's id between onResume and onPause.
 */
package com.fenvolio.wxapp.frame.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.adapter.ChatMessageAdapter;
import com.fenvolio.wxapp.frame.album.ImgCardListActivity;
import com.fenvolio.wxapp.frame.album.ImgFolderListActivity;
import com.fenvolio.wxapp.frame.chat.task.HistoryLoadTask;
import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.chatdb.TalkRecordDbManager;
import com.fenvolio.wxapp.frame.dialog.ImageChoiceDialog;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.task.TimeFetchTask;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.ImageFileHelper;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.NotificationHelper;
import com.fenvolio.wxapp.frame.util.PermissionHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.StringUtil;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.face.FaceHelper;
import com.fenvolio.wxapp.frame.ui.CameraCapture;
import com.fenvolio.wxapp.frame.ui.VoiceRecorder;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.frame.xhttp.bean.UploadImgResultBean;
import com.fenvolio.wxapp.frame.xhttp.bean.UploadVoiceResultBean;
import com.fenvolio.wxapp.frame.xmpp.bean.BodyBean;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;
import com.fenvolio.wxapp.frame.xmpp.core.XmppManager;
import com.fenvolio.wxapp.v2.ch.activities.ForwardActivity;
import com.fenvolio.wxapp.v2.ch.activities.PersonalInfoActivity;
import com.fenvolio.wxapp.v2.mine.CustomerInfoActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

public abstract class SuperChatActivity extends BaseActivity implements View.OnClickListener, ChatMessageAdapter.ChatCallback {


    /**
     * Intent extra keys. chatMessageTag carries an ImMessage that onCreate or onNewIntent sends
     * again as a copy, and ForwardActivity receives a copied message under the same key.
     */
    public final static String friendDataTag     = "tag_friend_data";
    public final static String groupDataTag      = "tag_group_data";
    public final static String chatMessageTag    = "tag_chat_message";
    /**
     * Request codes matched in onActivityResult. The camera result is not read from the returned
     * Intent but from the path stored in SharedPrefs under cameraPathKey.
     */
    public final static int    requestCodeCamera = 601;
    public final static int    requestCodeAlbum  = 602;
    public final static String cameraPathKey     = "img_from_camera_path";
    final static        String imageSuffix       = ".jpg";
    /**
     * Id of the chat on screen. onResume sets it to getChatId() and onPause resets it to "X".
     * Because it is static, one value is shared by every instance and can be read without a
     * reference to the activity.
     */
    public static       String currentChatId     = "X";
    /**
     * Images waiting to be uploaded, in send order. It is static, so all instances share one
     * queue. Every add, poll and clear here locks on the queue itself because UploadThread polls
     * it off the main thread.
     */
    final static        Queue<ImMessage> pendingImages    = new LinkedList<>();
    /**
     * 上传线程
     */
    UploadThread   uploadThread;
    /**
     * 广播
     */
    MessageReceiver   messageReceiver;
    /**
     * Re-evaluates the connection banners each time a connection broadcast arrives.
     */
    ConnectionReceiver connectReceiver;
    /**
     * 语音录制
     */
    VoiceRecorder  voiceRecorder;
    /**
     * Action menu for a long-pressed message. onItemTouch dismisses any menu still showing before
     * it builds a new one into this field.
     */
    PopupWindow    popupWindow;
    /**
     * 顶部控件
     */
    TextView       titleText;
    /**
     * 对话列表（所在显示控件）
     */
    XListView      listView;
    /**
     * 对话列表（文字输入框）
     */
    EditText       inputEdit;
    /**
     * 对话列表（表情）
     */
    GridView       faceGridView;
    /**
     * 录音功能
     */
    ImageButton    voiceButton;
    /**
     * 发送按钮（消息）
     */
    Button         sendButton;
    /**
     * Text input row. The voice button hides it and chat_change_msg_bt shows it again.
     */
    View           textEditView;
    View           voiceEditView;
    /**
     * 对话列表： 大图查看功能
     */
    ImageView      bigImageView;
    /**
     * 用户信息按钮
     */
    ImageView      titleImage;
    /**
     * 保存图片按钮
     */
    ImageButton    saveButton;
    /**
     * 连接信息: 连接断开提示
     */
    View           lostConnectView;

    /**
     * 连接信息: 连接中提示
     */
    View           progressView;
    /**
     * 连接信息: 进度条
     */
    ImageView      progressImage;
    /**
     * 未读消息布局
     */
    View           unreadView;
    /**
     * 未读消息显示
     */
    TextView       unreadText;
    /**
     * Created once in initListView. It holds the on-screen message list that addMessage, the
     * handler and the image and popup callbacks index by position.
     */
    ChatMessageAdapter chatAdapter;
    ImageChoiceDialog  choiceDialog;
    /**
     * 当前可视最后一条消息index
     */
    int visibleIndex = 0;
    /**
     * 当前消息未读总数
     */
    int unreadCount  = 0;

    /**
     * Codes for handler: a send-failure toast, replacing a row after a send, starting the next
     * image upload, a toast of a given string, and an image ready to be sent.
     */
    private final int sendErrorWhat  = 501, updateMessageWhat = 502, uploadDoneWhat = 521, errorToastWhat = 503, imageSendWhat = 504;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. initViews creates chatAdapter before handleIntent and resendMessage use
        // it, and the receivers are registered last, after every view they touch has been looked
        // up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_chat);
        initViews();
        handleIntent(getIntent());
        // A message passed in the intent is sent again as a new copy through resendMessage, which
        // does nothing while offline or when canSend returns false.
        ImMessage message = (ImMessage) getIntent().getSerializableExtra(SuperChatActivity.chatMessageTag);
        Logger.logTest("onCreate : " + message);
        if (null != message)
        {
            resendMessage(message);
        }
        refreshNotification();
        registerReceivers();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses this instance for another chat. handleIntent switches the chat and the list is
        // emptied. A carried message is resent after a 500 ms delay rather than at once.
        super.onNewIntent(intent);
        handleIntent(intent);
        chatAdapter.setMessages(new ArrayList<ImMessage>());
        final ImMessage message = (ImMessage) intent.getSerializableExtra(SuperChatActivity.chatMessageTag);
        Logger.logTest("onNewIntent : " + message);
        if (null != message)
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    resendMessage(message);
                }
            }, 500);
        }
        refreshNotification();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshConnectionState();
        // Set before the notification cancel below. That call parses the chat id as an int to get
        // the notification id, so chat ids reaching this screen must be numeric strings.
        currentChatId = getChatId();
        loadSkinIcon(getApplicationContext(), titleImage, R.string.chat_title_info_icon, R.drawable.v2_img_user_info);
        NotificationHelper.cancelNotification(getApplicationContext(), Integer.parseInt(currentChatId));
        // Runs after currentChatId is set, so subclasses refresh while this chat already counts as
        // current.
        refreshChatInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads history every time the screen becomes visible. The trailing true is passed only
        // here; the pull-to-refresh load in initListView leaves it out.
        HistoryLoadTask task = new HistoryLoadTask(getSelfActivity(), getChatId(), isGroupChat(), listView, chatAdapter, true);
        task.execute();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops voice playback and clears currentChatId, so while this screen is in the background
        // the value no longer matches this chat.
        chatAdapter.stopPlayer();
        currentChatId = "X";
    }

    private void refreshNotification() {
        // Marks the record for the jid returned by DesCrypto.getJid as read. Called on create and
        // on every new intent.
        MeetRecordDao.markRead(this, DesCrypto.getJid(getApplicationContext()));
    }

    /**
     * 界面初始化
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.title_text);
        listView = (XListView) findViewById(R.id.lv_chat);
        faceGridView = (GridView) findViewById(R.id.face_view);
        inputEdit = (EditText) findViewById(R.id.chat_msg_edit);
        this.textEditView = findViewById(R.id.chat_edit_text_view);
        this.voiceEditView = findViewById(R.id.chat_edit_voice_view);
        this.sendButton = (Button) findViewById(R.id.chat_msg_send_bt);
        this.voiceButton = (ImageButton) findViewById(R.id.chat_msg_vioce_bt);
        this.saveButton = (ImageButton) findViewById(R.id.bid_img_save);
        //大图查看
        this.bigImageView = (ImageView) findViewById(R.id.bid_img_show);
        this.lostConnectView = findViewById(R.id.xmpp_lost_connect);
        this.progressImage = (ImageView) findViewById(R.id.progress_img);
        this.progressView = findViewById(R.id.progress_view);
        this.unreadView = findViewById(R.id.view_unread);
        this.unreadText = (TextView)findViewById(R.id.txt_unread);
        // Tapping the unread badge jumps to the first unread message (see onClick).
        unreadView.setOnClickListener(this);
        //表情设置
        FaceHelper.setupFaceGrid(getSelfActivity(), this.faceGridView, this.inputEdit);
        findViewById(R.id.title_back).setOnClickListener(this);
        //用户信息按钮
        this.titleImage = (ImageView) findViewById(R.id.title_img);
        this.titleImage.setImageResource(R.drawable.v2_img_user_info);
        this.titleImage.setOnClickListener(this);
        this.titleImage.setVisibility(View.VISIBLE);
        findViewById(R.id.chat_msg_pic_bt).setOnClickListener(this);
        findViewById(R.id.chat_msg_face_bt).setOnClickListener(this);
        findViewById(R.id.chat_msg_vioce_bt).setOnClickListener(this);
        findViewById(R.id.chat_msg_send_bt).setOnClickListener(this);
        findViewById(R.id.chat_change_msg_bt).setOnClickListener(this);
        initVoiceInput();
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Swaps the two buttons. Empty input shows the voice button and any text shows the
                // send button, so only one of them is visible at a time.
                if (0 == sequence.length())
                {
                    sendButton.setVisibility(View.GONE);
                    voiceButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    sendButton.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // On finger up, this brings back the send button if text is present and closes the face
        // grid. Returning false lets the EditText still handle the touch and take focus.
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (inputEdit.getText().length() > 0) {
                        sendButton.setVisibility(View.VISIBLE);
                        voiceButton.setVisibility(View.GONE);
                    }
                    faceGridView.setVisibility(View.GONE);
                }
                return false;
            }
        });
        // Creates chatAdapter if needed and wires the list callbacks, so it must run before any
        // code reads chatAdapter.
        initListView();
    }


    /**
     * Appends an incoming or external message and decides whether it gets a time header. It walks
     * back to the newest message that shows a time and compares whole minutes.
     */
    protected void addMessage(ImMessage message) {
        long lastTime = 0;
        for (int i = chatAdapter.getMessages().size() - 1; i >= 0; i--) {
            ImMessage lastMsg = chatAdapter.getMessages().get(i);
            if (lastMsg.isShowTime) {
                lastTime = lastMsg.time;
                break;
            }
        }
        // Integer division puts times into minute buckets. Example: a header at 125000 ms is
        // minute 2 and a new message at 179999 ms is also minute 2, so no header; at 180000 ms
        // (minute 3) it gets one. When no row has a header, lastTime stays 0 and a message with a
        // real epoch time gets one.
        if (lastTime / 60000 != message.time / 60000) {
            message.isShowTime = true;
        }
        chatAdapter.addMessage(message);
        chatAdapter.notifyDataSetChanged();
        // When the user has scrolled more than five rows back from the end, the position is kept
        // and the unread badge counts up instead. Example: with 20 messages, visibleIndex 10 is
        // below 15 and bumps the badge, while visibleIndex 16 scrolls to the end after 10 ms.
        if (visibleIndex < chatAdapter.getMessages().size() - 5) {
            showUnreadCount(++unreadCount);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(chatAdapter.getCount());
                }
            }, 10);

        }
    }

    /**
     * 初始化语音输入
     */
    private void initVoiceInput() {
        // An existing recorder is reused; only its callback is replaced.
        if (voiceRecorder == null)
        {
            voiceRecorder = new VoiceRecorder(this);
        }
        // A finished recording is sent as a voice message, and any exception from sendVoice
        // becomes a toast instead of propagating.
        voiceRecorder.setCallback(new VoiceRecorder.RecordCallback() {
            @Override
            public void onRecordFinished(String path, int voiceTime) {
                try {
                    sendVoice(path, voiceTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShortToastRes(SuperChatActivity.this, R.string.chat_send_voice_error);
                }
            }
        });
        // Press-and-hold recording: down starts, up stops with false and cancel stops with true.
        // Playback is stopped on every touch event, not only on down. Returning false leaves the
        // event to the button's own handling.
        findViewById(R.id.chat_voice_press_bt).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //录音时停止语音播放
                chatAdapter.stopPlayer();
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    voiceRecorder.startRecording();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    voiceRecorder.stopRecording(false);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    voiceRecorder.stopRecording(true);
                }
                return false;
            }
        });
    }

    /**
     * 刷新连接状态
     */
    private void refreshConnectionState() {
        // Three states: authenticated hides both banners, logging in shows the spinning progress
        // view, and anything else shows the lost-connection banner.
        if (XmppManager.getInstance().isAuthenticated()) {
            this.progressView.setVisibility(View.GONE);
            this.lostConnectView.setVisibility(View.GONE);
        } else {
            if (XmppManager.loggingIn) {
                this.progressView.setVisibility(View.VISIBLE);
                // The linear interpolator makes the loading animation run at a constant rate
                // instead of easing in and out.
                Animation animation = AnimationUtils.loadAnimation(getSelfActivity(), R.anim.super_line_loading_progress_anim);
                LinearInterpolator linearInterpolator = new LinearInterpolator();
                animation.setInterpolator(linearInterpolator);
                progressImage.startAnimation(animation);
                this.lostConnectView.setVisibility(View.GONE);
            } else {
                this.progressView.setVisibility(View.GONE);
                this.lostConnectView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the badge with the given count; the caller keeps unreadCount itself.
     */
    private void showUnreadCount(int count) {
        unreadView.setVisibility(View.VISIBLE);
        unreadText.setText(String.valueOf(count));
    }

    /**
     * Resets the counter and hides the badge. onScroll calls it once the bottom rows are in view.
     */
    private void clearUnread() {
        unreadCount = 0;
        unreadView.setVisibility(View.GONE);
    }
    private void initListView() {
        // Pulling down loads older history. Load-more at the bottom is turned off, and onLoadMore
        // only stops its indicator.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Same loader as onStart, but without the trailing flag.
                HistoryLoadTask task = new HistoryLoadTask(getSelfActivity(), getChatId(), isGroupChat(), listView, chatAdapter);
                task.execute();
            }

            @Override
            public void onLoadMore() {
                listView.stopLoadMore();
            }
        });
        // Lifting a finger on the list closes the keyboard and the face grid. Returning false
        // keeps normal scrolling.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    hideKeyboard();
                }
                return false;
            }
        });
        // An existing adapter is kept, so its messages survive a repeated call.
        if (null == chatAdapter)
        {
            this.chatAdapter = new ChatMessageAdapter(new ArrayList<ImMessage>(), getApplicationContext(), this);
        }
        listView.setAdapter(chatAdapter);
        // Watches the gap between the root view's height and the list's height, which grows when
        // something such as the soft keyboard shrinks the list.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastHeightDiff = 0;

            @Override
            public void onGlobalLayout() {
                // Each distinct gap is handled once. If it is over 100 px and fewer than 8 rows
                // lie from the first visible row to the end, the list jumps to the end. Example:
                // 50 rows with the first visible at 45 gives 5, under 8, so it scrolls; with the
                // first visible at 30 the position is left alone.
                int hDiff = listView.getRootView().getHeight() - listView.getHeight();
                if (lastHeightDiff == hDiff)
                    return;
                else
                    lastHeightDiff = hDiff;
                if (hDiff > 100
                        && (chatAdapter.getCount() - listView.getFirstVisiblePosition() < 8)) {
                    listView.setSelection(chatAdapter.getCount());
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                    case SCROLL_STATE_IDLE:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // visibleIndex stands in for the last visible row, two back from the end of the
                // visible range. Example: first visible 10 with 8 visible gives 16. addMessage
                // compares it with the list size.
                visibleIndex = firstVisibleItem + visibleItemCount - 2;
                // The rows below the view (total minus first minus visible) are at or under the
                // unread count, so the unread messages are showing. Example: 30 rows, first 20 and
                // 8 visible leave 2 below; with unreadCount 3 the badge clears.
                if (totalItemCount - firstVisibleItem - visibleItemCount <= unreadCount) {
                    clearUnread();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Every click except send closes the keyboard first. The face button shows the grid 100 ms
        // after asking the keyboard to close, and only when the grid was hidden. When the grid is
        // already shown, hideKeyboard hides it, so the button works as a toggle.
        if (view.getId() != R.id.chat_msg_send_bt) {
            if (view.getId() == R.id.chat_msg_face_bt) {
                if (faceGridView.getVisibility() == View.GONE) {
                    hideKeyboard();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            faceGridView.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                } else {
                    hideKeyboard();
                }
            } else
                hideKeyboard();
        }
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.view_unread:
                // Scrolls to the first unread message. Example: 40 rows with 3 unread selects
                // position 37.
                listView.setSelection(chatAdapter.getCount() - unreadCount);
                break;
            case R.id.chat_msg_pic_bt:
                // The choice dialog is built on first use and reused after that; both of its
                // buttons go to choiceListener.
                if (null == choiceDialog)
                    choiceDialog = new ImageChoiceDialog.Builder(getSelfActivity())
                            .setPositiveButton(R.string.choice_img_from_camera, choiceListener)
                            .setNegativeButton(R.string.choice_img_from_sdcard, choiceListener)
                            .create();
                if (!choiceDialog.isShowing())
                    choiceDialog.show();
                break;
            case R.id.chat_msg_vioce_bt:
                // Hiding the text row leaves the voice input row in its place.
                textEditView.setVisibility(View.GONE);
                break;
            case R.id.chat_msg_send_bt:
                try {
                    // A failure while sending text shows a toast instead of crashing the click
                    // handler.
                    sendText();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShortToastRes(this, R.string.chat_send_text_error);
                }
                break;
            case R.id.chat_change_msg_bt:
                textEditView.setVisibility(View.VISIBLE);
                break;
            case R.id.title_img:
                // Opens the info screen for the current chat id through onUserClick.
                onUserClick(getChatId());
                break;
        }
    }

    /**
     * Gate for every send and resend. While offline it shows a toast and refuses; otherwise the
     * subclass's canSend decides.
     */
    private boolean checkSendable() {
        if (!XmppManager.getInstance().isAuthenticated())
        {
            ToastUtil.showShortToastRes(this, R.string.chat_send_error_by_outline);
            return false;
        }
        else if(canSend())
        {
            return true;
        }
        else {
            return false;
        }
    }


    private void sendText() throws Exception {
        if (checkSendable())
        {
            // Face images in the input are turned into their text codes before sending. The input
            // is cleared before any network work starts.
            String text = FaceHelper.toFaceCode(inputEdit.getText());
            inputEdit.setText("");
            final ImMessage message;
            // A group message passes the chat id as the third argument and null as the second; a
            // single chat does the reverse.
            if (isGroupChat())
            {
                message = ImMessage.getTxtMessage(DesCrypto.getJid(getApplicationContext()), null, getChatId(), System.currentTimeMillis(), text);
            } else {
                message = ImMessage.getTxtMessage(DesCrypto.getJid(getApplicationContext()), getChatId(), null, System.currentTimeMillis(), text);
            }
            // packId joins the uid, a generated id and the local time. It becomes the XMPP stanza
            // id and is the key updateMessageWhat uses to find this row again.
            message.packId = message.uid + StringUtil.generateId() + message.time;
            // Shown at once. Unlike voice and image messages, a text message is first written to
            // the database only when sendToServer finishes.
            chatAdapter.addMessage(message);
            listView.setSelection(chatAdapter.getCount());
            final String finalText = text;
            // The send waits for TimeFetchTask. The time it returns goes into the body and also
            // replaces the message time on success.
            new TimeFetchTask(new TimeFetchTask.TimeCallback() {
                @Override
                public void onTimeReceived(long time) {
                    sendToServer(message, BodyBean.getBodyJson(message.packId, time, finalText), time);
                }
            }).execute();

        }
    }

    private void sendVoice(final String path, final int voiceTime) throws Exception {
        if (checkSendable())
        {
            final ImMessage message;
            if (isGroupChat())
            {
                message = ImMessage.getVoiceMessage(DesCrypto.getJid(getApplicationContext()), null, getChatId(), System.currentTimeMillis(), path, voiceTime, path);
            } else {
                message = ImMessage.getVoiceMessage(DesCrypto.getJid(getApplicationContext()), getChatId(), null, System.currentTimeMillis(), path, voiceTime, path);
            }
            message.packId = message.uid + StringUtil.generateId() + message.time;
            // Stored and shown before the upload, so the row exists while the file is being sent.
            TalkRecordDbManager.getInstance(getApplicationContext()).replaceMessage(message);
            chatAdapter.addMessage(message);
            listView.setSelection(chatAdapter.getCount());
            new TimeFetchTask(new TimeFetchTask.TimeCallback() {
                @Override
                public void onTimeReceived(final long time) {
                    // The file is uploaded once the time arrives, and only a successful upload
                    // leads to the XMPP send.
                    EttApiClient.uploadFile(path, new BaseHttpTask() {
                        @Override
                        public void onProgress(long total, long current, boolean uploadComplete) {

                        }

                        @Override
                        public void onMessage(String result) {
                            UploadVoiceResultBean resultBean;
                            try {
                                Gson gson = new Gson();
                                resultBean = gson.fromJson(result, UploadVoiceResultBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                resultBean = null;
                            }
                            // Success needs parseable JSON, code 1 and a first url. Any other code
                            // shows the server's msg, and anything else, including JSON that fails
                            // to parse, shows the generic voice error. Neither failure branch
                            // changes the message state.
                            if (null != resultBean && resultBean.code == 1 && null != resultBean.getFirstOne())
                            {
                                String url = resultBean.getFirstOne();
                                message.voiceurl = url;
                                sendToServer(message, BodyBean.getBodyJson(message.packId, time, voiceTime, url), time);
                            }
                            else if (null != resultBean && resultBean.code != 1)
                            {
                                ToastUtil.showShortToast(SuperChatActivity.this, resultBean.msg);
                            }
                            else
                            {
                                ToastUtil.showShortToastRes(SuperChatActivity.this, R.string.chat_send_voice_error);
                            }
                        }

                        @Override
                        public void onResult(HttpException error, String cookie) {
                            // onResult is handled as the failure path here: the message is marked
                            // -1, stored, and its row refreshed through the handler.
                            message.state = -1;
                            TalkRecordDbManager.getInstance(getApplicationContext()).replaceMessage(message);
                            handler.obtainMessage(updateMessageWhat, message).sendToTarget();
                            ToastUtil.showShortToastRes(SuperChatActivity.this, R.string.chat_send_voice_error);
                        }
                    });
                }
            }).execute();

        }
    }

    private void sendImage(String path, int width, int height) throws Exception {
        if (checkSendable())
        {
            ImMessage message;
            if (isGroupChat())
            {
                message = ImMessage.getImgMessage(DesCrypto.getJid(getApplicationContext()), null, getChatId(), System.currentTimeMillis(), path, path, path, width, height);
            }
            else
            {
                message = ImMessage.getImgMessage(DesCrypto.getJid(getApplicationContext()), getChatId(), null, System.currentTimeMillis(), path, path, path, width, height);
            }
            message.packId = message.uid + StringUtil.generateId() + message.time;
            // Stored and shown with the local path, then queued. The upload and the send happen
            // later in UploadThread.
            TalkRecordDbManager.getInstance(getApplicationContext()).replaceMessage(message);
            chatAdapter.addMessage(message);
            listView.setSelection(chatAdapter.getCount());
            synchronized (pendingImages) {
                pendingImages.add(message);
            }
            // A worker is started only when none is running; otherwise the running one leads to
            // the next upload through uploadDoneWhat.
            if (null == uploadThread || !uploadThread.running)
            {
                uploadThread = new UploadThread();
                uploadThread.start();
            }
        }
    }

    /**
     * Delivers one message and records the result. The work is posted to a Handler created on the
     * calling thread's looper, so callers must be on a looper thread, and the send runs after the
     * current callback returns.
     */
    private synchronized void sendToServer(final ImMessage chatMessage, final String body, final long time) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // For the customer service chat, the content is also posted over HTTP, chosen by
                // subject: content for 1, voiceurl for 2, bigurl for 3, and null for any other.
                // This happens in addition to the XMPP send below, not instead of it.
                if (getChatId().equals(getResources().getString(R.string.customer_jid))) {
                    String sendContent = null;
                    switch (chatMessage.subject) {
                        case 1:
                            sendContent = chatMessage.content;
                            break;
                        case 2:
                            sendContent = chatMessage.voiceurl;
                            break;
                        case 3:
                            sendContent = chatMessage.bigurl;
                            break;
                    }
                    EttApiClient.sendCustomerMessage(getSelfActivity(), String.valueOf(chatMessage.subject), sendContent, new BaseHttpTask() {
                        @Override
                        public void onProgress(long total, long current, boolean uploadComplete) {

                        }

                        @Override
                        public void onMessage(String result) {
                            try {
                                Gson gson = new Gson();
                                SuperBean superBean = gson.fromJson(result, SuperBean.class);
                                // A result other than 1 shows the server's message, and a parse
                                // failure shows the network error toast. Nothing here changes the
                                // message state.
                                if (superBean.getResult() != 1)
                                    ToastUtil.showShortToast(getSelfActivity(), superBean.getMsg());
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.logError(e.toString());
                                ToastUtil.showShortToastRes(getSelfActivity(), R.string.net_error);
                            }
                        }

                        @Override
                        public void onResult(HttpException error, String cookie) {

                        }
                    });
                }

                org.jivesoftware.smack.packet.Message newMessage;
                try {
                    // Group chats join the room through XmppManager and send a groupchat stanza.
                    // The stanza id is set to packId so later updates match the row.
                    if (isGroupChat()) {
                        MultiUserChat muc = XmppManager.joinGroupChat(getChatId(), getApplicationContext());
                        newMessage = new org.jivesoftware.smack.packet.Message(muc.getRoom(), org.jivesoftware.smack.packet.Message.Type.groupchat);
                        newMessage.setBody(body);
                        newMessage.setFrom(DesCrypto.getJid(getApplicationContext()) + "@im.chat-server.example");
                        newMessage.setStanzaId(chatMessage.packId);
                        muc.sendMessage(newMessage);
                    } else {
                        // Single chats request a delivery receipt and register an acknowledgement
                        // listener that only logs.
                        Chat chat = XmppManager.getInstance().createChat2(getChatId(), (ChatMessageListener) null);
                        newMessage = new org.jivesoftware.smack.packet.Message(
                                chat.getParticipant(),
                                org.jivesoftware.smack.packet.Message.Type.chat);
                        newMessage.setBody(body);
                        newMessage.setFrom(DesCrypto.getJid(getApplicationContext()) + "@im.chat-server.example");
                        newMessage.setStanzaId(chatMessage.packId);
                        DeliveryReceiptRequest.addTo(newMessage);
                        chat.sendMessage(newMessage);
                        String stanza = newMessage.getStanzaId();
                        XmppManager.getInstance().getTcpConnection().addStanzaIdAcknowledgedListener(stanza, new StanzaListener() {
                            @Override
                            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                                Logger.logXmpp("消息确认: " + packet.getStanzaId() + ((org.jivesoftware.smack.packet.Message) packet).getBody() + " service acked ");
                            }
                        });
                    }
                    // On success the message gets state 1, the fetched time replaces the local
                    // time, both stores are updated, and the handler swaps in the row so its time
                    // header is computed again.
                    chatMessage.packId = newMessage.getStanzaId();
                    chatMessage.state = 1;
                    chatMessage.time = time;
                    TalkRecordDbManager.getInstance(getApplicationContext()).replaceMessage(chatMessage);
                    MeetRecordDao.getInstance(getSelfActivity()).saveMessage(chatMessage, true);
                    handler.obtainMessage(updateMessageWhat, chatMessage).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError("SEND E " + e.toString());
                    handler.sendEmptyMessage(sendErrorWhat);
                    handler.obtainMessage(updateMessageWhat, chatMessage).sendToTarget();
                    chatMessage.state = -1;
                    TalkRecordDbManager.getInstance(getApplicationContext()).replaceMessage(chatMessage);
                    MeetRecordDao.getInstance(getSelfActivity()).saveMessage(chatMessage, true);
                }
            }
        });

    }

    /**
     * 隐藏输入界面相关内容
     */
    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        // Also resets the buttons to voice mode and hides the face grid, whether or not the input
        // holds text.
        sendButton.setVisibility(View.GONE);
        voiceButton.setVisibility(View.VISIBLE);
        faceGridView.setVisibility(View.GONE);
    }

    /**
     * 注册广播
     */
    private void registerReceivers() {
        // Each receiver is registered in its own try block, so a failure with the first still lets
        // the second register.
        try
        {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("broadcast_tag_meaasge2");
            if (null == messageReceiver) {
                messageReceiver = new MessageReceiver();
            }
            registerReceiver(messageReceiver, intentFilter);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            IntentFilter connectFilter = new IntentFilter();
            connectFilter.addAction("broadcast_tag_connect2");
            if (null == connectReceiver) {
                connectReceiver = new ConnectionReceiver();
            }
            registerReceiver(connectReceiver, connectFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注销广播
     */
    private void unregisterReceivers() {
        // Unregistered separately, so an exception for one does not skip the other.
        try {
            unregisterReceiver(messageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(connectReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picking from the album sets the static ImgCardListActivity.maxSelect to 9 before opening the
     * folder list; the camera option goes through CameraCapture.requestCamera. The dialog is
     * cancelled in both cases.
     */
    DialogInterface.OnClickListener choiceListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    ImgCardListActivity.maxSelect = 9;
                    Intent intent = new Intent(getSelfActivity(), ImgFolderListActivity.class);
                    startActivityForResult(intent, requestCodeAlbum);
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    CameraCapture.requestCamera(getHostActivity());
                    break;
            }
            dialog.cancel();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path;
        // Only RESULT_OK results are handled; any other result code is ignored without a message.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case requestCodeCamera:
                    // The camera photo path is read from SharedPrefs under cameraPathKey. If no
                    // file exists there, a toast reports failure.
                    path = SharedPrefs.getString2(getSelfActivity(), cameraPathKey, "");
                    if (new File(path).exists())
                    {
                        final String finalPath = path;
                        // Image details are loaded off the main thread. imageSendWhat then hands
                        // them to handler, which calls sendImage on the main thread.
                        new Thread() {
                            @Override
                            public void run() {
                                ImageFileHelper.ImageItem item = ImageFileHelper.loadImageItem(getApplicationContext(), finalPath);
                                handler.obtainMessage(imageSendWhat, item).sendToTarget();
                            }
                        }.start();
                    }
                    else
                    {
                        ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_to_get_img);
                    }
                    break;
                case requestCodeAlbum:
                    if (null != data)
                    {
                        Bundle bundle = data.getExtras();
                        List<String> files = null;
                        // Album results arrive as the string list "files". One background thread
                        // loads the paths in order and posts each separately, so the images are
                        // queued in selection order.
                        if (bundle != null && null != bundle.getStringArrayList("files"))
                        {
                            files = bundle.getStringArrayList("files");
                        }
                        if (null != files && files.size() >= 1)
                        {
                            final List<String> paths = files;
                            new Thread() {
                                @Override
                                public void run() {
                                    for (String filePath : paths) {
                                        ImageFileHelper.ImageItem item = ImageFileHelper.loadImageItem(getApplicationContext(), filePath);
                                        handler.obtainMessage(imageSendWhat, item).sendToTarget();
                                    }
                                }
                            }.start();
                        }
                        else
                        {
                            ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_to_get_img);
                        }
                    }
                    break;
                default:
                    break;
            }
    }

    /**
     * Created in a field initializer while the activity is constructed, so it runs on the main
     * looper. View and adapter changes from background callbacks go through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            ImMessage message;
            switch (what) {
                case sendErrorWhat:
                    ToastUtil.showShortToastRes(SuperChatActivity.this, R.string.chat_send_error);
                    break;
                case updateMessageWhat:
                    try {
                        message = (ImMessage) msg.obj;
                        // Searches from the newest row for a matching packId and replaces that row
                        // with the updated object.
                        int index = -1;
                        List<ImMessage> temp = chatAdapter.getMessages();
                        for (int i = temp.size() - 1; i >= 0; i--) {
                            ImMessage oldMessage = temp.get(i);
                            if (message.packId.equals(oldMessage.packId)) {
                                index = i;
                                long lastTime = 0;
                                // The header is computed again against the newest header at or
                                // before this row. j starts at i, so the row's own earlier header
                                // counts. Example: its old header at 60000 ms (minute 1) and a new
                                // time of 125000 ms (minute 2) differ, so the header is kept.
                                for (int j = i; j >= 0; j--) {
                                    ImMessage lastMsg = temp.get(j);
                                    if (lastMsg.isShowTime) {
                                        lastTime = lastMsg.time;
                                        break;
                                    }
                                }
                                if (lastTime / 60000 != message.time / 60000) {
                                    message.isShowTime = true;
                                }
                                temp.remove(index);
                                temp.add(index, message);
                                chatAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(e.toString());
                    }
                    break;
                case errorToastWhat:
                    ToastUtil.showShortToast(SuperChatActivity.this, (String) msg.obj);
                    break;
                case imageSendWhat:
                    ImageFileHelper.ImageItem item = (ImageFileHelper.ImageItem) msg.obj;
                    try {
                        // A failure in sendImage becomes an errorToastWhat message carrying the
                        // image error text.
                        sendImage(item.path, item.width, item.height);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        handler.obtainMessage(errorToastWhat, getResources().getString(R.string.chat_send_img_error)).sendToTarget();
                    }
                    break;
                case uploadDoneWhat:
                    // After each upload, a new worker starts for the next queued image, or the
                    // current worker is marked finished when the queue is empty.
                    if (pendingImages.size() != 0) {
                        uploadThread = new UploadThread();
                        uploadThread.start();
                    } else if (null != uploadThread) {
                        uploadThread.running = false;
                        uploadThread = null;
                    }
                    break;
            }
        }
    };

    @Override
    public void onImageTouch(int position, Drawable... drawables) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        bigImageView.setVisibility(View.VISIBLE);
        final ImMessage message = chatAdapter.getMessages().get(position);
        // Own messages whose local file still exists show that file, and saving copies it.
        if (message.isSend && message.content != null && new File(message.content).exists()) {
            //发送方，直接显示上传文件
            ImageHelper.displayFileImage(message.content, bigImageView);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saves into FileUtil.getImageDir() as the current millisecond time plus
                    // ".jpg", then broadcasts a media scan request for the new file.
                    String path = FileUtil.getImageDir();
                    new File(path).mkdirs();
                    path += System.currentTimeMillis() + imageSuffix;
                    FileUtil.copyFile(message.content, path);
                    saveButton.setVisibility(View.GONE);
                    ToastUtil.showShortToast(getSelfActivity(), "图片已保存至" + path);
                    Uri imgUri = FileUtil.getFileUri(new File(path));
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imgUri));
                }
            });
        } else {
            // Until the big image finishes loading, the save button only shows a loading toast;
            // onLoadingComplete replaces this listener.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtil.showShortToastRes(getSelfActivity(), R.string.img_is_loading);
                }
            });
            // The first drawable passed in, if any, is shown while bigurl loads.
            Drawable drawable = null;
            if (null != drawables && drawables.length != 0)
                drawable = drawables[0];
            ImageHelper.displayImageWithListener(message.bigurl, drawable, bigImageView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String url, View view) {

                }

                @Override
                public void onLoadingFailed(String uri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String path = FileUtil.getImageDir();
                            new File(path).mkdirs();
                            // Copies the file that Universal Image Loader's disk cache holds for
                            // bigurl.
                            File file = ImageLoader.getInstance().getDiskCache().get(message.bigurl);
                            path += System.currentTimeMillis() + imageSuffix;
                            FileUtil.copyFile(file.getAbsolutePath(), path);
                            saveButton.setVisibility(View.GONE);
                            ToastUtil.showShortToast(getSelfActivity(), "图片已保存至" + path);
                            Uri imgUri = FileUtil.getFileUri(new File(path));
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imgUri));
                        }
                    });
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        // A long press reveals the save button. A tap clears the bitmap and closes the viewer and
        // the button.
        bigImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                saveButton.setVisibility(View.VISIBLE);
                return true;
            }
        });
        bigImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bigImageView.setImageBitmap(null);
                bigImageView.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onItemTouch(int position, View parent, View pressedView, int x, int y) {
        // Builds a popup of actions for the pressed row: resend for own messages only, copy for
        // subject 1 only, and forward.
        final ImMessage message = chatAdapter.getMessages().get(position);
        View popupView = LayoutInflater.from(this).inflate(R.layout.base_frame_popup_txt, null);
        int popupWidth = DensityUtil.dpToPx(getApplicationContext(), 155f);
        int offSet = DensityUtil.dpToPx(getApplicationContext(), 43f);
        TextView resendText = (TextView) popupView.findViewById(R.id.text_1);
        TextView copyText = (TextView) popupView.findViewById(R.id.text_2);
        TextView forwardText = (TextView) popupView.findViewById(R.id.text_3);
        View line_1 = popupView.findViewById(R.id.text_line_1);
        View line_2 = popupView.findViewById(R.id.text_line_2);
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // State 2 blocks resend with an in-progress toast; any other state sends a new
                // copy.
                if (message.state == 2) {
                    ToastUtil.showShortToast(getSelfActivity(), "消息正在发生中..");
                } else {
                    resendMessage(message);
                }
            }
        });
        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                StringUtil.copyToClipboard(message.content, getApplicationContext());
                ToastUtil.showShortToastRes(getSelfActivity(), R.string.hint_copy_text);
            }
        });

        forwardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Forwarding is allowed for subject 1, and for subject 3 when smallurl contains
                // "http", which upload success sets. Other messages get an in-progress or a
                // cannot-forward toast.
                if ((message.subject == 3 && message.smallurl != null && message.smallurl.contains("http")) || message.subject == 1) {
                    Intent intent = new Intent(getSelfActivity(), ForwardActivity.class);
                    intent.putExtra(chatMessageTag, ImMessage.copyImMessage(message));
                    startActivity(intent);
                }
                else if (message.state == 2) {
                    ToastUtil.showShortToast(getSelfActivity(), "消息正在发生中..");
                } else {
                    ToastUtil.showShortToast(getSelfActivity(), "错误的消息，无法转发..");
                }
            }
        });

        if (!message.isSend) {
            resendText.setVisibility(View.GONE);
            line_1.setVisibility(View.GONE);
        } else {
            resendText.setVisibility(View.VISIBLE);
            line_1.setVisibility(View.VISIBLE);
        }
        if (message.subject == 1) {
            copyText.setVisibility(View.VISIBLE);
            line_2.setVisibility(View.VISIBLE);
        } else {
            copyText.setVisibility(View.GONE);
            line_2.setVisibility(View.GONE);
        }

        // Only one popup at a time: a showing one is closed before the field is replaced.
        if (popupWindow !=null && popupWindow.isShowing())
        {
            popupWindow.dismiss();
        }
        popupWindow = new PopupWindow(popupView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        // With a background drawable and focus set, a touch outside the popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // Centres the 155 dp popup horizontally on the touch x.
        int xoff = x - popupWidth / 2;
        int yoff = 0;
        // showAsDropDown puts the popup's top at the parent's bottom plus the offset, so
        // -(parentHeight - y) puts it at the touch point. Rows more than 40 dp down use the
        // down-arrow layout and rise a further 43 dp to sit above the touch; rows near the top use
        // the up-arrow layout below it.
        if (pressedView.getY() > DensityUtil.dpToPx(getApplicationContext(), 40f)) {
            yoff = parent.getHeight() - y + offSet;
            popupView.findViewById(R.id.popup_up).setVisibility(View.GONE);
            popupView.findViewById(R.id.popup_down).setVisibility(View.VISIBLE);
        } else {
            yoff = parent.getHeight() - y;
            popupView.findViewById(R.id.popup_up).setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.popup_down).setVisibility(View.GONE);
        }
        popupWindow.showAsDropDown(parent, xoff, -yoff);
    }

    private void loadHistory() {
        new TimeFetchTask(new TimeFetchTask.TimeCallback() {
            @Override
            public void onTimeReceived(long time) {

            }
        }).execute();
    }

    public void resendMessage(final ImMessage message) {
        if (checkSendable())
        {
            // Sends a copy as a new row and leaves the original row unchanged. Nothing is uploaded
            // again: voice and image copies reuse their stored urls, and each body is rebuilt from
            // the copy's fields after a fresh time. A subject other than 1 to 3 sends nothing but
            // is still added to the list.
            final ImMessage copy = ImMessage.copyImMessage(message);
            switch (copy.subject)
            {
                case 1:
                    new TimeFetchTask(new TimeFetchTask.TimeCallback() {
                        @Override
                        public void onTimeReceived(final long time) {
                            sendToServer(copy, BodyBean.getBodyJson(copy.packId, time, copy.content), time);
                        }
                    }).execute();
                    break;
                case 2:
                    new TimeFetchTask(new TimeFetchTask.TimeCallback() {
                        @Override
                        public void onTimeReceived(final long time) {
                            sendToServer(copy, BodyBean.getBodyJson(copy.packId, time, copy.voicetime, copy.voiceurl), time);
                        }
                    }).execute();
                    break;
                case 3:
                    new TimeFetchTask(new TimeFetchTask.TimeCallback() {
                        @Override
                        public void onTimeReceived(final long time) {
                            sendToServer(copy, BodyBean.getBodyJson(copy.packId, time, copy.smallurl, copy.bigurl, copy.height, copy.width), time);
                        }
                    }).execute();
                    break;
            }
            chatAdapter.addMessage(copy);
            listView.setSelection(chatAdapter.getCount());
        }
    }

    @Override
    public void onUserClick(String jid) {
        // The customer service jid opens CustomerInfoActivity; any other jid opens
        // PersonalInfoActivity with the jid under "tag_jid".
        if (jid.equals(getResources().getString(R.string.customer_jid)))
            startActivity(new Intent(getHostActivity(), CustomerInfoActivity.class));
        else {
            Intent intent = new Intent(getSelfActivity(), PersonalInfoActivity.class);
            intent.putExtra("tag_jid", jid);
            startActivity(intent);
        }
    }

    /**
     * 消息广播接收器
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Messages arrive as the Serializable extra "message". Broadcasts without one are
            // ignored.
            ImMessage message = (ImMessage) intent.getSerializableExtra("message");
            if (message != null) {
                onReceiveMessage(message);
            }
        }
    }


    /**
     * xmpp连接情况变化广播接收器
     */
    private class ConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshConnectionState();
        }

    }
    /**
     * 发送图片
     */
    class UploadThread extends Thread {

        /**
         * Set false when the thread finds the queue empty or when uploadDoneWhat finds nothing
         * left. sendImage reads it to decide whether to start a worker.
         */
        boolean running = true;

        @Override
        public void run() {
            super.run();
            running = true;
            try {
                final ImMessage message;
                // Each thread takes at most one image. The next thread starts from handler on
                // uploadDoneWhat, so uploads run one after another.
                synchronized (pendingImages) {
                    message = pendingImages.poll();
                }
                if (null != message) {
                    EttApiClient.uploadFile(message.content, new BaseHttpTask() {
                        @Override
                        public void onProgress(long total, long current, boolean uploadComplete) {
                            // Percent example: 512 of 2048 bytes gives 25%. Only counts within
                            // range update the row's progress text, and the text reference is
                            // dropped once the upload ends.
                            if (current <= total && total > 0 && current > 0) {
                                String percent = (current * 100 / total) + "%";
                                Logger.logTest("发送中。。。 " + percent +" "+message.txt_progress);
                                if (null != message.txt_progress)
                                    message.txt_progress.setText(percent);
                            }
                        }

                        @Override
                        public void onMessage(String result) {
                            message.txt_progress = null;
                            UploadImgResultBean resultBean;
                            try {
                                Gson gson = new Gson();
                                resultBean = gson.fromJson(result, UploadImgResultBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                resultBean = null;
                            }
                            // On success both urls are stored and the send goes through
                            // TimeFetchTask. Every outcome ends with uploadDoneWhat so the queue
                            // keeps moving.
                            if (null != resultBean && resultBean.code == 1 && null != resultBean.getFirstOne())
                            {
                                message.smallurl = resultBean.getFirstOne().smallurl;
                                message.bigurl = resultBean.getFirstOne().bigurl;
                                new TimeFetchTask(new TimeFetchTask.TimeCallback() {
                                    @Override
                                    public void onTimeReceived(long time) {
                                        sendToServer(message, BodyBean.getBodyJson(message.packId, time, message.smallurl, message.bigurl, message.height, message.width), time);
                                    }
                                }).execute();
                            }
                            else if (null != resultBean && resultBean.code != 1)
                            {
                                ToastUtil.showShortToast(SuperChatActivity.this, resultBean.msg);
                            }
                            else
                            {
                                ToastUtil.showShortToastRes(SuperChatActivity.this, R.string.chat_send_img_error);
                            }
                            handler.sendEmptyMessage(uploadDoneWhat);
                        }

                        @Override
                        public void onResult(HttpException error, String cookie) {
                            // onResult is the failure path here: a toast, then the next queued
                            // image.
                            message.txt_progress = null;
                            ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_to_get_img);
                            handler.sendEmptyMessage(uploadDoneWhat);
                        }
                    });
                } else {
                    running = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the static queue drops images still waiting from any instance; the other lines
        // release this screen's references.
        super.onDestroy();
        unregisterReceivers();
        chatAdapter = null;
        choiceDialog = null;
        synchronized (pendingImages) {
            pendingImages.clear();
        }
        uploadThread = null;
        messageReceiver = null;
        voiceRecorder = null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume keys change the music stream by one step with the system volume UI and are
        // consumed. Back closes the image viewer if it is open and otherwise finishes. Every other
        // key returns false.
        boolean isConsumed = false;
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        Integer volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                am.setStreamVolume(AudioManager.STREAM_MUSIC, volume + 1, AudioManager.FLAG_SHOW_UI);
                isConsumed = true;

                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                am.setStreamVolume(AudioManager.STREAM_MUSIC, volume - 1, AudioManager.FLAG_SHOW_UI);
                isConsumed = true;
                break;
            default:
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (bigImageView.getVisibility() == View.VISIBLE)
                    {
                        bigImageView.setImageBitmap(null);
                        bigImageView.setVisibility(View.GONE);
                        saveButton.setVisibility(View.GONE);
                    }
                    else
                    {
                        finish();
                    }
                }
                break;
        }

        return isConsumed;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case 102:
                // An empty permission array counts as denied. When granted, recording starts at
                // once.
                if (permissions.length == 0 || PermissionHelper.isPermissionDenied(this, permissions[0])) {
                    Toast.makeText(this, R.string.record_audio_denied, Toast.LENGTH_SHORT).show();
                } else
                    voiceRecorder.startRecording();
                break;
            case 103:
                // When granted, the camera is launched through CameraCapture.
                if (permissions.length == 0 || PermissionHelper.isPermissionDenied(this, permissions[0])) {
                    Toast.makeText(this, R.string.open_camera_denied, Toast.LENGTH_SHORT).show();
                } else
                    CameraCapture.launchCamera(getHostActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Called on every onResume, after currentChatId is set.
     */
    public abstract void refreshChatInfo();
    /**
     * 处理intent
     *
     * @param intent
     */
    public abstract void handleIntent(Intent intent);

    /**
     * 处理接受到的消息
     *
     * @param message
     */
    public abstract void onReceiveMessage(ImMessage message);

    /**
     * @return 是否允许发送消息
     */
    public abstract boolean canSend();

    /**
     * @return chatId
     */
    public abstract String getChatId();

    /**
     * @return 是否是群聊
     */
    public abstract boolean isGroupChat();

}
