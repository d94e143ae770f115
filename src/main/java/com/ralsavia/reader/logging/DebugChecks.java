/*
 * Offers assertion helpers that never throw, so execution always continues past a failed check.
 * The not-null variants reduce to a boolean check. A false condition is reported only when Logger
 * says logging is enabled, as an error that names the first stack frame outside this class.
 */
package com.ralsavia.reader.logging;

/**
 * Debug checks: they run only while logging is enabled (debug builds). A failed check is reported as an
 * error in the log, with the place it failed, and the program goes on (the callers handle the case
 * themselves, e.g. "unknown overlay type ... was ignored").
 */
public final class DebugChecks {

    private DebugChecks() {
    }

    public static void assertTrue(boolean condition) {
        assertTrueWithMessage(condition, "check failed");
    }

    public static void assertTrueWithMessage(boolean condition, String message) {
        if (!condition && Logger.isEnabled()) {
            fail(message);
        }
    }

    public static void assertNotNull(Object value) {
        assertNotNullWithMessage(value, "unexpected null value");
    }

    public static void assertNotNullWithMessage(Object value, String message) {
        assertTrueWithMessage(value != null, message);
    }

    private static void fail(String message) {
        // A fresh Throwable captures the current stack, and frames belonging to this class are
        // skipped, so the reported place is the line that called the check rather than fail or
        // assertTrueWithMessage.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Stays empty if every frame belongs to this class, in which case the message is logged
        // without a location.
        String where = "";
        for (StackTraceElement element : stack) {
            if (!element.getClassName().equals(DebugChecks.class.getName())) {
                where = " at " + element;
                break;
            }
        }
        Logger.error("DebugChecks - " + message + where);
    }
}
