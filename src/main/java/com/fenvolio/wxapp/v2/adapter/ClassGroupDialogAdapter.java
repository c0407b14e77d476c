/*
 * Shows class groups in a dialog list, and each group whose choice flag is set gets a check image
 * and a different text color.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassGroupBean;

import java.util.List;

public class ClassGroupDialogAdapter extends ArrayAdapter {

    List<ClassGroupBean.ClassGroupItem> groups;

    public ClassGroupDialogAdapter(Context context, List<ClassGroupBean.ClassGroupItem> groups) {
        super(context, 0, groups);
        this.groups = groups;
    }

    /**
     * getCount and getView read the groups field rather than ArrayAdapter's own item methods.
     */
    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing row is inflated; views are looked up on every bind because no holder is
        // kept.
        if (convertView == null)
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.v2_item_list_dialog_class_group, parent, false);
        ClassGroupBean.ClassGroupItem item = groups.get(position);
        ImageView choiceview = (ImageView) convertView.findViewById(R.id.img_item);
        TextView name = (TextView) convertView.findViewById(R.id.txt_item);
        name.setText(item.getGroupName());
        // Both branches set color and visibility, so a recycled row never keeps the state of
        // another group.
        if (item.isChoice()) {
            name.setTextColor(convertView.getResources().getColor(R.color.f6));
            choiceview.setVisibility(View.VISIBLE);
        } else {
            name.setTextColor(convertView.getResources().getColor(R.color.f2));
            choiceview.setVisibility(View.GONE);
        }
        return convertView;
    }
}
