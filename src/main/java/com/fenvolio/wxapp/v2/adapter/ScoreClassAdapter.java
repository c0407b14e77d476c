/*
 * Shows one row per class, with its name and a grid of its subjects, and keeps a single chosen
 * subject across the whole list. Tapping a subject clears the choice flag on every subject of
 * every class and sets it on the tapped one. It then reports the subject id, class id and class
 * name to the ItemListener and redraws, so each row's grid is rebuilt with the new flags. The
 * constructor and replaceItems copy the class list in, and appendItems extends it.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;

import java.util.ArrayList;
import java.util.List;

/**
 * 成绩适配器
 */
public class ScoreClassAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ClassData> classes;
    private ItemListener itemListener;

    /**
     * The listener is stored as given and called on every subject tap, so it must be non-null.
     */
    public ScoreClassAdapter(List<ClassData> classes, Context context, ItemListener itemListener){
        this.inflater = LayoutInflater.from(context);
        this.classes = new ArrayList<ClassData>();
        for (ClassData classData : classes) {
            this.classes.add(classData);
        }
        this.itemListener = itemListener;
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
        ScoreHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.v2_item_list_score_class, null);
            holder = new ScoreHolder();
            holder.subjectGrid = (GridView)convertView.findViewById(R.id.grid_subject);
            holder.classNameView = (TextView)convertView.findViewById(R.id.txt_class);
            holder.lastRowDivider = convertView.findViewById(R.id.last_one);
            convertView.setTag(holder);
        }else{
            holder = (ScoreHolder)convertView.getTag();
        }

        final ClassData rowClass = classes.get(position);
        // A class with a null or empty subject list shows no grid at all.
        if (rowClass.getSubjectList() == null || rowClass.getSubjectList().size() == 0){
            holder.subjectGrid.setVisibility(View.GONE);
        } else {
            holder.subjectGrid.setVisibility(View.VISIBLE);
            // A new SubjectGridAdapter is built on each bind and reads the current choice flags,
            // which is how the highlight changes after notifyDataSetChanged.
            holder.subjectGrid.setAdapter(new SubjectGridAdapter(inflater.getContext(), rowClass.getSubjectList()));
            // Replaces any listener left on a recycled row's grid; the captured rowClass ties the
            // tap to this row's class.
            holder.subjectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clearing across all classes, not just this row, keeps at most one subject
                    // chosen in the whole list.
                    for (ClassData classData : classes){
                        if (classData.getSubjectList() != null){
                            for (ClassData.SubjectListData subject : classData.getSubjectList()){
                                subject.setChoise(false);
                            }
                        }
                    }
                    // Here position is the tapped grid cell, which shadows the row position.
                    // rowClass is this row's class.
                    rowClass.getSubjectList().get(position).setChoise(true);
                    itemListener.onSubjectChosen(String.valueOf(rowClass.getSubjectList().get(position).getSubjectId()),
                            rowClass.getClassId(), rowClass.getClassName());
                    // Redraws every row so the old highlight disappears from the other grids.
                    notifyDataSetChanged();
                }
            });
        }

        holder.classNameView.setText(rowClass.getClassName());

        // Example: with 4 rows only row 3 shows the divider; both branches set it because rows are
        // recycled.
        if (position == getCount() -1){
            holder.lastRowDivider.setVisibility(View.VISIBLE);
        } else {
            holder.lastRowDivider.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ScoreHolder{
        public GridView subjectGrid;
        public TextView classNameView;
        private View lastRowDivider;
    }

    /**
     * Callback for subject taps; subjectId is passed as the String.valueOf of the subject's id.
     */
    public interface ItemListener {
        public void onSubjectChosen(String subjectId, String classId, String className);
    }
}
