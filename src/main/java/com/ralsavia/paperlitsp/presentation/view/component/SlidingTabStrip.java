/*
 * Draws over the tab children of a LinearLayout in onDraw. The drawing order is the indicator,
 * then the bottom border, then the vertical dividers. The selected position and a scroll fraction
 * come from onViewPagerPageChanged. Colors come either from a colorizer or from plain arrays
 * cycled by position. Setting plain colors drops the colorizer. The custom colors flag suppresses
 * only the indicator; the border and dividers are still drawn.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab views inside SlidingTabLayout. It draws a bottom border, a divider after each tab
 * and, under the selected tab, an indicator that slides toward the next tab while the pager
 * scrolls. With custom tab colors enabled the tabs color themselves and no indicator is drawn.
 */
class SlidingTabStrip extends LinearLayout {

    private static final int INDICATOR_DP = 3;
    private static final int BORDER_DP = 1;
    private static final int DIVIDER_DP = 1;
    /**
     * The divider's height as a fraction of the strip's height, centred vertically.
     */
    private static final float DIVIDER_HEIGHT = 0.5f;

    private final Paint indicatorPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint dividerPaint = new Paint();
    private final int indicatorThickness;
    private final int borderThickness;

    private int[] indicatorColors = {Color.BLACK};
    private int[] dividerColors = {Color.TRANSPARENT};
    private SlidingTabLayout.TabColorizer customTabColorizer;
    private boolean customTabColorsEnabled;
    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(Context context) {
        super(context);
        // Without this, a LinearLayout skips onDraw and nothing here would be painted.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        indicatorThickness = Math.round(INDICATOR_DP * density);
        borderThickness = Math.round(BORDER_DP * density);
        // Keeps the divider at least one pixel wide at any density.
        dividerPaint.setStrokeWidth(Math.max(1, Math.round(DIVIDER_DP * density)));
        // The border stays invisible until setBottomBorderColor is called.
        borderPaint.setColor(Color.TRANSPARENT);
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        customTabColorizer = tabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Plain colors take over from any colorizer; calling setCustomTabColorizer again brings it
        // back.
        customTabColorizer = null;
        indicatorColors = colors;
        invalidate();
    }

    void setDividerColors(int... colors) {
        customTabColorizer = null;
        dividerColors = colors;
        invalidate();
    }

    void setBottomBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    void setCustomTabColorsEnabled(boolean enabled) {
        customTabColorsEnabled = enabled;
        invalidate();
    }

    /**
     * An offset above 0 slides the indicator that fraction of the way toward tab position + 1.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    private int indicatorColor(int position) {
        if (customTabColorizer != null) {
            return customTabColorizer.getIndicatorColor(position);
        }
        // Colors cycle by position: with {red, blue}, tabs 0, 1 and 2 get red, blue and red.
        return indicatorColors[position % indicatorColors.length];
    }

    private int dividerColor(int position) {
        if (customTabColorizer != null) {
            return customTabColorizer.getDividerColor(position);
        }
        return dividerColors[position % dividerColors.length];
    }

    /**
     * Mixes two colors, ratio 1 giving the first one.
     */
    private static int blend(int first, int second, float ratio) {
        float inverse = 1f - ratio;
        // Worked example: white as first and black as second with a ratio of 0.25 gives 63 per
        // channel, since 63.75 is truncated. The alpha of both colors is dropped, so the result is
        // opaque.
        return Color.rgb((int) (Color.red(first) * ratio + Color.red(second) * inverse),
                (int) (Color.green(first) * ratio + Color.green(second) * inverse),
                (int) (Color.blue(first) * ratio + Color.blue(second) * inverse));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int childCount = getChildCount();

        // There is no indicator when there are no tabs, when custom tab colors are on, or when the
        // stored position is past the last child.
        if (childCount > 0 && !customTabColorsEnabled && selectedPosition < childCount) {
            View selected = getChildAt(selectedPosition);
            int left = selected.getLeft();
            int right = selected.getRight();
            int color = indicatorColor(selectedPosition);
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                View next = getChildAt(selectedPosition + 1);
                color = blend(indicatorColor(selectedPosition + 1), color, selectionOffset);
                // Worked example: with the current tab at 0..200, the next at 200..400 and an
                // offset of 0.5, the indicator spans 100..300. Its color is half the next tab's
                // color.
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }
            indicatorPaint.setColor(color);
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }

        // Drawn after the indicator, so a visible border covers the indicator's bottom pixels.
        canvas.drawRect(0, height - borderThickness, getWidth(), height, borderPaint);

        // With a height of 48 the dividers are 24 px tall and start at 12.
        int dividerHeight = (int) (height * DIVIDER_HEIGHT);
        int top = (height - dividerHeight) / 2;
        // Stops before the last tab, so there is no divider after the final tab.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(dividerColor(i));
            canvas.drawLine(child.getRight(), top, child.getRight(), top + dividerHeight, dividerPaint);
        }
    }
}
