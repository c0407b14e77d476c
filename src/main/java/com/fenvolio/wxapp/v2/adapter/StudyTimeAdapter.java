/*
 * Lists study time per student, each row showing a user name and a time hint, with a divider view
 * shown on alternate rows. The adapter owns a copy of the groups, which setGroups replaces and
 * appendGroups extends, and each of them redraws the list.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习时间的适配器
 */
public class StudyTimeAdapter extends BaseAdapter {

    private List<ClassData.StudyTimeGroup> groups;
    private LayoutInflater inflater;

    /**
     * Copies the list element by element so later appends leave the caller's list untouched; a
     * null list throws.
     */
    public StudyTimeAdapter(List<ClassData.StudyTimeGroup> groups, Context context) {
        this.inflater = LayoutInflater.from(context);

        this.groups = new ArrayList<>();
        for (ClassData.StudyTimeGroup group : groups) {
            this.groups.add(group);
        }
    }

    public void setGroups(List<ClassData.StudyTimeGroup> groups) {
        this.groups = new ArrayList<>();
        for (ClassData.StudyTimeGroup group : groups) {
            this.groups.add(group);
        }

        notifyDataSetChanged();
    }

    public void appendGroups(List<ClassData.StudyTimeGroup> groups) {
        this.groups.addAll(groups);

        notifyDataSetChanged();
    }

    /**
     * Returns the internal copy itself; editing it changes what the list shows, but only after
     * notifyDataSetChanged.
     */
    public List<ClassData.StudyTimeGroup> getGroups() {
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
        StudyTimeViewHolder holder;

        if (null == convertView) {
            // Inflated with no parent, with the holder cached as the tag so child views are looked
            // up only once per row.
            convertView = inflater.inflate(R.layout.v2_item_list_student_time, null);
            holder = new StudyTimeViewHolder();
            holder.nameText = (TextView)convertView.findViewById(R.id.txt_1);
            holder.timeText = (TextView)convertView.findViewById(R.id.txt_2);
            holder.divider = convertView.findViewById(R.id.double_view);
            convertView.setTag(holder);
        } else {
            holder = (StudyTimeViewHolder)convertView.getTag();
        }

        final ClassData.StudyTimeGroup group = groups.get(position);

        // Even positions hide the divider and odd ones show it (row 0 hidden, row 1 shown, row 2
        // hidden); both branches are needed because a recycled row keeps its old visibility.
        if(position % 2 == 0){
            holder.divider.setVisibility(View.GONE);
        }else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.nameText.setText(group.getUserName());
        holder.timeText.setText(group.getTimeHint());

        return convertView;
    }

    class StudyTimeViewHolder {
        public TextView nameText;
        public TextView timeText;
        public View divider;
    }
}
