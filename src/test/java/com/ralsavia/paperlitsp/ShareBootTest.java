package com.ralsavia.paperlitsp;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A reader's page shared from the start: the system chooser gets the page, the issue and the store link. Each test
 * boots in a sandbox of its own, as AppServicesTest says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class ShareBootTest {

	@ClassRule
	public static final ExternalResource BACKEND = AppStart.BACKEND;

	@Test
	@Config(instrumentedPackages = "com.ralsavia.reader.social")
	public void thePdfReadersShareCommandHandsThePageToTheChooser() throws Exception {
		assertShared(AppStart.run(null, null, "Harbour lights|back|center|More options|Share"), "Page 1 from issue Harbour lights, ");
	}

	@Test
	@Config(instrumentedPackages = "com.ralsavia.reader.share")
	public void theHpubReadersShareHandsThePageToTheChooser() throws Exception {
		assertShared(AppStart.run(null, null, "Download|center|Share"), "Page 1 from issue Gardens and letters, ");
	}

	private static void assertShared(List<AppStart.Screen> screens, String text) {
		String shared = String.join("\n", screens.get(screens.size() - 1).texts);
		assertTrue(shared, shared.contains("-> android.intent.action.CHOOSER\n     android.intent.extra.INTENT = -> android.intent.action.SEND"));
		assertTrue(shared, shared.contains("android.intent.extra.TEXT = " + text + "http://play.google.com/store/apps/details?id="));
	}
}
