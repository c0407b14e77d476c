/*
 * Shows one row per task with its name, its date hint, a "待批阅" badge and its scale hint. When the
 * task's urgent hint occurs in the date hint, the last occurrence is drawn in the f5 colour using
 * a span. The adapter keeps its own copy of the tasks; addTasks appends to it and getTasks returns
 * it directly.
 */
package com.fenvolio.wxapp.v205.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskItemData;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<TaskItemData> tasks;


    public TaskAdapter(Context context, List<TaskItemData> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tasks = new ArrayList<TaskItemData>();

        // Copies element by element, so the caller's list can change later without affecting the
        // rows. A null list throws NullPointerException here.
        for (TaskItemData data : items){
            this.tasks.add(data);
        }
    }

    public void setTasks(List<TaskItemData> items) {
        // A fresh list, so a list obtained earlier from getTasks keeps the old tasks.
        this.tasks = new ArrayList<TaskItemData>();

        for (TaskItemData data : items){
            this.tasks.add(data);
        }

        this.notifyDataSetChanged();
    }

    public void addTasks(List<TaskItemData> items) {
        this.tasks.addAll(items);

        this.notifyDataSetChanged();
    }

    public List<TaskItemData> getTasks() {

        // The internal list itself; changes through it skip notifyDataSetChanged.
        return this.tasks;
    }

    @Override
    public int getCount() {

        return this.tasks.size();
    }

    @Override
    public Object getItem(int position) {

        return this.tasks.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        TaskViewHolder vh = null;

        // New rows are inflated once and their holder is stored in the tag; recycled rows reuse
        // that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_item_list_task_teacher, null);
            vh = new TaskViewHolder();
            vh.nameView = (TextView)convertView.findViewById(R.id.tv_taskname);
            vh.timeLeftView = (TextView)convertView.findViewById(R.id.tv_tasktime_left);
            vh.dealView = (TextView)convertView.findViewById(R.id.tv_deal);
            vh.statisticsView = (TextView)convertView.findViewById(R.id.tv_statistics);
            convertView.setTag(vh);
        } else {
            vh = (TaskViewHolder)convertView.getTag();
        }

        TaskItemData task = tasks.get(position);

        vh.nameView.setText(task.getTaskName());

        // The badge shows only for task types 4 and 6 with undeal equal to 1. Every other case
        // sets GONE explicitly, so a recycled row never keeps a stale badge.
        if (task.getTaskType() == 4 || task.getTaskType() == 6) {
            if (task.getUndeal() == 1) {
                vh.dealView.setVisibility(View.VISIBLE);
                vh.dealView.setText("待批阅");
            } else {
                vh.dealView.setVisibility(View.GONE);
            }
        } else {
            vh.dealView.setVisibility(View.GONE);
        }

        String dateHint = task.getDateHint();
        String urgentHint = task.getUrgentHint();

        // Highlighting needs a non-empty urgent hint that occurs in the date hint. Because of this
        // check, highlightLast's exception is never reached from here. A null date hint with a
        // non-empty urgent hint throws NullPointerException at contains.
        if (urgentHint != null && !urgentHint.equals("")) {
            if (dateHint.contains(urgentHint)) {
                SpannableStringBuilder builder = highlightLast(dateHint, urgentHint);

                vh.timeLeftView.setText(builder);
            } else {
                vh.timeLeftView.setText(dateHint);
            }
        } else {
            vh.timeLeftView.setText(dateHint);
        }

        vh.statisticsView.setText(task.getScaleHint());
        return convertView;
    }

    /**
     * 把一个字符串中某个子串以不同颜色显示(只显示最后出现的子串)
     * @param srcStr 原字符串
     * @param subStr 要处理的子串，必须包含在原字符串中
     * @return 处理之后的 {@link SpannableStringBuilder}
     */
    @NonNull private SpannableStringBuilder highlightLast(String srcStr,String subStr) {
        // 任何一个参数为null将抛出异常
        if (!srcStr.contains(subStr)) {
            throw new IllegalArgumentException("srcStr必须包含subStr");
        }
        // 起始处理子串下标
        int start = srcStr.lastIndexOf(subStr);
        // For example, "due in 2 days, 2 days left" with "2 days" gives start 15 and end 21, so
        // only the second "2 days" is coloured.
        int end = start + subStr.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(srcStr);
        // The colour comes from the adapter's context. SPAN_EXCLUSIVE_EXCLUSIVE keeps text later
        // inserted at either edge of the span uncoloured.
        builder.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(R.color.f5)),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return builder;
    }

    /**
     * Holds each row's four text views so getView avoids repeated findViewById calls.
     */
    class TaskViewHolder {
        public TextView nameView;
        public TextView timeLeftView;
        public TextView dealView;
        public TextView statisticsView;
    }
}
