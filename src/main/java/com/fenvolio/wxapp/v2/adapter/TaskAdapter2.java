/*
 * Shows lesson tasks as rows with a type icon, a name, date and progress hints, an expandable
 * description, an optional lesson-name header on the first row, and a divider style that marks the
 * last row. Rows are built in the overridden getView through a tag-stored TaskHolder, and each
 * bind resets the header, description, icon and divider state because rows are recycled. setTasks
 * replaces the list with a copy and addTasks appends to the current list. setLessonName only
 * stores the header text, which appears on the next bind of the first row.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * The row layout comes from getView below rather than from the superclass resource argument, which
 * is passed as 0.
 */
public class TaskAdapter2 extends ArrayAdapter {
    private List<TaskItemData> tasks;

    private Context context;
    private LayoutInflater inflater;

    private String lessonName;

    public TaskAdapter2(Context context, List<TaskItemData> data) {
        super(context, 0, data);
        inflater = LayoutInflater.from(context);
        // Keeps the caller's list itself until setTasks replaces it with a copy, so calling
        // addTasks before then appends to the caller's list.
        tasks = data;
        this.context = context;
    }

    /**
     * Copies the given entries into a new list and refreshes the rows.
     */
    public void setTasks(List<TaskItemData> data) {
        tasks = new ArrayList<>();
        for (TaskItemData taskItem : data) {
            tasks.add(taskItem);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends in order to whichever list is current, then refreshes.
     */
    public void addTasks(List<TaskItemData> data) {
        tasks.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Doesn't refresh the list; the new header appears only after something triggers a refresh,
     * such as setTasks.
     */
    public void setLessonName(String name) {
        lessonName = name;
    }

    public List<TaskItemData> getTasks() {
        return tasks;
    }

    class TaskHolder {

        TextView lessonName;
        TextView taskName;
        TextView taskTime;
        TextView taskHint;
        ImageView taskImage;

        View firstDivider;
        View normalDivider;
        View lastDivider;

        TextView descriptionText;
        ImageView descriptionArrow;
        View detailLayout;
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
        TaskHolder taskHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_lesson_task_item, null);
            taskHolder = new TaskHolder();
            taskHolder.lessonName = (TextView) convertView.findViewById(R.id.lesson_name);
            taskHolder.taskName = (TextView) convertView.findViewById(R.id.task_name);
            taskHolder.taskTime = (TextView) convertView.findViewById(R.id.task_time);
            taskHolder.taskHint = (TextView) convertView.findViewById(R.id.task_hint);
            taskHolder.taskImage = (ImageView) convertView.findViewById(R.id.task_img);
            taskHolder.firstDivider = convertView.findViewById(R.id.first_view);
            taskHolder.normalDivider = convertView.findViewById(R.id.nor_line);
            taskHolder.lastDivider = convertView.findViewById(R.id.last_line);
            taskHolder.descriptionText = (TextView) convertView.findViewById(R.id.tv_description);
            taskHolder.descriptionArrow = (ImageView) convertView.findViewById(R.id.iv_description);
            taskHolder.detailLayout = convertView.findViewById(R.id.ll_detail);
            convertView.setTag(taskHolder);
        } else {
            taskHolder = (TaskHolder) convertView.getTag();
        }

        TaskItemData item = tasks.get(position);

        //任务描述控制
        if (item.getTaskDescribe() != null && !item.getTaskDescribe().equals("")) {
            // A non-empty description shows the toggle arrow and starts collapsed on every bind,
            // even if the row was expanded before being recycled.
            taskHolder.descriptionArrow.setVisibility(View.VISIBLE);
            taskHolder.descriptionText.setVisibility(View.GONE);//描述默认隐藏
            taskHolder.descriptionText.setText(item.getTaskDescribe());
            taskHolder.descriptionArrow.setImageResource(R.drawable.v211_task_description_arrow_open);
            // The listener needs a final reference. A new listener is set on each bind, so it acts
            // on this row's holder.
            final TaskHolder captured = taskHolder;
            taskHolder.descriptionArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isShown serves as the state: a click hides an open description or opens a
                    // closed one, and swaps the arrow image to match.
                    if(captured.descriptionText.isShown()){
                        captured.descriptionText.setVisibility(View.GONE);
                        captured.descriptionArrow.setImageResource(R.drawable.v211_task_description_arrow_open);
                    }else{
                        captured.descriptionText.setVisibility(View.VISIBLE);
                        captured.descriptionArrow.setImageResource(R.drawable.v211_task_description_arrow_close);
                    }
                }
            });
            // With a description, the detail area gets no bottom margin; without one, it gets 15dp
            // converted to pixels for this screen's density.
            setDescriptionMargin(taskHolder,0);
        } else {//任务描述为空
            setDescriptionMargin(taskHolder,DensityUtil.dip2px(inflater.getContext(),15.0F));
            taskHolder.descriptionArrow.setVisibility(View.GONE);
            taskHolder.descriptionText.setVisibility(View.GONE);
        }

        // The header shows only on row 0, and only after setLessonName gave a non-null name;
        // otherwise both the header and the first divider are hidden.
        if (position == 0 && lessonName != null) {
            taskHolder.lessonName.setText(lessonName);
            taskHolder.lessonName.setVisibility(View.VISIBLE);
            taskHolder.firstDivider.setVisibility(View.VISIBLE);
        } else {//非首项或无课程名时隐藏
            taskHolder.firstDivider.setVisibility(View.GONE);
            taskHolder.lessonName.setVisibility(View.GONE);
        }

        taskHolder.taskName.setText(item.getTaskName());
        taskHolder.taskTime.setText(item.getDateHint());
        taskHolder.taskHint.setText(item.getScaleHint());

        // Task types 1 to 8 each set a type icon as the background; other values set none here.
        switch (item.getTaskType()) {
            case 1:
                taskHolder.taskImage.setBackgroundResource(R.drawable.v2_task_type_img_normal);
                break;
            case 2:
                taskHolder.taskImage.setBackgroundResource(R.drawable.v2_task_type_img_talk);
                break;
            case 3:
                taskHolder.taskImage.setBackgroundResource(R.drawable.v2_task_type_img_jsp);
                break;
            case 4:
                taskHolder.taskImage.setBackgroundResource(R.drawable.v2_task_type_img_test);
                break;
            case 5:
                taskHolder.taskImage.setBackgroundResource(R.drawable.v2_task_type_img_self);
                break;
            case 6:
                taskHolder.taskImage.setBackgroundResource(R.drawable.v2_task_type_img_video);
                break;
            case 7:
                taskHolder.taskImage.setBackgroundResource(R.drawable.v2_task_type_img_live);
                break;
            case 8:
                taskHolder.taskImage.setBackgroundResource(R.drawable.v2_task_type_img_nor2);
                break;
        }

        // For example, with 3 tasks, rows 0 and 1 get the normal divider and row 2 gets the
        // last-row divider.
        if (position != getCount() - 1) {
            taskHolder.normalDivider.setVisibility(View.VISIBLE);
            taskHolder.lastDivider.setVisibility(View.GONE);
        } else {
            taskHolder.normalDivider.setVisibility(View.GONE);
            taskHolder.lastDivider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Casts to LinearLayout.LayoutParams, so the detail layout must sit inside a LinearLayout;
     * setLayoutParams is called again so the new margin takes effect.
     */
    private void setDescriptionMargin(TaskHolder holder,int margin){
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.detailLayout.getLayoutParams();
        params.bottomMargin = margin;
        holder.detailLayout.setLayoutParams(params);
    }
}
