/*
 * Blurs a bitmap with the RenderScript Gaussian intrinsic, using a radius fixed at construction.
 */
package com.ralsavia.paperlitsp.presentation.view.component.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class RenderScriptBlur implements BitmapTransformer {

    private final RenderScript renderScript;
    private int radius;

    public RenderScriptBlur(Context context, int radius) {
        this.radius = radius;

        // One RenderScript context is created per instance and reused by every transform call.
        renderScript = RenderScript.create(context);
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        return blurBitmap(bitmap, radius);
    }

    /**
     * Returns null for null input.
     */
    private Bitmap blurBitmap(Bitmap src, int radius) {
        Bitmap out = null;

        if (src != null) {
            // Works on a mutable copy, so the source bitmap is never changed.
            out = src.copy(src.getConfig(), true);

            Allocation tmpIn = Allocation.createFromBitmap(renderScript, out);
            Allocation tmpOut = Allocation.createTyped(renderScript, tmpIn.getType());

            // U8_4 expects four 8-bit channels per pixel. setRadius rejects values outside the
            // range greater than 0 up to 25.
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            theIntrinsic.setRadius(radius);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            tmpOut.copyTo(out);
        }

        return out;
    }
}
