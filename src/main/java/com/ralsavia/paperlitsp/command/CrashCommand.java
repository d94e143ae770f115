/*
 * Command whose execute always throws a CrashException, passed through sneakyThrow so that no
 * checked-exception declaration is needed.
 */
package com.ralsavia.paperlitsp.command;

import android.support.v4.app.FragmentActivity;

public final class CrashCommand extends ActionCommand {

    public CrashCommand(FragmentActivity activity, String action) {
        super(activity, action);
    }

    @Override
    public void execute() {
        throw sneakyThrow(new CrashException("Crash command launched!"));
    }

    // Throws any Throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic type erasure removes this cast at runtime, so the Throwable is thrown as it is,
        // with no ClassCastException.
        throw (T) thrown;
    }
}
