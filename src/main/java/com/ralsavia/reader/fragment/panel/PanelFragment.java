/*
 * Abstract base for panels shown in a SwipePager. applyArguments stores a ContentItem's values in
 * the arguments Bundle, which the getters later read back. Lifecycle signals such as setActive,
 * onStarted and notify are forwarded as events to the current LifecycleState, which can replace
 * itself through setState. Gesture listeners call handleScrollNavigation and handleFling, which
 * use the position and count fields to decide which native pager directions to enable or where to
 * move. Every navigation step does nothing while pager is null.
 */
package com.ralsavia.reader.fragment.panel;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.ContentItem;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.model.lifecycle.LifecycleState;
import com.ralsavia.reader.model.lifecycle.StateHost;
import com.ralsavia.reader.model.lifecycle.VoidState;
import com.ralsavia.reader.support.PageScrollListener;
import com.ralsavia.reader.view.SwipePager;

public abstract class PanelFragment extends Fragment implements StateHost, PageScrollListener {

    protected int index;

    /**
     * Minimum absolute fling velocity, derived from 50 dp, that handleFling requires before it
     * moves the pager.
     */
    private final float crossThreshold = PPApplication.dpToPx(50);
    /**
     * Minimum signed fling displacement in pixels, 25 dp, that handleFling requires in the
     * direction being checked.
     */
    private final float swipeThreshold = PPApplication.dpToPx(25); //Distance of movement.

    /** The current position on the pager. */
    private int position = 1;
    
    /** The total count of panels. */
    private int count = 1;
    private SwipePager pager;
    
    protected LifecycleState state;
    protected final PPConfiguration app;
    private boolean paused;
    private boolean active;

    /**
     * Starts every panel in a VoidState and unpaused; subclasses change state through setState.
     */
    protected PanelFragment() {
        app = PPConfiguration.getInstance();
        state = new VoidState(this);
        paused = false;
    }

    /**
     * Stores the item values under PANEL_* keys: getId as the title, getName as the URL, getPath
     * as the content URL, getUrl as the icon, getIndex as the position, and getCount as the title
     * index. The background colour and clearCache go under PANEL_BACKGROUND_COLOR and
     * PANEL_IS_CONTEXT.
     */
    protected static void applyArguments(ContentItem item, int backgroundColor, boolean clearCache, PanelFragment result) {
        result.setRetainInstance(false);
        String title = item.getId();
        String url = item.getName();
        String contentUrl = item.getPath();
        String icon = item.getUrl();
        int index = item.getIndex();
        int count = item.getCount();
        Bundle args = new Bundle();
        args.putString("PANEL_TITLE", title);
        args.putString("PANEL_URL", url);
        args.putString("PANEL_CONTENT_URL", contentUrl);
        args.putString("PANEL_ICON", icon);
        args.putInt("PANEL_POSITION", index);
        args.putInt("PANEL_BACKGROUND_COLOR", backgroundColor);
        args.putInt("PANEL_TITLE_INDEX", count);
        args.putBoolean("PANEL_IS_CONTEXT", clearCache);
        result.setArguments(args);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onStarted reads this flag to choose between sending PAUSE and RESUME.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    // START - HOST
    // ////////////////////////////////

    @Override
    public void setState(LifecycleState state) {
        this.state = state;
    }

    @Override
    public void notify(String event) {
        // Hands the event to the current state object, which may switch to another state through
        // setState.
        state.onEvent(event);
    }

    public String getState() {
        return state.getName();
    }

    @Override
    public void onStarted() {
        // Brings a newly started state in line with the fragment: PAUSE if onPause ran last,
        // otherwise RESUME.
        if (paused) {
            state.onEvent(LifecycleState.Event.PAUSE.getLabel());
        } else {
            state.onEvent(LifecycleState.Event.RESUME.getLabel());
        }
    }

    // STOP - HOST
    // ////////////////////////////////

    public void disableNavigation() {
        if (pager != null) {
            pager.setEnableGoNativePrev(false);
            pager.setEnableGoNativeNext(false);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Gesture notification to activate or deactivate swipe based on panel
     * position. Enables previous navigation on positive movement and next
     * navigation on negative movement, depending on the panel position.
     * 
     * @param deltaX
     *            Asymmetrical movement. Do not use abs on this value.
     */
    public void handleScrollNavigation(float deltaX) {
        // Sorts the panel into first of several, middle, last of several, or any other case, which
        // includes a lone panel where position and count are both 1. For example, position 1 of 3
        // with a positive delta enables only previous. Position 2 of 3 leaves the pager flags
        // untouched. Position 3 of 3 with a negative delta enables only next. Position 1 of 1
        // enables whichever direction the delta's sign selects.
        boolean scrollDefault = position == 1 && count != 1;
        boolean scrollRight = position != 1 && position != count;
        boolean scrollLeft = position != 1 && position == count;
        if (pager != null) {
            if (scrollDefault) {
                if (deltaX > 0) {
                    enablePrevNavigation();
                }
            } else if (!scrollRight) {
                if (scrollLeft) {
                    if (deltaX < 0) {
                        enableNextNavigation();
                    }
                } else {
                    if (deltaX > 0) {
                        enablePrevNavigation();
                    }
                    if (deltaX < 0) {
                        enableNextNavigation();
                    }
                }
            }
        }
    }
    
	/**
	 * Next and previous are set as opposites, so enabling one direction always disables the other.
	 */
	protected void enableNextNavigation() {
        if (pager != null) {
            pager.setEnableGoNativeNext(true);
            pager.setEnableGoNativePrev(false);
        }
    }
    
    protected void enablePrevNavigation() {
        if (pager != null) {
            pager.setEnableGoNativePrev(true);
            pager.setEnableGoNativeNext(false);
        }
    }


    /**
     * Counterpart of handleScrollNavigation for flings: moves the pager to the
     * previous or next item when the delta passes the swipe threshold and the
     * absolute velocity passes the cross threshold.
     * 
     * @param deltaX
     * @param invertedDeltaX
     *            the inverted value of deltaX
     * @param velocity
     */
    public void handleFling(float deltaX, float invertedDeltaX, float velocity) {
        // Uses the same classification as handleScrollNavigation. A positive deltaX past the
        // threshold moves to the current item minus one, and a positive invertedDeltaX moves to
        // the current item plus one. For example, at position 3 of 3, a fling of -40 px gives an
        // invertedDeltaX of 40. If 40 exceeds swipeThreshold and the absolute velocity exceeds
        // crossThreshold, the pager advances by one.
        boolean scrollDefault = position == 1 && count != 1;
        boolean scrollRight = position != 1 && position != count;
        boolean scrollLeft = position != 1 && position == count;
        if (pager != null) {
            if (scrollDefault) {
                if (deltaX > swipeThreshold && Math.abs(velocity) > crossThreshold) {
                    pager.setCurrentItemOnSwipe(pager.getCurrentItem() - 1);
                }
            } else if (!scrollRight) {
                if (scrollLeft) {
                    if (invertedDeltaX > swipeThreshold && Math.abs(velocity) > crossThreshold) {
                        pager.setCurrentItemOnSwipe(pager.getCurrentItem() + 1);
                    }
                } else {
                    if (deltaX > swipeThreshold && Math.abs(velocity) > crossThreshold) {
                        pager.setCurrentItemOnSwipe(pager.getCurrentItem() - 1);
                    }
                    // Both checks run here, but the gesture listeners pass a delta and its
                    // negation, so at most one of them can exceed the positive threshold.
                    if (invertedDeltaX > swipeThreshold && Math.abs(velocity) > crossThreshold) {
                        pager.setCurrentItemOnSwipe(pager.getCurrentItem() + 1);
                    }
                }
            }
        }
    }

   
    /**
     * These getters read the Bundle written by applyArguments, so they depend on arguments having
     * been set before they are called.
     */
    public String getUrl() {
        return getArguments().getString("PANEL_URL");
    }

    public String getContentUrl() {
        return getArguments().getString("PANEL_CONTENT_URL");
    }

    protected int getBackgroundColor() {
        return getArguments().getInt("PANEL_BACKGROUND_COLOR");
    }

    public String getTitle() {
        return getArguments().getString("PANEL_TITLE");
    }

    /**
     * Returns the stored PANEL_POSITION argument, which is separate from the position field that
     * setPosition updates for navigation.
     */
    public int getPosition() {
        return getArguments().getInt("PANEL_POSITION");
    }
    
    protected boolean isContext() {
        return getArguments().getBoolean("PANEL_IS_CONTEXT");
    }

    /**
     * Records the flag that shouldAutoStart returns, then sends START or STOP to the current
     * state.
     */
    public void setActive(boolean active) {
        this.active = active;
		if (this.active) {
			state.onEvent(LifecycleState.Event.START.getLabel());
		} else {
			state.onEvent(LifecycleState.Event.STOP.getLabel());
		}
    }

	public boolean supportsSwipe() {
		return false;
	}

	@Override
	public boolean shouldAutoStart() {
		return this.active;
	}

	public abstract void setVisibleState(boolean active);

	public abstract void onPanelShown();


	public abstract void onPanelHidden();

}
