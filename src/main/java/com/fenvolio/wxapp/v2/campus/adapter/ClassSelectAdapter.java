/*
 * Shows classes as a single-choice list in which only the row whose class id equals the selected
 * id shows a check mark. Both the list and the selected id come from the caller; the adapter never
 * changes the selection itself.
 */
package com.fenvolio.wxapp.v2.campus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.v2.campus.bean.ClassmatesBean;

import java.util.ArrayList;
import java.util.List;

public class ClassSelectAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ClassmatesBean> classes;
    /**
     * Id of the checked class. When it is null, no row is checked.
     */
    private String selectedClassId;
    public ClassSelectAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setClasses(List<ClassmatesBean> classes) {
        this.classes = classes;
        this.notifyDataSetChanged();
    }

    /**
     * Does not redraw. Call setClasses or notifyDataSetChanged afterwards for the new check mark
     * to appear.
     */
    public void setSelectedClassId(String selectedClassId) {
        this.selectedClassId = selectedClassId;
    }

    @Override
    public int getCount() {
        // A null list is replaced by an empty one, so the list shows no rows instead of failing.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_item_list_score_class2,
                    null);
            holder = new ViewHolder();
            holder.className = (TextView) convertView.findViewById(R.id.txt_class);
            holder.checkView = convertView.findViewById(R.id.choice_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ClassmatesBean classBean = this.classes.get(position);
        if(!TextUtils.isEmpty(classBean.getClassName())){
            holder.className.setText(classBean.getClassName());
        }else{
            holder.className.setText("");
        }

        // equals is called on the class id, so every class must have a non-null id. Visibility is
        // set in both branches, so a recycled row loses an old check mark.
        if(classBean.getClassId().equals(selectedClassId)){
            holder.checkView.setVisibility(View.VISIBLE);
        }else{
            holder.checkView.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        public TextView className;
        public View checkView;
    }
}
