/*
 * Robolectric tests of DevToolsDialog, shown from an intent that carries a flag and an extras
 * bundle. A known flag shows its message and, on OK, starts the matching activity with the same
 * extras and finishes the host. An unknown flag finishes the host and starts nothing.
 */
package com.ralsavia.devtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.ralsavia.devtools.templates.ForceTemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testpurchaseremoval.ralsavia.com.debugtools.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DevToolsDialogTest {

    /**
     * Grants GET_ACCOUNTS first, builds a resumed FragmentActivity, and packs the flag and extras
     * into the intent that newInstance reads.
     */
    private FragmentActivity show(String flag, Bundle extras) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent intent = new Intent().putExtra("devTools.Flag", flag).putExtra("devTools.Extras", extras);
        DevToolsDialog.newInstance(intent).show(activity.getSupportFragmentManager(), "devtools");
        // executePendingTransactions attaches the dialog at once, so findFragmentByTag and the
        // dialog's view are ready; the looper idle then runs any work posted after that.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void confirmingStartsTheFlaggedActionWithItsExtras() {
        Bundle extras = new Bundle();
        extras.putString("template", "tablet2");
        FragmentActivity activity = show("force_template", extras);
        DevToolsDialog dialog = (DevToolsDialog) activity.getSupportFragmentManager().findFragmentByTag("devtools");

        assertEquals(activity.getString(R.string.devtools_force_template),
                ((TextView) dialog.getView().findViewById(R.id.tv_devtools_message)).getText().toString());
        // The click goes through the OK button's own click listener, as a user tap would.
        dialog.getView().findViewById(R.id.btn_devtools_ok).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForceTemplateActivity.class.getName(), started.getComponent().getClassName());
        // The extras bundle reaches the started activity unchanged.
        assertEquals("tablet2", started.getBundleExtra("devTools.Extras").getString("template"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownFlagClosesWithoutAction() {
        // Null extras are passed as well, so the dialog gets neither a known flag nor extras.
        FragmentActivity activity = show("format_disk", null);

        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
