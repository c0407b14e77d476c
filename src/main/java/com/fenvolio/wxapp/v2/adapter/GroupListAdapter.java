/*
 * Shows a grid of groups, each cell with a group name and a checkbox drawn from the group's
 * isChoice flag. It holds no click handling: whoever owns the grid changes isChoice and then asks
 * for a redraw, as ClassListAdapter2 does with its nested grids. The list is copied on
 * construction and by setGroups, but the GroupData objects stay shared with the caller.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.GroupData;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<GroupData> groups;

    public GroupListAdapter(List<GroupData> groups, Context context) {

        inflater = LayoutInflater.from(context);
        // Only the references are copied, so a change to isChoice on the caller's GroupData shows
        // here after a redraw.
        this.groups = new ArrayList<>();
        for (GroupData groupData : groups) {
            this.groups.add(groupData);
        }
    }

    public void setGroups(List<GroupData> groups) {

        this.groups = new ArrayList<>();
        for (GroupData groupData : groups) {
            this.groups.add(groupData);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Appends to the internal list, then requests a redraw.
     */
    public void addGroups(List<GroupData> groups) {
        this.groups.addAll(groups);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<GroupData> getGroups() {
        return groups;
    }

    @Override
    public int getCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GroupItemHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_item_list_task_class_group, null);

            holder = new GroupItemHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.txt_group);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.group_box);

            convertView.setTag(holder);

        } else {
            holder = (GroupItemHolder) convertView.getTag();
        }

        GroupData groupData = groups.get(position);

        // Set on every bind because recycled cells keep the previous group's checkbox state.
        holder.checkBox.setChecked(groupData.isChoice);

        holder.nameView.setText(groupData.getGroupName());

        return convertView;
    }

    /**
     * Cached child views, kept in the cell's tag.
     */
    class GroupItemHolder {
        public TextView nameView;
        public CheckBox checkBox;
    }

}
