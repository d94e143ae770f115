/*
 * Feeds made-up down and up events straight into a TocFragment and advances the paused main looper
 * by hand, counting how often the tap callback runs.
 */
package com.ralsavia.readers.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The reader's touch areas: a single tap toggles the toolbar, a double tap does not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TocFragmentTest {

    private int taps;
    /**
     * The callback only counts calls; onTouch is given a null view throughout.
     */
    private final TocFragment touchArea = new TocFragment(RuntimeEnvironment.getApplication(), () -> taps++);

    private void tap() {
        long down = SystemClock.uptimeMillis();
        touchArea.onTouch(null, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // The press is held for 40 ms of looper time at one fixed point before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        touchArea.onTouch(null, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 50, 0));
    }

    @Test
    public void singleTapIsPassedOnOnceNoSecondTapCanFollow() {
        tap();
        // Nothing yet: the single tap is passed on only after the double-tap timeout has run out
        // with no second tap.
        assertEquals(0, taps);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
        assertEquals(1, taps);
    }

    @Test
    public void doubleTapIsNotTakenForASingleTap() {
        tap();
        // The second tap starts 60 ms later, well inside the double-tap timeout, so the two taps
        // form a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        tap();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
        assertEquals(0, taps);
    }
}
