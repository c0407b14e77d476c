/*
 * Lists tasks grouped by subject: an item with a subject name starts a group and shows a header
 * with that name and a task count, and the following items without one belong to that group. Each
 * row also shows the task name, a date hint in an urgent or normal color, and a scale hint. It
 * ends with either a normal separator or a group-closing line, chosen by looking at the next item.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业Adapter
 */
public class TaskAdapter extends ArrayAdapter {

    private List<TaskItemData> tasks;
    private LayoutInflater inflater;

    /**
     * Keeps the caller's list as is, while setTasks later installs a copy; getCount and getView
     * read only this field.
     */
    public TaskAdapter(Context context, List<TaskItemData> tasks) {
        super(context, 0, tasks);

        this.inflater = LayoutInflater.from(context);
        this.tasks = tasks;
    }

    public void setTasks(List<TaskItemData> tasks) {
        this.tasks = new ArrayList<>();
        for (TaskItemData task : tasks) {
            this.tasks.add(task);
        }

        notifyDataSetChanged();
    }

    /**
     * Appends to whichever list is current, which is the caller's own list until setTasks has run.
     */
    public void appendTasks(List<TaskItemData> tasks) {
        this.tasks.addAll(tasks);

        notifyDataSetChanged();
    }

    public List<TaskItemData> getTasks() {
        return this.tasks;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_unfin_task_item, null);
            holder = new TaskViewHolder();
            holder.subjectName = (TextView)convertView.findViewById(R.id.sub_name);
            holder.taskNumber = (TextView)convertView.findViewById(R.id.task_num);
            holder.taskName = (TextView)convertView.findViewById(R.id.task_name);
            holder.taskTime = (TextView)convertView.findViewById(R.id.task_time);
            holder.taskHint = (TextView)convertView.findViewById(R.id.task_hint);
            holder.firstLine = convertView.findViewById(R.id.first_view);
            holder.normalLine = convertView.findViewById(R.id.nor_line);
            holder.lastLine = convertView.findViewById(R.id.last_line);
            convertView.setTag(holder);
        } else {
            holder = (TaskViewHolder)convertView.getTag();
        }

        TaskItemData task = tasks.get(position);

        if (task.getSubName() != null) {
            holder.firstLine.setVisibility(View.VISIBLE);
            holder.subjectName.setText(task.getSubName());
            // String.valueOf is needed because setText with an int would be taken as a string
            // resource id.
            holder.taskNumber.setText(String.valueOf(task.getTaskNum()));
        } else {
            holder.firstLine.setVisibility(View.GONE);
        }

        holder.taskName.setText(task.getTaskName());
        holder.taskTime.setText(task.getDateHint());
        // Only a flag of exactly 1 marks a task urgent; any other value uses the normal color.
        if (task.getIsUrgent() == 1) {
            holder.taskTime.setTextColor(inflater.getContext().getResources().getColor(R.color.f5));
        } else {
            holder.taskTime.setTextColor(inflater.getContext().getResources().getColor(R.color.f2));
        }
        holder.taskHint.setText(task.getScaleHint());

        // The group-closing line appears on the last row or when the next row opens a new group,
        // and the length check comes first so position + 1 is never read past the end. For subject
        // names A, null, null, B, rows 2 and 3 get the closing line and rows 0 and 1 the normal
        // one.
        if (position == getCount() - 1 || tasks.get(position + 1).getSubName() != null) {
            holder.normalLine.setVisibility(View.GONE);
            holder.lastLine.setVisibility(View.VISIBLE);
        } else {
            holder.normalLine.setVisibility(View.VISIBLE);
            holder.lastLine.setVisibility(View.GONE);
        }

        return convertView;
    }

    class TaskViewHolder {
        TextView subjectName;
        TextView taskNumber;
        TextView taskName;
        TextView taskTime;
        TextView taskHint;
        View firstLine;
        View normalLine;
        View lastLine;
    }
}
