/*
 * Binds a list of chat messages to rows that show sent messages on the right and received ones on
 * the left. Each row shows text, a voice clip or an image, plus send status, an optional time
 * header and an avatar. getView picks the side and its views and hides every content view. It then
 * hands off by subject to bindTextMessage, bindVoiceMessage or bindImageMessage. Voice rows share
 * the downloadTasks map with downloadVoice, so a URL whose task is still downloading is not
 * fetched again. LongPressListener turns raw touches into short and long presses, which are
 * reported through ChatCallback along with avatar lookups. Incoming lists are copied, so later
 * changes to the caller's list only show after setMessages.
 */
package com.fenvolio.wxapp.frame.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.face.FaceHelper;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.util.DownloadTask;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.TimeUtil;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.voice.VoicePlayer;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天信息列表适配器
 */
public class ChatMessageAdapter extends BaseAdapter {

    /**
     * The adapter's own list. The constructor and setMessages fill it with copies of the caller's
     * elements, and getMessages hands out this list itself rather than a copy.
     */
    private List<ImMessage> messages;
    LayoutInflater inflater;
    /**
     * Receives avatar URL lookups and every avatar click, long press and image tap raised by the
     * rows.
     */
    ChatCallback listener;

    /**
     * Copies the items one by one so the adapter's list is separate from the caller's; a null
     * items list throws here.
     */
    public ChatMessageAdapter(List<ImMessage> items, Context context, ChatCallback listener) {
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        messages = new ArrayList<ImMessage>();
        for (ImMessage message : items) {
            messages.add(message);
        }
    }

    /**
     * Replaces the whole list with a fresh copy and redraws. Call it when the source list changed,
     * since the adapter never reads the caller's list again.
     */
    public void setMessages(List<ImMessage> items) {
        messages = new ArrayList<ImMessage>();
        for (ImMessage message : items) {
            messages.add(message);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made to it change what the list view shows at its next
     * redraw.
     */
    public List<ImMessage> getMessages() {
        if (messages == null) {
            messages = new ArrayList<ImMessage>();
        }
        return messages;
    }

    public void addMessage(ImMessage item) {
        this.messages.add(item);
        this.notifyDataSetChanged();
    }

    /**
     * 获取上一页加入到链表头部
     */
    public void prependMessages(List<ImMessage> items) {
        // Inserts the older page in front of the current messages, in its given order, so every
        // existing position shifts by items.size(). With 20 messages loaded and 10 prepended, the
        // old first message moves from position 0 to 10.
        this.messages.addAll(0, items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so a message's id changes when messages are prepended.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.base_frame_item_list_chat, null);
        }
        final View rowView = convertView;
        final ImMessage message = messages.get(position);
        // A new holder is filled on every call and the views are looked up each time; nothing is
        // stored in the row's tag.
        final ViewHolder holder = new ViewHolder();
        holder.leftView = convertView.findViewById(R.id.left_view);
        holder.rightView = convertView.findViewById(R.id.right_view);
        holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
        holder.imageContainer = convertView.findViewById(R.id.activity_chat_message_img2_view);
        // Sent messages use the right-hand views, whose ids end in 2, and received ones use the
        // left-hand views. The time label and image container are looked up before this choice.
        if (message.isSend) {
            holder.rightView.setVisibility(View.VISIBLE);
            holder.leftView.setVisibility(View.GONE);
            holder.contentText = (TextView) convertView.findViewById(R.id.activity_chat_message_text2);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.activity_chat_user_photo2);
            holder.sendingProgress = (ProgressBar) convertView.findViewById(R.id.activity_chat_message_sending2);
            holder.failIcon = (ImageView) convertView.findViewById(R.id.activity_chat_message_send_fail2);
            holder.imageView = (ImageView) convertView.findViewById(R.id.activity_chat_message_img2);
            holder.progressText = (TextView) convertView.findViewById(R.id.txt_progress2);
            holder.voiceView = convertView.findViewById(R.id.activity_chat_message_voice2);
            holder.voiceTimeText = (TextView) convertView.findViewById(R.id.voice_time2);
            holder.voiceIcon = (ImageView) convertView.findViewById(R.id.voice_img2);
        } else {
            holder.rightView.setVisibility(View.GONE);
            holder.leftView.setVisibility(View.VISIBLE);
            holder.progressText = (TextView) convertView.findViewById(R.id.txt_progress2);
            holder.contentText = (TextView) convertView.findViewById(R.id.activity_chat_message_text);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.activity_chat_user_photo);
            holder.sendingProgress = (ProgressBar) convertView.findViewById(R.id.activity_chat_message_sending);
            holder.failIcon = (ImageView) convertView.findViewById(R.id.activity_chat_message_send_fail);
            holder.imageView = (ImageView) convertView.findViewById(R.id.activity_chat_message_img);
            holder.voiceView = convertView.findViewById(R.id.activity_chat_message_voice);
            holder.voiceTimeText = (TextView) convertView.findViewById(R.id.voice_time);
            holder.voiceIcon = (ImageView) convertView.findViewById(R.id.voice_img);
        }
        // Every content view is hidden first because rows are recycled; a row that last showed an
        // image would otherwise keep it visible under a text message. A subject other than 1, 2 or
        // 3 leaves the row with no content shown.
        holder.progressText.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.GONE);
        holder.imageContainer.setVisibility(View.GONE);
        holder.voiceView.setVisibility(View.GONE);
        holder.contentText.setVisibility(View.GONE);
        switch (message.subject) {
            case 1:
                bindTextMessage(holder, message);
                // Text bubbles react only to long press. They report the position, the bubble, the
                // whole row and the touch-down point.
                holder.contentText.setOnTouchListener(new LongPressListener() {
                    @Override
                    public void onLongPress(int x, int y) {
                        listener.onItemTouch(position, holder.contentText, rowView, x, y);
                    }

                    @Override
                    public void onShortPress() {
                    }
                });
                break;
            case 2:
                bindVoiceMessage(holder, message, position, convertView);
                break;
            case 3:
                bindImageMessage(holder, message);
                // A short press hands the drawable currently in the image view to onImageTouch. A
                // long press reports the same way a text bubble does.
                holder.imageView.setOnTouchListener(new LongPressListener() {
                    @Override
                    public void onLongPress(int x, int y) {
                        listener.onItemTouch(position, holder.imageView, rowView, x, y);
                    }

                    @Override
                    public void onShortPress() {
                        Drawable drawable = holder.imageView.getDrawable();
                        listener.onImageTouch(position, drawable);
                    }
                });
                break;
        }

        //显示消息状态
        if (message.state == -1) {
            holder.failIcon.setVisibility(View.VISIBLE);
        } else {
            holder.failIcon.setVisibility(View.GONE);
        }
        if (message.state == 2) {
            holder.sendingProgress.setVisibility(View.VISIBLE);
        } else {
            holder.sendingProgress.setVisibility(View.GONE);
        }
        // Only messages flagged isShowTime get the formatted time header; this adapter never sets
        // that flag itself.
        if (message.isShowTime) {
            holder.timeText.setText(TimeUtil.formatChatTime(message.time));
            holder.timeText.setVisibility(View.VISIBLE);
        } else {
            holder.timeText.setVisibility(View.GONE);
        }
        // Own messages load the stored photo from getPhotoDir, and received ones ask the callback
        // for the friend's avatar URL. Both drawable arguments are the default user image.
        if (message.isSend) {
            ImageHelper.displayImageWithRes(getPhotoDir(), holder.avatarView,
                    R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);
        } else {
            ImageHelper.displayImageWithRes(listener.getAvatarUrl(message.friend_id),
                    holder.avatarView, R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);
        }
        // Tapping the avatar reports the message's uid for own messages and friend_id for received
        // ones.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.isSend) {
                    listener.onUserClick(message.uid);
                } else {
                    listener.onUserClick(message.friend_id);
                }
            }
        });
        return convertView;
    }

    /**
     * Cached after the first non-null read; while the preference returns null it is read again on
     * each call.
     */
    private String photoDir;

    private String getPhotoDir() {
        if (photoDir == null) {
            photoDir = SharedPrefs.getString2(inflater.getContext(), "photo", null);
        }
        return photoDir;
    }

    /**
     * Holds the views chosen for one side of a row during a single getView call.
     */
    class ViewHolder {
        private View leftView;
        private View rightView;
        private TextView timeText;
        TextView contentText;
        private ImageView avatarView;
        private ProgressBar sendingProgress;
        private ImageView failIcon;
        ImageView imageView;
        private View imageContainer;
        private TextView progressText;
        private View voiceView;
        private TextView voiceTimeText;
        ImageView voiceIcon;

        private ViewHolder() {
        }
    }

    /**
     * Stops the shared VoicePlayer, which every voice row plays through.
     */
    public void stopPlayer() {
        VoicePlayer.getInstance().stop();
    }

    /**
     * If FaceHelper throws, the raw content is set as plain text, so the message still shows.
     */
    private void bindTextMessage(ViewHolder holder, ImMessage message) {
        holder.imageView.setVisibility(View.GONE);
        holder.imageContainer.setVisibility(View.GONE);
        holder.voiceView.setVisibility(View.GONE);
        holder.contentText.setVisibility(View.VISIBLE);
        try {
            FaceHelper.setFaceText(inflater.getContext(), holder.contentText, message.content);
        } catch (Exception e) {
            e.printStackTrace();
            holder.contentText.setText(message.content);
        }
    }
    private void bindVoiceMessage(final ViewHolder holder, final ImMessage message, final int position, View view) {
        holder.voiceView.setVisibility(View.VISIBLE);
        holder.contentText.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.GONE);
        holder.imageContainer.setVisibility(View.GONE);
        // Bubble width grows from 80dp at 0 seconds to 170dp at 10 seconds and stays at 170dp
        // above that. With integer maths a 4-second clip gets 80 + 90*4/10 = 116dp and a 3-second
        // one 80 + 27 = 107dp.
        int width;
        if (message.voicetime > 10) {
            width = DensityUtil.dipToPx(inflater.getContext(), 80 + (170 - 80) * 10 / 10);
        } else {
            width = DensityUtil.dipToPx(inflater.getContext(), 80 + (170 - 80) * message.voicetime / 10);
        }
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.voiceView.setLayoutParams(lparams);
        // Received clips request their download as soon as they are bound, so the file can already
        // be on disk at the first tap.
        if (!message.isSend) {
            downloadVoice(holder, message);
        }
        // The label reads as downloading only while this URL has a task in the map that is still
        // flagged as downloading. Otherwise it shows the length, such as 7".
        if (!message.isSend && downloadTasks.get(message.voiceurl) != null
                && downloadTasks.get(message.voiceurl).downloading) {
            holder.voiceTimeText.setText(R.string.chat_voice_downing);
        } else {
            holder.voiceTimeText.setText(message.voicetime + "\"");
        }
        // The download callback compares this tag with its message. Without the tag, a recycled
        // row could be given another message's duration.
        holder.voiceTimeText.setTag(message);
        // Voice rows ignore long press. A short press finds the local file, then plays it or
        // fetches it.
        holder.voiceView.setOnTouchListener(new LongPressListener() {
            @Override
            public void onLongPress(int x, int y) {
            }
            @Override
            public void onShortPress() {
                String voicePath;
                if (message.isSend) {
                    // A sent clip that is still sending (state 2) plays from message.content, used
                    // as a local path. Every other clip uses the path derived from voiceurl.
                    if (message.state == 2) {
                        voicePath = message.content;
                    } else {
                        voicePath = FileUtil.getVoiceFilePath(message.voiceurl, inflater.getContext());
                    }
                } else {
                    voicePath = FileUtil.getVoiceFilePath(message.voiceurl, inflater.getContext());
                }
                File file = new File(voicePath);
                if (file.exists()) {
                    VoicePlayer player = VoicePlayer.getInstance();
                    // The last argument of play differs between sent and received clips. If play
                    // returns false, the file is deleted, an error toast is shown and the clip is
                    // downloaded again.
                    boolean playFailed = message.isSend ? !player.play(voicePath, holder.voiceIcon, false, true)
                            : !player.play(voicePath, holder.voiceIcon, false, false);
                    if (playFailed) {
                        FileUtil.deleteFile(voicePath);
                        ToastUtil.showShortToastRes(inflater.getContext(), R.string.chat_voice_play_error);
                        downloadVoice(holder, message);
                    }
                } else {
                    // A missing file gets a wait toast and a download request; downloadVoice
                    // ignores the request unless the message has state 1.
                    ToastUtil.showShortToastRes(inflater.getContext(), R.string.chat_voice_play_wait);
                    downloadVoice(holder, message);
                }
            }
        });
    }
    /**
     * Maps each voice URL to its download task. The entry is removed when the task reports back
     * through onMessage.
     */
    private HashMap<String,DownloadTask> downloadTasks=new HashMap<String, DownloadTask>();
    /**
     * Starts a download only when the message has state 1, its file is absent and no task for the
     * URL is still downloading; otherwise it does nothing. The task goes into the map keyed by the
     * same URL the checks use.
     */
    final void downloadVoice(final ViewHolder holder, final ImMessage message) {
        if (message.state == 1) {
            File downfile = new File(FileUtil.getVoiceFilePath(message.voiceurl, inflater.getContext()));
            if (!downfile.exists()
                    && (downloadTasks.get(message.voiceurl) == null
                        || !downloadTasks.get(message.voiceurl).downloading)) {
                DownloadTask downloadTask = new DownloadTask(inflater.getContext(), new BaseHttpTask() {
                    @Override
                    public void onResult(HttpException error, String result) {
                    }
                    @Override
                    public void onProgress(long totalProgress, long currentProgress, boolean isDone) {
                    }
                    @Override
                    public void onMessage(String result) {
                        downloadTasks.remove(message.voiceurl);
                        // The duration text replaces the downloading label once the download
                        // reports back, if the row still shows this message.
                        if (holder.voiceTimeText.getTag() == message) {
                            holder.voiceTimeText.setText(message.voicetime + "\"");
                        }
                    }
                });
                downloadTask.execute(new String[]{message.voiceurl});
                downloadTasks.put(message.voiceurl, downloadTask);
            }
        }
    }
    private void bindImageMessage(ViewHolder holder, ImMessage message) {
        holder.imageView.setVisibility(View.VISIBLE);
        holder.imageContainer.setVisibility(View.VISIBLE);
        holder.contentText.setVisibility(View.GONE);
        holder.voiceView.setVisibility(View.GONE);
        try {
            // Images are scaled down, keeping their aspect ratio, so the longer side is at most
            // 100dp; smaller images keep their own size. At density 3, 100dp is 300px, so a
            // 600x400 image becomes 300x200 while a 200x100 one stays as it is.
            int maxMinimum = DensityUtil.dipToPx(inflater.getContext(), 100);
            float height = message.height;
            float width = message.width;
            float maxValue = (height > width) ? height : width;
            if (maxValue > maxMinimum) {  //按比例缩放到最大边长
                float rate = maxMinimum / maxValue;
                height *= rate;
                width *= rate;
            }
            // The image view's existing params are edited and reapplied, so only the size changes.
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            params.height = (int) height;
            params.width = (int) width;
            holder.imageView.setLayoutParams(params);

            // For a sent image still uploading, a progress label the size of the image is laid
            // over it. The label is stored on the message on every bind, starting at "0%" on
            // the first.
            if (message.isSend && message.state == 2) {
                ViewGroup.LayoutParams params2 = holder.progressText.getLayoutParams();
                params2.height = (int) height;
                params2.width = (int) width;
                holder.progressText.setLayoutParams(params2);
                holder.progressText.setVisibility(View.VISIBLE);
                if (message.txt_progress == null) {
                    holder.progressText.setText("0%");
                } else if (message.txt_progress != holder.progressText) {
                    holder.progressText.setText(message.txt_progress.getText());
                }
                message.txt_progress = holder.progressText;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A sent image whose local file still exists is shown from disk. Otherwise smallurl is
        // loaded, and this also covers sent images whose file is gone.
        if (message.isSend && message.content != null && new File(message.content).exists()) {
            ImageHelper.displayFileImageWithRes(message.content, holder.imageView,
                    DensityUtil.dipToPx(inflater.getContext(), 5));
        } else {
            ImageHelper.displayImageWithLoadingRes(message.smallurl, holder.imageView,
                    DensityUtil.dipToPx(inflater.getContext(), 5));
        }

    }

    /**
     * Every row event and every avatar lookup goes through this interface.
     */
    public interface ChatCallback {
        /**
         * 用户点击
         */
        void onUserClick(String uid);

        /**
         * 获取头像地址
         */
        String getAvatarUrl(String uid);

        /**
         * Receives the row position and the drawable the image view held at the moment of the tap.
         */
        void onImageTouch(int position, Drawable... drawable);

        /**
         * Receives the row position, the pressed content view, the whole row and the touch-down
         * point in the pressed view's coordinates.
         */
        void onItemTouch(int position, View dismissView, View button, int x, int y);
    }
    /**
     * Turns one touch sequence into at most one short or one long press. A release under 500 ms is
     * a short press, and holding about a second without moving more than 10 px is a long press. A
     * release between the two fires nothing. Every event is consumed, so the view's own click
     * handling never runs.
     */
    public abstract class LongPressListener implements View.OnTouchListener {

        float downX, downY;
        long downTime;

        View touchView;
        PressTimer pressTimer;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Each press stops any earlier timer that is still running before starting a new timer
            // thread, so an old timer cannot fire a long press during a new touch.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {//手指按下
                downX = event.getX();
                downY = event.getY();
                downTime = System.currentTimeMillis();
                if (pressTimer != null && pressTimer.running) {
                    pressTimer.setRunning(false);
                }
                pressTimer = new PressTimer(downTime) {
                    @Override
                    void onTimeout() {
                        handler.sendEmptyMessage(0);
                    }
                };
                pressTimer.start();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Leaving a 10-pixel box around the down point on either axis stops the long
                // press. MOVE, UP and CANCEL need a prior DOWN, because pressTimer is only created
                // there.
                if (event.getX() - downX > 10 || event.getX() - downX < -10
                        || event.getY() - downY > 10 || event.getY() - downY < -10) {
                    pressTimer.setRunning(false);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Only time decides a short press, so a quick swipe still counts: a release 300 ms
                // after touch-down calls onShortPress, while one at 700 ms calls nothing.
                if (System.currentTimeMillis() - downTime < PressTimer.CLICK_MS) {
                    onShortPress();
                }
                pressTimer.setRunning(false);
                downTime = System.currentTimeMillis();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                pressTimer.setRunning(false);
                downTime = System.currentTimeMillis();
            }
            // Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
            return true;
        }
        /**
         * Created along with the listener on the thread running getView, so onLongPress runs there
         * rather than on the timer thread.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onLongPress((int) downX, (int) downY);
            }
        };
        /**
         * Background thread that waits out the long-press delay and calls onTimeout only if it was
         * not stopped first.
         */
        abstract class PressTimer extends Thread {
            public static final int CLICK_MS = 500;
            public static final int LONG_PRESS_MS = 1000;
            long startTime;
            /**
             * Written from the touch thread and read by the timer thread, hence volatile.
             */
            volatile boolean running;

            public PressTimer(long startTime) {
                this.startTime = startTime;
                this.running = true;
            }

            private void setRunning(boolean running) {
                this.running = running;
            }

            @Override
            public void run() {

                // Polls every 100 ms (LONG_PRESS_MS / 10), so a stop takes effect within about 100
                // ms. The timeout fires between 1000 and about 1100 ms after touch-down. An
                // interrupt is only logged, and the loop goes on.
                while (running && System.currentTimeMillis() - startTime < LONG_PRESS_MS) {
                    try {
                        sleep(LONG_PRESS_MS / 10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Clearing running after the timeout marks this timer as finished for the next
                // ACTION_DOWN check.
                if (running) {
                    onTimeout();
                    running = false;
                }
            }

            abstract void onTimeout();
        }
        /**
         * 点击事件，不会触发长按事件
         */
        public abstract void onShortPress();

        /**
         * 长按事件，按住不动约一秒后触发
         */
        public abstract void onLongPress(int px, int py);
    }
}
