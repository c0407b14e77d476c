/*
 * Blurs a bitmap using the RenderScript intrinsic Gaussian blur. The constructor creates one
 * RenderScript context and one blur script for pixels of four unsigned 8-bit channels. Each blur
 * call reuses them, and it replaces the working bitmap and both allocations left by the previous
 * call.
 */
package com.fenvolio.wxapp.v2.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurHelper {

    private RenderScript renderScript;
    private ScriptIntrinsicBlur blurScript;
    private Allocation inputAllocation;
    private Allocation outputAllocation;

    private Bitmap bitmap; //模糊后的图片

    public BlurHelper(Context context) {
        renderScript = RenderScript.create(context);
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    /**
     * 高斯模糊
     *
     * @param bitmap 需要被模糊的图片
     * @param radius 模糊的程度
     * @return 模糊后的图片
     */
    public Bitmap blur(Bitmap bitmap, float radius) {

        // The bitmap returned by the previous call is recycled here, so a caller must stop using
        // an earlier result before blurring again.
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        //设置为可编辑的Bitmap
        this.bitmap = bitmap.copy(bitmap.getConfig(), true);
        if (inputAllocation != null) {
            inputAllocation.destroy();
        }
        if (outputAllocation != null) {
            outputAllocation.destroy();
        }
        inputAllocation = null;
        outputAllocation = null;
        // Input and output share one type, so forEach writes pixel for pixel into the output,
        // which is then copied over the working bitmap.
        inputAllocation = Allocation.createFromBitmap(renderScript, this.bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());

        // ScriptIntrinsicBlur accepts radii above 0 and up to 25, and setRadius throws for other
        // values.
        blurScript.setRadius(radius);
        blurScript.setInput(inputAllocation);
        blurScript.forEach(outputAllocation);
        outputAllocation.copyTo(this.bitmap);

        return this.bitmap;
    }

}
