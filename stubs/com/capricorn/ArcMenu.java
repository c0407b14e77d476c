// Stands in for ArcMenu (com.capricorn.ArcMenu, daCapricorn's arc menu view), which no repository
// serves. A round control button in the lower left corner; tapping it spreads the added items on a
// quarter arc around it, or gathers them again. Tapping an item gathers the menu and runs the
// item's listener.
package com.capricorn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ArcMenu extends ViewGroup {

    private final ImageView control;
    private final List<View> items = new ArrayList<View>();
    private final int childSize;
    private boolean expanded;

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        childSize = (int) (48 * context.getResources().getDisplayMetrics().density);
        control = new ImageView(context);
        control.setImageResource(android.R.drawable.ic_input_add);
        control.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!expanded);
            }
        });
        addView(control);
    }

    public void addItem(View item, final OnClickListener listener) {
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(false);
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        item.setVisibility(expanded ? VISIBLE : GONE);
        items.add(item);
        addView(item);
        requestLayout();
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        for (View item : items) {
            item.setVisibility(expanded ? VISIBLE : GONE);
        }
        control.setRotation(expanded ? 45 : 0);
    }

    /** Distance from the control's centre to the items' centres: they sit a child apart on the arc. */
    private int radius() {
        int gaps = Math.max(items.size() - 1, 1);
        return Math.max(childSize * 2, (int) (childSize * 1.2f * gaps / (Math.PI / 2)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        int size = radius() + childSize;
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int centerX = getPaddingLeft() + childSize / 2;
        int centerY = b - t - getPaddingBottom() - childSize / 2;
        int half = childSize / 2;
        control.layout(centerX - half, centerY - half, centerX + half, centerY + half);
        int radius = radius();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            // From straight up (90 degrees) to straight right (0 degrees).
            double angle = Math.PI / 2 * (count == 1 ? 0.5 : 1 - (double) i / (count - 1));
            int x = centerX + (int) (radius * Math.cos(angle));
            int y = centerY - (int) (radius * Math.sin(angle));
            items.get(i).layout(x - half, y - half, x + half, y + half);
        }
    }
}
