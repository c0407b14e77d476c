/*
 * Shows a pie chart drawn with a fixed radius and sweep angle under a title bar whose back button
 * closes the screen; no data comes from the intent.
 */
package com.fenvolio.wxapp.v2.ch.teacher.task;

import android.os.Bundle;
import android.view.View;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.canva.PieChartView;

public class StatisticsActivity extends BaseActivity{
    PieChartView pieChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_statistics);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleText("cehsi");
        pieChart = (PieChartView)findViewById(R.id.draw_view);
        // The chart values are constants set here, and invalidate asks for a redraw with them.
        pieChart.setRadius(200);
        pieChart.setSweepAngle(80);
        pieChart.invalidate();
    }
}
