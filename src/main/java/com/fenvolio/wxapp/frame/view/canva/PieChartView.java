/*
 * Every shape is centred at (radius, radius), so the ring fills a 2*radius square anchored at the
 * view's top-left corner, whatever the view's size. Setters only store values, and onDraw reads
 * them all on each pass.
 */
package com.fenvolio.wxapp.frame.view.canva;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring gauge: the background circle, then a clockwise arc of sweepAngle degrees from the top, then a
 * white disc that leaves a ring dividerHeight thick.
 */
public class PieChartView extends View {

    private int radius = 240;

    private int dividerHeight = 30;

    private String brColor = "#ffaf24";

    private String color1 = "#55ed51";

    /**
     * The sweep is in degrees; the default of 1 shows only a sliver.
     */
    private int sweepAngle = 1;

    public PieChartView(Context context) {
        super(context);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    public void setBrColor(String brColor) {
        this.brColor = brColor;
    }

    public void setColor1(String color1) {
        this.color1 = color1;
    }

    public void setSweepAngle(int sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 背景
        Paint pbr = new Paint();
        pbr.setColor(Color.parseColor(brColor));
        pbr.setAntiAlias(true);

        canvas.drawCircle(radius , radius  , radius , pbr);

        //第一个扇区
        Paint p1 = new Paint();
        p1.setColor(Color.parseColor(color1));
        p1.setAntiAlias(true);

        RectF rectF = new RectF(0, 0, radius*2, radius*2);

        // 270 is 12 o'clock in Canvas angles, and a positive sweep runs clockwise. Passing
        // useCenter=true draws a solid wedge, which the white disc then hollows out.
        canvas.drawArc(rectF, 270, sweepAngle, true, p1);

        // 中心区域
        Paint pbg = new Paint();
        pbg.setColor(Color.WHITE);
        pbg.setAntiAlias(true);

        // This disc has to be drawn last so that it covers the inner part of both the background
        // and the wedge.
        canvas.drawCircle(radius , radius ,  radius-dividerHeight , pbg);


    }
}
