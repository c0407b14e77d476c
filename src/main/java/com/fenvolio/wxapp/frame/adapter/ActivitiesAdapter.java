/*
 * Shows activity beans four at a time in a grid, each cell with a title and an image loaded
 * through ImageHelper. allItems holds the full list and items holds the visible page, a subList
 * window over it. The constructor and setData start at the first page, and each nextPage call
 * moves to the next full page, wrapping to the start. getCount and getView read only the current
 * window.
 */
package com.fenvolio.wxapp.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.xhttp.bean.ActivitiesBean;

import java.util.List;

/**
 * 活动 队列 适配器
 */
public class ActivitiesAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private final int pageSize = 4;
    public int pageIndex = 0;


    private List<ActivitiesBean> allItems;
    private List<ActivitiesBean> items;

    public ActivitiesAdapter(List<ActivitiesBean> items, Context context) {
        inflater = LayoutInflater.from(context);
        pageIndex = 0;
        this.allItems = items;
        nextPage();
    }

    public void setData(List<ActivitiesBean> items) {
        this.allItems = items;
        pageIndex = 0;
        // Clearing items before notifying leaves the grid empty when the new list has fewer than
        // four entries, because nextPage then sets no window.
        this.items = null;
        notifyDataSetChanged();
        nextPage();
    }

    public void nextPage() {
        // size / pageSize counts only full pages. With 10 items that is 2, so successive calls
        // show items 0–3, then 4–7, then wrap to 0–3, and items 8 and 9 are never shown. With
        // fewer than four items this resets to 0 and the check below fails.
        if (pageIndex >= allItems.size() / pageSize) {
            pageIndex = 0;
        }

        if (allItems.size() >= (pageIndex + 1) * pageSize) {
            items = allItems.subList(pageIndex * pageSize, (pageIndex + 1) * pageSize);
            notifyDataSetChanged();
            // pageIndex is advanced after showing a page, so it always holds the index of the next
            // page to show.
            pageIndex++;
        }

    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActivitiesHolder activitiesHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.base_frame_item_grid_card_activities, null);
            activitiesHolder = new ActivitiesHolder();
            activitiesHolder.titleView = (TextView) convertView.findViewById(R.id.text_view);

            activitiesHolder.imageView = (ImageView) convertView.findViewById(R.id.img_view);
            convertView.setTag(activitiesHolder);
        } else {
            activitiesHolder = (ActivitiesHolder) convertView.getTag();
        }
        ActivitiesBean data = items.get(position);
        // A missing title is replaced with a placeholder written back into the bean itself.
        if (data.title == null) {
            data.title = "[活动]";
        }
        activitiesHolder.titleView.setText(data.title);
        ImageHelper.displayImage(data.img_url, activitiesHolder.imageView);
        return convertView;
    }

    class ActivitiesHolder {
        public TextView titleView;
        public ImageView imageView;
    }
}
