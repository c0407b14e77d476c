/*
 * Shows answers to a subject as one text row each. The constructor and replaceItems copy the given
 * answers into an adapter-owned list, and replaceItems notifies the list view so it redraws.
 * getView inflates the row layout only when no recycled view is passed in, keeps its text view in
 * a SubjectAnswerViewHolder stored as the tag, and on every call sets that text to the answer at
 * the given position.
 */
package com.fenvolio.wxapp.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.SubjectAnswerData;

import java.util.ArrayList;
import java.util.List;

public class SubjectAnswerAdapter extends BaseAdapter {

    /**
     * The adapter's own copy, rebuilt whole by the constructor and by replaceItems.
     */
    private List<SubjectAnswerData> items;
    private LayoutInflater inflater;

    /**
     * Copies the answers one at a time into a fresh ArrayList; no notify is needed before first
     * layout.
     */
    public SubjectAnswerAdapter(List<SubjectAnswerData> items, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<SubjectAnswerData>();
        for (SubjectAnswerData p : items) {
            this.items.add(p);
        }
    }

    /**
     * 替换list内容
     * @param items
     */
    public void replaceItems(List<SubjectAnswerData> items) {
        // Replaces the copy and then notifies, so the list view asks again for the count and rows.
        this.items = new ArrayList<SubjectAnswerData>();
        for (SubjectAnswerData p : items) {
            this.items.add(p);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports no rows while items is null.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position in the current copy.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        SubjectAnswerViewHolder holder;

        //如果converView不存在，才去初始化
        if (view == null) {
            //根据布局文件实例化view
            view = inflater.inflate(R.layout.base_frame_item_list_game_answer, null);
            //实例化ViewHolder，保存对每个子组件的引用
            holder = new SubjectAnswerViewHolder();
            //实例化子组件
            holder.answerText = (TextView) view.findViewById(R.id.anwser_txt);

            //为了可以重复利用，为View设置tag，即ViewHolder对象
            view.setTag(holder);

        } else {
            //如果view已存在，则直接从tag中取出ViewHolder对象，这样节省了findViewById的时间
            holder = (SubjectAnswerViewHolder) view.getTag();
        }

        SubjectAnswerData data = items.get(position);

        // The text is set on every call, so a recycled row always shows its new answer rather than
        // the old one.
        holder.answerText.setText(data.answer);

        return view;
    }


    //ViewHolder类
    class SubjectAnswerViewHolder {
        public TextView answerText;
    }
}
