/*
 * Binds a list of ReplyData into reply rows for a ListView. Each row shows the author's photo,
 * name, role badge, time, title and text, then either a voice clip, one image or an image grid,
 * then praise and reply counts and a nested ReplyAttachAdapter list of attachments. Taps go to the
 * ReplyActionListener given at construction, and praise taps are also applied locally at once by
 * handlePraise, which shows a short +1/-1 popup. Voice clips play from a local file that bindVoice
 * downloads on demand, tracking running downloads per URL in mDownloadTasks, and a playing
 * SuperVideoPlayer is paused first.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.DownloadTask;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.voice.VoicePlayer;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.ReplyData;
import com.fenvolio.wxapp.frame.xhttp.bean.ResourcesData;
import com.fenvolio.wxapp.v2.task.SuperVideoPlayer;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReplyAdapter2 extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ReplyData> mReplies;

    private ReplyActionListener mListener;

    /**
     * Voice downloads in progress, keyed by resource URL. bindVoice checks this map so that a
     * rebind, or another row with the same URL, does not start a second download while the first
     * is still flagged as downloading. An entry is removed only in the task's onMessage callback.
     */
    private HashMap<String, DownloadTask> mDownloadTasks = new HashMap<>();

    /**
     * Set only by the four-argument constructor and otherwise null; the voice click handler checks
     * for null before pausing video.
     */
    private SuperVideoPlayer mVideoPlayer;

    private Context mContext;
    /**
     * Current user's id, fetched lazily from DesCrypto.getJid on the first getView and then cached
     * for the adapter's lifetime. It is compared with each reply's author id to decide whether the
     * reply-again button shows.
     */
    private String mUserId;

    /**
     * Copies the given list into a new ArrayList, so later changes to the caller's list do not
     * change what the adapter shows until setReplies is called. The list must not be null because
     * it is iterated directly. mVideoPlayer stays null with this constructor.
     */
    public ReplyAdapter2(List<ReplyData> replies, Context context, ReplyActionListener listener) {
        mInflater = LayoutInflater.from(context);
        mListener = listener;
        mContext = context;

        mReplies = new ArrayList<>();
        for (ReplyData reply : replies) {
            mReplies.add(reply);
        }
    }

    /**
     * Same as the three-argument constructor, but also keeps the video player. The player is
     * paused before a voice clip plays and is passed on to every nested attachment adapter.
     */
    public ReplyAdapter2(List<ReplyData> replies, Context context, ReplyActionListener listener, SuperVideoPlayer player) {
        mVideoPlayer = player;
        mInflater = LayoutInflater.from(context);
        mListener = listener;
        mContext = context;

        mReplies = new ArrayList<>();
        for (ReplyData reply : replies) {
            mReplies.add(reply);
        }
    }

    /**
     * Replaces the data with a fresh copy of the given list and asks attached views to redraw; the
     * list must not be null.
     */
    public void setReplies(List<ReplyData> replies) {
        mReplies = new ArrayList<>();
        for (ReplyData reply : replies) {
            mReplies.add(reply);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own copy, so a caller that changes it must call notifyDataSetChanged
     * itself.
     */
    public List<ReplyData> getReplies() {
        return mReplies;
    }

    @Override
    public int getCount() {
        return mReplies != null ? mReplies.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mReplies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a reply across setReplies.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ReplyHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.v2_item_list_reply, null);

            holder = new ReplyHolder();

            holder.headPhoto = (ImageView) convertView.findViewById(R.id.head_photo);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
            holder.replyAgainBtn = convertView.findViewById(R.id.btn_reply_again);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
            holder.txtContent = (TextView) convertView.findViewById(R.id.txt_content);

            holder.userTypeImg = (ImageView) convertView.findViewById(R.id.user_type_img);

            holder.voiceView = convertView.findViewById(R.id.voice_view);
            holder.voiceBtn = convertView.findViewById(R.id.voice_bt);
            holder.playImg = (ImageView) convertView.findViewById(R.id.play_img);
            holder.txtVoiceTime = (TextView) convertView.findViewById(R.id.txt_voice_time);

            holder.replyImg = (ImageView) convertView.findViewById(R.id.reply_img);
            holder.replyGrid = (GridView) convertView.findViewById(R.id.reply_gridview);

            holder.txtReplyNum = (TextView) convertView.findViewById(R.id.txt_reply_num);
            holder.replyNumIcon = (ImageView) convertView.findViewById(R.id.img_reply_num);
            holder.txtPraiseNum = (TextView) convertView.findViewById(R.id.txt_prise_num);
            holder.praiseImg = (ImageView) convertView.findViewById(R.id.img_prise_num);

            holder.attachList = (ListView) convertView.findViewById(R.id.attach_list);

            convertView.setTag(holder);
        } else {
            holder = (ReplyHolder) convertView.getTag();
        }

        // Hide every media area first; the reply-type switch below re-shows only the one this
        // reply uses, so a recycled image or voice row shows nothing stale.
        holder.voiceView.setVisibility(View.GONE);
        holder.replyImg.setVisibility(View.GONE);
        holder.replyGrid.setVisibility(View.GONE);

        final ReplyData reply = mReplies.get(position);

        ImageHelper.displayImageWithRes(
                reply.getUserInfo().getUserPhoto(),
                holder.headPhoto,
                R.drawable.v2_img_user_default,
                R.drawable.v2_img_user_default
        );

        // Listeners capture the final reply for this position and are replaced on each bind, so a
        // recycled row always reports the reply it now shows.
        holder.headPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onUserClick(reply.getUserInfo().getUserId());
            }
        });

        holder.txtName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onUserClick(reply.getUserInfo().getUserId());
            }
        });

        if (mUserId == null) mUserId = DesCrypto.getJid(mContext);

        // The reply-again button shows only for attachType 1 replies written by the current user.
        // Its click listener is attached even while the button is hidden.
        if (reply.getAttachType() == 1 && mUserId.equals(reply.getUserInfo().getUserId())) {
            holder.replyAgainBtn.setVisibility(View.VISIBLE);
        } else {
            holder.replyAgainBtn.setVisibility(View.GONE);
        }

        holder.replyAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onReplyAgainClick(reply);
            }
        });

        //用户的类型 1、2：老师 6：家长
        switch (reply.getUserInfo().getUserType()) {
            case 1:
            case 2:
                holder.userTypeImg.setImageResource(R.drawable.teacher_identity);
                break;
            case 6:
                holder.userTypeImg.setImageResource(R.drawable.parent_identity);
                break;
            default:
                holder.userTypeImg.setImageResource(R.drawable.base_not_img);
        }

        holder.txtName.setText(reply.getUserInfo().getUserName());
        holder.txtTime.setText(reply.getReplyTime());

        // A reply with no title puts its content into the title view and hides the content view,
        // so the text appears once, in the title style.
        if (reply.getReplyTitle() == null) {
            holder.txtTitle.setText(reply.getReplyContent());
            holder.txtContent.setVisibility(View.GONE);
        } else {
            holder.txtTitle.setText(reply.getReplyTitle());
            holder.txtContent.setText(reply.getReplyContent());
            holder.txtContent.setVisibility(View.VISIBLE);
        }

        // Type 1 is text only, 2 is a voice clip taken from the first resource, and 3 is one or
        // more images. Any other value leaves all media hidden.
        switch (reply.getReplyType()) {
            case 1:
                break;
            case 2:
                holder.voiceView.setVisibility(View.VISIBLE);
                // This raw seconds value is overwritten at once by bindVoice, which shows either
                // the downloading label or the mm:ss duration. Resource 0 is read directly, so a
                // type 2 reply needs a non-empty resource list.
                holder.txtVoiceTime.setText(String.valueOf(reply.getResourceList().get(0).getVoiceTime()));
                final String resourceUrl = reply.getResourceList().get(0).getResourceUrl();
                bindVoice(holder, reply.getResourceList().get(0));

                final ReplyHolder voiceHolder = holder;
                holder.voiceBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A playing video is paused first so that video and voice do not play over
                        // each other.
                        if (mVideoPlayer != null && !mVideoPlayer.paused) {
                            mVideoPlayer.togglePlayPause();
                        }

                        String filePath = FileUtil.getLocalPath(resourceUrl, mInflater.getContext());

                        // If the cached file exists but VoicePlayer.play returns false, the file
                        // is deleted, an error toast shows, and bindVoice then finds no file and
                        // starts a fresh download. A missing file also toasts and calls bindVoice,
                        // which downloads unless a task for this URL is still running.
                        if (new File(filePath).exists()) {
                            if (!VoicePlayer.getInstance().play(filePath, voiceHolder.playImg, false, true)) {
                                FileUtil.deleteFile(filePath);
                                ToastUtil.showShortToastRes(mInflater.getContext(), R.string.chat_voice_play_error);

                                bindVoice(voiceHolder, reply.getResourceList().get(0));
                            }

                        } else {
                            ToastUtil.showShortToastRes(mInflater.getContext(), R.string.chat_voice_play_error);
                            bindVoice(voiceHolder, reply.getResourceList().get(0));
                        }
                    }
                });
                break;
            case 3:
                // Type 3 with a null or empty resource list shows no image, since both image views
                // were hidden above.
                if (reply.getResourceList() != null && reply.getResourceList().size() != 0) {
                    // A single image is shown in replyImg; a click reports index 0 together with
                    // the whole list to onMediaClick.
                    if (reply.getResourceList().size() == 1) {
                        holder.replyImg.setVisibility(View.VISIBLE);
                        holder.replyGrid.setVisibility(View.GONE);

                        ImageHelper.displayImageWithRes(
                                reply.getResourceList().get(0).getResourceUrl(),
                                holder.replyImg,
                                R.drawable.base_frame_img_loading_icon_2,
                                R.drawable.base_frame_img_loading_icon_2
                        );

                        final ReplyHolder iconHolder = holder;
                        holder.replyImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.onMediaClick(iconHolder.replyImg, reply.getResourceList(), 0);
                            }
                        });

                    } else if (reply.getResourceList().size() > 0) {
                        holder.replyGrid.setVisibility(View.VISIBLE);
                        holder.replyImg.setVisibility(View.GONE);

                        ResourceGridAdapter2 adapter;

                        if (reply.getResourceList().size() == 1) {
                            holder.replyGrid.setNumColumns(1);
                            adapter = new ResourceGridAdapter2(reply.getResourceList(), mInflater.getContext(), true);

                        } else if (reply.getResourceList().size() < 5) {
                            holder.replyGrid.setNumColumns(2);
                            adapter = new ResourceGridAdapter2(reply.getResourceList(), mInflater.getContext());

                        } else {
                            holder.replyGrid.setNumColumns(3);
                            adapter = new ResourceGridAdapter2(reply.getResourceList(), mInflater.getContext());
                        }

                        // A new grid adapter is built on every bind, so a recycled row never shows
                        // another reply's images.
                        holder.replyGrid.setAdapter(adapter);

                        final ReplyHolder gridHolder = holder;
                        holder.replyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Here position is the tapped grid cell and shadows the row
                                // position, so onMediaClick gets the image's index within this
                                // reply's list.
                                mListener.onMediaClick(gridHolder.replyGrid, reply.getResourceList(), position);
                            }
                        });

                    } else {
                        holder.replyGrid.setVisibility(View.GONE);
                        holder.replyImg.setVisibility(View.GONE);
                    }
                }
                break;
        }

        holder.txtReplyNum.setText(String.valueOf(reply.getReplyNum()));
        holder.txtPraiseNum.setText(String.valueOf(reply.getPriseNum()));

        // isPrised 1 means the current user has already praised this reply; any other value shows
        // the plain icon.
        if (reply.getIsPrised() == 1) {
            holder.praiseImg.setImageResource(R.drawable.v2_task_img_prise_num_icon_hl);
        } else {
            holder.praiseImg.setImageResource(R.drawable.v2_task_img_prise_num_icon);
        }

        final ReplyHolder praiseHolder = holder;
        holder.praiseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePraise(reply, praiseHolder);
            }
        });

        // Attachments show in a nested list whose ReplyAttachAdapter is rebuilt on each bind and
        // shares this adapter's listener and video player. Tapping any attachment reports the
        // parent reply's row position, not the attachment's index.
        if (reply.getAttachContentList() != null) {
            holder.attachList.setVisibility(View.VISIBLE);
            holder.attachList.setAdapter(new ReplyAttachAdapter(reply.getAttachContentList(), mContext, mListener, mVideoPlayer));
            holder.attachList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                    mListener.onAttachListClick(position);
                }
            });
        } else {
            holder.attachList.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Gate that lets a praise tap through at most once every 2 seconds. It is shared by all rows,
     * so a tap on one row blocks praise on every row until the delay ends.
     */
    boolean mCanPraise = true;

    /**
     * Applies a praise toggle optimistically. With the gate open, it closes the gate, schedules it
     * to reopen after 2000 ms, and calls onPraiseRequest with true when the reply is not yet
     * praised. It then shows the +1 or -1 popup and flips isPrised and the count on both the
     * ReplyData and the row's views. For example, count 4 with isPrised 0 requests a praise,
     * floats +1, and leaves isPrised 1 and count 5. Taps while the gate is closed do nothing.
     */
    private void handlePraise(final ReplyData reply, final ReplyHolder holder) {
        if (mCanPraise) {
            mCanPraise = false;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCanPraise = true;
                }
            }, 2000);

            mListener.onPraiseRequest(reply, reply.getIsPrised() == 0);

        showPraiseFloat(holder.praiseImg, reply.getIsPrised() == 0);

        // Local state changes only after the request call, so the listener sees the reply's
        // isPrised and count as they were before the tap.
        if (reply.getIsPrised() == 1) {
            reply.setIsPrised(0);
            holder.praiseImg.setImageResource(R.drawable.v2_task_img_prise_num_icon);
            reply.setPriseNum(reply.getPriseNum() - 1);
                holder.txtPraiseNum.setText(String.valueOf(reply.getPriseNum()));
            } else {
                reply.setIsPrised(1);
                holder.praiseImg.setImageResource(R.drawable.v2_task_img_prise_num_icon_hl);
                reply.setPriseNum(reply.getPriseNum() + 1);
                holder.txtPraiseNum.setText(String.valueOf(reply.getPriseNum()));
            }
        }
    }

    /**
     * Shows a voice clip's duration. If no local copy exists and no download of the same URL is
     * marked as running, it first starts a download and shows the downloading label meanwhile. The
     * ResourcesData object is stored as the label's tag, and callbacks arriving after the row was
     * recycled write the duration only while the tag is still that same object, compared by
     * reference.
     */
    private void bindVoice(ReplyHolder holder, ResourcesData voiceData) {
        final String resourceUrl = voiceData.getResourceUrl();
        String voicePath = FileUtil.getLocalPath(resourceUrl, mInflater.getContext());
        holder.txtVoiceTime.setTag(voiceData);

        // 本地没有语音文件且尚未在下载时才开始下载
        if (!new File(voicePath).exists()
                && (mDownloadTasks.get(resourceUrl) == null || !mDownloadTasks.get(resourceUrl).downloading)) {
            holder.txtVoiceTime.setText("下载中...");
            final ReplyHolder voiceHolder = holder;
            final ResourcesData voiceObj = voiceData;

            DownloadTask task = new DownloadTask(mInflater.getContext(), new BaseHttpTask() {
                @Override
                public void onResult(HttpException requestError, String s) {
                    if (voiceHolder.txtVoiceTime.getTag() == voiceObj) {
                        voiceHolder.txtVoiceTime.setText(formatDuration(voiceObj.getVoiceTime()));
                    }
                }

                @Override
                public void onProgress(long current, long total, boolean isUpload) {
                }

                @Override
                public void onMessage(String msg) {
                    // Dropping the entry lets a later bindVoice start a new download of this URL
                    // if the file is still missing.
                    mDownloadTasks.remove(resourceUrl);
                    if (voiceHolder.txtVoiceTime.getTag() == voiceObj) {
                        voiceHolder.txtVoiceTime.setText(formatDuration(voiceObj.getVoiceTime()));
                    }
                }
            });
            task.execute(resourceUrl);
            // The task is recorded after execute, keyed by URL; a later entry for the same URL
            // replaces the earlier one.
            mDownloadTasks.put(resourceUrl, task);

        } else {
            holder.txtVoiceTime.setText(formatDuration(voiceData.getVoiceTime()));
        }
    }

    /**
     * Formats whole seconds as mm:ss, padding each part to at least two digits. For example, 125
     * is 2 minutes 5 seconds and shows 02:05, and 600 shows 10:00. Minutes beyond 99 print all
     * their digits, so 6000 shows 100:00.
     */
    private String formatDuration(int seconds) {
        int time = seconds;
        int tmpM = time / 60;
        int tmpS = time % 60;

        String min = String.valueOf(tmpM);
        String sec = String.valueOf(tmpS);

        if (tmpS < 10) {
            sec = "0" + tmpS;
        }
        if (tmpM < 10) {
            min = "0" + tmpM;
        }

        return min + ":" + sec;
    }

    /**
     * Callbacks through which rows hand user actions to the host screen. ReplyAttachAdapter
     * receives the same instance and reports image taps through onMediaClick.
     */
    public interface ReplyActionListener {

        void onUserClick(String id);

        void onPraiseClick(ReplyData reply, TextView txtPrise);

        /**
         * isPraise is true when the tap should add a praise and false when it should remove one.
         */
        void onPraiseRequest(ReplyData reply, boolean isPraise);

        void onMediaClick(View view, List<ResourcesData> resourcesDataList, int position);

        void onResourceClick(List<ResourcesData> resourceList, int index);

        /**
         * Receives the parent reply's position in this adapter.
         */
        void onAttachListClick(int position);

        void onReplyAgainClick(ReplyData reply);
    }

    /**
     * Child views of one inflated row, kept in the row's tag so findViewById runs only when the
     * row is inflated.
     */
    class ReplyHolder {
        public ImageView headPhoto;
        public TextView txtName;
        public TextView txtTime;
        public View replyAgainBtn;
        public TextView txtTitle;
        public TextView txtContent;

        public ImageView userTypeImg;

        public View voiceView;
        public View voiceBtn;
        public ImageView playImg;
        public TextView txtVoiceTime;

        public ImageView replyImg;
        public GridView replyGrid;

        public TextView txtReplyNum;
        public ImageView replyNumIcon;
        public TextView txtPraiseNum;
        public ImageView praiseImg;

        public ListView attachList;
    }

    /**
     * Shows the floating counter at the view's screen x and 18 dp above its top edge, then
     * dismisses it after one second. Focusable and outside-touch settings are applied after
     * showing, so update() is called to make them take effect on the visible window.
     */
    public void showPraiseFloat(View view, boolean isPraise) {
        final PopupWindow pop = createPopup(isPraise);

        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);

        pop.showAtLocation(view, Gravity.NO_GRAVITY, viewLocation[0], viewLocation[1] - DensityUtil.dip2px(mContext, 18.0F));
        pop.setFocusable(true);
        pop.setOutsideTouchable(false);
        pop.update();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pop.dismiss();
            }
        }, 1000);
    }

    /**
     * Builds a wrap-content popup whose label reads +1 on one color resource or -1 on another. The
     * transparent ColorDrawable background lets only the label's own color show.
     */
    private PopupWindow createPopup(boolean isPraise) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.base_frame_super_popup, null);

        TextView textView = (TextView) contentView.findViewById(R.id.text_view);
        if (isPraise) {
            textView.setText("+1");
            textView.setBackgroundColor(mContext.getResources().getColor(R.color.v2_a04aacee));
        } else {
            textView.setText("-1");
            textView.setBackgroundColor(mContext.getResources().getColor(R.color.v2_a0666666));
        }

        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.PopupAnimation);

        return popupWindow;
    }
}
