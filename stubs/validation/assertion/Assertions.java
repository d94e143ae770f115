// Stand-in for validation.assertion.Assertions (a debug assertion helper, not served): a failed check is logged as
// an error with the place it failed, and the program goes on.
package validation.assertion;

import android.util.Log;

public final class Assertions {

    private Assertions() {
    }

    public static void isTrue(boolean condition) {
        if (!condition) {
            Log.e("Assertions", "Assertion failed", new AssertionError());
        }
    }
}
