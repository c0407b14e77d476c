/*
 * Stretches a head view when the user drags this layout downward, and springs it back on release.
 * onInterceptTouchEvent watches the gesture until the finger has moved down past the touch slop,
 * then takes the gesture from the children. onTouchEvent then resizes the head through its layout
 * params as the finger moves, and springBack animates the height back when the finger lifts. Until
 * both setHeadView and a positive setRealHeight have been called, both touch methods defer to
 * LinearLayout.
 */
package com.fenvolio.wxapp.frame.view.sroll;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * LinearLayout whose head view stretches when the layout is dragged down. On release the head
 * springs back to its real height; a pull of more than a third of that height also reports
 * OnHeadBackListener.onHeadBack (used as pull-to-refresh).
 */
public class HeadSelfLinearLayout extends LinearLayout {

    /**
     * Length of the spring-back animation in ms.
     */
    private static final int BACK_DURATION = 300;

    private View headView;
    private int realHeight;
    private OnHeadBackListener onHeadBackListener;
    /**
     * Distance in px a finger must move before the motion counts as a drag, taken from the
     * system's view configuration.
     */
    private final int touchSlop;
    /**
     * Raw screen y of the gesture's down event; pulls are measured from it.
     */
    private float downY;
    private boolean dragging;

    public HeadSelfLinearLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public HeadSelfLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeadView(View headView) {
        this.headView = headView;
    }

    /**
     * The head's resting height in pixels.
     */
    public void setRealHeight(int realHeight) {
        this.realHeight = realHeight;
    }

    public void setOnHeadBackListener(OnHeadBackListener listener) {
        this.onHeadBackListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (headView == null || realHeight <= 0) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward movement starts a drag; upward moves stay with the children.
                if (ev.getRawY() - downY > touchSlop) {
                    dragging = true;
                    // Intercepting sends the rest of the gesture to onTouchEvent. downY is still
                    // the original down point, so the pull includes the slop.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headView == null || realHeight <= 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                // Claims the gesture when no child took the down event, so later moves reach this
                // method.
                return true;
            case MotionEvent.ACTION_MOVE:
                float pulled = ev.getRawY() - downY;
                // Moving back above the down point leaves the head at its last height. E.g. with
                // realHeight 200, a 150 px pull sets 275, and a 500 px pull is capped at 400.
                if (pulled > 0) {
                    dragging = true;
                    // The head grows by half the finger distance, up to twice its real height.
                    setHeadHeight(realHeight + (int) Math.min(pulled / 2, realHeight));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Runs only after a drag, so a plain tap leaves the head alone.
                    springBack();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeadHeight(int height) {
        ViewGroup.LayoutParams lp = headView.getLayoutParams();
        lp.height = height;
        // Setting the params again makes the layout re-measure with the new height.
        headView.setLayoutParams(lp);
    }

    private void springBack() {
        int from = headView.getLayoutParams().height;
        // E.g. a head at 275 with realHeight 200 gives 75, which is more than 200 / 3 = 66 in
        // integer division, so the listener fires.
        final boolean pulledEnough = from - realHeight > realHeight / 3;
        // At or below resting height there is nothing to animate, so the height is simply set
        // back.
        if (from <= realHeight) {
            setHeadHeight(realHeight);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(from, realHeight);
        animator.setDuration(BACK_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeadHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
        // The listener is called right after the animation starts, not when it ends.
        if (pulledEnough && onHeadBackListener != null) {
            onHeadBackListener.onHeadBack();
        }
    }

    public interface OnHeadBackListener {
        void onHeadBack();
    }
}
