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

/**
 * Feeds the list of earlier search strings; each row shows only the stored text.
 */
public class HistorySearchAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SearchHistory> items;

    public HistorySearchAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setItems(List<SearchHistory> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty and is replaced by an empty list.
        if (items == null) {
            items = new ArrayList<SearchHistory>();
        }
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id; ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HistorySearchViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(
                    R.layout.v2_podcast_activity_history_search_item, null);
            holder = new HistorySearchViewHolder();
            holder.textView = (TextView) view
                    .findViewById(R.id.school_search_item_text);
            view.setTag(holder);
        } else {
            holder = (HistorySearchViewHolder) view.getTag();
        }

        SearchHistory item = items.get(i);

        // Empty content leaves the row's text view blank.
        if (!TextUtils.isEmpty(item.getContent())) {
            holder.textView.setText(item.getContent());
        } else {
            holder.textView.setText("");
        }
        return view;
    }

    static class HistorySearchViewHolder {
        public TextView textView;
    }
}
