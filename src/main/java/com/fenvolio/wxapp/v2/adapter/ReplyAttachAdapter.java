/*
 * Lists the attachments of one reply inside a reply row: each row shows time and text plus an
 * optional voice clip, single image or image grid, and only the first row shows the divider line
 * and tag label. Media taps go to the ReplyActionListener shared with ReplyAdapter2. Voice clips
 * are downloaded on demand by bindVoice and played from the local file, after pausing the optional
 * SuperVideoPlayer. Running downloads are tracked per URL in mVoiceTasks, a map owned by each
 * instance; ReplyAdapter2 builds a new instance every time it binds a reply row.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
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

public class ReplyAttachAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ReplyData.AttachData> mAttachments;

    private ReplyAdapter2.ReplyActionListener mListener;

    /**
     * Voice downloads in progress, keyed by resource URL. bindVoice checks it to avoid a second
     * download of a URL still flagged as downloading, and an entry is removed only in the
     * onMessage callback.
     */
    private HashMap<String, DownloadTask> mVoiceTasks = new HashMap<>();

    private SuperVideoPlayer mVideoPlayer;

    /**
     * Copies the attachments into a new list, which must not be null. No video player is kept, so
     * voice playback pauses nothing.
     */
    public ReplyAttachAdapter(List<ReplyData.AttachData> attachments, Context context, ReplyAdapter2.ReplyActionListener listener) {
        mInflater = LayoutInflater.from(context);
        mListener = listener;

        mAttachments = new ArrayList<>();
        for (ReplyData.AttachData attach : attachments) {
            mAttachments.add(attach);
        }
    }

    /**
     * Constructor used by ReplyAdapter2; the player, when not null, is paused before an
     * attachment's voice clip plays.
     */
    public ReplyAttachAdapter(List<ReplyData.AttachData> attachments, Context context, ReplyAdapter2.ReplyActionListener listener, SuperVideoPlayer player) {
        mVideoPlayer = player;
        mInflater = LayoutInflater.from(context);
        mListener = listener;

        mAttachments = new ArrayList<>();
        for (ReplyData.AttachData attach : attachments) {
            mAttachments.add(attach);
        }
    }

    /**
     * Replaces the rows with a copy of the given list and triggers a redraw.
     */
    public void setAttachments(List<ReplyData.AttachData> attachments) {
        mAttachments = new ArrayList<>();
        for (ReplyData.AttachData attach : attachments) {
            mAttachments.add(attach);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the internal copy, so changing it needs a call to notifyDataSetChanged.
     */
    public List<ReplyData.AttachData> getAttachments() {
        return mAttachments;
    }

    @Override
    public int getCount() {
        return mAttachments != null ? mAttachments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mAttachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        AttachHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.v2_item_list_reply_att, null);

            holder = new AttachHolder();

            holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
            holder.txtContent = (TextView) convertView.findViewById(R.id.txt_content);
            holder.txtTag = (TextView) convertView.findViewById(R.id.tag_att);
            holder.voiceView = convertView.findViewById(R.id.voice_view);
            holder.voiceBtn = convertView.findViewById(R.id.voice_bt);
            holder.playImg = (ImageView) convertView.findViewById(R.id.play_img);
            holder.txtVoiceTime = (TextView) convertView.findViewById(R.id.txt_voice_time);
            holder.firstLine = convertView.findViewById(R.id.first_line);
            holder.replyImg = (ImageView) convertView.findViewById(R.id.reply_img);
            holder.replyGrid = (GridView) convertView.findViewById(R.id.reply_gridview);

            convertView.setTag(holder);
        } else {
            holder = (AttachHolder) convertView.getTag();
        }

        // Only the first attachment shows the top divider and the tag label, which mark where the
        // attachment block starts.
        if (position == 0) {
            holder.firstLine.setVisibility(View.VISIBLE);
            holder.txtTag.setVisibility(View.VISIBLE);
        } else {
            holder.firstLine.setVisibility(View.GONE);
            holder.txtTag.setVisibility(View.GONE);
        }

        // All media areas start hidden; the type switch shows the one this attachment uses.
        holder.voiceView.setVisibility(View.GONE);
        holder.replyImg.setVisibility(View.GONE);
        holder.replyGrid.setVisibility(View.GONE);

        final ReplyData.AttachData attach = mAttachments.get(position);
        holder.txtContent.setText(attach.getReplyContent());
        holder.txtTime.setText(attach.getReplyTime());

        // Clearing the label and its tag means a pending download callback from an earlier binding
        // of this recycled row no longer matches, since callbacks compare their URL with this tag.
        holder.txtVoiceTime.setText("");
        holder.txtVoiceTime.setTag(null);
        // Type 1 is text only, 2 is a voice clip from the first resource, and 3 is images; any
        // other type leaves media hidden.
        switch (attach.getReplyType()) {
            case 1:
                break;
            case 2:
                holder.voiceView.setVisibility(View.VISIBLE);
                // Replaced at once by bindVoice with the downloading label or mm:ss. Reading
                // get(0) means a type 2 attachment needs at least one resource.
                holder.txtVoiceTime.setText(String.valueOf(attach.getResourceList().get(0).getVoiceTime()));
                final String resourceUrl = attach.getResourceList().get(0).getResourceUrl();
                bindVoice(holder, attach.getResourceList().get(0));

                final AttachHolder voiceHolder = holder;
                holder.voiceBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A video that is playing is paused so it does not play over the clip.
                        if (mVideoPlayer != null && !mVideoPlayer.paused) {
                            mVideoPlayer.togglePlayPause();
                        }

                        String filePath = FileUtil.getLocalPath(resourceUrl, mInflater.getContext());

                        // A file that exists but fails to play is deleted, an error toast shows,
                        // and bindVoice starts a new download. A missing file toasts and calls
                        // bindVoice, which downloads unless a task for the URL is still running.
                        if (new File(filePath).exists()) {
                            if (!VoicePlayer.getInstance().play(filePath, voiceHolder.playImg, false, true)) {
                                FileUtil.deleteFile(filePath);
                                ToastUtil.showShortToastRes(mInflater.getContext(), R.string.chat_voice_play_error);

                                bindVoice(voiceHolder, attach.getResourceList().get(0));
                            }

                        } else {
                            ToastUtil.showShortToastRes(mInflater.getContext(), R.string.chat_voice_play_error);
                            bindVoice(voiceHolder, attach.getResourceList().get(0));
                        }
                    }
                });
                break;
            case 3:
                // A null or empty resource list shows no image.
                if (attach.getResourceList() != null && attach.getResourceList().size() != 0) {
                    // One image goes into replyImg, and a click reports index 0 with the whole
                    // list.
                    if (attach.getResourceList().size() == 1) {
                        holder.replyImg.setVisibility(View.VISIBLE);
                        holder.replyGrid.setVisibility(View.GONE);

                        ImageHelper.displayImageWithRes(
                                attach.getResourceList().get(0).getResourceUrl(),
                                holder.replyImg,
                                R.drawable.base_frame_img_loading_icon_2,
                                R.drawable.base_frame_img_loading_icon_2
                        );

                        final AttachHolder iconHolder = holder;
                        holder.replyImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.onMediaClick(iconHolder.replyImg, attach.getResourceList(), 0);
                            }
                        });

                    } else if (attach.getResourceList().size() > 0) {
                        holder.replyGrid.setVisibility(View.VISIBLE);
                        holder.replyImg.setVisibility(View.GONE);

                        ResourceGridAdapter2 adapter;

                        if (attach.getResourceList().size() == 1) {
                            holder.replyGrid.setNumColumns(1);
                            adapter = new ResourceGridAdapter2(attach.getResourceList(), mInflater.getContext(), true);

                        } else if (attach.getResourceList().size() < 5) {
                            holder.replyGrid.setNumColumns(2);
                            adapter = new ResourceGridAdapter2(attach.getResourceList(), mInflater.getContext());

                        } else {
                            holder.replyGrid.setNumColumns(3);
                            adapter = new ResourceGridAdapter2(attach.getResourceList(), mInflater.getContext());
                        }

                        // The grid adapter is rebuilt each bind so a recycled row never shows
                        // another attachment's images.
                        holder.replyGrid.setAdapter(adapter);

                        final AttachHolder gridHolder = holder;
                        holder.replyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Here position is the tapped cell, so onMediaClick gets the
                                // image's index within this attachment's list.
                                mListener.onMediaClick(gridHolder.replyGrid, attach.getResourceList(), position);
                            }
                        });

                    } else {
                        holder.replyGrid.setVisibility(View.GONE);
                        holder.replyImg.setVisibility(View.GONE);
                    }
                }
                break;
        }


        return convertView;
    }

    /**
     * Starts a download when the voice file is not cached locally and no task for its URL is
     * running, showing the downloading label meanwhile; otherwise it shows the mm:ss duration. The
     * label's tag holds the URL, and callbacks update the label only while the tag still equals
     * that URL, so a row recycled for another clip keeps its own text. Two rows bound to the same
     * URL both match.
     */
    private void bindVoice(AttachHolder holder, ResourcesData voiceData) {
        final String resourceUrl = voiceData.getResourceUrl();
        holder.txtVoiceTime.setTag(resourceUrl);
        String voicePath = FileUtil.getLocalPath(resourceUrl, mInflater.getContext());

        // 本地没有语音文件且尚未在下载时才开始下载
        if (!new File(voicePath).exists()
                && (mVoiceTasks.get(resourceUrl) == null || !mVoiceTasks.get(resourceUrl).downloading)) {
            holder.txtVoiceTime.setText("下载中...");
            final AttachHolder voiceHolder = holder;
            final ResourcesData voiceObj = voiceData;

            DownloadTask task = new DownloadTask(mInflater.getContext(), new BaseHttpTask() {
                @Override
                public void onResult(HttpException requestError, String s) {
                    if (resourceUrl.equals(voiceHolder.txtVoiceTime.getTag())) {
                        voiceHolder.txtVoiceTime.setText(formatDuration(voiceObj.getVoiceTime()));
                    }
                }

                @Override
                public void onProgress(long current, long total, boolean isUpload) {
                }

                @Override
                public void onMessage(String msg) {
                    // Removing the entry lets a later bind retry the download if the file is still
                    // missing.
                    mVoiceTasks.remove(resourceUrl);
                    if (resourceUrl.equals(voiceHolder.txtVoiceTime.getTag())) {
                        voiceHolder.txtVoiceTime.setText(formatDuration(voiceObj.getVoiceTime()));
                    }
                }
            });
            task.execute(resourceUrl);
            // The task is recorded after execute; a later task for the same URL replaces this
            // entry.
            mVoiceTasks.put(resourceUrl, task);

        } else {
            holder.txtVoiceTime.setText(formatDuration(voiceData.getVoiceTime()));
        }
    }

    /**
     * Same formatting as in ReplyAdapter2: 65 seconds shows 01:05 and 9 shows 00:09.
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
     * Views of one attachment row, found once at inflation and kept in the row's tag.
     */
    class AttachHolder {
        public TextView txtTime;
        public TextView txtContent;
        public TextView txtTag;
        public View firstLine;

        public View voiceView;
        public View voiceBtn;
        public ImageView playImg;
        public TextView txtVoiceTime;
        public ImageView replyImg;
        public GridView replyGrid;
    }
}
