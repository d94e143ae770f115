/*
 * Horizontal scroll view that never handles touches itself and moves only through scrollToPosition
 * and resetScroll. After a programmatic move, or when a scroll settles outside a fling, it has the
 * content stack with id folio_contentstack relayout pages and overlays and stores the current
 * scroll x through setPageCount on the stack data.
 */
package com.ralsavia.folioreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.ralsavia.folioreader.ContentStackData;
import com.ralsavia.folioreader.R;

public class StackHorScrollView extends HorizontalScrollView {

    ScrollGestureHelper gestureHelper;

    public StackHorScrollView(Context context) {
        super(context);
        initGestureHelper();
    }

    public StackHorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureHelper();
    }

    public StackHorScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestureHelper();
    }

    private void initGestureHelper() {
        gestureHelper = new ScrollGestureHelper(this);
    }

    /**
     * Returning false from both touch methods leaves every touch to other views, so scrolling is
     * driven from code only.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    private ContentStackView getContentStack() {
        return (ContentStackView) findViewById(R.id.folio_contentstack);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Ignored; scrolling goes through scrollToPosition
    }

    /**
     * Calls super.scrollTo because this class's scrollTo does nothing; the content stack then
     * renders for the new position unless a scroll is in progress.
     */
    public void scrollToPosition(int x) {
        super.scrollTo(x, 0);
        getContentStack().onScrollSettled();
    }

    @Override
    public void fling(int velocityX) {
        gestureHelper.onFling();
        super.fling(velocityX);
    }

    /**
     * Skipped while the gesture helper reports a fling, so content is refreshed only once motion
     * has settled.
     */
    public void onScrollSettled() {
        if (!gestureHelper.isFlinging()) {
            refreshContent();
        }
    }

    public void refreshContent() {
        updateContentStack();
    }

    public void updateContentStack() {
        ContentStackView target = getContentStack();
        target.refreshLayout();

        ContentStackData data = target.getStackData();
        if (data != null) {
            // Stores the scroll x through setPageCount after the stack has been laid out again.
            data.setPageCount(getScrollX());
        }
    }

    public void resetScroll() {
        super.scrollTo(0, 0);
    }
}
