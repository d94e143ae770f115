/*
 * Scratch-card image: setImageBitmap copies the bitmap into a mutable ARGB_8888 one, and finger
 * strokes erase its pixels to transparent. Touches are scaled from view to bitmap coordinates,
 * smoothed into a path, and written into the bitmap with a CLEAR paint on each draw and at the end
 * of each stroke. setImageBitmap must run before the first draw or touch, since both use the
 * copy's canvas.
 */
package com.ralsavia.reader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;
import android.view.ViewParent;

public class ScratchImageView extends AppCompatImageView {

    private final Paint paint = new Paint();
    private final Path path = new Path();
    private Canvas canvas;
    private Bitmap bitmap;
    private float scaleX = 0f;
    private float scaleY = 0f;
    private float lastX;
    private float lastY;

    public ScratchImageView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(0xFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(60);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A Canvas needs a mutable bitmap. The caller's bitmap is recycled at the end and must not
        // be used again.
        bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
        enableAlpha();
        super.setImageBitmap(bitmap);
        canvas = new Canvas(bitmap);
        bm.recycle();
    }

    @SuppressLint("NewApi")
    private void enableAlpha() {
        bitmap.setHasAlpha(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Scale waits for the first draw, when the view has a size: an 800-pixel bitmap in a
        // 400-pixel view gives 2, so touch x 100 hits bitmap x 200.
        if (scaleX == 0) {
            updateScale();
        }
        this.canvas.drawPath(path, paint);
    }

    private void updateScale() {
        scaleX = (float) bitmap.getWidth() / getWidth();
        scaleY = (float) bitmap.getHeight() / getHeight();
    }

    private void startStroke(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    private void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Moves under 4 bitmap pixels on both axes are dropped. Each kept point ends a curve at
        // the midpoint; from (0,0) to (10,6) the curve ends at (5,3).
        if (dx >= 4 || dy >= 4) {
            path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
            lastX = x;
            lastY = y;
        }
    }

    private void endStroke() {
        // Ends at the last kept point, not the lift position, then commits the path to the bitmap
        // and clears it.
        path.lineTo(lastX, lastY);
        canvas.drawPath(path, paint);
        path.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // keep the parent from intercepting the scratch gesture
        ViewParent v = getParent();
        if (v != null) {
            v.requestDisallowInterceptTouchEvent(true);
        }

        float x = e.getX() * scaleX;
        float y = e.getY() * scaleY;

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                endStroke();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(x, y);
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

}
