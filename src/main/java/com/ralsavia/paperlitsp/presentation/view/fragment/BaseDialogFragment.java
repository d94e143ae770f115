/*
 * Registers a local broadcast receiver in onCreate and unregisters it on dismiss, routes the
 * dialog's back press through an overridable hook, and removes the title feature while the dialog
 * is built, so subclasses get these on top of DialogFragment.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;

/**
 * Dialog fragment without a title bar that dismisses itself when a local
 * "DismissDialogCommand.dismiss" broadcast is received.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Unregisters itself before dismissing, so one broadcast closes the dialog once; onDismiss
     * then unregisters again.
     */
    private BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstantState) {
        super.onCreate(savedInstantState);
        // Paired with the unregister calls in onDismiss and in the receiver itself.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                dismissReceiver, new IntentFilter("DismissDialogCommand.dismiss"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The anonymous Dialog overrides onBackPressed so the back key calls onDialogBackPressed
        // instead of the default cancel, letting subclasses decide.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                onDialogBackPressed();
            }
        };
        configureWindow(dialog);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dismissReceiver);
    }

    /**
     * Sub-classes can override this method to intercept a true back press. The method only quits
     * the dialog with the default behavior.
     */
    protected void onDialogBackPressed() {
        dismiss();
    }

    private void configureWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature has to run before the window's content is set, which is why it is
            // applied here while the dialog is still being built.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
    }
}
