/*
 * Binds play-history entries to list rows, each PodcastBean filling a row with a cover image,
 * title, teacher, time, grade and subtitle. setBeans replaces the list and redraws. getView
 * inflates a row once and caches its six views in a holder kept in the view's tag. On each bind it
 * rewrites the text fields, blanking any whose value is empty.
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
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.v2.campus.bean.PodcastBean;

import java.util.ArrayList;
import java.util.List;

public class PodcastHistoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<PodcastBean> beans;

    public PodcastHistoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * 给adapter设置content content
     */

    public void setBeans(List<PodcastBean> beans) {
        // The list is held by reference; the adapter never copies it.
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null becomes an empty list, so the count is zero until beans are set.
        if (beans == null) {
            beans = new ArrayList<PodcastBean>();
        }
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across reordering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PodcastHistoryViewHolder holder = null;
        // Only a fresh row pays for the findViewById lookups; a recycled row gets its holder back
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.v2_podcast_activity_history_play_item, null);
            holder = new PodcastHistoryViewHolder();
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.podcast_content_item_tv_title);
            holder.teacherView = (TextView) convertView
                    .findViewById(R.id.podcast_content_item_tv_teacher);
            holder.subTitleView = (TextView) convertView
                    .findViewById(R.id.podcast_content_item_tv_subTitle);
            holder.classView = (TextView) convertView
                    .findViewById(R.id.podcast_content_item_tv_class);
            holder.timeView = (TextView) convertView.findViewById(R.id.podcast_content_item_tv_history_title);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.podcast_content_item_img);
            convertView.setTag(holder);
        } else {
            holder = (PodcastHistoryViewHolder) convertView.getTag();
        }

        PodcastBean bean = beans.get(position);
        // 设置图片
        if (!TextUtils.isEmpty(bean.getPic())) {
            // The image is loaded only when a URL is present; an empty URL leaves the image view
            // as it was.
            ImageHelper.displayImage(bean.getPic(), holder.imageView);
        }
        // 设置标题
        if (!TextUtils.isEmpty(bean.getTargetTitle())) {
            holder.titleView.setText(bean.getTargetTitle());
        } else {
            holder.titleView.setText("");
        }
        // 设置老师
        if (!TextUtils.isEmpty(bean.getTeacher())) {
            holder.teacherView.setText(bean.getTeacher());
        } else {
            holder.teacherView.setText("");
        }

        // The time is shown exactly as the bean's string holds it; no formatting happens here.
        if (!TextUtils.isEmpty(bean.getTime())) {
            holder.timeView.setText(bean.getTime());
        } else {
            holder.timeView.setText("");
        }

        // String concatenation turns the grade id into text, so it shows as the raw value instead
        // of a GradeLabels name.
        holder.classView.setText(bean.getGradeId() + "");

        if (!TextUtils.isEmpty(bean.getSubTitle())) {
            holder.subTitleView.setText(bean.getSubTitle());
        } else {
            holder.subTitleView.setText("");
        }
        return convertView;
    }

    static class PodcastHistoryViewHolder {
        TextView titleView;
        TextView teacherView;
        TextView subTitleView;
        TextView classView;
        ImageView imageView;
        TextView timeView;
    }
}
