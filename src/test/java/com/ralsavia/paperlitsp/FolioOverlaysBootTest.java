package com.ralsavia.paperlitsp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ralsavia.folioreader.PPFolioReaderActivity;
import com.ralsavia.folioreader.view.overlay.FolioOverlayView;
import com.ralsavia.reader.PPApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The sample folio stack's overlays, placed on its page as the folio reader opens the issue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi", shadows = AppStart.LoadingWebView.class)
public class FolioOverlaysBootTest {

	@ClassRule
	public static final ExternalResource BACKEND = AppStart.BACKEND;

	@Test
	public void theFolioReaderPlacesTheStacksOverlaysOnItsPage() throws Exception {
		AppStart.run(null, null, "Harbour panorama|back");
		Activity reader = PPApplication.getCurrentActivity();
		assertTrue(String.valueOf(reader), reader instanceof PPFolioReaderActivity);

		List<String> overlays = new ArrayList<>();
		collect(reader.getWindow().getDecorView(), overlays);
		assertTrue(overlays.toString(), overlays.contains("SlideshowOverlayView") && overlays.contains("ButtonOverlayView"));
	}

	private static void collect(View view, List<String> overlays) {
		if (view instanceof FolioOverlayView && view.isShown()) {
			overlays.add(view.getClass().getSimpleName());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), overlays);
			}
		}
	}
}
