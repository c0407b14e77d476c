/*
 * Draws each subject of one class as a grid cell, with a label from GradeLabels and colours that
 * show whether the subject is chosen. It keeps the list it was given, so choice flags set
 * elsewhere on those same objects appear on the next getView. Resource 0 is passed to ArrayAdapter
 * because getView inflates its own cell layout.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;
import com.fenvolio.wxapp.v2.campus.grade.GradeLabels;

import java.util.List;

public class SubjectGridAdapter extends ArrayAdapter {
    List<ClassData.SubjectListData> subjects;

    public SubjectGridAdapter(Context context, List<ClassData.SubjectListData> subjectList) {
        super(context, 0, subjectList);
        this.subjects = subjectList;
    }

    @Override
    public int getCount() {
        // Counts the stored list directly; a null list throws here.
        return subjects.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.v2_item_grid_scroe_subject, parent, false);
        }

        ClassData.SubjectListData subject = subjects.get(position);
        // Looked up on every call, as no holder is kept.
        TextView subjectNameView = (TextView)convertView.findViewById(R.id.subject_btn);
        subjectNameView.setText(GradeLabels.getSubjectName(subject.getSubjectId()));
        // Both branches set the background and text colour, so a recycled cell never keeps the
        // other state.
        if (subject.isChoise()) {
            subjectNameView.setBackgroundResource(R.drawable.v2_br_subject_circle_blue_15);
            subjectNameView.setTextColor(getContext().getResources().getColor(R.color.white));
        } else{
            subjectNameView.setBackgroundResource(R.drawable.v2_br_subject_circle_gray_15);
            subjectNameView.setTextColor(getContext().getResources().getColor(R.color.f1));
        }

        return convertView;
    }
}
