/*
 * Drives the app through a chain of touch steps with AppStart.run under Robolectric, then checks
 * every captured screen. Each screen must have no control faults, the walk must reach every step,
 * and it must end in the PDF reader showing Search. The class rule shares AppStart's backend with
 * the test.
 */
package com.ralsavia.paperlitsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralsavia.reader.pdf.PPPdfReaderActivity;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * On a phone of 360 by 740 dp, with native graphics: from the start, by touch, the coupon form of the first-start
 * dialog, the publication selection's Close, the side menu and its Settings, the credits, the paywall of the issue for
 * sale, and the PDF issue with its bars. Each tap must reach its view, and on each screen no control (a clickable view,
 * a text field or a text) may be 0 px, off the screen, covered by another view, empty or in its background's colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi", shadows = AppStart.LoadingWebView.class)
public class ScreenWalkTest {

	/**
	 * JUnit runs this resource's before and after once around the whole class.
	 */
	@ClassRule
	public static final ExternalResource BACKEND = AppStart.BACKEND;

	@Test
	public void eachScreenWithinThreeTouchesShowsItsControlsWhereATouchReachesThem() throws Exception {
		// Split on the bar this gives 13 touch steps for AppStart.run.
		String steps = "Redeem coupon|back|Close|Menu|Settings|back|Credits|back|Buy|back|Harbour lights|back|center";
		List<AppStart.Screen> screens = AppStart.run(null, null, steps);

		for (AppStart.Screen screen : screens) {
			// The message names the screen's png and its faults, so a failure points at its
			// screenshot.
			assertTrue(screen.png + ": " + screen.faults, screen.faults.isEmpty());
		}
		// Splash, home, a screen a step, and the reader, its advert and the reader again as the issue opens: a tap that
		// finds no view ends the walk.
		assertEquals(2 + steps.split("\\|").length + 3, screens.size());
		// With 13 steps the walk yields 2 + 13 + 3 = 18 screens, and the last is the reader.
		AppStart.Screen reader = screens.get(screens.size() - 1);
		assertEquals(PPPdfReaderActivity.class.getName(), reader.activity);
		// Printing texts on failure shows what the reader showed instead.
		assertTrue(reader.texts.toString(), reader.texts.contains("Search"));
	}
}
