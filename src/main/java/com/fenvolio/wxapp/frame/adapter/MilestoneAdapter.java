/*
 * Shows child milestone entries in a list, one row per entry with a time, a text and an icon, and
 * colours the text by entry type. The constructor and setMilestones copy the given list. getView
 * reuses each row's ViewHolder through the row's tag.
 */
package com.fenvolio.wxapp.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.ChildMilestoneData;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 把bean适配到listview显示的适配器<br/>
 */
public class MilestoneAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ChildMilestoneData> milestones;

    /**
     * Copies the entries, so later changes to the caller's list do not reach the adapter until
     * setMilestones is called with it.
     */
    public MilestoneAdapter(List<ChildMilestoneData> childMilestones, Context context){
        inflater = LayoutInflater.from(context);
        milestones = new ArrayList<>();
        for(ChildMilestoneData milestone: childMilestones)
            milestones.add(milestone);
    }

    public void setMilestones(List<ChildMilestoneData> childMilestones){
        milestones = new ArrayList<>();
        for(ChildMilestoneData milestone: childMilestones)
            milestones.add(milestone);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return milestones != null ? milestones.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return milestones.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up once per inflated row and kept in its tag, so recycled rows skip
        // findViewById.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.base_frame_item_list_child_card_milesstone, null);
            holder = new ViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.ms_icon);
            holder.timeText = (TextView)convertView.findViewById(R.id.ms_time);
            holder.infoText = (TextView)convertView.findViewById(R.id.ms_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        ChildMilestoneData data = milestones.get(position);
        holder.timeText.setText(data.time);
        holder.infoText.setText(data.info);
        // All three module branches set the same drawable, so the icon does not depend on module.
        switch (data.module){
            case 1:
                holder.icon.setImageResource(R.drawable.temp_icon);
                break;
            case 2:
                holder.icon.setImageResource(R.drawable.temp_icon);
                break;
            default:
                //不属于其他模块的
                holder.icon.setImageResource(R.drawable.temp_icon);
        }
        // Type 1 colours the text red, type 2 blue and any other type black. The colour is set on
        // every bind because a recycled row keeps the colour it had before.
        switch (data.type){
            case 1:
                holder.infoText.setTextColor(inflater.getContext().getResources().getColor(R.color.holo_red_dark));
                break;
            case 2:
                holder.infoText.setTextColor(inflater.getContext().getResources().getColor(R.color.main_text_blue));
                break;
            default:
                holder.infoText.setTextColor(inflater.getContext().getResources().getColor(R.color.main_text_black));
                break;
        }
        return convertView;
    }

    /**
     * Views of one milestone row, kept in the row's tag.
     */
    class ViewHolder{
        public TextView timeText;
        public ImageView icon;
        public TextView infoText;
    }

}
