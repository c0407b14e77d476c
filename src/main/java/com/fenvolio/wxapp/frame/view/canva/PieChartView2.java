/*
 * Draws a ring split into up to eight coloured segments with the value of each segment printed in
 * the ring band. setValues turns raw values into cumulative end angles that are scaled to 360
 * degrees. onDraw paints one wedge per end angle, all starting at the top, from the largest down,
 * so each colour shows only between the previous end and its own. A white disc drawn last turns
 * the pie into a ring. onDraw indexes colors, values and sweepAngles for all eight slots.
 */
package com.fenvolio.wxapp.frame.view.canva;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolio.wxapp.frame.util.DensityUtil;

public class PieChartView2 extends View {

    private int radius = 240;

    private int dividerHeight = 30;

    private String brColor = "#aaaaaa";

    private String[] colors = new String[]{
            "#fa8874",
            "#f9a574",
            "#f3d357",
            "#5fd86a",
            "#73d4fa",
            "#74abf9",
            "#afb0fb",
            "#ac76f8"
    };

    /**
     * Cumulative end angles in degrees, measured clockwise from 12 o'clock. The last entry is
     * forced to 360.
     */
    private int[] sweepAngles;

    private int[] values;

    public PieChartView2(Context context) {
        super(context);
    }

    public PieChartView2(Context context, AttributeSet attrs) {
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

    public void setColors(String[] colors) {
        this.colors = colors;
    }

    public void setValues(int[] values) {
        this.sweepAngles = new int[8];
        this.values = values;
        // Running totals: values {1,1,2} give 1, 2, 4.
        for (int i = 0; i < 8 && i < values.length; i++) {
            if(i == 0) {
                sweepAngles[i] = values[i];
            } else {
                sweepAngles[i] = sweepAngles[i-1] + values[i];
            }
        }
        for (int i = 0; i < 8 && i < values.length; i++) {
            // Each running total is scaled by the grand total held in slot 7. For example,
            // {10,10,20,0,0,0,0,40} gives totals 10,20,40,40,40,40,40,80, which scale to
            // 45,90,180,180,180,180,180,360. Integer division truncates.
            sweepAngles[i] = sweepAngles[i]*360/sweepAngles[7];
        }
        // Setting the last slot to 360 makes sure the wedges close the circle even after
        // truncation.
        sweepAngles[7] = 360;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 背景
        Paint pbr = new Paint();
        pbr.setColor(Color.parseColor(brColor));
        pbr.setAntiAlias(true);

        canvas.drawCircle(radius , radius  , radius , pbr);



        // An exception while drawing segments or labels is printed and skipped, so the white
        // centre still gets drawn.
        try {
            // 文字颜色
            Paint pText = new Paint(Paint.ANTI_ALIAS_FLAG);
            pText.setTextSize(DensityUtil.spToPx(getContext(), 11));
            pText.setAntiAlias(true);
            pText.setTextAlign(Paint.Align.CENTER);
            pText.setColor(Color.parseColor("#ffffff"));

            Paint.FontMetrics fontMetrics = pText.getFontMetrics();
            float baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;

            if (sweepAngles != null) {
                // Drawing runs from the widest wedge to the narrowest, so each later wedge paints
                // over the start of the earlier ones.
                for (int i = 7; i >= 0; i--) {
                    //扇区
                    Paint p1 = new Paint();
                    p1.setColor(Color.parseColor(colors[i]));
                    p1.setAntiAlias(true);

                    RectF rectF = new RectF(0, 0, radius*2, radius*2);

                    canvas.drawArc(rectF, 270, sweepAngles[i], true, p1);

                    // Zero-valued segments get no label.
                    if (values[i] > 0) {

                        int angle ;
                        if(i==0) {
                            // The label goes at the middle of the segment's visible span. For a
                            // span of 90 to 180 this gives 135.
                            angle = sweepAngles[i]/2;
                        } else {
                            angle = sweepAngles[i-1]+(sweepAngles[i]-sweepAngles[i-1])/2;
                        }

                        int x, y;
                        // The angle counts clockwise from the top, and screen y grows downward.
                        // Each quadrant turns it into an offset from the centre at
                        // radius-dividerHeight/2, which is the middle of the ring band.
                        if (angle <= 90) {
                            // 右上
                            x = radius + (int) (Math.sin(Math.PI * angle / 180) * (radius-dividerHeight/2));
                            y = radius - (int) (Math.cos(Math.PI * angle / 180) * (radius-dividerHeight/2));
                        } else if (angle <= 180) {
                            angle -= 90;
                            // 右下
                            x = radius + (int) (Math.cos(Math.PI * angle / 180) * (radius-dividerHeight/2));
                            y = radius + (int) (Math.sin(Math.PI * angle / 180) * (radius-dividerHeight/2));
                        } else if (angle <= 270) {
                            angle -= 180;
                            // 左下
                            x = radius - (int) (Math.sin(Math.PI * angle / 180) * (radius-dividerHeight/2));
                            y = radius + (int) (Math.cos(Math.PI * angle / 180) * (radius-dividerHeight/2));
                        } else {
                            angle -= 270;
                            // 左上
                            x = radius - (int) (Math.cos(Math.PI * angle / 180) * (radius-dividerHeight/2));
                            y = radius - (int) (Math.sin(Math.PI * angle / 180) * (radius-dividerHeight/2));
                        }
                        canvas.drawText(String.valueOf(values[i]), x, y + baseline, pText);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 中心区域
        Paint pbg = new Paint();
        pbg.setColor(Color.WHITE);
        pbg.setAntiAlias(true);

        // The disc radius is radius-dividerHeight, which is smaller than the label radius, so the
        // labels stay visible in the band.
        canvas.drawCircle(radius , radius ,  radius-dividerHeight , pbg);


    }
}
