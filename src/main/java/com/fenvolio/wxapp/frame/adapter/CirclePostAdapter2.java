/*
 * Binds a list of post records to list rows, where each row is a search entry, a "more" entry or a
 * post card. The constructor and replaceItems copy the records into an adapter-owned list, and
 * replaceItems notifies the list view. getView inflates the row layout only for a new view, caches
 * its children in a CirclePostViewHolder set as the tag, then picks the row kind and sets every
 * section's visibility. For cards, missing text fields get placeholder values that are written
 * back into the bean.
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
import com.fenvolio.wxapp.frame.xhttp.bean.CirclePostBean;

import java.util.ArrayList;
import java.util.List;

public class CirclePostAdapter2 extends BaseAdapter {

    /**
     * The adapter's own copy of the records, replaced as a whole by replaceItems rather than
     * changed in place.
     */
    private List<CirclePostBean> items;
    private LayoutInflater inflater;

    /**
     * Builds the copy one record at a time; no notify is needed before the list view first asks
     * for rows.
     */
    public CirclePostAdapter2(List<CirclePostBean> items,Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<CirclePostBean>();
        for (CirclePostBean p : items) {
            this.items.add(p);
        }
    }

    /**
     * 替换list内容
     * @param items
     */
    public void replaceItems(List<CirclePostBean> items) {
        // Rebuilds the copy and then notifies, so the list view asks again for the count and each
        // row.
        this.items = new ArrayList<CirclePostBean>();
        for (CirclePostBean p : items) {
            this.items.add(p);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Guards against a null list by reporting no rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow a record when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        CirclePostViewHolder holder;

        //如果converView不存在，才去初始化
        if (view == null) {
            //根据布局文件实例化view
            view = inflater.inflate(R.layout.base_frame_item_list_discover_post, null);
            //实例化ViewHolder，保存对每个子组件的引用
            holder = new CirclePostViewHolder();
            //实例化子组件

            holder.moreView = view.findViewById(R.id.more_view);
            holder.searchView = view.findViewById(R.id.search_view);
            holder.itemView = view.findViewById(R.id.item_view);

            // The search label is searched for only inside the search section.
            holder.searchText = (TextView) holder.searchView.findViewById(R.id.search_txt);

            holder.contentText = (TextView) view.findViewById(R.id.text_view);
            holder.infoText = (TextView) view.findViewById(R.id.post_info);

            holder.prefixText = (TextView) view.findViewById(R.id.prefix_text);
            holder.praiseNumText = (TextView) view.findViewById(R.id.praise_num);
            holder.replyNumText = (TextView) view.findViewById(R.id.reply_num);

            holder.icon = (ImageView) view.findViewById(R.id.img_icon);

            //为了可以重复利用，为View设置tag，即ViewHolder对象
            view.setTag(holder);

        } else {
            //如果view已存在，则直接从tag中取出ViewHolder对象，这样节省了findViewById的时间
            holder = (CirclePostViewHolder) view.getTag();
        }

        CirclePostBean bean = items.get(position);

        // Only a first record with id "search" gives the search entry; anywhere else such a record
        // is drawn as a post card.
        if ("search".equals(bean.id)&&position==0) {
            holder.searchView.setVisibility(View.VISIBLE);
            holder.itemView.setVisibility(View.GONE);
            holder.moreView.setVisibility(View.GONE);

            holder.searchText.setText(inflater.getContext().getString(R.string.fragment_discover_search_activities));
        } else if ("more".equals(bean.id)&&position==items.size()-1) {
            // Only a last record with id "more" gives the load-more entry, e.g. position 7 of 8.
            holder.searchView.setVisibility(View.GONE);
            holder.itemView.setVisibility(View.GONE);
            holder.moreView.setVisibility(View.VISIBLE);
        } else {
            // Each branch sets all three sections, because recycled views keep visibility from
            // earlier positions.
            holder.moreView.setVisibility(View.GONE);
            holder.searchView.setVisibility(View.GONE);
            holder.itemView.setVisibility(View.VISIBLE);
            // A missing prefix is shown as blank text so no stale prefix from a recycled row
            // remains.
            if(bean.prefix==null){
                holder.prefixText.setText("");
            }else {
                holder.prefixText.setText(bean.prefix);
            }
            // Placeholders are stored into the bean, so later reads of the record see them instead
            // of null.
            if(bean.content==null){bean.content="[帖子]";}
            holder.contentText.setText(bean.content);
            if(bean.info==null){bean.info="...";}
            holder.infoText.setText(bean.info);

            // Counts are strings here, and missing counts become "0" in both the bean and the
            // label.
            if(bean.praise_num==null){bean.praise_num="0";}
            holder.praiseNumText.setText(bean.praise_num);
            if(bean.reply_num==null){bean.reply_num="0";}
            holder.replyNumText.setText(bean.reply_num);

            // A null image URL hides the icon; otherwise it is made visible again before
            // ImageHelper displays the image.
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
    class CirclePostViewHolder {
        public View searchView;
        public View itemView;
        public View moreView;

        public TextView searchText;
        public TextView contentText;
        public TextView infoText;

        public TextView prefixText;
        public TextView praiseNumText;
        public TextView replyNumText;

        public ImageView icon;
    }
}
