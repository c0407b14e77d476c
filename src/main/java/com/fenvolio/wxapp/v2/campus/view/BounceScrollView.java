/*
 * Gives a ScrollView an elastic overscroll. When the content sits at its top or bottom scroll
 * edge, further finger movement shifts the single child's layout by half the drag distance. On
 * release, the child moves back to its starting place with a short translate animation.
 * originalRect records the child's resting bounds on the first edge drag and doubles as the flag
 * that a reset is pending. Every touch event still goes on to the normal ScrollView handling.
 */
package com.fenvolio.wxapp.v2.campus.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class BounceScrollView extends ScrollView {

    /** 当布局加载完毕后的布局对象 */
    private View childView;

    /** 子布局移动前的原始位置信息 */
    private Rect originalRect = new Rect();

    private float lastTouchY;

    private boolean isMoved = false;

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            // Only the first child is tracked; with no child, touch handling falls straight
            // through to ScrollView.
            childView = getChildAt(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (childView != null) {
            handleTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 处理拖动事件
     */
    public void handleTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:

                // 滚动的偏移量
                int moveY = isMoved ? (int) (lastTouchY - ev.getY()) : 0;
                // The first move of a gesture yields an offset of 0, because isMoved stays false
                // until this case has run once. Later moves use the distance from the previous
                // event, which is positive when the finger moves up.
                lastTouchY = ev.getY();
                // 当滚动到最上或者最下时就不会再滚动，这时移动布局
                if (isAtScrollEdge()) {
                    // For the edge test, maximum scroll is child height minus view height, e.g.
                    // 1500 - 800 = 700, so scrollY 0 or 700 counts. Content shorter than the view
                    // always counts, since scrollY stays 0. Resting bounds are recorded only once
                    // per bounce.
                    if (originalRect.isEmpty()) {
                        // 保持正常的布局位置
                        originalRect.set(childView.getLeft(), childView.getTop(),
                                childView.getRight(), childView.getBottom());
                    }
                    // The child moves by half the offset, which damps the drag. A finger moving
                    // down 20 px gives moveY -20, so top and bottom grow by 10. Integer division
                    // drops offsets of 1 or -1 entirely.
                    childView.layout(childView.getLeft(), childView.getTop()
                                    - moveY / 2, childView.getRight(),
                            childView.getBottom() - moveY / 2);
                }
                isMoved = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 手指松开，恢复布局
                if (isOffsetMoved()) {
                    resetPosition();
                }
                isMoved = false;
                break;
            default:
                break;
        }
    }

    /**
     * 重置位置
     */
    public void resetPosition() {
        // 开启动画效果
        TranslateAnimation animation = new TranslateAnimation(0, 0, childView.getTop(),
                originalRect.top);
        // The animation runs for 200 ms while the layout below snaps back at once. Clearing
        // originalRect afterwards lets the next edge drag record fresh bounds.
        animation.setDuration(200);
        childView.startAnimation(animation);

        // 重置布局的位置
        childView.layout(originalRect.left, originalRect.top, originalRect.right,
                originalRect.bottom);
        // 重置原始位置
        originalRect.setEmpty();
    }

    /**
     * 判断是否有移动过
     */
    public boolean isOffsetMoved() {
        return !originalRect.isEmpty();
    }

    /**
     * 判断scrollview是否在顶部或者底部
     */
    public boolean isAtScrollEdge() {
        // 求出最大滚动位置
        int edge = childView.getMeasuredHeight() - getHeight();
        // 获得现在滚动的位置
        int scrollY = getScrollY();
        // 当处于顶部或者底部时返回true
        return scrollY == 0 || scrollY == edge;
    }

}
