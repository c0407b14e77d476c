/*
 * Grid adapter for answer images held as ImageItem entries. Items flagged addButton show a fixed
 * drawable on a transparent cell. Other items load the local file at their path inside a frame
 * colored v2_line_d9. The list is copied on construction and by setItems.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ImageFileHelper.ImageItem;
import com.fenvolio.wxapp.frame.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class TaskAnswerAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<ImageItem> items;

    public TaskAnswerAdapter(List<ImageItem> items, Context context) {
        inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        for (ImageItem imageItem : items) {
            this.items.add(imageItem);
        }
    }

    /**
     * Replaces the list with a copy and redraws. A null argument throws in the loop.
     */
    public void setItems(List<ImageItem> items) {
        this.items = new ArrayList<>();
        for (ImageItem imageItem : items) {
            this.items.add(imageItem);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live internal list.
     */
    public List<ImageItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AnswerHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_item_grid_task_answer, null);

            holder = new AnswerHolder();

            holder.frameView = convertView.findViewById(R.id.frame_view);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_view);

            convertView.setTag(holder);

        } else {
            holder = (AnswerHolder) convertView.getTag();
        }

        ImageItem imageItem = items.get(position);

        // Placeholder items show a fixed drawable on a transparent background
        if (imageItem.addButton){
            // The background is set in both branches because a recycled cell can switch between a
            // placeholder and a photo.
            holder.frameView.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.transparent));
            // Loaded through ImageHelper using its drawable URI form rather than a file path.
            ImageHelper.displayImageDefaultSize("drawable://2130838365", holder.imageView);
        }else{
            holder.frameView.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.v2_line_d9));
            // The path is read as a local file, not a URL.
            ImageHelper.displayFileImage(imageItem.path, holder.imageView);
        }

        return convertView;
    }

    /**
     * Cached child views, kept in the cell's tag.
     */
    class AnswerHolder {
        public View frameView;
        public ImageView imageView;
    }

}
