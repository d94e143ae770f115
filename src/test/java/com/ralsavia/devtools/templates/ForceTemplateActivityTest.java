/*
 * Robolectric tests that start ForceTemplateActivity with a template value and check its toast,
 * that it finishes, and what ForcedTemplateStore then reports. force builds the launch intent and
 * store opens a new store on the same application, so the assertions read what the activity left
 * behind rather than anything it holds itself.
 */
package com.ralsavia.devtools.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForceTemplateActivityTest {

    /**
     * The template travels inside a nested Bundle under "devTools.Extras", not as a top-level
     * extra, and a null template is put in as a null string. Only create() runs, so the activity
     * finishes during onCreate.
     */
    private ForceTemplateActivity force(String template) {
        Bundle extras = new Bundle();
        extras.putString("template", template);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForceTemplateActivity.class)
                .putExtra("devTools.Extras", extras);
        return Robolectric.buildActivity(ForceTemplateActivity.class, intent).create().get();
    }

    private ForcedTemplateStore store() {
        return new ForcedTemplateStore(RuntimeEnvironment.getApplication());
    }

    @Test
    public void forcedTemplateIsStoredUntilTheDefaultClearsIt() {
        // A comma-separated value is kept as a list in the given order, here two entries.
        ForceTemplateActivity activity = force("home7,home7_grid");

        assertTrue(activity.isFinishing());
        assertEquals("Template forced: Template 3", ShadowToast.getTextOfLatestToast());
        assertTrue(store().isTemplateForced());
        assertEquals(Arrays.asList("home7", "home7_grid"), store().getForcedTemplates());

        // Passing the store's own default clears the forced state instead of storing it.
        force(ForcedTemplateStore.DEFAULT_TEMPLATE);

        assertEquals("Template back to the settings default", ShadowToast.getTextOfLatestToast());
        assertFalse(store().isTemplateForced());
        assertTrue(store().getForcedTemplates().isEmpty());
    }

    @Test
    public void missingTemplateClearsTheForcedOne() {
        force("tablet2");
        assertEquals(Arrays.asList("tablet2"), store().getForcedTemplates());

        // A launch with a null template clears the forced template just as the default does.
        force(null);

        assertFalse(store().isTemplateForced());
    }
}
