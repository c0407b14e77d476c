/*
 * Shows child rank entries as list rows with a name, a number, info and suggestion texts and a
 * state icon, and colours the number by state. Lists passed in are copied. Each row keeps its
 * looked-up views in a ViewHolder stored in the row's tag.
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
import com.fenvolio.wxapp.frame.xhttp.bean.ChildRankData;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 把bean适配到listview显示的适配器<br/>
 */
public class RankAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ChildRankData> ranks;

    /**
     * Copies the entries so the adapter's list is separate from the caller's; setRanks replaces
     * that copy and redraws.
     */
    public RankAdapter(List<ChildRankData> childRankDatas, Context context){
        inflater = LayoutInflater.from(context);
        ranks = new ArrayList<>();
        for(ChildRankData rank: childRankDatas)
            ranks.add(rank);
    }

    public void setRanks(List<ChildRankData> childRankDatas){
        ranks = new ArrayList<>();
        for(ChildRankData rank: childRankDatas)
            ranks.add(rank);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ranks != null ? ranks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return ranks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a newly inflated row looks up its views; recycled rows take the holder from their
        // tag.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.base_frame_item_list_child_card_rank, null);
            holder = new ViewHolder();
            holder.nameText = (TextView)convertView.findViewById(R.id.rank_name);
            holder.numText = (TextView)convertView.findViewById(R.id.rank_num);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.state_img);
            holder.infoText = (TextView)convertView.findViewById(R.id.rank_info);
            holder.suggestText = (TextView)convertView.findViewById(R.id.rank_suggest);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        ChildRankData data = ranks.get(position);
        holder.nameText.setText(data.rank_name);
        // Appending "" passes a String, so setText shows the value as text instead of treating a
        // number as a string resource id.
        holder.numText.setText(data.rank_num+"");
        holder.infoText.setText(data.info);
        holder.suggestText.setText(data.suggest);
        // State 1 makes the number red, state 2 green and anything else black. Every branch sets
        // the same drawable, so only the colour varies. Both are set on every bind, which replaces
        // whatever a recycled row showed before.
        switch (data.state){
            case 1:
                holder.stateIcon.setImageResource(R.drawable.temp_icon);
                holder.numText.setTextColor(inflater.getContext().getResources().getColor(R.color.holo_red_dark));
                break;
            case 2:
                holder.stateIcon.setImageResource(R.drawable.temp_icon);
                holder.numText.setTextColor(inflater.getContext().getResources().getColor(R.color.holo_green_dark));
                break;
            default:
                holder.stateIcon.setImageResource(R.drawable.temp_icon);
                holder.numText.setTextColor(inflater.getContext().getResources().getColor(R.color.main_text_black));
        }
        return convertView;
    }

    /**
     * Views of one rank row, kept in the row's tag.
     */
    class ViewHolder{
        public TextView nameText;
        public TextView numText;
        public ImageView stateIcon;
        public TextView infoText;
        public TextView suggestText;
    }
}
