/*
 * Builds a full-size overlay whose background is the shadow color, with one inner FrameLayout box
 * holding the inflated layout. show computes the box's margins from the origin rectangle and the
 * parent's current size, adds the overlay to the parent and optionally fades it in. dismissed
 * keeps the hide sequence to a single run per show. Clicks on the overlay dismiss it, while the
 * clickable box keeps taps inside it from reaching that listener.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A popover over the screen: a shadow layer filling the parent and, on it, a box of the given size
 * holding the given layout, placed under the origin rectangle (or above it when there is no room
 * below) and kept inside the parent. A tap on the shadow dismisses it. The delegate hears each
 * step: show, shown, hide, dismissed.
 */
public class SelectionPopover extends FrameLayout implements View.OnClickListener {

    /**
     * Arrow direction flags of show(); 15 is any direction.
     */
    public static final int ARROW_UP = 1;
    /**
     * Only ARROW_DOWN is read by show; it allows the box to go above the origin.
     */
    public static final int ARROW_DOWN = 2;
    public static final int ARROW_LEFT = 4;
    public static final int ARROW_RIGHT = 8;

    private static final int ANIMATION_MS = 200;

    public interface Delegate {

        void onPopoverShow(SelectionPopover popover);

        void onPopoverShown(SelectionPopover popover);

        void onPopoverHide(SelectionPopover popover);

        void onPopoverDismissed(SelectionPopover popover);
    }

    /**
     * The box that holds the content; its layout params carry the computed position as margins.
     */
    private final FrameLayout popover;
    private Point contentSize;
    private Delegate delegate;
    /**
     * Set by dismiss and reset by show, so repeated taps during the fade do not notify the
     * delegate twice.
     */
    private boolean dismissed;

    public SelectionPopover(Context context, int layoutId) {
        super(context);
        popover = new FrameLayout(context);
        // The box consumes its own taps, so only taps on the shadow reach onClick.
        popover.setClickable(true);
        LayoutInflater.from(context).inflate(layoutId, popover, true);
        addView(popover, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    public void setContentSizeForViewInPopover(Point size) {
        this.contentSize = size;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setShadowBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setPopoverBackgroundColor(int color) {
        popover.setBackgroundColor(color);
    }

    /**
     * Adds the popover to the parent and places its box next to originRect (in the parent's
     * coordinates).
     */
    public void show(ViewGroup parent, Rect originRect, int arrowDirections, boolean animated) {
        dismissed = false;
        if (delegate != null) {
            delegate.onPopoverShow(this);
        }
        int parentWidth = parent.getWidth();
        int parentHeight = parent.getHeight();
        // Without a content size, WRAP_CONTENT (−2) is used, and the Math.max calls below treat it
        // as 0 wide and high when placing the box.
        int width = contentSize != null ? contentSize.x : LayoutParams.WRAP_CONTENT;
        int height = contentSize != null ? contentSize.y : LayoutParams.WRAP_CONTENT;
        LayoutParams params = new LayoutParams(width, height);
        // A null origin becomes a zero-height strip along the parent's top, which centres the box
        // horizontally at the top.
        Rect origin = originRect != null ? originRect : new Rect(0, 0, parentWidth, 0);
        int left = origin.centerX() - Math.max(width, 0) / 2;
        params.leftMargin = clamp(left, 0, parentWidth - Math.max(width, 0));
        // A parent height of 0, as before layout, counts as room below.
        boolean roomBelow = origin.bottom + Math.max(height, 0) <= parentHeight || parentHeight == 0;
        // Worked example: with a 1000×800 parent, a 400×300 box and an origin of
        // (700,500,900,560), left is 800 − 200 = 600, which is within 0..600. Since 560 + 300 >
        // 800 there is no room below. With ARROW_DOWN the top becomes 500 − 300 = 200. Without it
        // the top is 560, clamped to 500.
        int top = (roomBelow || (arrowDirections & ARROW_DOWN) == 0) ? origin.bottom : origin.top - height;
        params.topMargin = clamp(top, 0, Math.max(parentHeight - Math.max(height, 0), 0));
        popover.setLayoutParams(params);
        // The overlay fills the parent so the shadow covers it and catches taps anywhere outside
        // the box.
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (animated) {
            setAlpha(0f);
            // onPopoverShown waits for the fade to finish.
            animate().alpha(1f).setDuration(ANIMATION_MS).withEndAction(this::notifyShown).start();
        } else {
            notifyShown();
        }
    }

    private void notifyShown() {
        if (delegate != null) {
            delegate.onPopoverShown(this);
        }
    }

    private static int clamp(int value, int min, int max) {
        // When max is below min, max is raised to min, so the result is pinned to min; clamp(50,
        // 0, −100) gives 0.
        return Math.max(min, Math.min(value, Math.max(min, max)));
    }

    /**
     * Dismisses the popover (with its fade) when true; false has no effect.
     */
    public void setDismissed(boolean dismissed) {
        if (dismissed) {
            dismiss(true);
        }
    }

    public void dismiss(boolean animated) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (delegate != null) {
            delegate.onPopoverHide(this);
        }
        if (animated) {
            // Removal and onPopoverDismissed wait until the fade-out ends.
            animate().alpha(0f).setDuration(ANIMATION_MS).withEndAction(this::removeFromParent).start();
        } else {
            removeFromParent();
        }
    }

    private void removeFromParent() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (delegate != null) {
            delegate.onPopoverDismissed(this);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss(true);
    }
}
