/*
 * Backs a single-choice list of classes, where each row shows a class name and a marker that
 * appears on the selected class. The adapter keeps its own list, which the constructor and
 * replaceItems fill by copying and appendItems extends, with each list change triggering a redraw.
 * Selection is held as a class id; when none is set, the first row is marked.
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
 * 选择班级适配器
 *
 */
public class ClassChoiceAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ClassData> classes;

    private String selectedClassId;

    /**
     * Copies the elements into a new list so later adds or removals on the caller's list do not
     * change what is shown; the ClassData objects themselves are shared, and a null list throws in
     * the loop.
     */
    public ClassChoiceAdapter(List<ClassData> classes, Context context){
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

    /**
     * Adds to the current list in place, after whatever the constructor or replaceItems put there.
     */
    public void appendItems(List<ClassData> classes){
        this.classes.addAll(classes);
        this.notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the marker moves only when the list next redraws.
     */
    public void setSelectedClassId(String selectedClassId) {
        this.selectedClassId = selectedClassId;
    }

    /**
     * Returns the live internal list; changes made through it show only after a redraw.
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
        // Ids are positions, so they change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChoiceHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.v2_item_list_score_class2, null);
            holder = new ChoiceHolder();
            holder.classNameView = (TextView)convertView.findViewById(R.id.txt_class);
            holder.choiceView = convertView.findViewById(R.id.choice_view);
            convertView.setTag(holder);
        }else{
            holder = (ChoiceHolder)convertView.getTag();
        }

        ClassData classData = classes.get(position);
        holder.classNameView.setText(classData.getClassName());

        // Reset first because a recycled row may still show the marker from its previous item.
        // Example: with selectedClassId null and three rows, only row 0 is marked; with an id set,
        // every row whose class id equals it is marked, so each class id must be non-null for the
        // equals call.
        holder.choiceView.setVisibility(View.INVISIBLE);
        if (selectedClassId == null) {
            if (position == 0){
                holder.choiceView.setVisibility(View.VISIBLE);
            }
        } else {
            if (classData.getClassId().equals(selectedClassId)) {
                holder.choiceView.setVisibility(View.VISIBLE);
            } else {
                holder.choiceView.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    class ChoiceHolder{
        public TextView classNameView;
        public View choiceView;

    }
}
