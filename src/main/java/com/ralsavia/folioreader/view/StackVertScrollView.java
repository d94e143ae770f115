/*
 * Vertical scroller for a stack of pages that moves only through its own scrollToY path. Depending
 * on zoom and the stack's smooth-scroll setting, it either scrolls freely or snaps to whole pages.
 * Each position change records the scroll direction, recomputes currPage from the content stack
 * and tells the stack it has settled. ScrollAnimator drives animated moves through
 * scrollToInternal and calls back into this class when an animation ends. finishScroll refreshes
 * the stack layout and stores currPage in the stack data.
 */
package com.ralsavia.folioreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ralsavia.folioreader.ContentStackData;
import com.ralsavia.folioreader.R;

public class StackVertScrollView extends LockableScrollView {
	
	private int currPage;
    private int scrollDirection;
	
    private ScrollAnimator scrollAnimator;

    public StackVertScrollView(Context context) {
        super(context);
        initScroller();
    }
    
    public StackVertScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }
    
    public StackVertScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroller();
    }
    
    private void initScroller() {
        scrollAnimator = new ScrollAnimator(this);
    }


    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepts, so touches are always dispatched to the child views first.
		return false;
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
	
    private ContentStackView getContentStack() {
        // Looked up by id on each call. Only updateCurrPage, canSnapPage and isScrollableContent
        // allow it to be absent.
        return (ContentStackView) findViewById(R.id.folio_contentstack);
    }

    /***
     * pre: current scroll position has been set
     * post: compute currPage based on the current scroll position
     */
    public void updateCurrPage() {
		ContentStackView stack = getContentStack();
		if (stack != null) {
			currPage = stack.pageIndexAt(getScrollY());
		}
    }
 
	public void computePage(int scrollY) {
		ContentStackView stack = getContentStack();
		// Unlike updateCurrPage, this uses the position it is given. scrollToInternal passes the
		// target y before the layout has caught up.
		currPage = stack.pageIndexAt(scrollY);
	}
	
	/***
	 * This is the offset that the user intended to snap at. We then
	 * aim for the nearest page to that.
	 */
	public void snapToY(int newY) {
		// The jump sets currPage to the page under newY, so the animation then aligns that page at
		// offset 0.
		scrollToY(newY);
		
		if (canSnapPage()) {
			animateToY(currPage, 0f);
		} else {
			finishScroll();
		}
	}
	
    /**
     * Every scrollTo call made through this view is ignored. Positions change only through
     * scrollToY and scrollToInternal, which reach ScrollView.scrollTo through
     * LockableScrollView.scrollToY.
     */
    @Override
    public void scrollTo(int x, int y) {
    }
    
	@Override
	public void scrollToY(int y) {
        if (scrollAnimator != null) {
            // Stops any running animation first, so its next frame cannot move the view back.
            scrollAnimator.stop();
        }
		scrollToInternal(y);
	}
	
	protected void scrollToInternal(int newY) {
        int currY = getScrollY();
		// Does nothing when already at newY, so scrollDirection keeps its last nonzero value.
		// Moving from 1200 to 800 sets it to -1, which scrollToNextPage later adds to currPage.
		if (newY != currY) {
            if (newY > currY) {
                scrollDirection = 1;
            } else if (newY < currY) {
                scrollDirection = -1;
            } else {
                scrollDirection = 0;
            }
            super.scrollToY(newY);
			computePage(newY);
			getContentStack().onScrollSettled();
		}
	}

    public void settle() {
        // During a fling, or when snapping is off, the position is only recorded. Otherwise the
        // view snaps one page in the last scroll direction.
        if (!scrollAnimator.isFlinging() && canSnapPage()) {
            scrollToNextPage();
        } else {
            finishScroll();
        }
    }

    public void finishScroll() {
        // Requires the content stack. currPage is recomputed from the final position before it is
        // saved as the stack data's current index.
        updateCurrPage();
        ContentStackView stack = getContentStack();
        stack.refreshLayout();

        // Store the scroll position in the stack data.
        ContentStackData stackData = stack.getStackData();
        if (stackData != null) {
            // The current page is stored as the stack's current index.
            stackData.setCurrentIndex(currPage);
        }
    }
    
	/***
	 * Animate to the current page.
	 * This will position the scrollview on nearest page to its current y.
	 */
	public void snapToCurrPage() {
		if (canSnapPage()) {
			animateToY(currPage, 0f);
		} else {
			finishScroll();
		}
	}
	
	public void realignToPage() {
		// Like snapToCurrPage, but does nothing in free-scroll mode, so finishScroll is not
		// called.
		if (canSnapPage()) {
			animateToY(currPage, 0f);
		}
	}

	@Override
	public void fling(int velocityY) {
        ContentStackView stack = getContentStack();
		// In free-scroll mode the fling runs from the current y, bounded by 0 and the stack's
		// remainingScroll(false). In page mode any fling just moves one page in the last scroll
		// direction, whatever the velocity.
		if (isScrollableContent()) {
			int currY = getScrollY();
			int maxY = stack.remainingScroll(false);
			scrollAnimator.startFling(0, currY, 0, velocityY, 0, 0, 0, maxY);
       } else {
			scrollToNextPage();
		}
	}

    public boolean canSnapPage() {
        // Stays true when there is no stack or no stack data.
        boolean ans = true;
        ContentStackView stack = getContentStack();
        if (stack != null) {
            ContentStackData stackData = stack.getStackData();
            // Snap to pages only when neither smooth scrolling nor zoom is active.
            if (stackData != null && (stackData.shouldSmoothScroll(getResources().getConfiguration().orientation)
                    || stack.getZoomLevel() > 1)) {
                ans = false;
            }
        }
        return ans;
	}
	
    protected void scrollToNextPage() {
        // scrollDirection is -1, 0 or 1, so this targets the previous, same or next page.
        animateToY(currPage + scrollDirection, 0f);
	}

	public void animateToY(int animatePage, float offset) {
		// The stack turns the page index and offset into a y. Animating from y 1500 to a page at
		// 1200 gives a scroll delta of -300.
		int newY = getContentStack().offsetForPage(animatePage, offset);
        int currY = getScrollY();
        scrollAnimator.startScroll(0, currY, 0, newY - currY);
	}

	private boolean isScrollableContent() {
        // True when zoomed in, or when the stack data asks for smooth scrolling in the current
        // orientation.
        boolean ans = false;
        ContentStackView stack = getContentStack();
        if (stack != null) {
            if (stack.getZoomLevel() > 1) {
                ans = true;
            } else {
                ContentStackData stackData = stack.getStackData();
                if (stackData != null) {
                    boolean smoothScroll = stackData.shouldSmoothScroll(getResources().getConfiguration().orientation);
                    if (smoothScroll) {
                        ans = true;
                    }
                }
            }
        }
        return ans;
    }

    public int getCurrPage() {
        return currPage;
    }

}
