/*
 * Shows game notices as coloured lines of text. The constructor and replaceItems copy the given
 * notices into a list owned by the adapter, and replaceItems also notifies the list view. getView
 * inflates the row once per recycled view, caches its text view in a GameNoticeViewHolder stored
 * as the tag, then sets the text and a colour chosen by the notice's type.
 */
package com.fenvolio.wxapp.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.GameNoticeData;

import java.util.ArrayList;
import java.util.List;

public class GameNoticeAdapter extends BaseAdapter {

    /**
     * A private copy, so the caller's list can change without affecting the rows until
     * replaceItems is called.
     */
    private List<GameNoticeData> items;
    private LayoutInflater inflater;

    /**
     * Copies each notice into a new ArrayList; the list view reads it when it first lays out.
     */
    public GameNoticeAdapter(List<GameNoticeData> items,Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<GameNoticeData>();
        for (GameNoticeData p : items) {
            this.items.add(p);
        }
    }

    /**
     * 替换list内容
     * @param items
     */
    public void replaceItems(List<GameNoticeData> items) {
        // A new list replaces the old one, then notifyDataSetChanged makes the list view ask for
        // the rows again.
        this.items = new ArrayList<GameNoticeData>();
        for (GameNoticeData p : items) {
            this.items.add(p);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 while items is null instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids move with the list order.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        GameNoticeViewHolder holder;

        //如果converView不存在，才去初始化
        if (view == null) {
            //根据布局文件实例化view
            view = inflater.inflate(R.layout.base_frame_item_list_game_notice, null);
            //实例化ViewHolder，保存对每个子组件的引用
            holder = new GameNoticeViewHolder();
            //实例化子组件
            holder.infoText = (TextView) view.findViewById(R.id.ms_info);


            //为了可以重复利用，为View设置tag，即ViewHolder对象
            view.setTag(holder);

        } else {
            //如果view已存在，则直接从tag中取出ViewHolder对象，这样节省了findViewById的时间
            holder = (GameNoticeViewHolder) view.getTag();
        }

        GameNoticeData notice = items.get(position);

        holder.infoText.setText(notice.info);
        // The colour is set on every bind, because a recycled row keeps the colour it had for its
        // previous notice.
        switch (notice.type){
            case 1:holder.infoText.setTextColor(inflater.getContext().getResources().getColor(R.color.holo_red_dark));break;
            case 2:holder.infoText.setTextColor(inflater.getContext().getResources().getColor(R.color.main_text_blue));break;
            // Any type other than 1 or 2, including 0 and negatives, falls back to black.
            default:holder.infoText.setTextColor(inflater.getContext().getResources().getColor(R.color.main_text_black));break;

        }
        return view;
    }


    //ViewHolder类
    class GameNoticeViewHolder {
        public TextView infoText;

    }
}
