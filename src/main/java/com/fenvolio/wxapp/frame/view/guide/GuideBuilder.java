/*
 * Shows a one-off coaching overlay on an activity: a dim layer with a cut-out around a target
 * view, and a tip view placed beside it. GuideBuilder collects options through chained setters,
 * several of which are aliases of one another. build() hands the builder itself to a Guide, which
 * keeps reading its fields from then on. Guide.attach() adds a hidden GuideLayout to the content
 * view or the decor view, and show() makes it visible. GuideLayout works out the hole from the
 * window positions of the target and the host on every layout and draw, positions the tip from it,
 * and on a finger lift decides whether to dismiss and whether to click the target.
 */
package com.fenvolio.wxapp.frame.view.guide;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvolio.wxapp.frame.util.DensityUtil;

/**
 * Builds a one-time guide over an activity: the window is dimmed except for a hole around the
 * target view, and a tip view (usually an image) is placed next to the target in the given
 * direction. Offsets, margins and the radius are in dp.
 */
public class GuideBuilder {

    /**
     * Black at an alpha of 170 out of 255.
     */
    private static final int DEFAULT_DIM_COLOR = Color.argb(170, 0, 0, 0);

    private final Activity activity;
    private View targetView;
    private View guideView;
    /**
     * Placement used when setDirection is never called.
     */
    private GuideDirection direction = GuideDirection.BOTTOM;
    /**
     * In dp, converted by dp() at layout and draw time; with all four at 0 the hole matches the
     * target's bounds.
     */
    private int marginLeft, marginTop, marginRight, marginBottom;
    private int offsetX, offsetY;
    private int radius;
    private int dimColor = DEFAULT_DIM_COLOR;
    private boolean clickable;
    private boolean animate;
    private boolean cancelable;
    private boolean dismissOnTouch;
    private boolean fullscreen;
    private boolean alignTarget;

    /**
     * Private; with(), from() and newInstance() are the entry points, and all three do the same.
     */
    private GuideBuilder(Activity activity) {
        this.activity = activity;
    }

    public static GuideBuilder with(Activity activity) {
        return new GuideBuilder(activity);
    }

    public static GuideBuilder from(Activity activity) {
        return with(activity);
    }

    public static GuideBuilder newInstance(Activity activity) {
        return with(activity);
    }

    public GuideBuilder setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    public GuideBuilder setTarget(View targetView) {
        return setTargetView(targetView);
    }

    public GuideBuilder setGuideView(View guideView) {
        this.guideView = guideView;
        return this;
    }

    public GuideBuilder setTipView(View guideView) {
        return setGuideView(guideView);
    }

    public GuideBuilder setDirection(GuideDirection direction) {
        this.direction = direction;
        return this;
    }

    /**
     * Extra space around the target that stays undimmed.
     */
    public GuideBuilder setTargetMargin(int left, int top, int right, int bottom) {
        this.marginLeft = left;
        this.marginTop = top;
        this.marginRight = right;
        this.marginBottom = bottom;
        return this;
    }

    /**
     * Moves the tip view from its place next to the target.
     */
    public GuideBuilder setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
        return this;
    }

    /**
     * Corner radius of the undimmed hole.
     */
    public GuideBuilder setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    /**
     * When true, a tap on the target closes the guide and clicks the target.
     */
    public GuideBuilder setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    /**
     * Fades the guide in when it shows.
     */
    public GuideBuilder enableAnimation() {
        this.animate = true;
        return this;
    }

    /**
     * Resets the look to the standard one: default dim colour, no target margin, square hole.
     */
    public GuideBuilder applyDefaultStyle() {
        this.dimColor = DEFAULT_DIM_COLOR;
        this.radius = 0;
        // Offsets, direction and the behaviour flags are left as they are.
        this.marginLeft = marginTop = marginRight = marginBottom = 0;
        return this;
    }

    public GuideBuilder useDefaults() {
        return applyDefaultStyle();
    }

    /**
     * When true, a tap closes the guide (back-key style cancel).
     */
    public GuideBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * When true, any tap closes the guide.
     */
    public GuideBuilder setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
        return this;
    }

    public GuideBuilder setAutoDismiss(boolean autoDismiss) {
        return setDismissOnTouch(autoDismiss);
    }

    /**
     * Covers the whole window, status bar included, instead of the content area.
     */
    public GuideBuilder setFullscreen() {
        this.fullscreen = true;
        return this;
    }

    /**
     * Lines the tip view up with the target's left edge instead of placing it beside the target.
     */
    public GuideBuilder alignTarget() {
        this.alignTarget = true;
        return this;
    }

    public Guide build() {
        // The Guide keeps this builder rather than a copy, so setters called after build still
        // change it.
        return new Guide(this);
    }

    public Guide create() {
        return build();
    }

    private int dp(int value) {
        // Converts a dp option to pixels for this activity's display.
        return DensityUtil.dpToPx(activity, value);
    }

    /**
     * The built guide. attach() adds it to the window hidden; show() attaches it if needed and
     * makes it visible.
     */
    public static class Guide {

        private final GuideBuilder builder;
        private GuideLayout layout;

        Guide(GuideBuilder builder) {
            this.builder = builder;
        }

        public Guide attach() {
            // Adds the overlay only once per Guide; because dismiss() clears layout, a later
            // attach or show builds a fresh one.
            if (layout == null) {
                // Full-screen mode uses the decor view so the dim also covers the status bar;
                // otherwise the overlay goes into the content frame.
                ViewGroup parent = builder.fullscreen
                        ? (ViewGroup) builder.activity.getWindow().getDecorView()
                        : (ViewGroup) builder.activity.findViewById(android.R.id.content);
                layout = new GuideLayout(builder.activity, this, parent);
                // GONE keeps the overlay from drawing or taking touches until show().
                layout.setVisibility(View.GONE);
                parent.addView(layout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return this;
        }

        public void show() {
            attach();
            layout.setVisibility(View.VISIBLE);
            if (builder.animate) {
                // Fades alpha from 0 to 1 over 300 ms.
                ObjectAnimator.ofFloat(layout, "alpha", 0f, 1f).setDuration(300).start();
            }
        }

        public void dismiss() {
            // Because of this check, calling dismiss again, or before attach, does nothing.
            if (layout != null && layout.getParent() != null) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
            // Cleared so that a later show() attaches a new overlay.
            layout = null;
        }
    }

    /**
     * Full-size overlay that draws the dim with the hole and holds the tip view.
     */
    private static class GuideLayout extends FrameLayout {

        private final Guide guide;
        private final GuideBuilder builder;
        /**
         * The parent the overlay is added to; the hole is measured relative to it.
         */
        private final ViewGroup host;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF hole = new RectF();
        private final Path path = new Path();

        GuideLayout(Context context, Guide guide, ViewGroup host) {
            super(context);
            this.guide = guide;
            this.builder = guide.builder;
            this.host = host;
            setWillNotDraw(false);
            paint.setColor(builder.dimColor);
            if (builder.guideView != null) {
                // The tip view is first taken out of any current parent, since addView throws for
                // a view that already has one.
                if (builder.guideView.getParent() != null) {
                    ((ViewGroup) builder.guideView.getParent()).removeView(builder.guideView);
                }
                addView(builder.guideView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }

        /**
         * Works out the target's bounds in host coordinates by subtracting the two window
         * positions, then widens each side outward by its margin in pixels. E.g. a target at
         * window (100, 300), the host at (0, 75), a 200x80 target and 8 dp margins at density 2
         * give the hole (84, 209, 316, 321).
         */
        private void computeHole() {
            int[] target = new int[2];
            int[] self = new int[2];
            builder.targetView.getLocationInWindow(target);
            host.getLocationInWindow(self);
            float left = target[0] - self[0] - builder.dp(builder.marginLeft);
            float top = target[1] - self[1] - builder.dp(builder.marginTop);
            hole.set(left, top,
                    target[0] - self[0] + builder.targetView.getWidth() + builder.dp(builder.marginRight),
                    target[1] - self[1] + builder.targetView.getHeight() + builder.dp(builder.marginBottom));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Without a target or a tip there is nothing to place, and the children keep
            // FrameLayout's layout.
            if (builder.targetView == null || builder.guideView == null) {
                return;
            }
            computeHole();
            // Uses the size FrameLayout measured with wrap_content.
            int w = builder.guideView.getMeasuredWidth();
            int h = builder.guideView.getMeasuredHeight();
            float x;
            float y;
            // x and y are the tip's top-left corner. E.g. BOTTOM centres it under the hole, so a
            // 200 px wide tip under a hole from 84 to 316 starts at x 100, with y at the hole's
            // bottom.
            switch (builder.direction) {
                case TOP:
                    x = hole.centerX() - w / 2f;
                    y = hole.top - h;
                    break;
                case LEFT_TOP:
                    x = hole.left - w;
                    y = hole.top - h;
                    break;
                case RIGHT_BOTTOM:
                    x = hole.right;
                    y = hole.bottom;
                    break;
                case BOTTOM:
                default:
                    x = hole.centerX() - w / 2f;
                    y = hole.bottom;
                    break;
            }
            if (builder.alignTarget) {
                // Only the horizontal position is overridden; the vertical one still follows the
                // direction.
                x = hole.left;
            }
            // Offsets, in dp, are applied after alignment.
            x += builder.dp(builder.offsetX);
            y += builder.dp(builder.offsetY);
            // Runs after super.onLayout, so this position replaces the one FrameLayout gave the
            // tip.
            builder.guideView.layout((int) x, (int) y, (int) x + w, (int) y + h);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            path.reset();
            // Even-odd fill: the hole lies inside the full-size rectangle, so the area they share
            // stays unfilled and the target shows through.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (builder.targetView != null) {
                // The hole is recomputed on every draw, so it follows the target's current
                // position.
                computeHole();
                float cornerRadius = builder.dp(builder.radius);
                path.addRoundRect(hole, cornerRadius, cornerRadius, Path.Direction.CW);
            }
            canvas.drawPath(path, paint);
            // Children are drawn after the dim, so the tip view sits on top of it.
            super.dispatchDraw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every touch is consumed, so nothing under the overlay receives it; only the finger
            // lift is acted on.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }
            // hole holds the bounds from the last layout or draw.
            boolean onTarget = builder.targetView != null && hole.contains(event.getX(), event.getY());
            // A tap on the hole with clickable set closes the guide and then clicks the target.
            // Otherwise, either of the two flags lets any tap, on the target or not, close the
            // guide without a click.
            if (onTarget && builder.clickable) {
                guide.dismiss();
                builder.targetView.performClick();
            } else if (builder.dismissOnTouch || builder.cancelable) {
                guide.dismiss();
            }
            return true;
        }
    }
}
