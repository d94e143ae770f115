// Stand-in for com.facebook.stetho.Stetho (the Stetho debug bridge, not served): there is no Chrome DevTools
// connection here, so nothing is started.
package com.facebook.stetho;

import android.content.Context;

public final class Stetho {

    private Stetho() {
    }

    public static void initializeWithDefaults(Context context) {
    }
}
