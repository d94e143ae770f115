// Stand-in for org.acra.ACRA (the ACRA crash reporter, not rebuilt): there is no crash-report server here, so init
// only notes where reports would go; crashes are left to the default handler and nothing is sent.
package org.acra;

import android.app.Application;
import android.util.Log;

import org.acra.config.ACRAConfiguration;

/**
 * Unlike ACRA, no crash handler is installed.
 */
public final class ACRA {

    private ACRA() {
    }

    public static void init(Application application, ACRAConfiguration configuration) {
        Log.i("ACRA", "crash reports would go to " + configuration.formUri() + "; none are sent");
    }
}
