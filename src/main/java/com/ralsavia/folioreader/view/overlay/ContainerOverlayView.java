/*
 * Hosts child overlays in an OverlaysLayout, wraps that layout in horizontal or vertical scroll
 * views, or both, when the content is larger than the container and a matching swipe trigger
 * exists, and turns swipes into state changes. The constructor builds the layout, computes the
 * touch flags, lays out the children in a space whose origin is the top-left of their union, and
 * attaches scroll views only if at least one child was added. updateLayout runs the child layout
 * again. Taps and double taps run "click" and "doubleclick" actions. Scroll and fling distances
 * build up in scrollOffset until handleSwipe renders the next or previous state, once per gesture,
 * since onDown resets it.
 */
package com.ralsavia.folioreader.view.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.PageSize;
import com.ralsavia.folioreader.action.Action;
import com.ralsavia.folioreader.action.Container;
import com.ralsavia.folioreader.media.FolioMediaPlayer;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.folioreader.overlay.ContainerOverlayData;
import com.ralsavia.folioreader.overlay.OverlayData;
import com.ralsavia.folioreader.overlay.TriggerItem;
import com.ralsavia.folioreader.view.ContainerHorScrollView;
import com.ralsavia.folioreader.view.LockableScrollView;
import com.ralsavia.folioreader.view.OverlaysLayout;
import com.ralsavia.folioreader.view.PPFolioViewPager;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.view.ReaderView;

import java.util.List;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class ContainerOverlayView extends FolioOverlayView implements Container {

    private final ContainerOverlayData containerData;
    private final FolioMediaPlayer mediaPlayer;
    /**
     * Returned from onDown and onSingleTapUp. It is true when the container has a changeState
     * trigger or a click or doubleclick action, so gestures then stop here instead of reaching the
     * overlays underneath.
     */
    private boolean consumesTouch;
    private boolean hasChangeStateTrigger;
    private OverlaysLayout overlaysLayout;
    /**
     * Visible size in pixels, from this container's own bounds. It is compared with contentBounds
     * to decide on scrolling.
     */
    private PageSize pageSize;
    /**
     * Union of the children's scaled bounds in pixels. It can start at negative or non-zero
     * coordinates, which the initial scroll offsets use.
     */
    private Rect contentBounds;
    /**
     * Lets handleSwipe change state only once per gesture, however far the finger keeps moving.
     */
    private boolean swipeFired;
    private float scrollOffset; // accumulated swipe distance
    private LockableScrollView verticalScroll;
    private ContainerHorScrollView horizontalScroll;

    public ContainerOverlayView(Context context,
                                Container container,
                                ContainerOverlayData containerData,
                                float density,
                                ReaderView readerView, LockableScrollView scrollView, PPFolioViewPager parentPager, boolean landscape, FolioMediaPlayer mediaPlayer) {
        super(context, containerData, container, density, readerView, scrollView, parentPager, landscape);
        this.containerData = containerData;
        this.mediaPlayer = mediaPlayer;

        // Order matters: layoutOverlays needs overlaysLayout to add children to, and
        // attachScrollViews needs the contentBounds and pageSize that layoutOverlays computes.
        buildOverlaysLayout();
        updateFlags();

        layoutOverlays(landscape, false);
        if (overlaysLayout.getChildCount() > 0) {
            attachScrollViews();
        }
    }

    private void buildOverlaysLayout() {
        overlaysLayout = new OverlaysLayout(getContext());
        overlaysLayout.setTag(this);
    }


    private void updateFlags() {
        // Check if we need to take the click
        hasChangeStateTrigger = detectChangeStateTrigger();

        // We consume onSingleTap, onDoubleTap, onFling and onScroll
        // onTouch() controls which event is passed up to underlying overlays
        consumesTouch = hasChangeStateTrigger || detectTapActions();
    }

    /**
     * pageSize and contentBounds are computed before the children are placed because each child is
     * shifted by the union's top-left. With a union of (-100, 20)-(300, 400), a child at (-100,
     * 20) lands at (0, 0) inside overlaysLayout.
     */
    private void layoutOverlays(boolean landscape, boolean forceUpdate) {
        List<OverlayData> overlays = containerData.getOverlays();
        if (overlays != null) {
            // Compute content size
            computePageSize();
            // Bounds and children both use the landscape argument.
            computeContentBounds(landscape, overlays);

            // Apply layout to all children
            for (int i = 0; i < overlays.size(); i++) {
                OverlayData overlay = overlays.get(i);
                if (overlay != null) {
                    Rect bounds = new Rect(overlay.getScaledBounds(density, scale, landscape));
                    Rect offset = offsetRect(bounds, -contentBounds.left, -contentBounds.top);
                    addOverlay(overlay, offset, landscape, forceUpdate);
                }
            }

            updateLayoutParams();
        }
    }

    /**
     * Adds 5 units before scaling. A 300-wide bounds at density 2 and scale 1 gives (300 + 5) × 2
     * = 610 px.
     */
    private void computePageSize() {
        Rect bounds = interactive ? overlayData.getLandscapeBounds() : overlayData.getPortraitBounds();
        int w = (int)((bounds.width() + 5) * density * scale);
        int h = (int)((bounds.height() + 5) * density * scale);
        pageSize = new PageSize(w, h);
    }

    /**
     * The params type must match the parent that attachScrollViews puts overlaysLayout in:
     * FrameLayout params inside a scroll view, RelativeLayout params when it is added to this view
     * directly.
     */
    private void updateLayoutParams() {

        int w = contentBounds.width();
        int h = contentBounds.height();
        ViewGroup.MarginLayoutParams proxyLayoutParams;
        if (needsScrollView()) {
            // Inside a scroll view: FrameLayout params
            proxyLayoutParams = new FrameLayout.LayoutParams(w, h);
        } else {
            // No scroll view: RelativeLayout params
            proxyLayoutParams = new RelativeLayout.LayoutParams(w, h);
        }

        overlaysLayout.setLayoutParams(proxyLayoutParams);
    }

    /**
     * getOrCreateView is called on every layout pass, including those from updateLayout, with the
     * same overlay data, and addOverlayOnce adds the resulting view to overlaysLayout.
     */
    private Rect addOverlay(OverlayData overlayData, Rect layout, boolean landscape, boolean forceUpdate) {
        FolioOverlayView overlayView = overlayData.getOrCreateView(getContext(), mediaPlayer, this, overlaysLayout, landscape, density, readerView, pageHost, viewPager);
        if (overlayView != null) {
            layout = XmlUtils.applyLayout(layout, overlayView, scale, landscape, forceUpdate);
            overlaysLayout.addOverlayOnce(overlayView);
        }
        return layout;
    }

    /**
     * Rect.union on an empty Rect takes the other rectangle as it is, so the union starts at the
     * first child and does not include (0, 0) unless a child covers it. If every entry is null,
     * the bounds stay empty.
     */
    private void computeContentBounds(boolean landscape, List<OverlayData> overlays) {
        Rect bounds = new Rect();
        for (int i = 0; i < overlays.size(); i++) {
            OverlayData overlay = overlays.get(i);
            if (overlay != null) {
                Rect mood = overlay.getScaledBounds(density, scale, landscape);
                bounds.union(mood);
            }
        }
        contentBounds = bounds;
    }

    /**
     * Works on a copy, so the child's own scaled bounds are not modified.
     */
    private Rect offsetRect(Rect bounds, int dx, int dy) {
        Rect result = new Rect(bounds);
        result.left += dx;
        result.right += dx;
        result.top += dy;
        result.bottom += dy;
        return result;
    }

    private boolean needsScrollView() {
        return needsVerticalScroll() || needsHorizontalScroll();
    }

    /**
     * Scrolling on an axis needs both: content larger than the page on that axis, and any trigger
     * with the matching swipe mode. Content 1200 px high on an 810 px page without a vertical
     * trigger does not scroll.
     */
    private boolean needsVerticalScroll() {
        return contentBounds.height() > pageSize.getHeight() && hasSwipeTrigger(Folio.SwipeMode.VERTICALSWIPE);
    }

    private boolean needsHorizontalScroll() {
        return contentBounds.width() > pageSize.getWidth() && hasSwipeTrigger(Folio.SwipeMode.HORIZONTALSWIPE);
    }


    /**
     * There are four arrangements: no scrolling puts overlaysLayout directly in this view;
     * horizontal only and vertical only each wrap it in one scroll view; with both, the horizontal
     * view holds the vertical one, which holds the layout. child is always the outermost view
     * added to this view. Tag lookups keep repeated calls from adding a view twice.
     */
    private void attachScrollViews() {
        boolean scrollH = needsHorizontalScroll();
        boolean scrollV = needsVerticalScroll();

        Object tag = overlaysLayout.getTag();
        if (!scrollH && !scrollV) {
            // overlaysLayout's tag is this container itself, set in buildOverlaysLayout.
            View prev = findViewWithTag(tag);
            if (prev == null) {
                addView(overlaysLayout);
            }

            debugColor = Color.argb(30, 128, 128, 128);
        } else {
            ViewGroup parent = null;
            FrameLayout child = null;
            if (scrollH) {
                buildHorizontalScroll();
                parent = horizontalScroll;
                child = horizontalScroll;
            }
            if (scrollV) {
                buildVerticalScroll();
                if (horizontalScroll != null) {
                    View prev = horizontalScroll.findViewWithTag(getVerScrollTag());
                    if (prev == null) {
                        horizontalScroll.addView(verticalScroll);
                    }
                } else {
                    child = verticalScroll;
                }
                // With both axes, parent becomes the vertical view while child stays the
                // horizontal one, so overlaysLayout sits innermost.
                parent = verticalScroll;
            }
            View prev = parent.findViewWithTag(tag);
            if (prev == null) {
                parent.addView(overlaysLayout);
                addView(child);
            }

            debugColor = Color.argb(30, 255, 0, 255);
        }
    }

    private void buildVerticalScroll() {
        if (verticalScroll == null) {
            verticalScroll = new LockableScrollView(getContext());
            verticalScroll.setTag(getVerScrollTag());
        }

        RelativeLayout.LayoutParams proxyLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        verticalScroll.setLayoutParams(proxyLayoutParams);

        // Enable/disable scrollbars
        verticalScroll.setVerticalScrollBarEnabled(containerData.isShowScrollIndicators());

        // Scroll to the content offset after a delay
        final int offset = -contentBounds.top;
        if (offset != 0) {
            verticalScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    verticalScroll.scrollToY(offset);
                }
            }, 500);
        }
    }

    private void buildHorizontalScroll() {
        if (horizontalScroll == null) {
            horizontalScroll = new ContainerHorScrollView(getContext());
            horizontalScroll.setTag(getHorScrollTag());
        }

        RelativeLayout.LayoutParams proxyLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        horizontalScroll.setLayoutParams(proxyLayoutParams);

        // Enable/disable scrollbars
        horizontalScroll.setHorizontalScrollBarEnabled(containerData.isShowScrollIndicators());

        // Same as the vertical case on the x axis: a union left of -80 scrolls 80 px to the right
        // after 500 ms.
        final int offset = -contentBounds.left;
        if (offset != 0) {
            horizontalScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    horizontalScroll.scrollTo(offset, 0);
                }
            }, 500);
        }
    }

    /**
     * Built from the container id, so nested containers get different tags for findViewWithTag.
     */
    private String getVerScrollTag() {
        return containerData.getId() + "ver_scroll";
    }

    private String getHorScrollTag() {
        return containerData.getId() + "hor_scroll";
    }

    /**
     * Children are laid out again with the new scale and orientation, but attachScrollViews is not
     * run again, so the scroll arrangement chosen at construction stays.
     */
    @Override
    public void updateLayout(RelativeLayout.LayoutParams viewLayout, float scale, boolean landscape, boolean forceUpdate) {
        super.updateLayout(viewLayout, scale, landscape, forceUpdate);
        layoutOverlays(landscape, forceUpdate);
    }

    /**
     * Matches on swipe mode alone, whatever the trigger's event type.
     */
    private boolean hasSwipeTrigger(Folio.SwipeMode swipeMode) {
        boolean result = false;
        List<TriggerItem> triggers = containerData.getEvents();
        if (triggers != null && !triggers.isEmpty()) {
            for (TriggerItem trigger : triggers) {
                if (trigger.getSwipeMode() == swipeMode) {
                    result = true;
                }
            }
        }
        return result;
    }


    private boolean detectTapActions() {
        Map<String, Action> actions = overlayData.getActions();
        // Only "click" and "doubleclick" count. A map holding other actions does not make the
        // container take taps.
        return (actions != null && actions.size() > 0 && (actions.containsKey("click") || actions.containsKey("doubleclick")));
    }

    private boolean detectChangeStateTrigger() {
        boolean result = false;
        List<TriggerItem> triggers = containerData.getEvents();
        if (triggers != null && !triggers.isEmpty()) {
            for (int index = 0; index < triggers.size(); index++) {
                if (triggers.get(index).getEvent().equals("changeState")) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    protected void onAttachedToWindow() {
        // Always switch back to startState when attaching a container to the window:
        containerData.switchToState((String)null);
        super.onAttachedToWindow();
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Reset on start of gesture
        swipeFired = false;
        // The accumulated distance and swipeFired start over at each touch down, so separate
        // gestures do not add up.
        scrollOffset = 0;
        return consumesTouch;
    }

    @Override
    protected boolean needsParentIntercept() {
        return hasChangeStateTrigger;
    }

    /**
     * The action runs before the analytics event is sent. Without a click action it returns false
     * and the tap is not claimed.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {

        Map<String, Action> actions = overlayData.getActions();
        if (actions != null && actions.size() > 0) {
            Action clickAction = actions.get("click");
            if (clickAction != null) {
                clickAction.run(null);
                // Notify analytics loggers
                AnalyticsTracker.trackEvent(containerData.getFolio().getIssue(), "container", null, containerData.getId());
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return consumesTouch;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {

        Map<String, Action> actions = overlayData.getActions();
        if (actions != null && actions.size() > 0) {
            Action clickAction = actions.get("doubleclick");
            if (clickAction != null) {
                clickAction.run(null);
                // Notify analytics loggers
                AnalyticsTracker.trackEvent(containerData.getFolio().getIssue(), "container", null, containerData.getId());
                return true;
            }
        }
        return false;
    }


    /**
     * Returns true if any trigger is "scroll" or "changeState", even when the swipe axis does not
     * match. GestureDetector gives distance as the previous position minus the new one, so moving
     * the finger left or up gives positive values.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean result = false;

        List<TriggerItem> triggers = containerData.getEvents();
        if (triggers != null && !triggers.isEmpty()) {
            for (int index = 0; index < triggers.size(); index++) {
                TriggerItem trigger = triggers.get(index);
                String type = trigger.getEvent();
                switch (type) {
                    case "scroll":
                        // Consume scroll triggers
                        result = true;
                        break;
                    case "changeState":
                        Folio.SwipeMode mode = trigger.getSwipeMode();
                        if (mode == Folio.SwipeMode.HORIZONTALSWIPE) {
                            handleSwipe(distanceX, trigger);
                        } else if (mode == Folio.SwipeMode.VERTICALSWIPE) {
                            handleSwipe(distanceY, trigger);
                        }
                        result = true;
                        break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Velocities are ignored. The fling counts as the whole displacement from the down event
        // to the up event, with the same sign rule as onScroll.
        return onScroll(e1, e2, e1.getX() - e2.getX(), e1.getY() - e2.getY());
    }

    /**
     * Returns true only when the threshold is crossed for the first time in this gesture. If
     * dpToPx(50) gives 100, a left swipe of 120 px gives scrollOffset 120. Direction is (120 > 0)
     * == isReversed, so renderPage gets false for a normal trigger and true for a reversed one.
     * Its second argument is true when circular swiping is not allowed.
     */
    private boolean handleSwipe(float delta, TriggerItem trigger) {
        boolean result = false;
        // The threshold is 50 dp; the delta is already in pixels and is accumulated as a float.
        int threshold = PPApplication.dpToPx(50);
        scrollOffset += delta;
        if (Math.abs(scrollOffset) > threshold && !swipeFired) {
            // Notify analytics loggers
            AnalyticsTracker.trackEvent(containerData.getFolio().getIssue(), "container", null, containerData.getId());
            result = scrollOffset > 0 == trigger.isReversed();
            containerData.renderPage(result, !containerData.isAllowCircularSwiping(), containerData.getStateTransitionDuration(), null);
            swipeFired = true;
            result = true;
        }
        return result;
    }
}
