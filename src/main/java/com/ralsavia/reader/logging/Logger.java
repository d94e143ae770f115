/*
 * Wraps android.util.Log with one fixed tag and a process-wide enabled flag. Verbose, debug and
 * info messages are dropped while the flag is off, but warn and error always go out. Every message
 * passes through String.valueOf, so a null message is logged as the text null instead of failing.
 */
package com.ralsavia.reader.logging;

import android.util.Log;

/**
 * The app's log. Every message goes to {@link android.util.Log} under one tag. Debug, verbose and info
 * messages are written only while logging is enabled (the application switches it off for release
 * builds); warnings and errors are always written.
 */
public final class Logger {

    static final String TAG = "Ralsavia";

    /**
     * volatile so that a change made on one thread is seen at once by logging calls on other
     * threads; it starts true, so everything is logged until setEnabled(false) runs.
     */
    private static volatile boolean enabled = true;

    private Logger() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void verbose(String message) {
        if (enabled) {
            Log.v(TAG, String.valueOf(message));
        }
    }

    public static void debug(String message) {
        if (enabled) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    /** Same as {@link #debug(String)}. */
    public static void log(String message) {
        debug(message);
    }

    public static void info(String message) {
        if (enabled) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /** Logs the class and method that called it. */
    public static void logMethodEntry() {
        if (!enabled) {
            return;
        }
        // Index 0 of the captured stack is this method itself, so index 1 is its caller; the
        // length check covers a runtime that returns a short or empty trace.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 1) {
            StackTraceElement caller = stack[1];
            String className = caller.getClassName();
            // Only the simple class name is kept: for a.b.Foo, lastIndexOf('.') finds the last dot
            // and the substring yields Foo; with no dot, -1 + 1 = 0 keeps the whole name.
            debug(className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName() + "()");
        }
    }
}
