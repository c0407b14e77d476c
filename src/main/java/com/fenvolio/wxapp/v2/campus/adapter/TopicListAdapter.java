/*
 * Lists topic titles with a red dot for unfinished topics and manages dividers: every row but the
 * last shows a separator line, and the last shows an end line. Rows are reused through a holder in
 * the view tag, so each bind sets the text, the dot and both lines.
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

/**
 * Description:课题
 */
public class TopicListAdapter extends BaseAdapter {
    /**
     * Set to an empty list by getCount when null; getItem and getView use it without a check.
     */
    private List<TopicBean> topics;
    private LayoutInflater inflater;


    public TopicListAdapter(Context context) {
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
        if (topics == null) {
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
        TopicListViewHolder holder;
        // New rows are inflated only when none is recycled; later calls take the holder from the
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_campus_activity_topic_list_item, null);
            holder = new TopicListViewHolder();
            holder.redDotImage = (ImageView) convertView.findViewById(R.id.study_topic_item_icon_red);
            holder.titleText = (TextView) convertView.findViewById(R.id.study_topic_item_text_title);
            holder.separatorLine = convertView.findViewById(R.id.topic_list_line1);
            holder.endLine = convertView.findViewById(R.id.topic_list_line2);
            convertView.setTag(holder);
        } else {
            holder = (TopicListViewHolder) convertView.getTag();
        }
        TopicBean topic = topics.get(position);
        // An empty title clears the text, so a recycled row does not keep its earlier title.
        if (!TextUtils.isEmpty(topic.getTitle())) {
            holder.titleText.setText(topic.getTitle());
        } else {
            holder.titleText.setText("");
        }
        // Set in both branches because a recycled row may come from an unfinished topic; INVISIBLE
        // keeps the dot's space.
        if (topic.isUnfinished()) {
            holder.redDotImage.setVisibility(View.VISIBLE);
        } else {
            holder.redDotImage.setVisibility(View.INVISIBLE);
        }

        // 隐藏/显示分隔线
        if(position == topics.size()-1){
            // Only the final position gets the end line, e.g. position 3 of four topics; both
            // lines are set in each branch, so a recycled last row reused in the middle loses its
            // end line.
            holder.separatorLine.setVisibility(View.GONE);
            holder.endLine.setVisibility(View.VISIBLE);
        } else {
            holder.separatorLine.setVisibility(View.VISIBLE);
            holder.endLine.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the dot, the title and the two divider views of one row.
     */
    static class TopicListViewHolder {
        public ImageView redDotImage;
        public TextView titleText;
        View separatorLine;
        View endLine;
    }
}
