// Stand-in for debug.assertions.Assertions (a debug assertion helper, not served): a failed check is logged as an
// error with the place it failed, and the program goes on.
package debug.assertions;

import android.util.Log;

public final class Assertions {

    private Assertions() {
    }

    /** Checks that value is not null. */
    public static void check(String message, Object value) {
        if (value == null) {
            Log.e("Assertions", "Assertion failed: " + message, new AssertionError(message));
        }
    }
}
