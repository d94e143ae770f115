/*
 * Runs the startup gate. Setting the navigator starts the auth load, and its result decides
 * whether startup ends at once or waits for a web content dialog. On success, a non-empty billing
 * token is used for a Firebase custom-token sign-in whose result is delivered to a completion
 * listener, while navigation goes on without waiting for it. When the modal info reports it is
 * showing, an open request is broadcast locally and a receiver waits for the dialog's dismiss
 * broadcast. After that, the modal is marked dismissed and the navigator is told that startup has
 * finished.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ralsavia.paperlitcore.domain.BillingInfo;
import com.ralsavia.paperlitcore.domain.ModalInfo;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitcore.manager.StringUtils;
import com.ralsavia.paperlitsp.business.interactor.SessionStore;
import com.ralsavia.paperlitsp.business.interactor.ShelfInteractor;
import com.ralsavia.reader.logging.Logger;

public class StartupPresenter implements Lifecycle {

    private final ShelfInteractor authService;
    private final SessionStore sessionStore;
    private ModalInfo webContentInfo;
    private BillingInfo loginInfo;
    private FirebaseUser currentUser;
    private FirebaseAuth firebaseAuth;
    private Context context;

    private Navigator navigator;

    /**
     * Unregisters itself before finishing, so a second dismiss broadcast does not run
     * finishStartup again.
     */
    private BroadcastReceiver dismissReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            finishStartup();
        }
    };

    private ShelfInteractor.AuthCallback authCallback = new ShelfInteractor.AuthCallback() {

        @Override
        public void onSuccess(BillingInfo info, ModalInfo webContentInfo) {
            onAuthSuccess(info, webContentInfo);
        }

        @Override
        public void onError(PurchaseError error) {
            onAuthError(error);
        }
    };

    public StartupPresenter(Context context, ShelfInteractor authService, SessionStore sessionStore) {
        this.context = context;
        this.authService = authService;
        this.sessionStore = sessionStore;

        firebaseAuth = FirebaseAuth.getInstance();
    }

    /**
     * Must be called before the auth result arrives, since the success path reads the navigator;
     * each call starts another load.
     */
    public void setNavigator(Navigator navigator) {
        this.navigator = navigator;
        startAuth();
    }

    private void startAuth() {
        authService.load(authCallback);
    }

    private void onAuthSuccess(BillingInfo info, ModalInfo webContentInfo) {

        loginInfo = info;
        this.webContentInfo = webContentInfo;

        String token = loginInfo.getBillingToken();

        if (!StringUtils.isEmpty(token)) {
            // currentUser is set only when the sign-in task succeeds; a failure is only logged.
            firebaseAuth.signInWithCustomToken(token).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    currentUser = firebaseAuth.getCurrentUser();
                } else {
                    Logger.debug("StartupPresenter signInWithCustomToken: failure");
                }
            });
        }

        if (isWebContentShowing(webContentInfo)) {
            openWebContent(webContentInfo);
        } else {
            navigator.onStartupFinished();
        }
    }

    private void openWebContent(ModalInfo webContentInfo) {

        Intent intent = new Intent("PPNativeHomeActivity.openWebContent");
        intent.putExtra("PPNativeHomeActivity.webContentUrl", webContentInfo.getViewUrl());

        // The forced flag is sent as both the close-button extra and the disable-back extra.
        boolean closeButtonVisible = webContentInfo.isForced();
        intent.putExtra("PPNativeHomeActivity.webContentCloseButtonEnabled", closeButtonVisible);
        intent.putExtra("PPNativeHomeActivity.webContentDisableBackButton", closeButtonVisible);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // The dismiss receiver is registered after the open request is sent; finishStartup later
        // reads the webContentInfo stored by onAuthSuccess.
        LocalBroadcastManager.getInstance(context).registerReceiver(dismissReceiver, new IntentFilter("WebDialogFragment.onDismiss"));
    }

    private boolean isWebContentShowing(ModalInfo webContentInfo) {
        return webContentInfo.isShowing();
    }

    private void onAuthError(PurchaseError error) {
    }

    /**
     * Needs webContentInfo from a successful auth, because its modal id is recorded before
     * navigation.
     */
    private void finishStartup() {
        sessionStore.markDismissed(context, webContentInfo.getModalId());
        navigator.onStartupFinished();
    }

    /**
     * Asks the auth service to refresh and removes the dismiss receiver, so a dismissal after
     * detach does not reach finishStartup.
     */
    @Override
    public void onDetach() {
        authService.refresh();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(dismissReceiver);
    }

    public interface Navigator {
        void onStartupFinished();
    }
}
