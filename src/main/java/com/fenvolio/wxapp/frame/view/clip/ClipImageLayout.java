/*
 * Crops a square from an image that the user can drag with one finger and pinch-zoom with two. The
 * layout stacks two full-size children: ClipZoomImageView draws the bitmap through a matrix, and
 * ClipBorderView, on top of it, dims everything outside a square frame. Both read the frame from
 * frameSize() and frameTop(): the layout width less sidePadding on each side, centred vertically.
 * setImageBitmap clears fitted so the next layout pass scales the new image to cover the frame.
 * clip() renders the image view into a bitmap and cuts the frame's square out of it.
 */
package com.fenvolio.wxapp.frame.view.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvolio.wxapp.frame.util.DensityUtil;

/**
 * Square-crop view for an avatar: the image can be dragged and pinch-zoomed under a fixed square
 * frame (the layout width less a side margin), and clip() returns the part inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {

    /**
     * Gap in dp between each side of the layout and the frame.
     */
    private static final int SIDE_MARGIN_DP = 20;

    private final ClipZoomImageView zoomImageView;
    private final int sidePadding;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converted to pixels once here; frameSize, clip and the border drawing all use the pixel
        // value.
        sidePadding = DensityUtil.dpToPx(context, SIDE_MARGIN_DP);
        zoomImageView = new ClipZoomImageView(context);
        ClipBorderView borderView = new ClipBorderView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(zoomImageView, lp);
        // Added after the image view so it draws on top; it is not clickable, so touches pass
        // through to the image view.
        addView(borderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        zoomImageView.setImageBitmap(bitmap);
        // Cleared so that onLayout, run after requestLayout, refits the new image instead of
        // keeping the old matrix.
        zoomImageView.fitted = false;
        zoomImageView.requestLayout();
        zoomImageView.invalidate();
    }

    /**
     * The part of the image inside the square frame, at screen resolution.
     */
    public Bitmap clip() {
        return zoomImageView.clip();
    }

    private int frameSize() {
        // Side of the square in pixels; e.g. a 1080 px wide layout with 60 px padding gives 960.
        return getWidth() - 2 * sidePadding;
    }

    private int frameTop() {
        // Centres the frame vertically; with a height of 1920 and a size of 960, the frame starts
        // at 480.
        return (getHeight() - frameSize()) / 2;
    }

    /**
     * ImageView drawn through a matrix that one finger moves and two fingers scale.
     */
    private class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Holds every pan and zoom: fitToFrame resets it, and touches post further transforms onto
         * it.
         */
        private final Matrix matrix = new Matrix();
        private final ScaleGestureDetector scaleDetector;
        private float lastX;
        private float lastY;
        /**
         * Pointer count of the previous event. When it changes, the drag reference restarts, so
         * adding or lifting a finger does not make the image jump.
         */
        private int lastPointerCount;
        /**
         * fitToFrame sets this, so later layouts keep the user's pan and zoom; setImageBitmap
         * clears it.
         */
        boolean fitted;

        ClipZoomImageView(Context context) {
            super(context);
            setScaleType(ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(context, this);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Fitting happens at layout time because it needs the sizes of the view and the frame.
            fitToFrame();
        }

        /**
         * Scales the image once so that it covers the frame, and centres it.
         */
        private void fitToFrame() {
            // Skips when the image is already fitted, when there is no image, or when the view has
            // no size yet.
            if (fitted || getDrawable() == null || getWidth() == 0) {
                return;
            }
            int dw = getDrawable().getIntrinsicWidth();
            int dh = getDrawable().getIntrinsicHeight();
            if (dw <= 0 || dh <= 0) {
                return;
            }
            float size = frameSize();
            // Takes the larger of the two ratios so that the shorter image side fills the frame;
            // e.g. a 960 frame and a 480x320 image give max(2, 3) = 3, which scales the image to
            // 1440x960.
            float scale = Math.max(size / dw, size / dh);
            matrix.reset();
            matrix.postScale(scale, scale);
            // Centres the scaled image in the view, which also centres it on the frame because the
            // frame is centred both ways.
            matrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
            setImageMatrix(matrix);
            fitted = true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The scale detector sees every event first. Dragging then uses the centroid of all
            // pointers, so a pinch also pans.
            scaleDetector.onTouchEvent(event);
            int count = event.getPointerCount();
            float x = 0;
            float y = 0;
            for (int i = 0; i < count; i++) {
                x += event.getX(i);
                y += event.getY(i);
            }
            x /= count;
            y /= count;
            if (count != lastPointerCount) {
                lastX = x;
                lastY = y;
                lastPointerCount = count;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Moves the image by the distance the centroid has travelled since the last
                    // event.
                    matrix.postTranslate(x - lastX, y - lastY);
                    setImageMatrix(matrix);
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Reset so that the first event of the next gesture sets a new reference
                    // point.
                    lastPointerCount = 0;
                    break;
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            // Zooms around the pinch focus, which keeps that point of the image under the fingers.
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            setImageMatrix(matrix);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning false when there is no image makes the detector ignore the pinch.
            return getDrawable() != null;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        Bitmap clip() {
            // Renders the whole view, with the image matrix applied, into a new bitmap of the
            // view's size.
            Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(whole));
            // The frame square is cut using the layout's coordinates, which match the image view's
            // because both fill the parent.
            Bitmap square = Bitmap.createBitmap(whole, sidePadding, frameTop(), frameSize(), frameSize());
            // Bitmap.createBitmap may return the source itself when the region covers all of it,
            // so the full bitmap is recycled only when a separate copy was made.
            if (square != whole) {
                whole.recycle();
            }
            return square;
        }
    }

    /**
     * Dims everything outside the square frame and outlines the frame.
     */
    private class ClipBorderView extends View {

        private final Paint shadePaint = new Paint();
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ClipBorderView(Context context) {
            super(context);
            // Semi-transparent black shade.
            shadePaint.setColor(Color.parseColor("#aa000000"));
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int w = getWidth();
            int h = getHeight();
            int size = frameSize();
            int top = frameTop();
            // Four shade rectangles surround the frame: the top and bottom ones span the full
            // width, the left and right ones sit only beside the frame, so the frame itself stays
            // clear. The outline is drawn last, on the frame's edge.
            canvas.drawRect(0, 0, w, top, shadePaint);
            canvas.drawRect(0, top + size, w, h, shadePaint);
            canvas.drawRect(0, top, sidePadding, top + size, shadePaint);
            canvas.drawRect(w - sidePadding, top, w, top + size, shadePaint);
            canvas.drawRect(sidePadding, top, w - sidePadding, top + size, borderPaint);
        }
    }
}
