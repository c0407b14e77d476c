/*
 * Feeds a list view with search-history rows, one line of text per SearchHistory entry. setItems
 * hands over the list and redraws. getView then inflates a new row or reuses an old one, and
 * writes each entry's content into the text view cached in that row's holder.
 */
package com.fenvolio.wxapp.v2.campus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.v2.campus.database.SearchHistory;

import java.util.ArrayList;
import java.util.List;

public class HistorySearchAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SearchHistory> items;

    public HistorySearchAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<SearchHistory> items) {
        // The caller's list is kept by reference, not copied, so later edits to it appear only
        // after another notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or never-set list is swapped for an empty one, so it counts as zero rows and
        // later calls see an empty list instead of null.
        if (items == null) {
            items = new ArrayList<SearchHistory>();
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistorySearchViewHolder holder = null;
        // The first use inflates the row and caches its text view in the tag. Recycled rows reuse
        // that holder and skip the lookup.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.v2_podcast_activity_history_search_item, null);
            holder = new HistorySearchViewHolder();
            holder.textView = (TextView) convertView
                    .findViewById(R.id.school_search_item_text);
            convertView.setTag(holder);
        } else {
            holder = (HistorySearchViewHolder) convertView.getTag();
        }

        SearchHistory item = items.get(position);

        // Empty content leaves the row's text view blank.
        if (!TextUtils.isEmpty(item.getContent())) {
            holder.textView.setText(item.getContent());
        } else {
            holder.textView.setText("");
        }
        return convertView;
    }

    static class HistorySearchViewHolder {
        public TextView textView;
    }
}
