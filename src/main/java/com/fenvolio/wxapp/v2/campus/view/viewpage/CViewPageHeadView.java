/*
 * Draws one filled bar whose width is the view width divided by pageCount and whose left edge is
 * position bar-widths from the left. CampusPageController updates that position as the pager
 * scrolls.
 */
package com.fenvolio.wxapp.v2.campus.view.viewpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页签下方的滑动条：宽度为 1/页数，随 ViewPager 的滑动位置移动。
 */
public class CViewPageHeadView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount = 1;
    private float position;

    public CViewPageHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setPageCount(int count) {
        // At least 1, which keeps onDraw from dividing by zero.
        pageCount = Math.max(1, count);
        invalidate();
    }

    /**
     * @param page   当前页
     * @param offset 向下一页滑过的比例 0~1
     */
    public void setScrollPosition(int page, float offset) {
        // With 3 pages in a 900px view, page 1 at offset 0.5 puts the 300px bar's left edge at
        // 450.
        position = page + offset;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 不给定高度时为 3dp 的细条
        int defaultHeight = (int) (3 * getResources().getDisplayMetrics().density);
        // Width takes the parent's size; height is 3dp unless the parent fixes or caps it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = (float) getWidth() / pageCount;
        float left = position * width;
        canvas.drawRect(left, 0, left + width, getHeight(), paint);
    }
}
