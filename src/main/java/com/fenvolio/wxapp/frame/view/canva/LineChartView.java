/*
 * Draws a line chart: a left axis with six gridlines labelled from max down to 0, tick marks along
 * the bottom, and each stored series as dots joined by segments. Series are added as Integer
 * arrays or parsed from comma-separated text into lines, which stays null until the first add and
 * returns to null on clearLines. The first series sets the number of x positions used by every
 * series, and values above max are clamped to the top gridline. None of the setters call
 * invalidate.
 */
package com.fenvolio.wxapp.frame.view.canva;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolio.wxapp.frame.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class LineChartView extends View {
    
    private int max = 100;

    // 线的宽度
    private int lineWidth = 3;

    /**
     * Series l uses colors[l]; series past the end of the array all reuse the last color.
     */
    private String [] colors = new String []{"#c6e5f5","#ff8200"};

    private List<Integer[]> lines;

    private String axisColor = "#d0d0d0";

    private String textColor = "#999999";

    public LineChartView(Context context) {
        super(context);
    }
    
    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setColors(String[] colors) {
        this.colors = colors;
    }

    public void setLineList(List<Integer[]> lines) {
        this.lines = lines;
    }

    public void addLine(Integer[] line) {
        if(lines == null) {
            lines = new ArrayList<Integer[]>();
        }
        lines.add(line);
    }

    public void clearLines() {
        lines = null;
    }

    /**
     * Parses "10,20,30" into one series. If any part fails to parse, the whole series is dropped
     * and the error logged, but lines has already been created, so an empty list can remain.
     */
    public void addLineFromString(String lineStr) {
        if(lines == null) {
            lines = new ArrayList<Integer[]>();
        }
        try {
            String[] parts = lineStr.split(",");
            Integer[] values = new Integer[parts.length];
            for (int i = 0; i < parts.length; i++) {
                values[i] = Integer.parseInt(parts[i]);
            }
            lines.add(values);
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 50px is kept on the left for the labels. A 10px offset at the top and 10px below the
        // bottom gridline make up the 20px of vertical margin.
        int h = getHeight()-20 ;//画布高度
        int w = getWidth()-50;//画布宽度

        // 背景坐标线
        Paint pAxis = new Paint();
        pAxis.setColor(Color.parseColor(axisColor));
        pAxis.setStrokeWidth(1);
        pAxis.setAntiAlias(true);//去掉锯齿

        //左侧刻度文字颜色
        Paint pText = new Paint(Paint.ANTI_ALIAS_FLAG);
        pText.setTextSize(22);
        pText.setAntiAlias(true);//去掉锯齿
        pText.setTextAlign(Paint.Align.CENTER);
        pText.setColor(Color.parseColor(textColor));

        Paint.FontMetrics fontMetrics = pText.getFontMetrics();
        // This offset moves text drawn at y so that it is vertically centred on y rather than
        // sitting on it.
        float baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;


        // -----------------------------纵坐标-----------------------------

        //最左侧的竖线坐标
        canvas.drawLine(50, 0, 50, 10+h, pAxis);

        //左侧刻度文字
        for (int i = 0; i < 6; i++) {
            //横坐标线
            canvas.drawLine(50, 10 + (i * h / 5), 50 + w, 10 + (i * h / 5), pAxis);
            // The step is max/5 in integer division. With max=100 the labels read 100, 80, …, 0,
            // but with max=12 they read 10, 8, …, 0, so the top label can be lower than max.
            int labelValue = (5 - i)*(max/5);
            String text ;
            // Leading spaces pad short numbers, because centre-aligned text would otherwise shift
            // narrow labels away from the axis.
            if(labelValue < 10) {
                text = "    "+labelValue;
            } else if(labelValue < 100){
                text = "  "+labelValue;
            } else {
                text = String.valueOf(labelValue);
            }
            canvas.drawText(text, 20, 10 + (i * h / 5) + baseline, pText);
        }


        //折线
        if(lines == null || lines.size() == 0) {
            return;
        }

        // 步长 按最大值计算
        float yUnit = (float) h/max;
        // The width is split into length+1 slots so that points sit at slots 1..length, with a
        // margin at each end. For example, w=600 with 5 values gives 100px per slot.
        float xUnit = (float) w/(lines.get(0).length+1);

        //底部刻度线
        for (int i = 1; i <= lines.get(0).length; i++) {
            //纵坐标线
            canvas.drawLine(50 + i * xUnit, 10 + h, 50 + i * xUnit, 10 + h - 10, pAxis);
        }


        // Every series uses the xUnit taken from the first series, so a longer series runs past
        // the last tick mark.
        for (int l = 0; l < lines.size(); l++) {
            //折线点
            Integer[] line = lines.get(l);
            for (int i = 0; i < line.length; i++) {
                //大点
                Paint pBigDot = new Paint();
                if(l < colors.length) {
                    pBigDot.setColor(Color.parseColor(colors[l]));
                } else {
                    pBigDot.setColor(Color.parseColor(colors[colors.length-1]));
                }
                pBigDot.setStrokeWidth(lineWidth);
                pBigDot.setAntiAlias(true);//去掉锯齿
                // Only the upper bound is clamped. A negative value maps below the bottom
                // gridline.
                int lineValue = line[i]<=max? line[i] : max;
                canvas.drawCircle(50 + (i + 1) * xUnit, 10 + (max - lineValue) * yUnit, 5, pBigDot);

                //折线
                if (i > 0) {
                    // Each segment joins point i-1 to point i and applies the same clamp to max as
                    // the dots.
                    canvas.drawLine(50 + (i + 1) * xUnit,
                            10 + (line[i] < max ? (max - line[i]) : 0) * yUnit,
                            50 + i * xUnit ,
                            10 + (line[i-1] < max ? (max - line[i-1]) : 0) * yUnit,
                            pBigDot);
                }
            }
        }



    }
}
