/*
 * Shows a playlist in which one row, the selected position, is highlighted. setBeans swaps in the
 * list and redraws, while setSelectedPosition only records the index. getView compares each row's
 * position with that index to choose a blue background with white text or a white background with
 * grey text. It then fills the image, title and teacher fields from the bean.
 */
package com.fenvolio.wxapp.v2.campus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.v2.campus.bean.PodcastBean;

import java.util.ArrayList;
import java.util.List;

public class PodcastPlayAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<PodcastBean> beans;
    private Context context;
    /**
     * Defaults to 0, so the first row is highlighted until another position is set. A value
     * outside the list highlights no row.
     */
    private int selectedPosition;

    public PodcastPlayAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setBeans(List<PodcastBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // Does not redraw by itself; the new highlight appears once rows are rebound, for example
        // after notifyDataSetChanged.
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        // A null list becomes empty, so the adapter reports zero rows.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PodcastPlayViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_podcast_activity_play_item,
                    null);
            holder = new PodcastPlayViewHolder();
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.podcast_play_item_tv_title);
            holder.numberView = (TextView) convertView
                    .findViewById(R.id.podcast_play_item_tv_number);
            holder.backgroundLayout = (LinearLayout) convertView
                    .findViewById(R.id.podcast_play_item_rel_bg);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.podcast_play_item_img);
            convertView.setTag(holder);
        } else {
            holder = (PodcastPlayViewHolder) convertView.getTag();
        }

        // Both branches set the background and both text colours. A recycled row that was
        // highlighted is therefore fully reset when it binds another position.
        if (selectedPosition == position) {
            holder.backgroundLayout
                    .setBackgroundResource(R.color.campus_add2class_btn_blue);
            holder.titleView.setTextColor(Color.WHITE);
            holder.numberView.setTextColor(Color.WHITE);
        } else {
            holder.backgroundLayout.setBackgroundColor(Color.WHITE);
            // Colour resources are resolved through the stored context on every bind.
            holder.titleView.setTextColor(context.getResources().getColor(
                    R.color.color_666666));
            holder.numberView.setTextColor(context.getResources().getColor(
                    R.color.color_666666));
        }

        PodcastBean bean = beans.get(position);
        // 设置图片
        if (!TextUtils.isEmpty(bean.getPic())) {
            ImageHelper.displayImage(bean.getPic(), holder.imageView);
        } else {
            // Cleared so a recycled row does not show the previous bean's image.
            holder.imageView.setImageDrawable(null);
        }

        // 设置标题
        if (!TextUtils.isEmpty(bean.getTargetTitle())) {
            holder.titleView.setText(bean.getTargetTitle());
        } else {
            holder.titleView.setText("");
        }

        // 设置老师
        if (!TextUtils.isEmpty(bean.getTeacher())) {
            // The view named numberView carries the teacher text, blanked when the teacher is
            // empty.
            holder.numberView.setText(bean.getTeacher());
        } else {
            holder.numberView.setText("");
        }

        return convertView;
    }

    static class PodcastPlayViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView numberView;
        LinearLayout backgroundLayout;
    }
}
