/*
 * Writes strings through one StringSetPreferences instance, then reads them back through a second
 * instance built for the same key, checking duplicates, removal results and that another key is
 * kept apart.
 */
package com.ralsavia.reader.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringSetPreferencesTest {

	@Test
	public void stringsAddedAreStoredUnderTheKeyAndRemovedOnce() {
		Application app = RuntimeEnvironment.getApplication();
		StringSetPreferences urls = new StringSetPreferences("visited", app);
		urls.addString("http://a");
		// The same string added twice must be stored only once, as the singleton set below
		// expects.
		urls.addString("http://a");

		StringSetPreferences reread = new StringSetPreferences("visited", app);
		assertEquals(Collections.singleton("http://a"), reread.getStringSet());
		assertTrue(reread.removeString("http://a"));
		// A second removal of the same string reports false, since nothing is left to remove.
		assertFalse(reread.removeString("http://a"));
		assertTrue(new StringSetPreferences("other", app).getStringSet().isEmpty());
	}
}
