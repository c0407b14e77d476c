/*
 * Shows search history strings as rows. One special entry, equal to
 * AddFriendActivity.CLEAR_HISTORY_TAG, is drawn as a clear-history row instead of a name.
 * replaceItems copies a new list in and redraws, and there is no append. Rows reuse their views
 * through HistoryHolder.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.v2.ch.activities.AddFriendActivity;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> history;

    /**
     * Copies each string so the adapter owns its list; a null list throws.
     */
    public HistoryAdapter(List<String> history, Context context){
        this.inflater = LayoutInflater.from(context);
        this.history = new ArrayList<String>();
        for (String entry : history) {
            this.history.add(entry);
        }
    }

    public void replaceItems(List<String> history){
        this.history = new ArrayList<String>();
        for (String entry : history) {
            this.history.add(entry);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<String> getItems(){
        return this.history;
    }

    @Override
    public int getCount() {
        return history != null? history.size():0;
    }

    @Override
    public Object getItem(int position) {
        return history.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.v2_item_list_history, null);
            holder = new HistoryHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.text_name);
            holder.clearView = (TextView)convertView.findViewById(R.id.text_clear);
            holder.lineView = convertView.findViewById(R.id.line_view);
            convertView.setTag(holder);
        }else{
            holder = (HistoryHolder)convertView.getTag();
        }

        String entry = history.get(position);
        // Each entry must be non-null for equals. A normal entry shows its text and divider line;
        // the tag entry hides both and shows the clear text. Every branch sets all three views
        // because rows are recycled.
        if (!entry.equals(AddFriendActivity.CLEAR_HISTORY_TAG)){
            holder.nameView.setVisibility(View.VISIBLE);
            holder.clearView.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.VISIBLE);
            holder.nameView.setText(entry);
        } else {
            holder.nameView.setVisibility(View.GONE);
            holder.clearView.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class HistoryHolder{
        public TextView nameView;
        public TextView clearView;
        public View lineView;
    }
}
