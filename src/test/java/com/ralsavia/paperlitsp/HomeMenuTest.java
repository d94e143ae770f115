package com.ralsavia.paperlitsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Home's side menu, booted as the start does: the menu button opens it with the configuration's items, back closes
 * it, and a second back leaves home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class HomeMenuTest {

	@ClassRule
	public static final ExternalResource BACKEND = AppStart.BACKEND;

	@Test
	public void menuButtonShowsTheConfiguredItemsAndBackClosesTheMenuThenLeavesHome() throws Exception {
		List<AppStart.Screen> screens = AppStart.run(null, null, "Menu|back|back");

		AppStart.Screen menu = screens.get(2);
		assertEquals(PPNativeHomeActivity.class.getName(), menu.activity);
		assertTrue(menu.texts.toString(), menu.texts.containsAll(Arrays.asList("Newsstand", "Archive", "Settings")));
		AppStart.Screen closed = screens.get(3);
		assertEquals(PPNativeHomeActivity.class.getName(), closed.activity);
		assertFalse(closed.texts.contains("Settings"));
		// The second back finished home: its screen is the last, taken after the step.
		assertEquals(5, screens.size());
	}
}
