/*
 * Turns a stream of touch events into swipe calls on a SwipePager, limited by per-direction
 * permissions and, optionally, by panel titles from the pager's adapter. handleTouch is called for
 * every event with the touch position and the pager's scroll offset. It first lets updateSwipe
 * decide from the drag direction whether a swipe may start or must end. Then, on down it records
 * start values, on move it forwards the step to swipeBy, and on up it calls endSwipe. The swiping
 * flag carries state between these steps, and setCurrentItemIfAllowed applies the same title rule
 * to one-step page changes.
 */
package com.ralsavia.reader.view;

import android.text.TextUtils;
import android.view.MotionEvent;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.fragment.panel.PanelFragment;
import com.ralsavia.reader.navigation.FragmentProvider;

/**
 * Handles swipes across views
 * 
 *
 */
public class SwipeHandler {
    private static enum SwipeDirection {
    	NONE, PREV, NEXT
    }
    
    private float touchStartPosition;
	private int scrollOffsetAtDown;
	private boolean swiping;
	private boolean touching = false;
	private boolean swipeEnabled = true;
	/**
	 * Minimum drag, in pixels, before a direction is recognised: 25 dp, for example 50 px at
	 * density 2.
	 */
	private final int threshold = PPApplication.dpToPx(25);

	private boolean nextAllowed = false;
	private boolean prevAllowed = false;

    private boolean interceptEnabled = true;

    /**
     * X position where the current touch started.
     */
    private float downX = 0;

	public void handleTouch(SwipePager pager, MotionEvent event, float touchPosition, int scrollOffset) {
		int action = event.getAction();
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) touching = false;
		
		// Runs before the down handling, so on a down event detectDirection records downX before
		// touchStartPosition is set.
		updateSwipe(pager, event, touchPosition);
		
		// Masking strips the pointer index so multi-touch actions still match.
		if ((action&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_DOWN) {
			touchStartPosition = touchPosition;
			scrollOffsetAtDown = scrollOffset;
		}
		else 
		if ((action&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_MOVE) {
			if (swiping){
				// The finger's movement since the down event, less what the pager has been dragged since
				// then: this event's step.
				float offset = scrollOffset - (scrollOffsetAtDown - (touchPosition - touchStartPosition));
				// For example, with both scroll offsets at 0 and the finger moved from 100 to 70,
				// offset is 0 - (0 - (-30)) = -30, and the pager is moved by -30.
				if(isSwiping() || pager.canSwipe())	
					pager.swipeBy(offset);						
			}
		} else
		if ((action&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_UP) {
			if (swiping) {
				if(isSwiping() || pager.canSwipe())
					pager.endSwipe();
				swiping = false;
			}
		}
	}	
	/**
	 * Defaults to true, which leaves both title checks off so only nextAllowed and prevAllowed
	 * decide.
	 */
	private boolean adapterIgnored=true;

	/**
	 * @return Returns whether swipe are happening or not
	 */
	private boolean isSwiping(){
		return swiping;
	}
	
    private void updateSwipe(SwipePager pager, MotionEvent ev, float touchPosition) {    	
    	if (swipeEnabled){
    		SwipeDirection direction = detectDirection(ev, touchPosition);
    		FragmentProvider provider =  (FragmentProvider) pager.getAdapter();
    		boolean isSwipableToNextNativePanel =false;
    		boolean isSwipableToPrevNativePanel =false;
    		// With the adapter in use, a swipe to the next panel is blocked when that panel has a
    		// non-empty title. A swipe back is blocked when the current panel has one. On the last
    		// item the next title stays empty, so NEXT is not blocked by it.
    		if(!adapterIgnored){
    			int currentItem = pager.getCurrentItem();
    			PanelFragment currentFragment = (PanelFragment) provider.getItem(currentItem);
    			String currentPermalink = "";
    			String nextPermalink = "";
    			currentPermalink = currentFragment.getTitle();
    			PanelFragment nextFragment = null;
    			if (currentItem < provider.getCount()-1) {
    				nextFragment = (PanelFragment) provider.getItem(currentItem + 1);
    			}
    			if (nextFragment != null) {
    				nextPermalink = nextFragment.getTitle();
    			}
    			isSwipableToNextNativePanel = !TextUtils.isEmpty(nextPermalink);
    			isSwipableToPrevNativePanel = !TextUtils.isEmpty(currentPermalink);
    		}
    		// Down events give NONE, so a touch-down ends any swipe still running, and so does a
    		// drag still under the threshold.
    		if((direction == SwipeDirection.NEXT && nextAllowed && !isSwipableToNextNativePanel) || 
    				(direction == SwipeDirection.PREV && prevAllowed && !isSwipableToPrevNativePanel)) {
    			if (!isSwiping()) {
    				pager.canSwipe();
    				swiping = true;
    			}
    		} else {
    			if (swiping) {
    				pager.endSwipe();
    				swiping = false;
    			}
    		}
    	}
    }

	/**
	 * Moves the pager only by one step, to currentItem + 1 or - 1, and only when interception is
	 * on and the same title rules as updateSwipe allow it. For example, from item 3 a request for
	 * 4 is applied and one for 5 is ignored.
	 */
	public void setCurrentItemIfAllowed(SwipePager pager, int item) {
        if (!interceptEnabled) {
            return;
        }

        FragmentProvider provider =  (FragmentProvider) pager.getAdapter();

        int currentItem = pager.getCurrentItem();
		
		boolean isSwipableToNextNativePanel=false;
		boolean isSwipableToPrevNativePanel=false; 

        if (!adapterIgnored) {
            PanelFragment currentFragment = (PanelFragment) provider.getItem(currentItem);
            String currentPermalink = "";
            String nextPermalink = "";
            currentPermalink = currentFragment.getTitle();

            PanelFragment nextFragment = null;
            if (currentItem < provider.getCount()-1) {
                nextFragment = (PanelFragment) provider.getItem(currentItem + 1);
            }
            if (nextFragment != null) {
                nextPermalink = nextFragment.getTitle();
            }

            isSwipableToNextNativePanel = !TextUtils.isEmpty(nextPermalink);
            isSwipableToPrevNativePanel = !TextUtils.isEmpty(currentPermalink);
        }

        if((item == currentItem + 1 && !isSwipableToNextNativePanel) ||
                (item == currentItem - 1 && !isSwipableToPrevNativePanel)){
            pager.setCurrentItem(item);
        }
	}

    private SwipeDirection detectDirection(MotionEvent ev, float touchPosition) {
        SwipeDirection direction = SwipeDirection.NONE;
        if ((ev.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            downX = touchPosition;
        } else {
            try {
                float offset = touchPosition - downX;
                if (Math.abs(offset) > threshold) {
                    // A positive offset means the finger moved right, which maps to PREV. For
                    // example, downX 100 and touch 40 with a 50 px threshold give -60 and NEXT.
                    direction = (offset > 0) ? SwipeDirection.PREV : SwipeDirection.NEXT;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return direction;
    }

    public void setInterceptEnabled(boolean interceptEnabled) {
        this.interceptEnabled = interceptEnabled;
    }

	public void setSwipeEnabled(boolean swipeEnabled) {
		this.swipeEnabled=swipeEnabled;
		
	}
	
	public void setAdapterIgnored(boolean ignored){
		this.adapterIgnored = ignored;
	}

	public void setNextAllowed(boolean nextAllowed) {
		this.nextAllowed = nextAllowed;
	}
	
	public void setPrevAllowed(boolean prevAllowed) {
		this.prevAllowed = prevAllowed;
	}
	
}
