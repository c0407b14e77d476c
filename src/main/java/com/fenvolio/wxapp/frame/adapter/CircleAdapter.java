/*
 * Binds a list of circle (group) records to list rows, each shown as a search entry, a "more"
 * entry or a circle card. The constructor and replaceItems copy the records into a list owned by
 * the adapter, and replaceItems also triggers a redraw. getView inflates the row layout once per
 * recycled view, keeps its children in a CircleViewHolder set as the view's tag, then chooses the
 * row kind and sets the visibility of all three sections to match.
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
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.xhttp.bean.CircleData;

import java.util.ArrayList;
import java.util.List;

public class CircleAdapter extends BaseAdapter {

    /**
     * A private copy made by the constructor and by replaceItems, so changes to the caller's list
     * are not seen until replaceItems is called again.
     */
    private List<CircleData> items;
    private LayoutInflater inflater;

    /**
     * Copies each record into a fresh ArrayList; the list view reads it at its first layout.
     */
    public CircleAdapter(List<CircleData> items, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<CircleData>();
        for (CircleData p : items) {
            this.items.add(p);
        }
    }

    /**
     * 替换list内容
     * @param items
     */
    public void replaceItems(List<CircleData> items) {
        // Swaps in a fresh copy and then notifies, so the list view asks for the new count and
        // rows.
        this.items = new ArrayList<CircleData>();
        for (CircleData p : items) {
            this.items.add(p);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports 0 rows while items is null.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable across replaceItems.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        CircleViewHolder holder;

        //如果converView不存在，才去初始化
        if (view == null) {
            //根据布局文件实例化view
            view = inflater.inflate(R.layout.base_frame_item_list_discover_circle, null);
            //实例化ViewHolder，保存对每个子组件的引用
            holder = new CircleViewHolder();
            //实例化子组件

            holder.moreView = view.findViewById(R.id.more_view);
            holder.searchView = view.findViewById(R.id.search_view);
            holder.itemView = view.findViewById(R.id.item_view);

            // The search label is looked up inside the search section, not across the whole row.
            holder.searchText = (TextView) holder.searchView.findViewById(R.id.search_txt);

            holder.nameText = (TextView) view.findViewById(R.id.text_name);
            holder.infoText = (TextView) view.findViewById(R.id.text_info);
            holder.masterText = (TextView) view.findViewById(R.id.text_master);
            holder.numText = (TextView) view.findViewById(R.id.text_num);
            holder.postNumText = (TextView) view.findViewById(R.id.text_post_num);

            holder.icon = (ImageView) view.findViewById(R.id.img_icon);

            //为了可以重复利用，为View设置tag，即ViewHolder对象
            view.setTag(holder);

        } else {
            //如果view已存在，则直接从tag中取出ViewHolder对象，这样节省了findViewById的时间
            holder = (CircleViewHolder) view.getTag();
        }

        CircleData bean = items.get(position);

        // The search entry appears only when the first record's id is "search"; the same id at a
        // later position is drawn as a card.
        if ("search".equals(bean.id)&&position==0) {

            holder.searchView.setVisibility(View.VISIBLE);
            holder.itemView.setVisibility(View.GONE);
            holder.moreView.setVisibility(View.GONE);

            holder.searchText.setText(inflater.getContext().getString(R.string.fragment_discover_search_circle));
        } else if ("more".equals(bean.id)&&position==items.size()-1) {
            // Used only for a "more" record in the last position, e.g. position 9 of 10 records.
            holder.searchView.setVisibility(View.GONE);
            holder.itemView.setVisibility(View.GONE);
            holder.moreView.setVisibility(View.VISIBLE);
        } else {
            // All three sections are set in each branch, because a recycled view keeps whatever
            // visibility it was last given.
            holder.moreView.setVisibility(View.GONE);
            holder.searchView.setVisibility(View.GONE);
            holder.itemView.setVisibility(View.VISIBLE);

            // Field values are passed through unchanged; unlike the other card adapters, null
            // fields are not given placeholders here.
            holder.nameText.setText(bean.name);
            holder.infoText.setText(bean.info);
            holder.masterText.setText(bean.master);
            holder.numText.setText(bean.num);
            holder.postNumText.setText(bean.post_num);

            // Without an image URL the icon is hidden, so the card lays out without it.
            if(bean.img_url==null){
                holder.icon.setVisibility(View.GONE);
            }else {
                holder.icon.setVisibility(View.VISIBLE);
                ImageHelper.displayImage(bean.img_url, holder.icon);
            }
        }

        return view;
    }


    //ViewHolder类
    class CircleViewHolder {
        public View searchView;
        public View itemView;
        public View moreView;

        public TextView searchText;
        public TextView nameText;
        public TextView infoText;
        public TextView masterText;
        public TextView numText;
        public TextView postNumText;

        public ImageView icon;
    }
}
