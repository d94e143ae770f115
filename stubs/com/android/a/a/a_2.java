// Stand-in for com.android.a.a.a (an outside SDK that the code names only by its obfuscated name, here with the
// tree's _2 suffix; not identified, so not rebuilt): a per-app singleton told when reader activities are created,
// resumed and destroyed. It does nothing with them.
package com.android.a.a;

import android.app.Activity;
import android.content.Context;

public final class a_2 {

    private static final a_2 INSTANCE = new a_2();

    private a_2() {
    }

    public static a_2 a(Context context) {
        return INSTANCE;
    }

    /** An activity was created. */
    public void a(Activity activity) {
    }

    /** An activity was destroyed. */
    public void b(Activity activity) {
    }

    /** An activity was resumed. */
    public void c(Activity activity) {
    }
}
