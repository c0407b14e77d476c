/*
 * Shows task item types as a grid of tag buttons, each coloured by whether that type is chosen.
 * The adapter keeps the caller's list by reference and returns it from getItems, so code that
 * changes a type's isChoice works on the same objects the grid draws. After such a change,
 * notifyDataSetChanged on this adapter redraws the grid. getView inflates the cell once per
 * recycled view and caches its text view in an ItemTypeViewHolder tag.
 */
package com.fenvolio.wxapp.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskResultBean;

import java.util.List;

public class ItemTypeAdapter extends BaseAdapter {

    /**
     * Not copied, so any change the caller makes to this list or its elements shows up on the next
     * redraw.
     */
    private List<TaskResultBean.ItemType> items;
    private LayoutInflater inflater;

    public ItemTypeAdapter(List<TaskResultBean.ItemType> items, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items =items;
    }

    @Override
    public int getCount() {
        // Unlike the copying adapters, this has no null guard, so a list must be given to the
        // constructor.
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * 获取数据集
     * @return
     */
    public List<TaskResultBean.ItemType> getItems() {
        // Returns the live list, not a copy.
        return items;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ItemTypeViewHolder holder;

        //如果converView不存在，才去初始化
        if (view == null) {
            //根据布局文件实例化view
            view = inflater.inflate(R.layout.v2_item_grid_item_type, null);
            //实例化ViewHolder，保存对每个子组件的引用
            holder = new ItemTypeViewHolder();
            //实例化子组件
            holder.text = (TextView) view.findViewById(R.id.btn_type);

            //为了可以重复利用，为View设置tag，即ViewHolder对象
            view.setTag(holder);

        } else {
            //如果view已存在，则直接从tag中取出ViewHolder对象，这样节省了findViewById的时间
            holder = (ItemTypeViewHolder) view.getTag();
        }

        TaskResultBean.ItemType type = items.get(position);

        // The label comes from getItemTag on the type record.
        holder.text.setText(type.getItemTag());

        // Both text colour and background are set in each branch, so a recycled cell never keeps
        // the look of its previous type.
        if(type.isChoice){
            holder.text.setTextColor(inflater.getContext().getResources().getColor(R.color.white));
            holder.text.setBackgroundResource(R.drawable.br_shape_line_5_bule);
        }else{
            holder.text.setTextColor(inflater.getContext().getResources().getColor(R.color.f2));
            holder.text.setBackgroundResource(R.drawable.br_shape_line_5_gray);
        }
        return view;
    }


    //ViewHolder类
    class ItemTypeViewHolder {

        public TextView text;

    }
}
