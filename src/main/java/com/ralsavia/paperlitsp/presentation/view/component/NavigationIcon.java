/*
 * Draws the navigation glyph as three round-capped lines whose positions all depend on one float,
 * progress. start builds a fresh ValueAnimator from the current progress to the end value of the
 * recorded state and redraws on every frame. The constructor fixes the square intrinsic size and
 * the stroke width from dp and screen density. Tint, alpha and color filter all go to the same
 * Paint, so they apply to every bar.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The toolbar's navigation icon: three bars (the side menu) that turn into a back arrow and back.
 * setState picks the shape to reach and start animates to it; the listener set before start hears
 * that animation.
 */
public class NavigationIcon extends Drawable {

    public enum State { BURGER, ARROW }

    /**
     * Stroke width of the bars, in dp.
     */
    public enum Style {
        THIN(2f), REGULAR(3f), EXTRA_THICK(4f);

        final float strokeDp;

        Style(float strokeDp) {
            this.strokeDp = strokeDp;
        }
    }

    private static final int SIZE_DP = 24;
    private static final long ANIMATION_MS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    /**
     * 0 is the burger, 1 the arrow.
     */
    private float progress;
    private State state = State.BURGER;
    private ValueAnimator animator;
    private Animator.AnimatorListener animatorListener;

    public NavigationIcon(Context context, int color, Style style) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2.0 the icon is 48 px square, and at 1.5 it is 36 px.
        size = Math.round(SIZE_DP * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke width is scaled by the same density, so REGULAR at density 2.0 strokes 6 px.
        paint.setStrokeWidth(style.strokeDp * density);
    }

    public void setState(State state) {
        // Only records the target shape; nothing moves or redraws until start is called.
        this.state = state;
    }

    public void setAnimatorListener(Animator.AnimatorListener listener) {
        this.animatorListener = listener;
    }

    /**
     * Animates from the current shape to the state last set.
     */
    public void start() {
        // Cancelling first stops two animators from writing progress at once. Starting from the
        // current progress means a reversal halfway through continues from where the icon is
        // instead of jumping to an end shape.
        if (animator != null) {
            animator.cancel();
        }
        float target = state == State.ARROW ? 1f : 0f;
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
        // The listener is read here, so it hears only runs started after it was set.
        if (animatorListener != null) {
            animator.addListener(animatorListener);
        }
        animator.start();
    }

    @Override
    public void setTint(int tintColor) {
        paint.setColor(tintColor);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float width = bounds.width();
        float height = bounds.height();
        float left = bounds.left + width * 0.2f;
        // Bars are inset by 20% of the width on each side and spaced by a quarter of the height.
        float right = bounds.right - width * 0.2f;
        float centerY = bounds.top + height / 2f;
        float gap = height * 0.25f;

        // Middle bar: full width for the burger, the arrow's shaft (shortened on the right).
        canvas.drawLine(left, centerY, right - progress * width * 0.05f, centerY, paint);
        // Outer bars: their left ends move to the arrow tip and their right ends fold inwards.
        float tipX = left;
        // Worked example with 100×100 bounds: left is 20, right is 80, centerY is 50 and gap is
        // 25. At progress 0 the outer bars run from (20,25) to (80,25) and from (20,75) to
        // (80,75). At progress 1 outerRightX is 80 − 60·0.45 = 53, outerRightY is 22.5 and leftY
        // is 0. The two bars then meet at (20,50) and end at (53,27.5) and (53,72.5), while the
        // shaft ends at 75.
        float outerRightX = right - progress * (right - left) * 0.45f;
        float outerRightY = gap * (1f - progress) + progress * gap * 0.9f;
        float leftY = gap * (1f - progress);
        canvas.drawLine(tipX, centerY - leftY, outerRightX, centerY - outerRightY, paint);
        canvas.drawLine(tipX, centerY + leftY, outerRightX, centerY + outerRightY, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the strokes are painted, and the rest of the bounds stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }
}
