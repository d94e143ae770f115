/*
 * Asks RalsaviaService off the main thread whether a feature is enabled for a product, and shows a
 * waiting dialog meanwhile. onPreExecute shows the dialog and doInBackground runs fetchResult.
 * onPostExecute passes the Boolean to notifyResult, which calls the callback first and then
 * dismisses the dialog.
 */
package com.ralsavia.billing;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.reader.fragment.dialogs.BaseLoadingDialog;

public class WaitingDialogTask extends AsyncTask {

    private final RalsaviaService repository;
    private final ResultCallback callback;
    private final String productId;
    private final Context context;
    private BaseLoadingDialog waitingDialog;

    public static class WaitingDialogFragment extends BaseLoadingDialog {
        @Override
        protected String getLoadingMessage() {
            return null;
        }
    }

    public WaitingDialogTask(Context context, RalsaviaService repository, ResultCallback callback, String productId) {
        this.context = context;
        this.repository = repository;
        this.callback = callback;
        this.productId = productId;
    }

    @Override
    protected void onPreExecute() {
        // The dialog needs a FragmentManager, so other contexts get no dialog and waitingDialog
        // stays null, which notifyResult checks for.
        if (context instanceof FragmentActivity) {
            waitingDialog = new WaitingDialogFragment();
            waitingDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "WAITING_DIALOG");
        }
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // A raw execute() hands an Object[], which is no Void[]: the check takes no arguments.
        return fetchResult();
    }

    protected Boolean fetchResult(Void... voids) {
        return repository.isFeatureEnabled(context, productId);
    }

    protected void notifyResult(Boolean featureEnabled) {
        super.onPostExecute(featureEnabled);
        if (callback != null) {
            callback.onResult(featureEnabled);
        }
        if (waitingDialog != null) {
            // dismissAllowingStateLoss avoids an exception when the activity has already saved its
            // state by the time the check finishes.
            waitingDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((Boolean) result);
    }
}
