/*
 * Fills a grid with lesson cards whose first cell is an add card. A null entry kept at index 0 of
 * the lesson list marks that card. getView draws position 0 with the add background and every
 * later position with its lesson's name.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassLessonBean;

import java.util.ArrayList;
import java.util.List;

public class ClassLessonAdapter extends ArrayAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ClassLessonBean.ClassLessonData.ClassLessonList> lessons;

    public ClassLessonAdapter(Context context, List<ClassLessonBean.ClassLessonData.ClassLessonList> lessons) {
        super(context, 0, lessons);
        this.inflater = LayoutInflater.from(context);
        this.lessons = lessons;
        // Inserts null at the front of the caller's own list, since that list is kept by
        // reference. For lessons [A, B] the list becomes [null, A, B], getCount gives 3, and A is
        // shown at position 1.
        this.lessons.add(0, null);
        this.context = context;
    }

    public void setLessons(List<ClassLessonBean.ClassLessonData.ClassLessonList> lessons) {
        this.lessons = new ArrayList<>();
        // A fresh list starts with the null entry, so position 0 stays the add card.
        this.lessons.add(0, null);
        for (ClassLessonBean.ClassLessonData.ClassLessonList lesson : lessons) {
            this.lessons.add(lesson);
        }
        notifyDataSetChanged();
    }

    /**
     * New lessons go after the existing ones, leaving the null entry at index 0.
     */
    public void addLessons(List<ClassLessonBean.ClassLessonData.ClassLessonList> lessons) {
        this.lessons.addAll(lessons);
        notifyDataSetChanged();
    }

    public List<ClassLessonBean.ClassLessonData.ClassLessonList> getLessons() {
        return lessons;
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the lesson.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassLessonViewHolder viewHolder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.v2_item_grid_lesson_teacher, null);
            viewHolder = new ClassLessonViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.cardLayout = (LinearLayout) convertView.findViewById(R.id.ll_card);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ClassLessonViewHolder) convertView.getTag();
            // Clears the text of a recycled cell, because position 0 sets no name and would
            // otherwise show the last lesson bound.
            viewHolder.nameText.setText(null);
        }
        if (0 == position) {
            viewHolder.cardLayout.setBackgroundResource(R.drawable.v2_content_course_card_add);
        } else {
            viewHolder.cardLayout.setBackgroundResource(R.drawable.v2_btn_selector_img_select_class);
            ClassLessonBean.ClassLessonData.ClassLessonList lesson = lessons.get(position);
            viewHolder.nameText.setText(lesson.getLessonName());
        }
        return convertView;
    }

    class ClassLessonViewHolder {

        private TextView nameText;
        private LinearLayout cardLayout;

    }

}
