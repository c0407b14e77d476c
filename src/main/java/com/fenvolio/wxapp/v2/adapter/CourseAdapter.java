/*
 * Binds CourseBean items to course rows that show a class hint, a date hint and a red dot marking
 * courses with unfinished work. Each row caches its three child views in a CourseViewHolder stored
 * as the view tag, so they are looked up only when the row is first inflated.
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
import com.fenvolio.wxapp.v2.campus.bean.CourseBean;

import java.util.List;

/**
 * 学习网的课程列表
 */
public class CourseAdapter extends BaseAdapter{

    private final Context context;
    List<CourseBean> courses;


    /**
     * Leaves the list null; getCount dereferences it, so setCourses must run before the adapter is
     * attached to a list view.
     */
    public CourseAdapter(Context context) {
        this(context, null);
    }

    public CourseAdapter(Context context, List<CourseBean> courses) {
        this.context = context;
        this.courses = courses;
    }

    public void setCourses(List<CourseBean> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CourseBean bean = courses.get(position);

        CourseViewHolder viewHolder;
        if (view == null) {
            // Inflating against the parent without attaching keeps the layout parameters of the
            // item root.
            view = LayoutInflater.from(context).inflate(R.layout.v2_campus_fragment_study_netschool_item, parent, false);
            viewHolder = new CourseViewHolder();
            viewHolder.nameText = (TextView)view.findViewById(R.id.tv_subject);
            viewHolder.dateText = (TextView)view.findViewById(R.id.tv_data_hint);
            viewHolder.redDot = (ImageView)view.findViewById(R.id.iv_red_dot);
            view.setTag(viewHolder);
        }else {
            viewHolder = (CourseViewHolder)view.getTag();
        }

        viewHolder.nameText.setText(bean.getClassHint());
        viewHolder.dateText.setText(bean.getDateHint());
        // Both branches set visibility because a recycled row may still show the dot from its
        // previous course; a count of zero or below hides it.
        if(bean.getUnfinishedNum() > 0){
            viewHolder.redDot.setVisibility(View.VISIBLE);
        }else {
            viewHolder.redDot.setVisibility(View.GONE);
        }

        return view;
    }

    private static class CourseViewHolder{
        public TextView nameText;
        public TextView dateText;
        public ImageView redDot;
    }
}
