// Stand-in for debug.assertion.Assertions (a debug assertion helper, not served; the code also calls it by its
// obfuscated name d.a.a). A failed check is logged as an error with the place it failed, and the program goes on.
package debug.assertion;

import android.util.Log;

public final class Assertions {

    private Assertions() {
    }

    public static void assertNotNull(Object value) {
        assertTrue("unexpected null value", value != null);
    }

    public static void assertNotNull(String message, Object value) {
        assertTrue(message, value != null);
    }

    public static void assertTrue(boolean condition) {
        assertTrue("check failed", condition);
    }

    public static void assertFalse(boolean condition) {
        assertTrue("check failed", !condition);
    }

    public static void assertTrue(String message, boolean condition) {
        if (!condition) {
            Log.e("Assertions", "Assertion failed: " + message, new AssertionError(message));
        }
    }
}
