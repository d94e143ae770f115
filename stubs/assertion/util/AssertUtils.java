// Stand-in for assertion.util.AssertUtils (a debug assertion helper, not served): a failed check is logged as an
// error with the place it failed, and the program goes on.
package assertion.util;

import android.util.Log;

public final class AssertUtils {

    private AssertUtils() {
    }

    public static void assertTrueWithMessage(String message, boolean condition) {
        if (!condition) {
            Log.e("Assertions", "Assertion failed: " + message, new AssertionError(message));
        }
    }
}
