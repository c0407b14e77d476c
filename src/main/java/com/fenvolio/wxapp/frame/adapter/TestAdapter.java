/*
 * Shows child test results as grid cells with a subject, a score, an info text and a state icon,
 * and colours the score and info together by info_state. Incoming lists are copied. Each cell's
 * views are cached in a ViewHolder held in the cell's tag.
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
import com.fenvolio.wxapp.frame.xhttp.bean.ChildTestData;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 把bean适配到listview显示的适配器<br/>
 */
public class TestAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ChildTestData> tests;

    /**
     * Copies the entries so the adapter's list is separate from the caller's; setTests swaps in a
     * new copy and redraws.
     */
    public TestAdapter(List<ChildTestData> childs, Context context){
        inflater = LayoutInflater.from(context);
        tests = new ArrayList<>();
        for(ChildTestData test: childs)
            tests.add(test);
    }

    public void setTests(List<ChildTestData> childs){
        tests = new ArrayList<>();
        for(ChildTestData test: childs)
            tests.add(test);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tests != null ? tests.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return tests.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The cell position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up only when a cell is inflated and are reused from its tag afterwards.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.base_frame_item_grid_child_card_test, null);
            holder = new ViewHolder();
            holder.subjectText = (TextView)convertView.findViewById(R.id.subject_text);
            holder.scoreText = (TextView)convertView.findViewById(R.id.score_text);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.state_img);
            holder.infoText = (TextView)convertView.findViewById(R.id.info_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        ChildTestData data = tests.get(position);
        holder.subjectText.setText(data.subject);
        holder.scoreText.setText(data.score);
        holder.infoText.setText(data.info);
        // The state only picks the icon, and every branch picks the same drawable, so the icon
        // does not depend on state.
        switch (data.state){
            case 1:
                holder.stateIcon.setImageResource(R.drawable.temp_icon);
                break;
            case 2:
                holder.stateIcon.setImageResource(R.drawable.temp_icon);
                break;
            default:
                holder.stateIcon.setImageResource(R.drawable.temp_icon);
                break;
        }
        // An info_state of 1 turns the info and score red, 2 turns them green and anything else
        // gray. Both colours are set on every bind, so a recycled cell does not keep the previous
        // ones.
        switch (data.info_state){
            case 1:
                holder.infoText.setTextColor(inflater.getContext().getResources().getColor(R.color.holo_red_dark));
                holder.scoreText.setTextColor(inflater.getContext().getResources().getColor(R.color.holo_red_dark));
                break;
            case 2:
                holder.infoText.setTextColor(inflater.getContext().getResources().getColor(R.color.holo_green_dark));
                holder.scoreText.setTextColor(inflater.getContext().getResources().getColor(R.color.holo_green_dark));
                break;
            default:
                holder.infoText.setTextColor(inflater.getContext().getResources().getColor(R.color.main_text_gray));
                holder.scoreText.setTextColor(inflater.getContext().getResources().getColor(R.color.main_text_gray));
                break;
        }
        return convertView;
    }

    /**
     * Views of one test cell, kept in the cell's tag.
     */
    class ViewHolder{
        public TextView subjectText;
        public TextView scoreText;
        public TextView infoText;
        public ImageView stateIcon;
    }
}
