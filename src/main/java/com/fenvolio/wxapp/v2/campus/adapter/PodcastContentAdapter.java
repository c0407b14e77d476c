/*
 * Lays out podcast cards, each PodcastBean becoming a row with a cover image, title, grade label,
 * teacher and subtitle. setBeans replaces the data and redraws. getView sizes the cover from the
 * current screen width, fills every field from the bean, and picks the title strip's background
 * from the target type. Recycled rows are reset field by field, so a blank value clears whatever
 * an earlier bean left behind.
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
import com.fenvolio.wxapp.v2.campus.grade.GradeLabels;

import java.util.ArrayList;
import java.util.List;

public class PodcastContentAdapter extends BaseAdapter {

    /**
     * Kept for getScreenWidth, which reads the display metrics on every getView.
     */
    private Context context;
    private LayoutInflater inflater;

    public PodcastContentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    private List<PodcastBean> beans;

    /**
     * 给adapter设置content content
     */

    public void setBeans(List<PodcastBean> beans) {
        // The caller's list is stored by reference, with no copy.
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list becomes an empty one, so an adapter with no data set reports zero rows.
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
        PodcastContentViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.v2_podcast_fragment_content_item, null);
            holder = new PodcastContentViewHolder();
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.podcast_frgment_content_item_img);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.podcast_frgment_content_item_tv_title);
            holder.classView = (TextView) convertView
                    .findViewById(R.id.podcast_frgment_content_item_tv_class);
            holder.teacherView = (TextView) convertView
                    .findViewById(R.id.podcast_frgment_content_item_tv_teacher);
            holder.subTitleView = (TextView) convertView
                    .findViewById(R.id.podcast_frgment_content_item_tv_subTitle);
            holder.titleLayout = (LinearLayout) convertView
                    .findViewById(R.id.pod_lin_title);
            convertView.setTag(holder);
        } else {
            holder = (PodcastContentViewHolder) convertView.getTag();
        }

        // Two cards share the screen width less 88 px; on a 1080-px screen that gives (1080 - 88)
        // / 2 = 496.
        int itemWidth = (getScreenWidth() - 88) / 2;

        // The cover keeps a 16:9 ratio: 496 * 9 / 16 = 279 px. Multiplying before dividing keeps
        // integer math from truncating early.
        holder.imageView.getLayoutParams().height = itemWidth * 9 / 16;

        PodcastBean bean = beans.get(position);
        // 设置图片
        if (!TextUtils.isEmpty(bean.getPic())) {
            ImageHelper.displayImage(bean.getPic(), holder.imageView);
        } else {
            // Cleared explicitly so a recycled row does not keep the previous bean's image.
            holder.imageView.setImageDrawable(null);
        }

        // The grade id is shown as the label GradeLabels gives for it, not as the raw number.
        holder.classView.setText(GradeLabels.getGradeName(bean.getGradeId()));

        // 设置老师
        if (!TextUtils.isEmpty(bean.getTeacher())) {
            holder.teacherView.setText(bean.getTeacher());
        } else {
            holder.teacherView.setText("");
        }
        // 设置副标题
        if (!TextUtils.isEmpty(bean.getSubTitle())) {
            holder.subTitleView.setText(bean.getSubTitle());
        } else {
            holder.subTitleView.setText("");
        }
        // 设置标题
        if (!TextUtils.isEmpty(bean.getTargetTitle())) {
            holder.titleView.setText(bean.getTargetTitle());
        } else {
            holder.titleView.setText("");
        }

        // Target type 1 gets the drawable background. Any other value falls back to plain white,
        // which also replaces the drawable on a recycled row.
        if (bean.getTargetType() == 1) {
            holder.titleLayout
                    .setBackgroundResource(R.drawable.v2_podcast_homepage_item_bg);
        } else {
            holder.titleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        return convertView;
    }

    class PodcastContentViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView teacherView;
        TextView classView;
        TextView subTitleView;

        LinearLayout titleLayout;

    }

    // 获取屏幕宽度
    public int getScreenWidth() {
        // Read fresh on each call, so a change in display width is picked up at the next bind.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
