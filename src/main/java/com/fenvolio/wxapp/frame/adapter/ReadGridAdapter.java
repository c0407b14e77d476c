/*
 * Shows strings six at a time in a grid of text cells. allItems holds the whole list and items the
 * current six-entry subList window. The constructor and setData start at the first page, and
 * nextPage advances through full pages, wrapping to the first.
 */
package com.fenvolio.wxapp.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;

import java.util.List;

/**
 * 跟读 队列 适配器
 */
public class ReadGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private final int pageSize = 6;
    public int pageIndex = 0;


    private List<String> allItems;
    private List<String> items;


    public ReadGridAdapter(List<String> items, Context context) {
        inflater = LayoutInflater.from(context);
        pageIndex = 0;
        this.allItems = items;
        nextPage();
    }

    public void setData(List<String> items) {
        this.allItems = items;
        // Clearing items first leaves the grid empty if the new list has fewer than six strings,
        // since nextPage then sets no window.
        this.items = null;
        pageIndex = 0;
        notifyDataSetChanged();
        nextPage();
    }

    public void nextPage() {
        // Only full pages count: with 14 strings size / 6 is 2, so pages start at 0 and 6, the
        // last two strings are never shown, and the third call wraps back to 0.
        if (pageIndex >= allItems.size() / pageSize) {
            pageIndex = 0;
        }

        if (allItems.size() >= (pageIndex + 1) * pageSize) {
            items = allItems.subList(pageIndex * pageSize, (pageIndex + 1) * pageSize);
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
        ReadHolder readHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.base_frame_item_grid_card_read, null);
            readHolder = new ReadHolder();
            readHolder.textView = (TextView) convertView.findViewById(R.id.text_view);

            convertView.setTag(readHolder);
        } else {
            readHolder = (ReadHolder) convertView.getTag();
        }
        readHolder.textView.setText(items.get(position));
        return convertView;
    }

    class ReadHolder {
        public TextView textView;
    }
}
