/*
 * Lists topic titles with a red-dot image on topics reported unfinished, reusing recycled rows
 * through a holder stored in the view tag.
 */
package com.fenvolio.wxapp.v2.campus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.v2.campus.bean.TopicBean;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends BaseAdapter {
    /**
     * Set to an empty list by getCount when null; getItem and getView index it directly.
     */
    private List<TopicBean> topics;
    private LayoutInflater inflater;

    public TopicAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list reference and redraws the rows.
     */
    public void setTopics(List<TopicBean> topics) {
        this.topics = topics;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(topics == null){
            topics = new ArrayList<>();
        }
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicViewHolder holder;
        // A new row is inflated only when no recycled view is offered; the holder in its tag
        // spares repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v205_item_list_class_student, null);
            holder = new TopicViewHolder();
            holder.redDotImage = (ImageView) convertView.findViewById(R.id.img_new_task_red_dot);
            holder.titleText = (TextView) convertView.findViewById(R.id.text_topic_name);
            convertView.setTag(holder);
        } else {
            holder = (TopicViewHolder) convertView.getTag();
        }
        TopicBean topic = topics.get(position);
        // An empty title clears the text, so a recycled row does not keep its earlier title.
        if (!TextUtils.isEmpty(topic.getTitle())) {
            holder.titleText.setText(topic.getTitle());
        } else {
            holder.titleText.setText("");
        }
        // Visibility is set in both cases so recycled rows reset; INVISIBLE keeps the dot's space
        // in the layout.
        if (topic.isUnfinished()){
            holder.redDotImage.setVisibility(View.VISIBLE);
        }else {
            holder.redDotImage.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Holds the dot image and title of one row.
     */
    static class TopicViewHolder {
        public ImageView redDotImage;
        public TextView titleText;
    }
}
