/*
 * Shows subjects in a grid, each cell giving a short subject name looked up from the subject id
 * through GradeLabels, along with a time hint.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.NetSchoolBean;
import com.fenvolio.wxapp.v2.campus.grade.GradeLabels;

import java.util.List;

/**
 * 科目适配器
 */
public class SubjectGridAdapter2 extends ArrayAdapter{

    List<NetSchoolBean.SubjectList> subjects;

    public SubjectGridAdapter2(Context context, List<NetSchoolBean.SubjectList> objects) {
        super(context, 0, objects);
        // Keeps the same list handed to ArrayAdapter; getCount and getView read only this field.
        subjects = objects;
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // Inflated against the grid without attaching so the cell keeps its layout parameters;
            // the two text views are looked up on each bind.
            view = LayoutInflater.from(getContext()).inflate(R.layout.v2_item_grid_subject_2, parent, false);
        }

        NetSchoolBean.SubjectList item = subjects.get(position);
        TextView textSubject = (TextView)view.findViewById(R.id.subject_txt);
        TextView textTime = (TextView)view.findViewById(R.id.subject_time);

        // The subject text is derived from the id, not from any name stored on the item.
        textSubject.setText(GradeLabels.getSubjectShortName(item.getSubjectId()));
        textTime.setText(item.getTimeHint());

        return view;
    }
}
