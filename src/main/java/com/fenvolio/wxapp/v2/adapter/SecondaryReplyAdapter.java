/*
 * Binds nested replies into rows that show avatar, role badge, name, time and content. Content
 * addressed to another user is led by a colored "回复 name " prefix. The adapter keeps its own copy
 * of the replies; setReplies replaces it, addReplies extends it, and both redraw. Taps on the
 * avatar or the name send the author's id to the OnReplyClickListener.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DownloadTask;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.face.FaceHelper;
import com.fenvolio.wxapp.frame.xhttp.bean.ResourcesData;
import com.fenvolio.wxapp.frame.xhttp.bean.SecondaryReplyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SecondaryReplyAdapter extends BaseAdapter {

    private List<SecondaryReplyData> replies;
    private LayoutInflater inflater;
    /**
     * Avatar and name clicks call it directly, so it must be non-null when a tap happens.
     */
    private OnReplyClickListener listener;

    private HashMap<String, DownloadTask> imageCache = new HashMap<>();


    /**
     * Copies the list so that changes to the caller's list do not alter the rows.
     */
    public SecondaryReplyAdapter(List<SecondaryReplyData> replies, Context context, OnReplyClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.replies = new ArrayList<>();
        for (SecondaryReplyData reply : replies) {
            this.replies.add(reply);
        }
    }

    public void setReplies(List<SecondaryReplyData> replies) {
        this.replies = new ArrayList<>();
        for (SecondaryReplyData reply : replies) {
            this.replies.add(reply);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Appends to the current list; the argument must be non-null for addAll.
     */
    public void addReplies(List<SecondaryReplyData> replies) {
        this.replies.addAll(replies);
        this.notifyDataSetChanged();
    }

    public List<SecondaryReplyData> getReplies() {
        return replies;
    }

    @Override
    public int getCount() {
        int size = 0;
        if (replies != null) {
            size = replies.size();
        }
        return size;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        SecondaryReplyViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_item_list_secondaryreply, null);
            holder = new SecondaryReplyViewHolder();
            holder.avatar = (ImageView)convertView.findViewById(R.id.head_photo);
            holder.userTypeIcon = (ImageView)convertView.findViewById(R.id.user_type_img);
            holder.nameView = (TextView)convertView.findViewById(R.id.txt_name);
            holder.timeView = (TextView)convertView.findViewById(R.id.txt_time);
            holder.contentView = (TextView)convertView.findViewById(R.id.txt_title);

            convertView.setTag(holder);
        } else {
            holder = (SecondaryReplyViewHolder) convertView.getTag();
        }
        final SecondaryReplyData reply = replies.get(position);
        // Every reply must carry user info, because the avatar, name and badge are all read from
        // it without a check.
        ImageHelper.displayImageWithRes(reply.getUserInfo().getUserPhoto(),holder. avatar, R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);

        // The avatar and the name both open the author through the same callback with the author's
        // id.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserClick(reply.getUserInfo().getUserId());
            }
        });
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserClick(reply.getUserInfo().getUserId());
            }
        });

        holder.nameView.setText(reply.getUserInfo().getUserName());
        holder.timeView.setText(reply.getReplyTime());

        // userType 6 gets the parent badge, 1 and 2 get the teacher badge, and any other value
        // gets a placeholder.
        switch (reply.getUserInfo().getUserType()) {
            case 6:
                holder.userTypeIcon.setImageResource(R.drawable.parent_identity);
                break;
            case 1:
            case 2:
                holder.userTypeIcon.setImageResource(R.drawable.teacher_identity);
                break;
            default:
                holder.userTypeIcon.setImageResource(R.drawable.base_not_img);
                break;

        }

        // The lead is added only when both the target name and jid exist. For the name "Li" the
        // text is "回复 Li ", and the span covers indices 3 to 5, so only the name is colored.
        if (reply.getReplyName() != null && reply.getReplyJid() != null) {
            int nameStart = "回复 ".length();
            int nameEnd = nameStart + reply.getReplyName().length();
            SpannableStringBuilder builder = new SpannableStringBuilder("回复 " + reply.getReplyName() + " ");
            builder.setSpan(new ForegroundColorSpan(inflater.getContext().getResources().getColor(R.color.v2_4aacee)), nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A failure while parsing face codes is logged and the content is then shown as plain
            // text.
            try {
                FaceHelper.setFaceTextAfter(inflater.getContext(), holder.contentView, reply.getReplyContent(), builder);
            } catch (Exception e) {
                e.printStackTrace();
                // This fallback shows only the content, without the colored reply lead.
                holder.contentView.setText(reply.getReplyContent());
            }
        }else {
            try {
                // Without a reply target, the content is face-parsed on its own, with the same
                // plain-text fallback.
                FaceHelper.setSmallFaceText(inflater.getContext(), holder.contentView, reply.getReplyContent());
            } catch (Exception e) {
                e.printStackTrace();
                holder.contentView.setText(reply.getReplyContent());
            }
        }



        return convertView;
    }

    /**
     * Callbacks raised from nested reply rows.
     */
    public interface OnReplyClickListener {
        void onUserClick(String userJid);
        void onResourceClick(List<ResourcesData> resources, int selected);
    }

    /**
     * A ClickableSpan that forwards its click to the wrapped View.OnClickListener.
     */
    class LinkSpan extends ClickableSpan implements View.OnClickListener {

        private final View.OnClickListener listener;

        public LinkSpan(View.OnClickListener listener){
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            listener.onClick(view);
        }
    }

    /**
     * Caches one nested row's child views so that binding a recycled row reuses them.
     */
    class SecondaryReplyViewHolder{

        public ImageView avatar;
        public ImageView userTypeIcon;
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;
    }
}
