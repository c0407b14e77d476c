/*
 * Backs an AdapterView list of play points, showing each point's name and a marker for chosen
 * points. The adapter keeps its own list: the constructor and setPoints copy the given items, and
 * addPoints appends to that list. getPoints hands back that same list, so edits made through it
 * show on the next refresh.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.PlayPointBean;

import java.util.ArrayList;
import java.util.List;

public class PlayPointAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<PlayPointBean.PlayPointItem> points;

    public PlayPointAdapter(List<PlayPointBean.PlayPointItem> list, Context context) {
        this.inflater = LayoutInflater.from(context);
        // Copying means later changes to the caller's list do not alter what is shown until
        // setPoints or addPoints is called.
        this.points = new ArrayList<>();
        for (PlayPointBean.PlayPointItem point : list) {
            this.points.add(point);
        }
    }

    public void setPoints(List<PlayPointBean.PlayPointItem> points) {
        this.points = new ArrayList<>();
        for (PlayPointBean.PlayPointItem point : points) {
            this.points.add(point);
        }
        this.notifyDataSetChanged();
    }

    public void addPoints(List<PlayPointBean.PlayPointItem> points){
        this.points.addAll(points);
        this.notifyDataSetChanged();
    }

    public List<PlayPointBean.PlayPointItem> getPoints() {
        return points;
    }

    @Override
    public int getCount() {
        return points != null ? points.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return points.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayPointViewHolder holder;
        // Rows are recycled. A new row is inflated once, and its child views are cached in a
        // holder stored as the view's tag; reused rows read the holder back instead of searching
        // again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_item_list_pinot, null);
            holder = new PlayPointViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.txt_item);
            holder.choiceIcon = convertView.findViewById(R.id.img_item);
            convertView.setTag(holder);
        } else {
            holder = (PlayPointViewHolder) convertView.getTag();
        }

        PlayPointBean.PlayPointItem point = points.get(position);

        holder.nameText.setText(point.getPointName());
        // Only a flag of exactly 1 shows the marker. Any other value hides it, which also clears a
        // marker left over from a recycled row.
        if (point.getIsChoice() == 1) {
            holder.choiceIcon.setVisibility(View.VISIBLE);
        } else {
            holder.choiceIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    class PlayPointViewHolder {
        public TextView nameText;
        public View choiceIcon;
    }
}
