/*
 * Lists classes by name and shows an extra view on each class whose isChoice flag is set. Rows are
 * inflated once and reused through a ViewHolder. The constructor and replaceItems copy the list
 * in, appendItems extends it, and each change redraws the list.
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
 * 班级列表适配器
 *
 */
public class ClassListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ClassData> classes;

    /**
     * Copies the elements so later changes to the caller's list do not alter the adapter's; a null
     * argument throws.
     */
    public ClassListAdapter(List<ClassData> classes, Context context){
        this.inflater = LayoutInflater.from(context);
        this.classes = new ArrayList<ClassData>();
        for (ClassData classData : classes) {
            this.classes.add(classData);
        }
    }

    public void replaceItems(List<ClassData> classes){
        this.classes = new ArrayList<ClassData>();
        for (ClassData classData : classes) {
            this.classes.add(classData);
        }
        this.notifyDataSetChanged();
    }

    public void appendItems(List<ClassData> classes){
        this.classes.addAll(classes);
        this.notifyDataSetChanged();
    }

    /**
     * Live internal list: edits made through it need notifyDataSetChanged to appear.
     */
    public List<ClassData> getItems(){
        return this.classes;
    }

    @Override
    public int getCount() {
        return classes != null? classes.size():0;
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
        ViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.v2_item_list_activity_class, null);
            holder = new ViewHolder();
            holder.brView = convertView.findViewById(R.id.view_br);
            holder.classNameView = (TextView)convertView.findViewById(R.id.txt_class);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        ClassData classData = classes.get(position);
        // Both branches set visibility because recycled rows keep their last state; GONE removes
        // the view from layout rather than leaving a gap.
        if (classData.isChoice){
            holder.brView.setVisibility(View.VISIBLE);
        } else {
            holder.brView.setVisibility(View.GONE);
        }
        holder.classNameView.setText(classData.getClassName());
        return convertView;
    }

    class ViewHolder{
        public View brView;
        public TextView classNameView;


    }
}
