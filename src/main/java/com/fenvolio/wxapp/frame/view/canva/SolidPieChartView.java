/*
 * Draws a solid pie with three slices whose sizes in degrees come from setAngle, starting at 12
 * o'clock and running clockwise. The strings from setValue are printed at half the radius, each at
 * its slice's middle angle. Both arrays are indexed 0..2, so each needs at least three entries.
 * The radius is 0 until setRadius is called.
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

public class SolidPieChartView extends View {

    private int radius;
    private String [] colors = new String[]{
        "#ffcd61",
        "#88dda1",
        "#86cadd",
    };
    private float[] angles;
    private String[] values;

    public SolidPieChartView(Context context) {
        super(context);
    }

    public SolidPieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setAngle(float [] angles) {
        this.angles = angles;
    }

    public void setValue(String [] values) {
        this.values = values;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint pSlice = new Paint();
        pSlice.setAntiAlias(true);

        RectF rectF = new RectF(0, 0, radius*2, radius*2);

        // Each slice starts where the previous one ended.
        float startAngle = 270;
        if(angles != null) {
            for (int i = 0; i < 3; i++) {
                // A zero slice is skipped and leaves startAngle unchanged. The label loop does not
                // skip it, so its text lands on the boundary with the next slice.
                if(angles[i] != 0) {
                    pSlice.setColor(Color.parseColor(colors[i]));
                    canvas.drawArc(rectF, startAngle, angles[i], true, pSlice);
                    startAngle+= angles[i];
                }
            }
        }

        Paint pText = new Paint(Paint.ANTI_ALIAS_FLAG);
        pText.setTextSize(DensityUtil.spToPx(getContext(), 13));
        pText.setAntiAlias(true);
        pText.setTextAlign(Paint.Align.CENTER);
        pText.setColor(Color.parseColor("#ffffff"));

        Paint.FontMetrics fontMetrics = pText.getFontMetrics();
        float baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;

        // 各个面的中心 角度
        if(angles != null && values != null) {
            float startA = 270;
            for (int i = 0; i < 3; i++) {
                // Unlike PieChartView2, the angle here is in Canvas terms: 0 is 3 o'clock, the
                // angle runs clockwise, and y grows downward. A first slice of 120 gives
                // 270+60=330, which falls in the last branch with 60. That places the label at
                // (r+sin60·r/2, r−cos60·r/2), up and to the right of the centre.
                float angle = (startA + angles[i] / 2) % 360;
                startA += angles[i];
                int x, y;
                // Each branch reduces the angle into 0..90 and applies sin/cos so that the result
                // matches cos and sin of the full angle.
                if (angle <= 90) {
                    // 右下
                    x = radius + (int) (Math.cos(Math.PI * angle / 180) * radius / 2);
                    y = radius + (int) (Math.sin(Math.PI * angle / 180) * radius / 2);
                } else if (angle <= 180) {
                    angle -= 90;
                    // 左下
                    x = radius - (int) (Math.sin(Math.PI * angle / 180) * radius / 2);
                    y = radius + (int) (Math.cos(Math.PI * angle / 180) * radius / 2);
                } else if (angle <= 270) {
                    angle -= 180;
                    // 左上
                    x = radius - (int) (Math.cos(Math.PI * angle / 180) * radius / 2);
                    y = radius - (int) (Math.sin(Math.PI * angle / 180) * radius / 2);
                } else {
                    angle -= 270;
                    // 右上
                    x = radius + (int) (Math.sin(Math.PI * angle / 180) * radius / 2);
                    y = radius - (int) (Math.cos(Math.PI * angle / 180) * radius / 2);
                }
                canvas.drawText(values[i], x, y + baseline, pText);
            }
        }
    }
}
