/*
 * Lists school names as search results, one text row per school, reusing recycled row views
 * through a holder stored in each view's tag.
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
import com.fenvolio.wxapp.v2.campus.bean.SchoolBean;

import java.util.ArrayList;
import java.util.List;

public class SchoolSearchAdapter extends BaseAdapter {
    /**
     * Set to an empty list by getCount when null; getItem and getView index it without a check.
     */
    private List<SchoolBean> schools;
    private LayoutInflater inflater;

    public SchoolSearchAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setSchools(List<SchoolBean> schools) {
        // Keeps the caller's list reference and redraws the rows.
        this.schools = schools;
        notifyDataSetChanged();
    }

    public List<SchoolBean> getSchools() {
        return schools;
    }

    @Override
    public int getCount() {
        if(schools == null){
            schools = new ArrayList<>();
        }
        return schools.size();
    }

    @Override
    public Object getItem(int position) {
        return schools.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows map directly onto list indexes, so the id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SchoolViewHolder holder;
        if (convertView == null) {
            // A new row is inflated only when none is recycled; the holder saved with setTag lets
            // later calls skip findViewById.
            convertView = inflater.inflate(R.layout.v2_campus_activity_class_search_item, null);
            holder = new SchoolViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.shool_search_item_text);
            convertView.setTag(holder);
        } else {
            holder = (SchoolViewHolder) convertView.getTag();
        }
        SchoolBean school = schools.get(position);
        // An empty name clears the text, so a recycled row does not keep its earlier name.
        if (!TextUtils.isEmpty(school.getSchoolName())) {
            holder.nameText.setText(school.getSchoolName());
        } else {
            holder.nameText.setText("");
        }
        return convertView;
    }

    /**
     * Holds the row's only text view.
     */
    static class SchoolViewHolder {
        public TextView nameText;
    }
}
