/*
 * Page image view that places each rendered bitmap with its own matrix and keeps the last unzoomed
 * render to show as background after a reset. When zoomed in, the render covers only the requested
 * portion, so it is translated to that portion's place in the zoomed page. Otherwise it is drawn
 * at the origin.
 */
package com.ralsavia.folioreader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ralsavia.folioreader.content.AssetConfig;
import com.ralsavia.folioreader.content.OverlayElement;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.view.ReaderView;

public class MatrixPageView extends PageImageView  {

    private Bitmap lastBitmap;

    public MatrixPageView(Context context, AssetConfig contentSource,
                          OverlayElement element, float scale, ReaderView host) {
		super(context, contentSource, element, scale, host);
		setScaleType(ImageView.ScaleType.MATRIX);
	} // ctor

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Position rendered portion as required.
        Matrix matrix = getImageMatrix();
        // Reset to identity, so any earlier translation is dropped and the bitmap is drawn
        // unscaled.
        Matrix fixed = new Matrix(matrix);
        fixed.reset();

        // When not zoomed in, a bitmap other than the preview decode is remembered as lastBitmap.
        if (getZoomLevel() > 1) {
            Rect portion = getRenderPortion();
            if (portion != null) {
                // A portion starting at (300, 450) in the zoomed page puts the region bitmap's
                // top-left corner there.
                fixed.postTranslate(portion.left, portion.top);
            }
        } else if (renderedBitmap != this.bitmap) {
            // Keep the unzoomed bitmap to restore as background later.
            lastBitmap = bitmap;
        }
        setImageMatrix(fixed);
    } // setImageBitmap

    private void restoreBackground() {
        // Restore previous background bitmap.
        if (lastBitmap != null && !lastBitmap.isRecycled()) {
            CompatUtils.setBackground(this, new BitmapDrawable(getContext().getResources(), lastBitmap));
        }
    }

    @Override
    public void reset() {
        // Unlike the base reset, this keeps renderPortion and the current bitmap. The clear is
        // posted, so lastBitmap is shown as background before the image is removed.
        cancelRender();
        restoreBackground();
        post(new Runnable() {
            @Override
            public void run() {
                setImageDrawable(null);
            }
        });
    }

    @Override
    public void recycleBitmaps() {
        super.recycleBitmaps();
        // lastBitmap can be the same object that super just recycled, and the isRecycled check
        // stops a second recycle.
        if (lastBitmap != null && !lastBitmap.isRecycled()) {
            lastBitmap.recycle();
        }
    } // recycleBitmaps
}
