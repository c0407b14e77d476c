/*
 * Shows one study report card per row, where each row is a map from integer keys to values whose
 * text forms are read at bind time. getView fills a subject label and count, a pie chart, an
 * optional line chart, optional obj and sub bar sections, and score and rank texts, all from fixed
 * keys 2 through 22. Bar widths are scaled against totalWidth, the pixel width passed to the
 * constructor, minus the measured width of each section's total label. Numeric keys go through
 * String.valueOf and then Integer.parseInt, so a missing or non-numeric value throws
 * NumberFormatException during drawing.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.view.canva.LineChartView;
import com.fenvolio.wxapp.frame.view.canva.PieChartView2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 该类的主要功能说明
 * 学情统计适配器
 */
public class StudyReportAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<HashMap<Integer, Object>> rows;

    /**
     * Width in pixels that a full bar may span before the total label's width is subtracted; the
     * caller supplies it once and nothing here updates it.
     */
    private int totalWidth;

    /**
     * Copies the row list shallowly; a null list throws in the loop.
     */
    public StudyReportAdapter(List<HashMap<Integer, Object>> rows, Context context, int wid) {
        this.inflater = LayoutInflater.from(context);
        this.totalWidth = wid;
        this.rows = new ArrayList<HashMap<Integer, Object>>();
        for (HashMap<Integer, Object> row : rows) {
            this.rows.add(row);
        }
    }

    public void setRows(List<HashMap<Integer, Object>> rows) {
        this.rows = new ArrayList<HashMap<Integer, Object>>();
        for (HashMap<Integer, Object> row : rows) {
            this.rows.add(row);
        }
        notifyDataSetChanged();
    }

    public List<HashMap<Integer, Object>> getRows() {
        return rows;
    }

    @Override
    public int getCount() {
        return (rows != null) ? rows.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudyReportViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_item_list_child_study, null);
            holder = new StudyReportViewHolder();
            holder.pieChart = (PieChartView2) convertView.findViewById(R.id.pieView);
            holder.subjectView = (TextView) convertView.findViewById(R.id.txt_sub);
            holder.finishedView = (TextView) convertView.findViewById(R.id.txt_fintask);
            holder.mapView = convertView.findViewById(R.id.map_view);
            holder.lineChart = (LineChartView) convertView.findViewById(R.id.draw_view);
            holder.objTotalView = (TextView) convertView.findViewById(R.id.txt_obj_tol);
            holder.objFinView = (TextView) convertView.findViewById(R.id.txt_obj_fin);
            holder.objTotalBar = convertView.findViewById(R.id.view_obj_tol);
            holder.objFinBar = convertView.findViewById(R.id.view_obj_fin);
            holder.objScaView = (TextView) convertView.findViewById(R.id.txt_obj_sca);
            holder.subTotalView = (TextView) convertView.findViewById(R.id.txt_sub_tol);
            holder.subFinView = (TextView) convertView.findViewById(R.id.txt_sub_fin);
            holder.subUnrView = (TextView) convertView.findViewById(R.id.txt_sub_unr);
            holder.subScaView = (TextView) convertView.findViewById(R.id.txt_sub_sca);
            holder.subTotalBar = convertView.findViewById(R.id.view_sub_tol);
            holder.subFinBar = convertView.findViewById(R.id.view_sub_fin);
            holder.subUnrBar = convertView.findViewById(R.id.view_sub_unr);
            holder.testTotalView = convertView.findViewById(R.id.view_test_total);
            holder.testObjView = convertView.findViewById(R.id.view_test_obj);
            holder.testSubView = convertView.findViewById(R.id.view_test_sub);
            holder.scoreView = (TextView) convertView.findViewById(R.id.txt_score);
            holder.rankView = (TextView) convertView.findViewById(R.id.txt_rank);
            convertView.setTag(holder);
        } else {
            holder = (StudyReportViewHolder) convertView.getTag();
        }

        HashMap<Integer, Object> row = rows.get(position);
        // String.valueOf on a missing key yields the text "null", and that is what the label then
        // shows.
        holder.subjectView.setText(String.valueOf(row.get(2)));
        holder.finishedView.setText(String.valueOf(row.get(3)));

        // Radius and divider height are set on every bind, in dp converted to pixels for the
        // current screen density.
        holder.pieChart.setRadius(DensityUtil.dpToPx(inflater.getContext(), 125.0F));
        holder.pieChart.setDividerHeight(DensityUtil.dpToPx(inflater.getContext(), 50.0F));

        // Eight values taken in the order of keys 4 to 9, then 11, then 10, so keys 10 and 11
        // appear in swapped order.
        holder.pieChart.setValues(new int[]{
                Integer.parseInt(String.valueOf(row.get(4))),
                Integer.parseInt(String.valueOf(row.get(5))),
                Integer.parseInt(String.valueOf(row.get(6))),
                Integer.parseInt(String.valueOf(row.get(7))),
                Integer.parseInt(String.valueOf(row.get(8))),
                Integer.parseInt(String.valueOf(row.get(9))),
                Integer.parseInt(String.valueOf(row.get(11))),
                Integer.parseInt(String.valueOf(row.get(10)))
        });
        holder.pieChart.invalidate();

        // The text "0" in key 12 hides the line chart area. Otherwise the chart is cleared, since
        // a recycled row may still hold the previous row's lines, and then refilled with the line
        // parsed from key 13 followed by the one from key 12.
        if (String.valueOf(row.get(12)).equals("0")) {
            holder.mapView.setVisibility(View.GONE);
        } else {
            holder.mapView.setVisibility(View.VISIBLE);
            holder.lineChart.clearLines();
            holder.lineChart.addLineFromString(String.valueOf(row.get(13)));
            holder.lineChart.addLineFromString(String.valueOf(row.get(12)));
            holder.lineChart.invalidate();
        }

        int objCount = Integer.parseInt(String.valueOf(row.get(14)));
        // A zero count hides the section and also keeps the width formula below from dividing by
        // zero.
        if (objCount != 0) {
            holder.testObjView.setVisibility(View.VISIBLE);

            int objFin = Integer.parseInt(String.valueOf(row.get(15)));
            holder.objTotalView.setText(String.valueOf(objCount));
            holder.objFinView.setText(String.valueOf(objFin));
            // Measuring the total label gives it a measured width to subtract before the bar is
            // sized.
            holder.objTotalView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // bar width scaled to the space left beside the total label
            ViewGroup.LayoutParams params;
            params = holder.objFinBar.getLayoutParams();
            // The product is computed before the integer division to keep precision: with
            // totalWidth 600, a label 100 wide and 3 finished of 4, the bar is 3 * 500 / 4 = 375
            // pixels.
            params.width = objFin * (totalWidth - holder.objTotalView.getMeasuredWidth()) / objCount;
            holder.objFinBar.setLayoutParams(params);
            holder.objScaView.setText(String.valueOf(row.get(16)));
        } else {
            holder.testObjView.setVisibility(View.GONE);
        }

        int subCount = Integer.parseInt(String.valueOf(row.get(17)));
        if (subCount != 0) {
            holder.testSubView.setVisibility(View.VISIBLE);

            int subFin = Integer.parseInt(String.valueOf(row.get(18)));
            int subUnfinish = Integer.parseInt(String.valueOf(row.get(19)));
            holder.subTotalView.setText(String.valueOf(subCount));
            holder.subFinView.setText(String.valueOf(subFin));
            holder.subUnrView.setText(String.valueOf(subUnfinish));

            holder.subTotalView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            ViewGroup.LayoutParams params;
            params = holder.subFinBar.getLayoutParams();
            // Finished and unfinished bars share the same scale. With subCount 10, 4 finished, 6
            // unfinished and 500 pixels available, they get 200 and 300 pixels and together span
            // the whole space.
            params.width = subFin * (totalWidth - holder.subTotalView.getMeasuredWidth()) / subCount;
            holder.subFinBar.setLayoutParams(params);
            params = holder.subUnrBar.getLayoutParams();
            params.width = subUnfinish * (totalWidth - holder.subTotalView.getMeasuredWidth()) / subCount;
            holder.subUnrBar.setLayoutParams(params);

            holder.subScaView.setText(String.valueOf(row.get(20)));
        } else {
            holder.testSubView.setVisibility(View.GONE);
        }

        // The outer test area is hidden only when both the obj and sub sections were hidden above,
        // so this check must stay after both of them.
        if (holder.testSubView.getVisibility() == View.GONE
                && holder.testObjView.getVisibility() == View.GONE) {
            holder.testTotalView.setVisibility(View.GONE);
        } else {
            holder.testTotalView.setVisibility(View.VISIBLE);
        }

        holder.scoreView.setText(String.valueOf(row.get(21)));
        holder.rankView.setText(String.valueOf(row.get(22)));

        return convertView;
    }

    /**
     * Cached child views of one report row, filled once per inflated layout so rebinding skips the
     * lookups.
     */
    class StudyReportViewHolder {
        public TextView subjectView;
        public TextView finishedView;
        public PieChartView2 pieChart;
        public View mapView;
        public LineChartView lineChart;
        public TextView objTotalView;
        public TextView objFinView;
        public View objTotalBar;
        public View objFinBar;
        public TextView objScaView;
        public TextView subTotalView;
        public TextView subFinView;
        public TextView subUnrView;
        public TextView subScaView;
        public View subTotalBar;
        public View subFinBar;
        public View subUnrBar;
        public View testTotalView;
        public View testObjView;
        public View testSubView;
        public TextView scoreView;
        public TextView rankView;

    }
}
