/*
 * Lists classes grouped by grade and lets the user join any class not yet joined. getView uses
 * each class's isJoin flag to mark the row as joinable or already joined. It draws a school header
 * on the first row and a grade header wherever the grade id differs from the row above, and it
 * hides the bottom line before each grade change and on the last row. Tapping a joinable row
 * passes the class id to the OnAddClickListener supplied at construction. Headers appear once per
 * grade only when classes of the same grade are adjacent in the list.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;
import com.fenvolio.wxapp.v2.campus.grade.GradeLabels;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类的主要功能说明
 * 添加班级适配器
 */
public class ClassAddAdapter extends BaseAdapter {
    private OnAddClickListener listener;
    private LayoutInflater inflater;
    private List<ClassData> classes;
    private String schoolName;

    /**
     * Takes a shallow copy of the class list; a null list throws in the loop, and listener must be
     * non-null before any joinable row is tapped.
     */
    public ClassAddAdapter(List<ClassData> classes, Context context, OnAddClickListener listener) {
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        this.classes = new ArrayList<ClassData>();
        for (ClassData classData : classes) {
            this.classes.add(classData);
        }
    }

    /**
     * Only stored here; it is read when the first row binds, so setting it after the list has
     * drawn needs a later redraw before it appears.
     */
    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setClasses(List<ClassData> classes) {
        this.classes = new ArrayList<ClassData>();
        for (ClassData classData : classes) {
            this.classes.add(classData);
        }
        notifyDataSetChanged();
    }

    public void addClasses(List<ClassData> classes) {
        this.classes.addAll(classes);
        notifyDataSetChanged();
    }

    public List<ClassData> getClasses() {
        return classes;
    }

    @Override
    public int getCount() {
        return (classes != null) ? classes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassAddViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_teacher_add_class_item, null);
            holder = new ClassAddViewHolder();
            holder.addButton = convertView.findViewById(R.id.view_add);
            holder.schoolView = convertView.findViewById(R.id.view_school);
            holder.gradeView = convertView.findViewById(R.id.view_grade);
            holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
            holder.addText = (TextView) convertView.findViewById(R.id.txt_add);
            holder.schoolNameView = (TextView) convertView.findViewById(R.id.txt_school_name);
            holder.gradeNameView = (TextView) convertView.findViewById(R.id.txt_grade_name);
            holder.addImage = (ImageView) convertView.findViewById(R.id.img_add);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);
            convertView.setTag(holder);
        } else {
            holder = (ClassAddViewHolder) convertView.getTag();
        }

        final ClassData classData = classes.get(position);
        // A value of 0 makes the row joinable; every other value is treated as already joined.
        if (classData.getIsJoin() == 0) {
            holder.addImage.setVisibility(View.VISIBLE);
            holder.addText.setTextColor(inflater.getContext().getResources().getColor(R.color.campus_add2class_item_class_add));
            holder.addText.setText(inflater.getContext().getResources().getString(R.string.add2class_item_noAdd));
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddClick(classData.getClassId());
                }
            });
            holder.addButton.setBackgroundResource(R.drawable.v2_campus_add2class_add_bg);
        } else {
            holder.addImage.setVisibility(View.GONE);
            holder.addText.setTextColor(inflater.getContext().getResources().getColor(R.color.f3));
            holder.addText.setText(inflater.getContext().getResources().getString(R.string.add2class_item_hasAdd));
            // This empty listener replaces the one a recycled row may carry from a joinable class,
            // so tapping a joined row does nothing.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            holder.addButton.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.transparent));
        }
        //设置头部的展示
        if (position == 0) {
            holder.schoolView.setVisibility(View.VISIBLE);
            holder.schoolNameView.setText(schoolName);

            holder.gradeView.setVisibility(View.VISIBLE);
            holder.gradeNameView.setText(GradeLabels.getGradeName(classData.getGradeId()));
        } else if (classData.getGradeId() != classes.get(position - 1).getGradeId()) {
            holder.gradeView.setVisibility(View.VISIBLE);
            holder.gradeNameView.setText(GradeLabels.getGradeName(classData.getGradeId()));
            holder.schoolView.setVisibility(View.GONE);
        } else {
            holder.schoolView.setVisibility(View.GONE);
            holder.gradeView.setVisibility(View.GONE);
        }

        // The line separates rows within one grade. For grade ids [1, 1, 2] it is visible on row
        // 0, hidden on row 1 before the grade change, and hidden on row 2 as the last row. The
        // last-row check comes first so position + 1 never runs past the end.
        if(position == getCount() - 1){
            holder.bottomLine.setVisibility(View.GONE);
        }else{
            if(classData.getGradeId() !=classes.get(position + 1).getGradeId()){
                holder.bottomLine.setVisibility(View.GONE);
            }else{
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
        }

        holder.nameView.setText(classData.getClassName());
        return convertView;
    }

    class ClassAddViewHolder {
        public View addButton;
        public View schoolView;
        public View gradeView;
        public TextView nameView;
        public TextView addText;
        public TextView schoolNameView;
        public TextView gradeNameView;
        public ImageView addImage;
        public View bottomLine;
    }

    /**
     * Callback for the join action; it receives the id of the tapped class.
     */
    public static interface OnAddClickListener {
        public void onAddClick(String classId);
    }
}
