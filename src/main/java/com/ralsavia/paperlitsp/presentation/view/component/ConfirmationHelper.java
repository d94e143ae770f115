/*
 * Keeps one shared dialog slot for the whole process. getInstance lazily creates the single helper
 * under the class lock. show always calls dismiss first, so any earlier dialog is closed and
 * forgotten before a new one is built for the given activity. Because of that order, a call for a
 * finishing or null activity still removes the old dialog.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.ralsavia.paperlitsp.R;

/**
 * The app-wide "loading failed, retry?" dialog. At most one is shown at a time; showing it again
 * replaces the one on screen, and dismiss() closes it.
 */
public class ConfirmationHelper {

    private static ConfirmationHelper instance;

    private Dialog dialog;

    public static synchronized ConfirmationHelper getInstance() {
        if (instance == null) {
            instance = new ConfirmationHelper();
        }
        return instance;
    }

    /**
     * Shows the dialog over the activity; its retry button runs onRetry. Nothing is shown for a
     * missing or finishing activity.
     */
    public void show(Activity activity, final Runnable onRetry) {
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.sp_loading_error)
                .setCancelable(true)
                .setPositiveButton(R.string.shell_retry, (d, which) -> onRetry.run())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The reference is cleared even when the dialog has already closed by itself, so the
        // helper holds no old activity's dialog after dismiss.
        dialog = null;
    }
}
