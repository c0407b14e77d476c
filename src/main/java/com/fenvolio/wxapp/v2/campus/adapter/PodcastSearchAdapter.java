/*
 * Renders search results as list rows, each PodcastBean giving a cover image, title, teacher,
 * grade label and subtitle. setBeans replaces the results and redraws. getView creates or recycles
 * a row, then overwrites each field. It clears the image and blanks the text when the bean lacks a
 * value, so nothing from an earlier result survives on a reused row.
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
import com.fenvolio.wxapp.v2.campus.grade.GradeLabels;

import java.util.ArrayList;
import java.util.List;

public class PodcastSearchAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<PodcastBean> beans;

    public PodcastSearchAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setBeans(List<PodcastBean> beans) {
        // Stored by reference, so the caller's own list is what the adapter reads.
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null is replaced with an empty list, giving a count of zero before any results arrive.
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
        // The position is returned as the id, so it is not stable across a new result set.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PodcastSearchViewHolder holder = null;
        // The row is inflated without a parent, and its five child views are cached in a holder in
        // the tag for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.v2_podcast_activity_search_result_item,
                    null);
            holder = new PodcastSearchViewHolder();
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.podcast_content_item_tv_title);
            holder.teacherView = (TextView) convertView
                    .findViewById(R.id.podcast_content_item_tv_teacher);
            holder.subTitleView = (TextView) convertView
                    .findViewById(R.id.podcast_content_item_tv_subTitle);
            holder.classView = (TextView) convertView
                    .findViewById(R.id.podcast_content_item_tv_class);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.podcast_content_item_img);
            convertView.setTag(holder);
        } else {
            holder = (PodcastSearchViewHolder) convertView.getTag();
        }

        PodcastBean bean = beans.get(position);
        if (!TextUtils.isEmpty(bean.getPic())) {
            ImageHelper.displayImage(bean.getPic(), holder.imageView);
        } else {
            holder.imageView.setImageDrawable(null);
        }

        if (!TextUtils.isEmpty(bean.getTargetTitle())) {
            holder.titleView.setText(bean.getTargetTitle());
        } else {
            holder.titleView.setText("");
        }

        if (!TextUtils.isEmpty(bean.getTeacher())) {
            holder.teacherView.setText(bean.getTeacher());
        } else {
            holder.teacherView.setText("");
        }

        // The grade id goes through GradeLabels, so rows show its label instead of the raw id.
        holder.classView.setText(GradeLabels.getGradeName(bean.getGradeId()));

        if (!TextUtils.isEmpty(bean.getSubTitle())) {
            holder.subTitleView.setText(bean.getSubTitle());
        } else {
            holder.subTitleView.setText("");
        }
        return convertView;
    }

    static class PodcastSearchViewHolder {
        TextView titleView;
        TextView teacherView;
        TextView subTitleView;
        TextView classView;
        ImageView imageView;
    }
}
