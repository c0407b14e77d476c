/*
 * Shows circle posts four at a time as list cards with a prefix, content, praise and reply counts,
 * and an optional icon. allItems holds the full list and items the current four-entry subList
 * window. nextPage steps through full pages and wraps to the first. The constructor and setData
 * show the first page, and getView fills recycled rows from the window.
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
import com.fenvolio.wxapp.frame.xhttp.bean.CirclePostBean;

import java.util.List;

/**
 * 帖子 队列 适配器
 */
public class CirclePostAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private List<CirclePostBean> allItems;
    private List<CirclePostBean> items;
    private final int pageSize = 4;
    public int pageIndex = 0;
    public CirclePostAdapter(List<CirclePostBean> items, Context context) {
        inflater = LayoutInflater.from(context);
        pageIndex = 0;
        this.allItems = items;
        nextPage();
    }

    public void setData(List<CirclePostBean> items){
        this.allItems = items;
        // items is not cleared here. When the new list has fewer than four entries, nextPage
        // leaves the previous window showing, still backed by the old list.
        pageIndex = 0;
        nextPage();
    }
    public void nextPage() {

        // Only full pages count: with 9 posts size / 4 is 2, so pages start at 0 and 4, the ninth
        // post is never shown, and the third call wraps back to 0.
        if (pageIndex >= allItems.size()/pageSize){
            pageIndex = 0;
        }

        if (allItems.size()>=(pageIndex+1)*pageSize) {
            items = allItems.subList(pageIndex * pageSize, (pageIndex + 1) * pageSize);
            // notifyDataSetChanged is issued only when a full page was found, and pageIndex then
            // points at the page after it.
            notifyDataSetChanged();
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
        CirclePostHolder circlePostHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.base_frame_item_list_card_circle, null);
            circlePostHolder = new CirclePostHolder();
            circlePostHolder.titleView = (TextView) convertView.findViewById(R.id.text_view);
            circlePostHolder.prefixView = (TextView) convertView.findViewById(R.id.prefix_text);
            circlePostHolder.praiseView = (TextView) convertView.findViewById(R.id.praise_num);
            circlePostHolder.replyView = (TextView) convertView.findViewById(R.id.reply_num);

            circlePostHolder.iconView = (ImageView) convertView.findViewById(R.id.img_icon);
            convertView.setTag(circlePostHolder);
        } else {
            circlePostHolder = (CirclePostHolder) convertView.getTag();
        }
        CirclePostBean data = items.get(position);
        // The prefix is set in both branches because a recycled row still carries the previous
        // post's text.
        if (data.prefix == null) {
            circlePostHolder.prefixView.setText("");
        }else{
            circlePostHolder.prefixView.setText(data.prefix);
        }
        // Missing content and counts are replaced by placeholders stored back into the bean, so
        // later binds of the same post see the same values.
        if (data.content == null) {
            data.content = "[帖子]";
        }
        circlePostHolder.titleView.setText(data.content);

        if (data.praise_num == null) {
            data.praise_num = "0";
        }
        circlePostHolder.praiseView.setText(data.praise_num);

        if (data.reply_num == null) {
            data.reply_num = "0";
        }
        circlePostHolder.replyView.setText(data.reply_num);

        // Visibility is set either way because a recycled row may have hidden the icon for an
        // earlier post without an image.
        if (data.img_url == null) {
            circlePostHolder.iconView.setVisibility(View.GONE);
        } else {
            circlePostHolder.iconView.setVisibility(View.VISIBLE);
            ImageHelper.displayImage(data.img_url,circlePostHolder.iconView);
        }
        return convertView;
    }

    class CirclePostHolder {
        public TextView titleView;
        public TextView prefixView;
        public TextView praiseView;
        public TextView replyView;
        public ImageView iconView;
    }
}
