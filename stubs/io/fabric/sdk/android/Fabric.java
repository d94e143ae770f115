// Stand-in for io.fabric.sdk.android.Fabric (the Fabric SDK, not rebuilt): there is no Fabric service here, so
// the kits are not started.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Unlike Fabric, the given kits never start.
 */
public final class Fabric {

    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
