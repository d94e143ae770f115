/*
 * Checks DeviceIdManager, a process-wide singleton. A listener that asks for the id before
 * initialize waits, and is called once initialize finds the id. initialize moves the id from the
 * legacy "pputilities_prefs" store into the current one, or generates an id when none is stored.
 * The id is then published to ApplicationState under "deviceId".
 */
package com.ralsavia.paperlitcore.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

import com.ralsavia.reader.ApplicationState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceIdManagerTest {

    /** The process-wide state the ids are published to; it is built once, with an id already stored. */
    private static ApplicationState state(Application app) {
        // ApplicationState.init is given an id to find: a temporary one is written only when the
        // store holds none and is removed right after, so the manager's store is left as the test
        // had it.
        SharedPreferences ids = app.getSharedPreferences("deviceidmanager_prefskey", Context.MODE_PRIVATE);
        boolean hadId = ids.contains("prefs_device_id");
        if (!hadId) {
            ids.edit().putString("prefs_device_id", "setup").commit();
        }
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ApplicationState state = ApplicationState.init(app, app.getResources().getDisplayMetrics(),
                windowManager.getDefaultDisplay(), null, null);
        if (!hadId) {
            ids.edit().remove("prefs_device_id").commit();
        }
        return state;
    }

    @Test
    public void aLegacyIdMovesToTheCurrentStoreAndReachesTheWaitingListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("pputilities_prefs", Context.MODE_PRIVATE).edit()
                .putString("prefs_device_id", "legacy-1").commit();
        DeviceIdManager manager = DeviceIdManager.getInstance();
        List<String> heard = new ArrayList<>();
        manager.requestDeviceId(app, heard::add);
        // Before initialize the request is only queued.
        assertTrue(heard.isEmpty());

        ApplicationState state = state(app);
        manager.initialize(state, app, null);

        assertEquals("legacy-1", manager.getDeviceId(app));
        // The id is moved, not copied: the legacy entry is gone afterwards.
        assertFalse(app.getSharedPreferences("pputilities_prefs", Context.MODE_PRIVATE).contains("prefs_device_id"));
        assertTrue(heard.contains("legacy-1"));
        assertEquals("legacy-1", state.getString("deviceId"));
    }

    @Test
    public void anIdIsGeneratedOnceAndKept() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceIdManager manager = DeviceIdManager.getInstance();
        ApplicationState state = state(app);

        manager.initialize(state, app, null);
        String deviceId = manager.getDeviceId(app);
        // A second initialize keeps the stored id rather than generating another.
        manager.initialize(state, app, null);

        assertTrue(deviceId.startsWith("A-"));
        assertEquals(deviceId, manager.getDeviceId(app));
        List<String> heard = new ArrayList<>();
        // Once an id exists, a request is answered before requestDeviceId returns.
        manager.requestDeviceId(app, heard::add);
        assertEquals(deviceId, heard.get(0));
    }
}
