/*
 * Feeds a list view with one row per ClassData, each row showing only the class name in a single
 * text view. The adapter reads the list it was given directly, so a caller changes rows by editing
 * that list and then calling notifyDataSetChanged.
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

import java.util.List;

/**
 * 显示教师的班级列表
 */
public class ClassAdapter extends BaseAdapter {

    List<ClassData> classes;
    Context context;

    public ClassAdapter(Context context, List<ClassData> classes) {
        this.context = context;
        this.classes = classes;
    }

    public List<ClassData> getClasses() {
        return classes;
    }

    @Override
    public int getCount() {
        return classes.size();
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
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as is, and the text view is looked up again on every call
        // because no holder is kept.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.v2_item_list_teacher_class_manager, null);
        }

        ClassData classData = classes.get(position);
        TextView name = (TextView) view.findViewById(R.id.study_text);
        name.setText(classData.getClassName());

        return view;
    }
}
