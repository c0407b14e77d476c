/*
 * Draws an ImageView's drawable clipped to a shape that a subclass supplies. The image is drawn
 * into an offscreen layer, stretched to the view's full size. The subclass's mask bitmap is then
 * composited over it with DST_IN, which keeps image pixels only where the mask is opaque. The mask
 * comes from createMask and is cached until the view size changes or the bitmap is recycled.
 */
package com.fenvolio.wxapp.v2.campus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public abstract class MaskedImage extends ImageView {

    private static final Xfermode MASK_XFERMODE;
    private Paint maskPaint;
    private Bitmap maskBitmap;

    static {
        // DST_IN keeps the destination, the image, scaled by the source mask's alpha, and ignores
        // the mask's colour.
        MASK_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    public MaskedImage(Context context) {
        super(context);
    }

    public MaskedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // The save count is taken before the layer so that a failure part way through can still
        // unwind the canvas.
        int saveCount = canvas.getSaveCount();
        try {
            // The Paint is created once and reused, with bitmap filtering off because the mask is
            // drawn at 1:1 size.
            if (maskPaint == null) {
                maskPaint = new Paint();
                maskPaint.setFilterBitmap(false);
                maskPaint.setXfermode(MASK_XFERMODE);
            }

            // The offscreen layer lets DST_IN act on the image alone rather than on everything
            // already on the canvas. The image is then drawn with bounds set to the full view,
            // which ignores scale type and padding.
            int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                    Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            // Draw the image
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);

            // Update the mask cache
            if (maskBitmap == null || maskBitmap.isRecycled()
                    || maskBitmap.getWidth() != getWidth() || maskBitmap.getHeight() != getHeight()) {
                maskBitmap = createMask();
            }

            // Draw mask
            canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);

            // Restore
            canvas.restoreToCount(layerId);
        } catch (Exception e) {
            canvas.restoreToCount(saveCount);
            // Errors are logged with the view id, and that frame is left without the image.
            Log.e("MaskedImage", "Failed to draw masked image. View ID = " + getId(), e);
        }
    }

    /**
     * Create custom mask.
     *
     * @return returns the mask to be used in Xfermode
     */
    public abstract Bitmap createMask();
}
