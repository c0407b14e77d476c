/*
 * Backs a flat list of classes, each row showing an avatar, class name and student number taken
 * from a ClassmatesBean. setClasses replaces the list and redraws. Rows are read straight from
 * that list by position.
 */
package com.fenvolio.wxapp.v2.campus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.v2.campus.bean.ClassmatesBean;

import java.util.ArrayList;
import java.util.List;

public class ClassmatesListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ClassmatesBean> classes;
    public ClassmatesListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setClasses(List<ClassmatesBean> classes) {
        this.classes = classes;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list becomes an empty one, giving zero rows instead of failing.
        if (this.classes == null) {
            this.classes = new ArrayList<ClassmatesBean>();
        }
        return this.classes.size();
    }

    @Override
    public Object getItem(int position) {
        return this.classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions in the current list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ClassmatesBean classBean = this.classes.get(position);
        // Each field is written only when the bean's value is non-empty. Avatars load through
        // ImageHelper from the bean's avatar URL.
        if(!TextUtils.isEmpty(classBean.getAvater())) {
            ImageHelper.displayImage(classBean.getAvater(),holder.avatar);
        }
        if(!TextUtils.isEmpty(classBean.getClassName())){
            holder.className.setText(classBean.getClassName());
        }
        if(!TextUtils.isEmpty(classBean.getStudentNumber())){
            holder.studentNumber.setText(classBean.getStudentNumber());
        }

        return convertView;
    }

    /**
     * Holds the three views a row fills, kept as the row view's tag.
     */
    class ViewHolder {
        public ImageView avatar;
        public TextView className;
        public TextView studentNumber;
    }
}
