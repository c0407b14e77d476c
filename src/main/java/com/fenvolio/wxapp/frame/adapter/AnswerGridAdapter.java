/*
 * Shows answer letters in a grid and marks the ones currently chosen. Options come from
 * AnswerOption, which maps an index from 0 to 7 to an upper-case label and a lower-case key. The
 * chosen keys live in the filter string: setFilter replaces it, and appendFilter either replaces
 * it (mode 0) or appends to it (any other mode). getView highlights an option when matchesFilter
 * finds its key inside that string. mode also selects a rounded or an outlined background, and
 * every setter calls notifyDataSetChanged so the grid redraws.
 */
package com.fenvolio.wxapp.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;

import java.util.List;

public class AnswerGridAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so getItems hands back the same list the grid draws from.
     */
    private List<AnswerOption> items;
    private LayoutInflater inflater;
    /**
     * Concatenated lower-case keys of the selected options, e.g. "ac"; null means nothing is
     * selected.
     */
    private String filter;
    /**
     * 0 means single choice with rounded backgrounds; any other value means multiple choice with
     * outlined backgrounds.
     */
    private int mode;

    public AnswerGridAdapter(List<AnswerOption> items,Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items =items;
    }

    @Override
    public int getCount() {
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
    public List<AnswerOption> getItems() {
        return items;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        AnswerGridViewHolder holder;

        //如果converView不存在，才去初始化
        if (view == null) {
            //根据布局文件实例化view
            view = inflater.inflate(R.layout.v2_item_grid_item_answer, null);
            //实例化ViewHolder，保存对每个子组件的引用
            holder = new AnswerGridViewHolder();
            //实例化子组件
            holder.text = (TextView) view.findViewById(R.id.btn_type);

            //为了可以重复利用，为View设置tag，即ViewHolder对象
            view.setTag(holder);

        } else {
            //如果view已存在，则直接从tag中取出ViewHolder对象，这样节省了findViewById的时间
            holder = (AnswerGridViewHolder) view.getTag();
        }

        AnswerOption option =items.get(position);

        // The label shows the upper-case letter, while selection is tested on the lower-case key.
        holder.text.setText(option.upper);

        // Selected options get white text; the background shape then depends on mode.
        if(matchesFilter(option.lower)){
            holder.text.setTextColor(inflater.getContext().getResources().getColor(R.color.white));
            if(mode==0) {
                holder.text.setBackgroundResource(R.drawable.br_shape_round_bule);
            }else{
                holder.text.setBackgroundResource(R.drawable.br_shape_line_5_bule);
            }
        }else{
            holder.text.setTextColor(inflater.getContext().getResources().getColor(R.color.f2));
            if(mode==0) {
                holder.text.setBackgroundResource(R.drawable.br_shape_round_gray);
            }else{
                holder.text.setBackgroundResource(R.drawable.br_shape_line_5_gray);
            }
        }


        return view;
    }

    public String getFilter() {
        return filter;
    }

    /**
     * 合并答案选项为一个字符串
     * @return
     */
    public String joinLowerLetters(){
        // Starts at null so that an empty or null list yields null rather than an empty string.
        String letters =null;
        if(items!=null&&items.size()!=0) {
            for (AnswerOption option : items) {
                if (letters == null) {
                    letters = option.lower;
                } else {
                    // Keys are appended in list order, e.g. options 0, 1 and 2 give "abc".
                    letters = letters + option.lower;
                }
            }
        }
        return letters;
    }

    public void setFilter(String filter) {
        this.filter = filter;
        this.notifyDataSetChanged();
    }

    /**
     * 加入一个选项
     * @param filter
     */
    public void appendFilter(String filter){
        // A null argument is ignored and causes no redraw.
        if(filter!=null) {
            if (this.filter == null) {
                this.filter = filter;
            } else if(mode==0){
                //单选覆盖
                this.filter =filter;
            }else {
                // Appending does not check for duplicates, so adding "a" twice gives "aa";
                // matchesFilter still treats it as one selection.
                this.filter = this.filter + filter;
            }
            this.notifyDataSetChanged();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        this.notifyDataSetChanged();
    }

    /**
     * Uses substring search, so with a filter "ab" the keys "a" and "b" both match; a null filter
     * matches nothing.
     */
    public boolean matchesFilter(String item){

        if(filter!=null&&filter.contains(item)){
            return true;
        }else{
            return false;
        }
    }


    //ViewHolder类
    class AnswerGridViewHolder {
        public TextView text;
    }

    public class AnswerOption{
        public String upper;
        public String lower;
        /**
         * Indexes outside 0 to 7 fall through the switch and leave both fields null.
         */
        public AnswerOption(int index){
            switch (index){
                case 0: this.upper="A";this.lower="a";break;
                case 1: this.upper="B";this.lower="b";break;
                case 2: this.upper="C";this.lower="c";break;
                case 3: this.upper="D";this.lower="d";break;
                case 4: this.upper="E";this.lower="e";break;
                case 5: this.upper="F";this.lower="f";break;
                case 6: this.upper="G";this.lower="g";break;
                case 7: this.upper="H";this.lower="h";break;
            }
        }

    }
}
