/*
 * Backs a plain list of class groups, showing each group's name and user count. The adapter keeps
 * its own ArrayList copy of the items; setItems replaces it, addItems extends it, and both refresh
 * the list. The first row is bound like any other, but its item view is hidden and a spacer view
 * is shown in its place.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassGroupBean;

import java.util.ArrayList;
import java.util.List;

public class ClassGroupAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ClassGroupBean.ClassGroupItem> items;

    /**
     * Copies the references into a new list, so later adds or removals on the caller's list do not
     * change what the adapter shows; a null list throws in the loop.
     */
    public ClassGroupAdapter(List<ClassGroupBean.ClassGroupItem> items, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        for (ClassGroupBean.ClassGroupItem item : items) {
            this.items.add(item);
        }
    }

    public void setItems(List<ClassGroupBean.ClassGroupItem> items) {
        this.items = new ArrayList<>();
        for (ClassGroupBean.ClassGroupItem item : items) {
            this.items.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the adapter's own copy, so the list passed to the constructor or to setItems is
     * untouched.
     */
    public void addItems(List<ClassGroupBean.ClassGroupItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public List<ClassGroupBean.ClassGroupItem> getItems() {
        return items;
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
        ClassGroupViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_item_list_class_group, null);
            viewHolder = new ClassGroupViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.txt_item_1);
            viewHolder.countText = (TextView) convertView.findViewById(R.id.txt_item_2);
            viewHolder.firstEmptyView = convertView.findViewById(R.id.first_empty_view);
            viewHolder.itemView = convertView.findViewById(R.id.item_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ClassGroupViewHolder) convertView.getTag();
        }
        ClassGroupBean.ClassGroupItem item = items.get(position);
        viewHolder.nameText.setText(item.getGroupName());
        // The count is an int and is turned into a string, since passing an int to setText would
        // be taken as a resource id.
        viewHolder.countText.setText(String.valueOf(item.getGroupUserNum()));
        // Position 0 shows only the spacer, and every other position undoes that, which recycled
        // rows need.
        if (position == 0) {
            viewHolder.itemView.setVisibility(View.GONE);
            viewHolder.firstEmptyView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itemView.setVisibility(View.VISIBLE);
            viewHolder.firstEmptyView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ClassGroupViewHolder {
        public TextView nameText;
        public TextView countText;
        public View firstEmptyView;
        public View itemView;
    }

}
