/*
 * Supplies MaskedImage with an oval mask that fills the view, so the image appears as a circle in
 * a square view and as an ellipse otherwise.
 */
package com.fenvolio.wxapp.v2.campus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 圆形ImageView
 */

public class RoundImageView extends MaskedImage {

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 生成圆形遮罩
    @Override
    public Bitmap createMask() {
        // A new ARGB_8888 bitmap starts fully transparent. The opaque oval drawn on it is the only
        // area where the image survives DST_IN compositing, and anti-aliasing softens its edge.
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(0xFF000000);

        canvas.drawOval(
                new RectF(0, 0, getWidth(), getHeight()), paint);

        return mask;
    }
}
