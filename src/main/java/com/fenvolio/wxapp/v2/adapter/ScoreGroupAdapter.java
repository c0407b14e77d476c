/*
 * Lists score groups, each row showing the group name and a nested GridView of user names served
 * by UserNameAdapter. The nested adapter is rebuilt on every bind from the group's user list. The
 * group list is copied on construction and by setGroups, appended to by addGroups, and each change
 * requests a redraw.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;

import java.util.ArrayList;
import java.util.List;

public class ScoreGroupAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<ClassData.ScoreGroup> groups;

    public ScoreGroupAdapter(List<ClassData.ScoreGroup> groups, Context context) {
        inflater = LayoutInflater.from(context);
        this.groups = new ArrayList<>();
        for(ClassData.ScoreGroup scoreGroup : groups){
            this.groups.add(scoreGroup);
        }
    }

    /**
     * Replaces the list with a copy. A null argument throws in the loop.
     */
    public void setGroups(List<ClassData.ScoreGroup> groups){
        this.groups = new ArrayList<>();
        for(ClassData.ScoreGroup scoreGroup : groups){
            this.groups.add(scoreGroup);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Appends to the current list without copying the items.
     */
    public void addGroups(List<ClassData.ScoreGroup> groups){
        this.groups.addAll(groups);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live internal list.
     */
    public List<ClassData.ScoreGroup> getGroups() {
        return groups;
    }

    @Override
    public int getCount() {
        return groups!=null?groups.size():0;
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

        ScoreGroupHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_item_list_test_form, null);

            holder = new ScoreGroupHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.txt_group_name);
            holder.userGrid = (GridView)convertView.findViewById(R.id.grid_view);

            convertView.setTag(holder);

        } else {
            holder = (ScoreGroupHolder) convertView.getTag();
        }

        ClassData.ScoreGroup scoreGroup = groups.get(position);

        holder.nameView.setText(scoreGroup.getGroupName());

        // A new UserNameAdapter on each bind keeps a recycled row's grid from showing the previous
        // group's users.
        holder.userGrid.setAdapter(new UserNameAdapter(scoreGroup.getUserList(),inflater.getContext()));

        return convertView;
    }

    /**
     * Cached child views, kept in the row's tag.
     */
    class ScoreGroupHolder {
        public TextView nameView;
        public GridView userGrid;
    }
}
