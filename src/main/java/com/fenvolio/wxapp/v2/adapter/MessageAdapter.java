/*
 * Lists ImMessage entries by parsing each message's content string into a QInfoBean. That bean's
 * icon, title and description fill the row, and the message time is shown relative to the current
 * clock. The adapter keeps the caller's list object itself rather than a copy. Neither setMessages
 * nor addMessages calls notifyDataSetChanged, so callers must call it after changing content.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.TimeUtil;
import com.fenvolio.wxapp.v2.campus.view.RoundImageView;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;
import com.fenvolio.wxapp.frame.xmpp.bean.QInfoBean;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private final Context context;
    private List<ImMessage> messages;

    public MessageAdapter(Context context, List<ImMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageHolder holder;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false applies the parent's layout
            // parameters without adding the view, which the ListView does itself.
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.v213_item_hbhx_msg, parent, false);
            holder = new MessageHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (MessageHolder) convertView.getTag();
        }

        ImMessage message = messages.get(position);

        // When the content does not yield a QInfoBean, all fields are cleared and the avatar is
        // given a null URL. This keeps a recycled row from showing an earlier message's data.
        QInfoBean qInfoBean = QInfoBean.getQInfoBean(message.content);
        if (qInfoBean != null){
            ImageHelper.displayImage(qInfoBean.getIconUrl(), holder.avatarImage);
            holder.titleText.setText(qInfoBean.getTitle());
            holder.describeText.setText(qInfoBean.getDescribe());
            // Time is formatted relative to now, so the same row can read differently each time it
            // is rebound.
            holder.timeText.setText(TimeUtil.formatTimeAgo(message.time, System.currentTimeMillis()));
        }else {
            ImageHelper.displayImage(null, holder.avatarImage);
            holder.titleText.setText("");
            holder.describeText.setText("");
            holder.timeText.setText("");
        }

        // The first row hides its divider; every later row shows one.
        if (position == 0){
            holder.dividerImage.setVisibility(View.GONE);
        }else {
            holder.dividerImage.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public void setMessages(List<ImMessage> messages) {
        this.messages = messages;
    }

    public void addMessages(List<ImMessage> messages){
        // Appends into the list object held from the constructor or setMessages, which is also the
        // caller's list.
        this.messages.addAll(messages);
    }

    public static class MessageHolder{

        public View itemView;
        public ImageView dividerImage;
        public RoundImageView avatarImage;
        public TextView titleText;
        public TextView timeText;
        public TextView describeText;



        /**
         * Finds each child view once when the holder is built; getView keeps the holder on the
         * row's tag.
         */
        public MessageHolder(View itemView) {
            this.itemView = itemView;
            this.dividerImage = (ImageView) itemView.findViewById(R.id.iv_divider);
            this.avatarImage = (RoundImageView) itemView.findViewById(R.id.iv_avatar);
            this.titleText = (TextView) itemView.findViewById(R.id.tv_title);
            this.timeText = (TextView) itemView.findViewById(R.id.tv_time);
            this.describeText = (TextView) itemView.findViewById(R.id.tv_describe);
        }
    }
}
