/*
 * Detects the end of a fling by polling. Every 50 ms it compares the view's scrollX with the last
 * sample; the first unchanged sample ends the fling and calls onScrollSettled once.
 */
package com.ralsavia.folioreader.view;

/**
 * Follows a fling of a StackHorScrollView: flinging from onFling until the scroll position stops
 * changing, then it lets the view settle its content once.
 */
public class ScrollGestureHelper {

	private static final long CHECK_INTERVAL_MS = 50;

	private final StackHorScrollView view;
	private boolean flinging;
	private int lastScrollX;

	private final Runnable checkScroll = new Runnable() {
		@Override
		public void run() {
			int x = view.getScrollX();
			// For example: onFling records 120, the check at 50 ms sees 340 and reposts, and the
			// check at 100 ms sees 340 again and settles.
			if (x == lastScrollX) {
				flinging = false;
				view.onScrollSettled();
			} else {
				lastScrollX = x;
				view.postDelayed(this, CHECK_INTERVAL_MS);
			}
		}
	};

	public ScrollGestureHelper(StackHorScrollView view) {
		this.view = view;
	}

	public void onFling() {
		flinging = true;
		lastScrollX = view.getScrollX();
		// Removing any pending check first keeps one polling chain per view, so a second fling
		// restarts the wait instead of doubling the callbacks.
		view.removeCallbacks(checkScroll);
		view.postDelayed(checkScroll, CHECK_INTERVAL_MS);
	}

	public boolean isFlinging() {
		return flinging;
	}
}
