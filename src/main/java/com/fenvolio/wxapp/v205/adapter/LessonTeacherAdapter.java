/*
 * Shows one row per grade-and-subject pair; each title is the grade name followed by the subject
 * name, both looked up through GradeLabels from the item's ids. The adapter keeps its own copy of
 * the items, and a row shows its indicator only when its title exactly equals the keyword.
 */
package com.fenvolio.wxapp.v205.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.SubLessonBean;
import com.fenvolio.wxapp.v2.campus.grade.GradeLabels;

import java.util.ArrayList;
import java.util.List;

public class LessonTeacherAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<SubLessonBean.SubLessonData.SubjectListData> items;
    //高亮年级科目
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public LessonTeacherAdapter(Context context,
                                List<SubLessonBean.SubLessonData.SubjectListData> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Copies the caller's list element by element, so later changes to that list do not alter
        // the rows. A null list throws NullPointerException in the loop.
        this.items = new ArrayList<SubLessonBean.SubLessonData.SubjectListData>();

        for (SubLessonBean.SubLessonData.SubjectListData item : items){
            this.items.add(item);
        }
    }

    public void setItems(List<SubLessonBean.SubLessonData.SubjectListData> items) {
        // Replaces the internal copy with a new one rather than clearing it, so any list obtained
        // earlier from getItems keeps the old items.
        this.items = new ArrayList<SubLessonBean.SubLessonData.SubjectListData>();

        for (SubLessonBean.SubLessonData.SubjectListData item : items){
            this.items.add(item);
        }

        this.notifyDataSetChanged();
    }

    public void addItems(List<SubLessonBean.SubLessonData.SubjectListData> items) {
        // Appends to the internal copy only; the caller's original list is never touched.
        this.items.addAll(items);

        this.notifyDataSetChanged();
    }

    public List<SubLessonBean.SubLessonData.SubjectListData> getItems() {

        // Returns the internal list itself, so edits made through it change the rows but do not
        // call notifyDataSetChanged.
        return this.items;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is just the position, so it changes whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder vh = null;

        // A recycled row reuses the holder stored in its tag; only a new row is inflated and
        // looked up.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_item_list_lesson_teacher, null);
            vh = new ViewHolder();
            vh.titleView = (TextView)convertView.findViewById(R.id.tv_name);
            vh.indicatorView = convertView.findViewById(R.id.indicator);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder)convertView.getTag();
        }

        // setKeyword does not notify, so a new keyword shows only when rows are next bound. A null
        // keyword hides every indicator.
        if (keyword != null && keyword.equals(getItemTitle(position))) {
            vh.indicatorView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the indicator's layout space, unlike GONE.
            vh.indicatorView.setVisibility(View.INVISIBLE);
        }
        vh.titleView.setText(getItemTitle(position));
        return convertView;
    }

    private String getItemTitle(int position){
        SubLessonBean.SubLessonData.SubjectListData subjectData = items.get(position);

        String gradeItem = GradeLabels.getGradeName(subjectData.getGradetId());

        String subjectItem = GradeLabels.getSubjectName(subjectData.getSubjectId());

        // Joined with no separator, e.g. grade "A" and subject "B" give the title "AB".
        return gradeItem + subjectItem;
    }

    class ViewHolder {
        private TextView titleView;

        private View indicatorView;
    }
}
