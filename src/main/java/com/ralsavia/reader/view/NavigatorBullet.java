/*
 * Draws a page bullet as a filled circle, white when enabled and a resource colour when disabled.
 * It also builds layout params that size bullets so a row of them fits a given width.
 */
package com.ralsavia.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsavia.paperlitcore.R;

public class NavigatorBullet extends ImageView {

    private int selectedColor = Color.WHITE;
    private int disabledColor = getResources().getColor(R.color.navigator_bullet_background);

    public NavigatorBullet(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int color = isEnabled() ? selectedColor : disabledColor;

        int measuredWidth = getWidth();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAntiAlias(true);

        // Centre and radius both come from the width, so the circle fills the view only when the
        // view is square, as createLayoutParams makes it.
        canvas.drawCircle(measuredWidth / 2, measuredWidth / 2, measuredWidth / 2, paint);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        // Forces onDraw to run again so the colour follows the new state.
        invalidate();
    }

    public static android.widget.LinearLayout.LayoutParams createLayoutParams(Context context, int numberOfImages, int widthDisplay) {

        int finalSize, finalMargin;

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // True when there are fewer than 13 width units per bullet. For example, width 100 with 10
        // bullets gives 100 / 130 = 0. Each slot is then 10, padding is (int)(10 * 0.23076923) =
        // 2, size is (10 - 4) * density and margin is 2 * density. The factor is 3/13, the same
        // margin share as the fixed 3 + 7 + 3 dp slot used otherwise. numberOfImages must not be
        // zero.
        if (widthDisplay / (numberOfImages * 13) < 1) {
            int imageTotalSize = widthDisplay / numberOfImages;
            int padding = (int) (0.23076923F * imageTotalSize);
            finalSize = (int) ((imageTotalSize - 2 * padding) * metrics.density);
            finalMargin = (int) (padding * metrics.density);
        } else {
            finalSize = (int) (7.0F * metrics.density);
            finalMargin = (int) (3.0F * metrics.density);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(finalSize, finalSize);
        layoutParams.setMargins(finalMargin, 0, finalMargin, 0);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }
}
