/*
 * Draws a filled triangle pointing down across the view's full width, in the theme's panel
 * background colour with a resource colour as fallback.
 */
package com.ralsavia.folioreader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ralsavia.folioreader.R;
import com.ralsavia.reader.support.ThemeColorHelper;

public class ThumbnailIndicator extends View {

    private Paint paint;
    private ThemeColorHelper colors;
    private Path path;

    public ThumbnailIndicator(Context context) {
        super(context);
        init();
    }

    public ThumbnailIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThumbnailIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
        // Setup is skipped in the layout editor, and onDraw checks the same flag, so the null path
        // and paint are never used there.
        if (!isInEditMode()) {
            path = new Path();

            paint = new Paint();
            colors = new ThemeColorHelper();
            paint.setDither(true);

            int bgColor = colors.resolveColor(getResources(), "ui-panels-background", R.color.panels_background);
            paint.setColor(bgColor);
            paint.setStyle(Paint.Style.FILL);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            super.onDraw(canvas);

            // The path is rebuilt on every draw from the current size. A 40x20 view gives the
            // corners (0,0), (40,0) and (20,20).
            path.reset();
            path.lineTo(getWidth(), 0);
            path.lineTo(getWidth() / 2, getHeight());
            path.close();
            canvas.drawPath(path, paint);
        }
    }


}
