/*
 * Shows one text row per subject entry, labeled with a grade name followed directly by a subject
 * name. Both names come from GradeLabels, looked up by numeric ids that the data holds as strings.
 * The list is copied on construction and by setSubjects, and addSubjects appends to it. The nested
 * SubjectSelectionListener lets callers report a picked subject name, or a list of resources
 * together with an index.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.ResourcesData;
import com.fenvolio.wxapp.frame.xhttp.bean.SubLessonBean;
import com.fenvolio.wxapp.v2.campus.grade.GradeLabels;

import java.util.ArrayList;
import java.util.List;

public class SubjectListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<SubLessonBean.SubLessonData.SubjectListData>  subjects;

    public SubjectListAdapter(Context context, List<SubLessonBean.SubLessonData.SubjectListData> subjects) {
        inflater = LayoutInflater.from(context);
        // Only the references are copied. A null argument throws in the loop.
        this.subjects = new ArrayList<>();
        for (SubLessonBean.SubLessonData.SubjectListData data : subjects) {
            this.subjects.add(data);
        }
    }

    public void setSubjects(List<SubLessonBean.SubLessonData.SubjectListData> subjects) {
        this.subjects = new ArrayList<>();
        for (SubLessonBean.SubLessonData.SubjectListData data : subjects) {
            this.subjects.add(data);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Appends to the internal list and redraws.
     */
    public void addSubjects(List<SubLessonBean.SubLessonData.SubjectListData> subjects) {

        this.subjects.addAll(subjects);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live internal list.
     */
    public List<SubLessonBean.SubLessonData.SubjectListData> getSubjects() {
        return subjects;
    }

    @Override
    public int getCount() {
        return subjects != null ? subjects.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SubjectHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_item_list_teacherclass, null);

            holder = new SubjectHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.class_name);


            convertView.setTag(holder);

        } else {
            holder = (SubjectHolder) convertView.getTag();
        }

        SubLessonBean.SubLessonData.SubjectListData data = subjects.get(position);


        // Integer.valueOf parses each id, so a null or non-numeric id throws
        // NumberFormatException. For example, ids "3" and "5" give getGradeName(3) followed
        // directly by getSubjectName(5), with no separator.
        holder.nameView.setText(GradeLabels.getGradeName(Integer.valueOf(data.getGradetId()))+GradeLabels.getSubjectName(Integer.valueOf(data.getSubjectId())));

        return convertView;
    }

    /**
     * Caches the single label view in the row's tag.
     */
    class SubjectHolder {
        public TextView nameView;
    }

    public interface SubjectSelectionListener{
        void onSubjectPicked(String name);
        void onResourcesPicked(List<ResourcesData> items, int index);
    }

}
