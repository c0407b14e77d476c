/*
 * Shows per-subject star-level statistics as circles in a RecyclerView that appears endless: the
 * item count is a fixed large number, and each position wraps onto the list with a modulo. Sizes
 * come from the screen width given to the constructor, which is split into four units; each cell
 * is two units wide, and each circle's size and vertical offset come from the item's radius. A pie
 * chart divides 360 degrees among the one-, two- and three-star counts, and an image takes its
 * place when all counts are zero.
 */
package com.fenvolio.wxapp.v2.campus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.view.canva.SolidPieChartView;
import com.fenvolio.wxapp.frame.xhttp.bean.PreviewStatisticsBean;

import java.util.List;

/**
 * 解析统计列表Adpter
 */
public class PreviewStatisticsAdapter extends RecyclerView.Adapter {

  private List<PreviewStatisticsBean.StatisticsData.Statistics> statistics;
  private LayoutInflater inflater;
  public int cellUnit;          //单个Cell所占的单位
  public int cellHeight;        //单个Cell的高度
  /**
   * Returned by getItemCount whatever the list size; positions past the list length wrap back to
   * its start in bindItem.
   */
  public static final int MAX_ITEM_COUNT = 10000;

  public List<PreviewStatisticsBean.StatisticsData.Statistics> getStatistics() {
    return statistics;
  }

  /**
   * Keeps the caller's list and rebinds all items; the list must be non-empty for bindItem to draw
   * anything.
   */
  public void setStatistics(List<PreviewStatisticsBean.StatisticsData.Statistics> statistics) {
    this.statistics = statistics;
    notifyDataSetChanged();
  }

  public PreviewStatisticsAdapter(Context context, int screenWidth) {
    inflater = LayoutInflater.from(context);
    // Example: screenWidth 1080 gives cellUnit 270, so a cell is 540 px wide, half the screen, and
    // 540 px plus 35 dp high.
    cellUnit = screenWidth / 4;
    //cell的高度为两个CellUnit的宽度加上空出来的顶部的高度
    cellHeight = cellUnit * 2 + DensityUtil.dp2px(context, 35.0F);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((PreviewViewHolder) holder, position);
  }

  @Override
  public int getItemCount() {
    //设置一个超大的值 模拟无限轮播
    return MAX_ITEM_COUNT;
  }

  public PreviewViewHolder createHolder(ViewGroup parent, int viewType) {
    return new PreviewViewHolder(inflater.inflate(R.layout.v2_preview_statistics_recycler_item, parent, false));
  }

  /**
   * Any exception while binding, such as modulo by zero on an empty list or a null list, is caught
   * and printed, and the holder keeps whatever it showed before.
   */
  public void bindItem(PreviewViewHolder holder, int position) {
    try {
      //根据位置求出余数
      int currentPos = position % statistics.size();
      // Example: with 3 items, position 7 maps to index 1.
      PreviewStatisticsBean.StatisticsData.Statistics item = statistics.get(currentPos);
      // The cast holds only while frameView is the item's root view, placed directly in the
      // RecyclerView.
      RecyclerView.LayoutParams frameParams = (RecyclerView.LayoutParams) holder.frameView.getLayoutParams();
      frameParams.width = cellUnit * 2;
      frameParams.height = cellHeight;
      holder.frameView.setLayoutParams(frameParams);
      RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) holder.contentView.getLayoutParams();
      // contentView is as wide as the circle's diameter, and its alpha comes from the item.
      rlParams.width = item.getRadius() * 2;
      holder.contentView.setLayoutParams(rlParams);
      holder.contentView.setAlpha(item.getAlpha());
      // A null name clears whatever text the recycled holder showed before.
      if (item.getSubjectName() != null) {
        holder.subjectText.setText(item.getSubjectName());
      } else {
        holder.subjectText.setText("");
      }
      rlParams = (RelativeLayout.LayoutParams) holder.emptyImage.getLayoutParams();
      rlParams.width = rlParams.height = item.getRadius() * 2;
      // A top margin of cellUnit minus radius centres the circle one cell unit below the top, e.g.
      // cellUnit 270 and radius 100 give margin 170 and a circle from 170 to 370 px; a radius
      // above cellUnit makes the margin negative.
      rlParams.topMargin = cellUnit - item.getRadius();
      holder.emptyImage.setLayoutParams(rlParams);
      // Same size and offset as the empty image, so the two swap in place.
      rlParams = (RelativeLayout.LayoutParams) holder.pieChart.getLayoutParams();
      rlParams.width = rlParams.height = item.getRadius() * 2;
      rlParams.topMargin = cellUnit - item.getRadius();
      holder.pieChart.setLayoutParams(rlParams);

      int one = item.getOneStarLevel();
      int two = item.getTwoStarLevel();
      int three = item.getThreeStarLevel();
      float sum = one + two + three;
      if (sum == 0) {
        // INVISIBLE rather than GONE keeps the chart's space in the layout.
        holder.pieChart.setVisibility(View.INVISIBLE);
        holder.emptyImage.setVisibility(View.VISIBLE);
      } else {
        holder.pieChart.setVisibility(View.VISIBLE);
        holder.emptyImage.setVisibility(View.INVISIBLE);
        float oneAngle = (float) one / sum * 360f;
        float twoAngle = (float) two / sum * 360f;
        // The third angle is the remainder, so the three always add up to 360 despite float
        // rounding; e.g. counts 2, 1, 1 give 180, 90, 90.
        float threeAngle = 360f - oneAngle - twoAngle;
        holder.pieChart.setAngle(new float[]{oneAngle, twoAngle, threeAngle});
        // Zero counts get an empty label, so slices of zero size show no text.
        String oneValue = one == 0 ? "" : one + "个";
        String twoValue = two == 0 ? "" : two + "个";
        String threeValue = three == 0 ? "" : three + "个";
        holder.pieChart.setValue(new String[]{oneValue, twoValue, threeValue});
        holder.pieChart.setRadius(item.getRadius());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Looks up the cell's views once; bindItem resizes them on every bind.
   */
  class PreviewViewHolder extends RecyclerView.ViewHolder {

    public View frameView;
    public View contentView;
    public SolidPieChartView pieChart;
    public ImageView emptyImage;
    public TextView subjectText;

    public PreviewViewHolder(View itemView) {
      super(itemView);
      frameView = itemView.findViewById(R.id.layout_preview_statistics_frame);
      contentView = itemView.findViewById(R.id.layout_preview_statistics_content);
      pieChart = (SolidPieChartView) itemView.findViewById(R.id.preview_statistics_pie);
      emptyImage = (ImageView) itemView.findViewById(R.id.preview_statistics_null);
      subjectText = (TextView) itemView.findViewById(R.id.tv_preview_statistics_subject);
    }
  }
}
