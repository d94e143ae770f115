/*
 * Turns the horizontal ViewPager into a vertical one: each page's horizontal offset is cancelled
 * and applied vertically instead, and touch coordinates are remapped. The pager's own gesture
 * logic then treats vertical finger movement as if it were horizontal. Programmatic swipes go
 * through the fake-drag API, so canSwipe must succeed before swipeBy and endSwipe do anything.
 */
package com.ralsavia.reader.view.verticalviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages vertically: each page is moved from the horizontal slot the pager gives
 * it to the same vertical slot, and touches reach the pager with x and y exchanged. Programmatic
 * swipes are fake drags.
 */
public class VerticalViewPager extends ViewPager {

    /** Page changes of a vertical pager. */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // position is the page's offset in page widths. Translating by minus position
                // widths undoes the pager's horizontal scroll, and the next line shifts the page
                // by the same number of heights. So position 1 places the next page exactly one
                // height below.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setAdapter(VerticalPagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // A view that has not been laid out has zero size; the event is then left as it is instead
        // of dividing by zero.
        if (width > 0 && height > 0) {
            // Each axis is scaled to the size of the other. In a 1000 by 2000 view, (250, 1500)
            // becomes (750, 500), and swapping again restores (250, 1500).
            ev.setLocation((ev.getY() / height) * width, (ev.getX() / width) * height);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // The event object is changed in place and goes on to the children when not intercepted,
        // so the second swap restores its original coordinates.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    /** Starts a programmatic swipe; false when one cannot start now. */
    public boolean canSwipe() {
        // beginFakeDrag returns false while the user is already dragging the pager.
        return beginFakeDrag();
    }

    public void swipeBy(float offset) {
        if (isFakeDragging()) {
            // The offset is in pixels along the pager's own horizontal axis, which the page
            // transformer shows as vertical movement.
            fakeDragBy(offset);
        }
    }

    public void endSwipe() {
        if (isFakeDragging()) {
            endFakeDrag();
        }
    }
}
