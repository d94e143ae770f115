/*
 * Runs a ViewFadeRunnable once on a plain View and checks the visibility it leaves.
 */
package com.ralsavia.paperlitsp.presentation.view.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Home's loading overlay is faded in and out by its visibility: a fade-in shows the view at once, so that a fade-out
 * asked before the animation's first frame (a feed shows and hides it in one go) is not skipped as already hidden.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewFadeRunnableTest {

	@Test
	public void aFadeInShowsTheViewBeforeItsFirstFrame() {
		View overlay = new View(RuntimeEnvironment.getApplication());
		// Starting from GONE means the fade-in must change the visibility itself instead of
		// finding the view already shown.
		overlay.setVisibility(View.GONE);

		// run is called directly with no looper pass, so the check happens before any animation
		// frame.
		new ViewFadeRunnable(overlay, RuntimeEnvironment.getApplication(), View.VISIBLE).run();

		assertEquals(View.VISIBLE, overlay.getVisibility());
	}
}
