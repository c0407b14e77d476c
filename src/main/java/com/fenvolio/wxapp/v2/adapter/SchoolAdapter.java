/*
 * Lists schools by name from a list of SchoolItemData held by the adapter. The constructor and
 * replaceItems copy the given items into a fresh list, and replaceItems then redraws. Rows are
 * inflated once and reused through SchoolHolder.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.SchoolBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校列表适配器
 *
 */
public class SchoolAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SchoolBean.SchoolData.SchoolItemData> schools;

    /**
     * Copies the elements, so later adds or removals on the caller's list have no effect here; a
     * null list throws.
     */
    public SchoolAdapter(List<SchoolBean.SchoolData.SchoolItemData> schools, Context context){
        this.inflater = LayoutInflater.from(context);
        this.schools = new ArrayList<SchoolBean.SchoolData.SchoolItemData>();
        for (SchoolBean.SchoolData.SchoolItemData school : schools) {
            this.schools.add(school);
        }
    }

    public void replaceItems(List<SchoolBean.SchoolData.SchoolItemData> schools){
        this.schools = new ArrayList<SchoolBean.SchoolData.SchoolItemData>();
        for (SchoolBean.SchoolData.SchoolItemData school : schools) {
            this.schools.add(school);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Returns the internal list, not a copy; edits made through it need a redraw to show.
     */
    public List<SchoolBean.SchoolData.SchoolItemData> getItems(){
        return this.schools;
    }

    @Override
    public int getCount() {
        return schools != null? schools.size():0;
    }

    @Override
    public Object getItem(int position) {
        return schools.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SchoolHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.v2_item_list_school, null);
            holder = new SchoolHolder();
            holder.schoolNameView = (TextView)convertView.findViewById(R.id.schoolName);
            convertView.setTag(holder);
        }else{
            holder = (SchoolHolder)convertView.getTag();
        }
        SchoolBean.SchoolData.SchoolItemData school = schools.get(position);
        // Reads the public schoolName field directly; a null name leaves the text empty.
        holder.schoolNameView.setText(school.schoolName);
        return convertView;
    }

    class SchoolHolder {
        public TextView schoolNameView;
    }
}
