/*
 * Renders second-level replies as one text line each: a clickable author name, then optionally 回复
 * and a clickable name of the person being answered, then a colon and the reply content, with face
 * images handled by FaceHelper. Clicking either name reports a user id to the
 * OnReplyActionListener supplied by the caller. The adapter keeps its own copy of the reply list,
 * which setData replaces and appendData extends, and each of them redraws the list.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.face.FaceHelper;
import com.fenvolio.wxapp.frame.xhttp.bean.SecondaryReplyData;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级回复
 */
public class SecondaryReplyAdapter2 extends BaseAdapter {

    private List<SecondaryReplyData> replies;
    private LayoutInflater inflater;
    private ReplyListAdapter.OnReplyActionListener listener;

    /**
     * The incoming list is copied element by element, so later changes through setData or
     * appendData never touch the caller's list; a null list throws here.
     */
    public SecondaryReplyAdapter2(List<SecondaryReplyData> replies, Context context, ReplyListAdapter.OnReplyActionListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;

        this.replies = new ArrayList<>();
        for (SecondaryReplyData data : replies) {
            this.replies.add(data);
        }
    }

    public void setData(List<SecondaryReplyData> replies) {
        this.replies = new ArrayList<>();
        for (SecondaryReplyData data : replies) {
            this.replies.add(data);
        }

        notifyDataSetChanged();
    }

    /**
     * Extends the adapter's own copy, so the list passed at construction or to setData is left
     * unchanged.
     */
    public void appendData(List<SecondaryReplyData> replies) {
        this.replies.addAll(replies);

        notifyDataSetChanged();
    }

    public List<SecondaryReplyData> getData() {
        return replies;
    }

    @Override
    public int getCount() {
        return replies != null ? replies.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReplyViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_item_list_show_sec, null);

            holder = new ReplyViewHolder();
            holder.textContent = (TextView) convertView.findViewById(R.id.txt_content);
            convertView.setTag(holder);
        } else {
            holder = (ReplyViewHolder) convertView.getTag();
        }

        final SecondaryReplyData reply = replies.get(position);
        // If either the reply name or the reply id is missing, the line is treated as a plain
        // reply with no addressee and only the author is linked.
        if (reply.getReplyName() == null || reply.getReplyJid() == null) {
            String text = reply.getUserInfo().getUserName() + ":";
            // The span covers the name and the colon, so the colon is clickable too.
            int end1 = 0 + text.length();
            SpannableStringBuilder span = new SpannableStringBuilder(text);
            span.setSpan(new LinkSpan(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUserClick(reply.getUserInfo().getUserId());
                }
            }), 0, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            try {
                FaceHelper.setFaceTextAfter(inflater.getContext(), holder.textContent, " " + reply.getReplyContent(), span);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String text = reply.getUserInfo().getUserName();
            int end1 = 0 + text.length();
            text += "回复";
            // For author "ab" answering "cd", text becomes "ab回复cd:", giving end1 = 2, end2 =
            // start3 = 4 and end3 = 6, so the two links cover "ab" and "cd" while 回复 and the colon
            // stay plain.
            int end2 = text.length();

            text += reply.getReplyName();
            int start3 = end2;
            int end3 = start3 + reply.getReplyName().length();

            text += ":";

            SpannableStringBuilder span = new SpannableStringBuilder(text);

            span.setSpan(new LinkSpan(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUserClick(reply.getUserInfo().getUserId());
                }
            }), 0, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new LinkSpan(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second link reports the reply id rather than a user id taken from user
                    // info.
                    listener.onUserClick(reply.getReplyJid());
                }
            }), end2, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            try {
                // The leading space separates the colon from the content; any exception from
                // FaceHelper is only printed.
                FaceHelper.setFaceTextAfter(inflater.getContext(), holder.textContent, " " + reply.getReplyContent(), span);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return convertView;
    }

    class ReplyViewHolder {
        public TextView textContent;
    }

    /**
     * Wraps a click listener as a text span; updateDrawState paints linked names in the v2_txt_626
     * color without the default underline.
     */
    class LinkSpan extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener listener;

        public LinkSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(inflater.getContext().getResources().getColor(R.color.v2_txt_626));
            ds.setUnderlineText(false);
        }
    }
}
