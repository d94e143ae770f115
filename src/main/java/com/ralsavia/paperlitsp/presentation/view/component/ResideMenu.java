/*
 * Hosts a background image and two scrollable item columns under the activity's own content, which
 * it takes over from the window's decor view. openMenu shows both columns, brings them above the
 * content and shrinks the content while sliding it sideways. close hides the columns and restores
 * full size. open and openDirection record the current state. Touch handling remembers where a
 * gesture began and sets swipeHandled once that gesture's outcome is decided. destroy undoes the
 * decor swap and empties both columns.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.special.ResideMenu.ResideMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The side menu of the home screen. Once attached (attachView), it takes the activity's content
 * into itself: opening the menu scales the content down to one side and shows the main items
 * (direction 0, on the left) with the footer items (direction 1) at its foot, over the menu
 * background. The activity routes every
 * touch through dispatchTouchEvent, which opens a menu on a horizontal swipe (unless its direction
 * is disabled or the swipe starts on an ignored view) and closes an open menu on a tap on the
 * content.
 */
public class ResideMenu extends FrameLayout {

    /**
     * These are indexes into the two-slot arrays below. Slot 0 is the full-height main column and
     * slot 1 is the bottom-aligned footer column. Opening in direction 1 slides the content the
     * other way.
     */
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private static final int ANIMATION_MS = 250;

    private final ImageView background;
    private final ScrollView[] menuScrolls = new ScrollView[2];
    private final LinearLayout[] menuLayouts = new LinearLayout[2];
    /**
     * One list per slot, kept in step with the child views of the matching menuLayouts entry by
     * setMenuItems and destroy.
     */
    private final List<List<ResideMenuItem>> menuItems = new ArrayList<>();
    /**
     * Flags are only ever set to true; no call clears them.
     */
    private final boolean[] swipeDisabled = new boolean[2];
    /**
     * Besides blocking swipes, the first usable entry also decides which window the menu attaches
     * to.
     */
    private final List<View> ignoredViews = new ArrayList<>();
    /**
     * A swipe must travel more than three times this distance before it can open a menu.
     */
    private final int touchSlop;

    private ViewGroup decorView;
    private View activityContent;
    private OnClickListener listener;
    /**
     * The default scale shows the content at half size while a menu is open.
     */
    private float scaleValue = 0.5f;
    private boolean open;
    private int openDirection = DIRECTION_LEFT;
    private float downX;
    private float downY;
    /**
     * True once the current gesture's outcome is known: it opened a menu, was rejected, or began
     * on an ignored view or on the menu. From then on ACTION_MOVE stops testing for a swipe until
     * the next ACTION_DOWN.
     */
    private boolean swipeHandled;

    public ResideMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added first so it stays underneath the columns and the content.
        addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int direction = 0; direction < 2; direction++) {
            menuItems.add(new ArrayList<ResideMenuItem>());
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            ScrollView scroll = new ScrollView(context);
            scroll.addView(layout);
            // Columns start hidden; only openMenu makes them visible and close hides them again.
            scroll.setVisibility(GONE);
            // Slot 0 fills the height and is centred vertically at the start edge. Slot 1 wraps
            // its items and sits at the bottom start corner.
            LayoutParams params = direction == DIRECTION_LEFT
                    ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
            addView(scroll, params);
            menuScrolls[direction] = scroll;
            menuLayouts[direction] = layout;
        }
    }

    /**
     * Receives the clicks of the menu items (each carries its action in its tag).
     */
    public void setListener(OnClickListener listener) {
        this.listener = listener;
        // Covers items added earlier; setMenuItems applies the current listener to items added
        // later.
        for (List<ResideMenuItem> items : menuItems) {
            for (ResideMenuItem item : items) {
                item.setOnClickListener(listener);
            }
        }
    }

    /**
     * The size of the content while a menu is open, 1 being full size.
     */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void setSwipeDirectionDisable(int direction) {
        swipeDisabled[direction] = true;
    }

    /**
     * Swipes that start on this view do not open the menu. The first attached view also attaches
     * the menu to its window: the window's content moves into the menu.
     */
    public void attachView(View view) {
        ignoredViews.add(view);
        // Only the first view whose root is a ViewGroup performs the swap; later calls only add to
        // ignoredViews. The decor's child at index 0 is treated as the activity content.
        if (decorView == null && view.getRootView() instanceof ViewGroup) {
            decorView = (ViewGroup) view.getRootView();
            activityContent = decorView.getChildAt(0);
            // The content must leave the decor before it is added here, because Android refuses to
            // add a view that still has a parent.
            decorView.removeViewAt(0);
            addView(activityContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Inserting at index 0 puts the menu exactly where the content used to be in the
            // decor.
            decorView.addView(this, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public List<ResideMenuItem> getMenuItems(int direction) {
        // Returns a copy, so changing the list does not change the menu; use setMenuItems to do
        // that.
        return new ArrayList<>(menuItems.get(direction));
    }

    public void setMenuItems(List<ResideMenuItem> items, int direction) {
        // Replaces the slot's items rather than appending; an empty list empties the slot.
        List<ResideMenuItem> current = menuItems.get(direction);
        current.clear();
        menuLayouts[direction].removeAllViews();
        for (ResideMenuItem item : items) {
            // An item still inside another layout is detached first, for example one being moved
            // from the other slot, because addView would refuse it otherwise.
            if (item.getParent() instanceof ViewGroup) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            if (listener != null) {
                item.setOnClickListener(listener);
            }
            current.add(item);
            menuLayouts[direction].addView(item);
        }
    }

    public void setBackgroundFromUrlString(String url) {
        // A null URL clears the background image.
        background.setImageURI(url == null ? null : Uri.parse(url));
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Reports the same flag as isOpen.
     */
    public boolean isShowing() {
        return open;
    }

    public void openMenu(int direction) {
        // Before attachView has run there is no content to move, so the call is ignored and open
        // stays false.
        if (activityContent == null) {
            return;
        }
        open = true;
        openDirection = direction;
        // The footer shows with the main items, over their lower end.
        menuScrolls[DIRECTION_LEFT].setVisibility(VISIBLE);
        menuScrolls[DIRECTION_RIGHT].setVisibility(VISIBLE);
        // Both columns are raised above the content view, which was added after them; close later
        // raises the content again.
        menuScrolls[DIRECTION_LEFT].bringToFront();
        menuScrolls[DIRECTION_RIGHT].bringToFront();
        // Worked example: with a width of 1080 and a scale of 0.5, shift is 1080·0.75 = 810, so
        // the content slides 405 px toward the end edge for direction 0 and −405 px for direction
        // 1.
        float shift = getWidth() * (1 - scaleValue / 2) * (direction == DIRECTION_LEFT ? 1 : -1);
        activityContent.animate().scaleX(scaleValue).scaleY(scaleValue).translationX(shift / 2)
                .setDuration(ANIMATION_MS).start();
    }

    public void closeMenu() {
        close(ANIMATION_MS);
    }

    public void closeMenuInstantly() {
        close(0);
    }

    public void hideMenu(int direction) {
        if (open && openDirection == direction) {
            closeMenu();
        }
    }

    public void toggleMenu() {
        if (open) {
            closeMenu();
        } else {
            // Direction 1 is chosen only when slot 0 swipes are disabled and slot 1 swipes are
            // not. In every other case, including both disabled, the menu opens in direction 0.
            openMenu(swipeDisabled[DIRECTION_LEFT] && !swipeDisabled[DIRECTION_RIGHT] ? DIRECTION_RIGHT : DIRECTION_LEFT);
        }
    }

    private void close(int duration) {
        open = false;
        menuScrolls[0].setVisibility(GONE);
        menuScrolls[1].setVisibility(GONE);
        if (activityContent != null) {
            // Cancelling stops a still-running open animation from fighting the closing one.
            activityContent.animate().cancel();
            // A duration of 0 from closeMenuInstantly restores full size at once.
            activityContent.animate().scaleX(1f).scaleY(1f).translationX(0f).setDuration(duration).start();
            // Raises the content back over the hidden columns so it receives touches again.
            activityContent.bringToFront();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                // A gesture that starts on an ignored view, or on the menu while it is open, is
                // settled at once and never tested for a swipe. Its events still reach the
                // children below.
                swipeHandled = isOnIgnoredView(ev) || open && !isOnContent(ev);
                // A tap on the shrunken content only closes the menu; the down event is consumed
                // and not passed to the content.
                if (open && isOnContent(ev)) {
                    closeMenu();
                    swipeHandled = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swipeHandled && !open) {
                    float dx = ev.getRawX() - downX;
                    float dy = ev.getRawY() - downY;
                    // Worked example: with a touchSlop of 24, a swipe needs |dx| > 72 and |dx| >
                    // 2|dy|. dx 100 with dy 40 qualifies, while dx 100 with dy 60 does not.
                    if (Math.abs(dx) > touchSlop * 3 && Math.abs(dx) > 2 * Math.abs(dy)) {
                        // A rightward swipe opens slot 0 and a leftward one opens slot 1.
                        int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
                        // Even a disabled direction settles the gesture, so turning back within
                        // the same gesture cannot open the other side.
                        swipeHandled = true;
                        if (!swipeDisabled[direction]) {
                            openMenu(direction);
                            // A copy of this move is sent to the children as ACTION_CANCEL so a
                            // view tracking the press ends it. The copy is recycled afterwards.
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                            return true;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isOnContent(MotionEvent ev) {
        return activityContent != null && contains(activityContent, ev);
    }

    private boolean isOnIgnoredView(MotionEvent ev) {
        for (View view : ignoredViews) {
            // Hidden ignored views do not block swipes.
            if (view.isShown() && contains(view, ev)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(View view, MotionEvent ev) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // The view's visible rectangle is compared with the event's raw coordinates.
        return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }

    /**
     * Gives the window its content back and drops the menu items.
     */
    public void destroy() {
        // Reverses attachView: the content leaves this layout, the menu leaves the decor, and the
        // content returns to index 0.
        if (decorView != null && activityContent != null) {
            activityContent.animate().cancel();
            removeView(activityContent);
            decorView.removeView(this);
            decorView.addView(activityContent, 0);
        }
        for (int direction = 0; direction < 2; direction++) {
            menuLayouts[direction].removeAllViews();
            menuItems.get(direction).clear();
        }
        // With decorView cleared, a later attachView can attach the menu again. The listener and
        // disabled flags are kept.
        decorView = null;
        activityContent = null;
        ignoredViews.clear();
    }
}
