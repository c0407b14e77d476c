/*
 * Lists cities by name and colours the one whose id matches the dialog builder's current city. It
 * extends ArrayAdapter but overrides count, item, id and view so that they all read its own copied
 * list rather than the one given to the superclass. The builder is read on every getView call, so
 * after the selection changes a notifyDataSetChanged shows the new highlight.
 */
package com.fenvolio.wxapp.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.db.city.CityInfo;
import com.fenvolio.wxapp.frame.dialog.ProvinceCityDialog;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends ArrayAdapter {

    /**
     * Used to look up the text colours in getView.
     */
    Context context;
    List<CityInfo> items;
    /**
     * Shared with ProvinceCityDialog.Builder; only its cityId is read, on each bind.
     */
    ProvinceCityDialog.Builder selected;

    public CityAdapter(Context context, List<com.fenvolio.wxapp.frame.db.city.CityInfo> items,ProvinceCityDialog.Builder selected) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // superclass's rows.
        super(context, 0, items);
        this.context =context;
        this.selected =selected;
        replaceItems(items);
    }

    /**
     * 替换list内容
     * @param items
     */
    public void replaceItems(List<CityInfo> items) {
        // A null list is ignored, so the previous contents and view stay in place.
        if (items != null) {
            this.items =new ArrayList<CityInfo>();
            for (CityInfo p : items) {
                this.items.add(p);
            }
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are rebuilt with findViewById on every call, since no holder is kept in the tag.
        CityInfo item =  items.get(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.base_frame_item_list_city, parent, false);
        }
        TextView tv =(TextView)convertView.findViewById(R.id.name_txt);
        tv.setText(item.cityName);

        // The city whose cityId equals the builder's by == is shown in blue; all others are black.
        if(item.cityId==selected.cityId){
            tv.setTextColor(context.getResources().getColor(R.color.v2_4aacee));
        }else{
            tv.setTextColor(context.getResources().getColor(R.color.black));
        }

        return convertView;
    }
}
