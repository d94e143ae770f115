/*
 * Draws a shape twice: first filled with one color, then outlined with a stroke of a second color
 * and width. The stroke pass goes through a matrix that pulls the shape inward by half the border
 * on every side, so the whole stroke stays inside the clip bounds.
 */
package com.ralsavia.reader.support;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * <p>
 * Simple wrapper to draw a filled shape with a border.
 */
public class BorderedShapeDrawable extends ShapeDrawable {

    private final Paint fillPaint;
    private final Paint strokePaint;
    private final int border;

    public BorderedShapeDrawable(Shape shape, int color, int borderColor, int borderWidth) {
        super(shape);

        fillPaint = new Paint(getPaint());
        // draw the filled part
        fillPaint.setColor(color);

        // Copying the fill paint keeps its other settings before it is switched to a stroke.
        strokePaint = new Paint(fillPaint);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(borderWidth);
        strokePaint.setColor(borderColor);

        border = borderWidth;
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        // make sure the shape has a chance to calculate it's internals
        shape.resize(canvas.getClipBounds().right, canvas.getClipBounds().bottom);
        shape.draw(canvas, fillPaint);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(
                new RectF(0, 0, canvas.getClipBounds().right, canvas.getClipBounds().bottom),
                new RectF(border/2, border/2, canvas.getClipBounds().right-border/2, canvas.getClipBounds().bottom-border/2),
                Matrix.ScaleToFit.FILL);
        canvas.concat(matrix);
        shape.draw(canvas, strokePaint);
    }
}
