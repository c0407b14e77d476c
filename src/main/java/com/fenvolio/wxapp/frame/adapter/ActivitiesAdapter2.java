/*
 * Binds a list of activity records to list rows, where each row is shown as a search entry, a
 * "more" entry or a full activity card. The constructor and replaceItems copy the given records
 * into a list owned by the adapter, and replaceItems also asks the list view to redraw. getView
 * inflates the row layout once per recycled view and caches its child views in an
 * ActivitiesViewHolder stored as the view's tag. On each call it picks one of the three row kinds
 * and sets every section's visibility to match.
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
import com.fenvolio.wxapp.frame.xhttp.bean.ActivitiesBean;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesAdapter2 extends BaseAdapter {

    /**
     * The adapter's own copy of the records, rebuilt by the constructor and by replaceItems, so
     * later edits to the caller's list do not reach the adapter.
     */
    private List<ActivitiesBean> items;
    private LayoutInflater inflater;

    /**
     * Copies the records one by one into a new ArrayList; the list view sees them on its first
     * layout, so no notify call is needed here.
     */
    public ActivitiesAdapter2(List<ActivitiesBean> items, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<ActivitiesBean>();
        for (ActivitiesBean p : items) {
            this.items.add(p);
        }
    }

    /**
     * 替换list内容
     * @param items
     */
    public void replaceItems(List<ActivitiesBean> items) {
        // Builds a new list rather than clearing the old one, then calls notifyDataSetChanged so
        // the list view asks again for the count and the rows.
        this.items = new ArrayList<ActivitiesBean>();
        for (ActivitiesBean p : items) {
            this.items.add(p);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 instead of failing while items is null.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after replaceItems the same id can refer to a different
        // record.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // The holder caches the child views of one recycled row, so findViewById runs only when
        // the row is first inflated.
        ActivitiesViewHolder holder;

        //如果converView不存在，才去初始化
        if (view == null) {
            //根据布局文件实例化view
            view = inflater.inflate(R.layout.base_frame_item_list_discover_activities, null);
            //实例化ViewHolder，保存对每个子组件的引用
            holder = new ActivitiesViewHolder();
            //实例化子组件
            holder.moreView = view.findViewById(R.id.more_view);
            holder.searchView = view.findViewById(R.id.search_view);
            holder.itemView = view.findViewById(R.id.item_view);

            holder.searchText = (TextView) holder.searchView.findViewById(R.id.search_txt);
            holder.titleText = (TextView) view.findViewById(R.id.text_view);
            holder.contentText = (TextView) view.findViewById(R.id.post_info);
            holder.holdPeopleText = (TextView) view.findViewById(R.id.hold_people);
            holder.prefixText = (TextView) view.findViewById(R.id.prefix_text);
            holder.peopleNumText = (TextView) view.findViewById(R.id.people_num);
            holder.placeText = (TextView) view.findViewById(R.id.place);
            holder.icon = (ImageView) view.findViewById(R.id.img_icon);

            //为了可以重复利用，为View设置tag，即ViewHolder对象
            view.setTag(holder);

        } else {
            //如果view已存在，则直接从tag中取出ViewHolder对象，这样节省了findViewById的时间
            holder = (ActivitiesViewHolder) view.getTag();
        }

        ActivitiesBean bean = items.get(position);

        // A record with id "search" becomes the search entry only at position 0; the same id
        // anywhere else falls through to the normal card branch.
        if ("search".equals(bean.id)&&position==0) {
            holder.searchView.setVisibility(View.VISIBLE);
            holder.itemView.setVisibility(View.GONE);
            holder.moreView.setVisibility(View.GONE);

            holder.searchText.setText(inflater.getContext().getString(R.string.fragment_discover_search_activities));
        } else if ("more".equals(bean.id)&&position==items.size()-1) {
            // Reached only when the id is "more" and the record is the last one, e.g. position 4
            // in a list of 5; a "more" record elsewhere is drawn as a card.
            holder.searchView.setVisibility(View.GONE);
            holder.itemView.setVisibility(View.GONE);
            holder.moreView.setVisibility(View.VISIBLE);
        } else {
            // Every branch sets all three sections, because a recycled view may still show the
            // section chosen for another position.
            holder.moreView.setVisibility(View.GONE);
            holder.searchView.setVisibility(View.GONE);
            holder.itemView.setVisibility(View.VISIBLE);

            // With no state label the prefix is blanked; otherwise the text is shown and its
            // colour depends on state.
            if(bean.state_str==null){
                holder.prefixText.setText("");
            }else {
                holder.prefixText.setText(bean.state_str);
                // A state of 1 gives blue text, and any other value, 0 included, gives red.
                if(bean.state==1){
                    holder.prefixText.setTextColor(inflater.getContext().getResources().getColor(R.color.main_text_blue));
                }else {
                    holder.prefixText.setTextColor(inflater.getContext().getResources().getColor(R.color.red_pure));
                }

            }

            // Missing fields are replaced inside the bean itself, so the placeholder stays in the
            // record and later reads see "..." instead of null.
            if(bean.master==null){bean.master="...";}
            holder.holdPeopleText.setText(bean.master);
            if(bean.title==null){bean.title="[活动]";}
            holder.titleText.setText(bean.title);
            if(bean.content==null){bean.content="...";}
            holder.contentText.setText(bean.content);
            // Count and capacity are joined with a slash, e.g. num 3 and total_num 10 show as
            // "3/10".
            holder.peopleNumText.setText(bean.num+"/"+bean.total_num);

            if(bean.place==null){bean.place="--";}
            holder.placeText.setText(bean.place);

            // Visibility is set again on every bind, because the icon view may come from a
            // recycled row.
            holder.icon.setVisibility(View.VISIBLE);
            ImageHelper.displayImage(bean.img_url, holder.icon);
        }

        return view;
    }


    //ViewHolder类
    class ActivitiesViewHolder {
        public View searchView;
        public View itemView;
        public View moreView;


        public TextView searchText;
        public TextView titleText;
        public TextView contentText;
        public TextView prefixText;
        public TextView holdPeopleText;
        public TextView peopleNumText;
        public TextView placeText;

        public ImageView icon;
    }
}
