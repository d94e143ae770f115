/*
 * Runs single sign-on login and account reset for the reader and keeps billing and analytics state
 * in step with the account. A Google sign-in through SocialConnector, or a direct loginWithSsoType
 * call, builds a payload that loginWithSsoCredentials submits on the background executor. On
 * success it stores the tracking id, shows a welcome message, syncs billing consumptions and
 * enables tracking. loginWithSso reverses this: after registerListener succeeds it ends the
 * connector's share if there is one, then resets the account, clears the stored id, restores
 * purchases and disables tracking. Most view updates are posted to mainExecutor and first check
 * that a view is attached.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.billing.services.BillingBinder;
import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.billing.tasks.ConsumptionSyncRunnable;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.LabelResolver;
import com.ralsavia.paperlitcore.domain.AppAccountList;
import com.ralsavia.paperlitcore.domain.PurchasedTransactionList;
import com.ralsavia.paperlitcore.domain.UserAccount;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.util.SocialConnector;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.dispatch.IssueStatusManager;
import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.factory.PurchasedIssueFactory;
import com.ralsavia.paperlitsp.presentation.issueselection.callbacks.GoogleSignInCallback;
import com.ralsavia.paperlitsp.presentation.issueselection.callbacks.PurchaseCallback;
import com.ralsavia.paperlitsp.presentation.view.SsoLoginView;
import com.ralsavia.paperlitsp.presentation.view.component.MessageNotifier;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;
import com.ralsavia.reader.model.issue.IssueAccessState;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.share.ShareFinishedListener;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.reader.support.PageStore;
import com.ralsavia.readers.BaseReaderActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoLoginPresenter implements Lifecycle {

    /**
     * Source of the purchase transactions that syncAndCheckDownloadable uses to decide an issue's
     * access state.
     */
    private final BillingManager transactionSource;
    /**
     * Tracking is switched on after a successful SSO login and off after the account is reset.
     */
    private final EventTracker readerSettings;
    /**
     * Used only in billing test mode, to push the opened issue's status.
     */
    private final IssueStatusUpdater issueSynchronizer;

    // region dependencies
    private final Context context;
    private final TaskRunner mainExecutor;
    private final TaskDispatcher backgroundExecutor;
    private final AppConfiguration configuration;
    /**
     * Receives the page selection that opens an issue in openIssue.
     */
    private final ReaderCallbacks downloadManager;
    private final PurchasedIssueFactory issueModelFactory;
    private final RalsaviaService loginManager;
    /**
     * Shows the welcome message on whichever activity PPApplication reports as current.
     */
    private final MessageNotifier notifier;
    // endregion

    private SsoLoginView view;
    /**
     * Set only by launchGoogleSignIn and null until then; every use checks for null first.
     */
    private SocialConnector ssoSession;
    /**
     * Set when the billing service connects in bindBillingService and cleared if it disconnects.
     */
    private BillingSPService billingService;

    public SsoLoginPresenter(Context context, RalsaviaService loginManager, TaskDispatcher backgroundExecutor, TaskRunner mainExecutor,
                             AppConfiguration configuration, ReaderCallbacks downloadManager, PurchasedIssueFactory issueModelFactory,
                             BillingManager transactionSource, EventTracker readerSettings, MessageNotifier notifier) {
        this.context = context;
        this.loginManager = loginManager;
        this.configuration = configuration;
        this.downloadManager = downloadManager;
        this.mainExecutor = mainExecutor;
        this.backgroundExecutor = backgroundExecutor;
        this.issueModelFactory = issueModelFactory;
        this.transactionSource = transactionSource;
        this.readerSettings = readerSettings;
        this.notifier = notifier;
        // Fetched from the updater's singleton rather than passed in like the other dependencies.
        issueSynchronizer = IssueStatusUpdater.getInstance();
    }

    // region presenter lifecycle
    @Override
    public void onDetach() {
        if (ssoSession != null) {
            // The view field is not cleared here, so hasView keeps returning true until attachView
            // is called with null.
            ssoSession.disconnect();
        }
    }
    // endregion

    public void attachView(SsoLoginView view) {
        this.view = view;
    }

    // region ssoSession logic
    public void startGoogleSignIn(Activity activity) {
        // Google sign-in starts only when the google_sso_oauth2 string resource is non-empty;
        // otherwise the call does nothing.
        if (!TextUtils.isEmpty(activity.getString(R.string.google_sso_oauth2))) {
            launchGoogleSignIn(activity);
        }
    }

    private void launchGoogleSignIn(Activity activity) {
        // The connector is replaced on each call, so only the newest one receives
        // onActivityResult, onDetach and dispose.
        GoogleSignInCallback callback = new GoogleSignInCallback(this);
        ssoSession = new SocialConnector(activity, callback);
        ssoSession.connect();
    }

    public void loginWithSsoType(String providerName, JSONObject authData) {
        // For example, providerName "google" with authData {"idToken":"x"} submits
        // {"credentials":{"idToken":"x"},"loginType":"google"}.
        loginWithSsoCredentials(buildLoginPayload(providerName, authData));
    }

    private JSONObject buildLoginPayload(String name, JSONObject authData) {
        JSONObject data = new JSONObject();
        try {
            data.put("credentials", authData);
            data.put("loginType", name);
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed, and the partly filled object is still
            // returned and submitted.
            ThrowableExtension.printStackTrace(e);
        }
        return data;
    }
    // endregion

    // region connections
    public void onStart() {
        // Runs on the caller's thread, unlike showLoading, which posts to mainExecutor.
        hideLoading();
    }

    public void loginWithSso() {
        showLoading();
        // registerListener runs on the background executor; its callbacks may arrive on any
        // thread, so view work goes through showMessage.
        backgroundExecutor.execute(() -> loginManager.registerListener(context, new RalsaviaService.ServiceCallback() {
            @Override
            public void onSuccess(AppAccountList accountList) {
                ShareFinishedListener sharefinished = () -> completeSsoLogin();
                // When a Google connector exists, its share must finish before completeSsoLogin
                // runs; without one, the account reset starts at once.
                if (ssoSession != null) {
                    ssoSession.share(sharefinished);
                } else {
                    sharefinished.onFinished();
                }
            }

            @Override
            public void onFailure(String message) {
                // Failure passes false, so view.showLoading is not called after hideProgress.
                showMessage(message, false);
            }
        }));
    }

    private void hideLoading() {
        if (view != null) {
            view.hideLoading();
        }
    }

    public void loginWithSsoCredentials(JSONObject authData) {
        showLoading();
        backgroundExecutor.execute(() -> {
            try {
                // The payload is either built by buildLoginPayload or supplied directly by the
                // caller.
                loginManager.submitPurchase(context, authData, new RalsaviaService.ServiceCallback() {
                    @Override
                    public void onSuccess(AppAccountList accountList) {
                        // Order on success: store the tracking id, show the welcome text, bind
                        // billing to sync consumptions, then enable tracking.
                        saveUserId(accountList);
                        showWelcomeMessage();
                        bindBillingService(context);
                        readerSettings.setTrackingEnabled(true);
                    }

                    @Override
                    public void onFailure(String message) {
                        if (ssoSession != null) {
                            // On failure the connector's share is called with a null listener
                            // before the error is shown.
                            ssoSession.share(null);
                        }
                        showMessage(message, true);
                    }
                });
            } catch (Exception e) {
                // Exceptions thrown by submitPurchase itself, rather than reported through
                // onFailure, end in the generic "Error" message.
                ThrowableExtension.printStackTrace(e);
                showMessage("Error", true);
            }
        });
    }

    private void showWelcomeMessage() {
        LabelResolver labelResolver = new LabelResolver();
        // The label resource id comes from LabelResolver; if the resolved string is empty, no
        // notification is shown.
        int stringId = labelResolver.getSuccessLoginLabel(context);
        final String message = context.getString(stringId);

        if (!TextUtils.isEmpty(message)) {
            mainExecutor.execute(() -> {
                // The activity is looked up when the posted task runs, not when the message was
                // prepared.
                Activity activity = PPApplication.getCurrentActivity();
                notifier.show(activity, message);
            });
        }
    }

    private void saveUserId(AppAccountList accountList) {
        UserAccount account = accountList.getAccount();
        SharedPreferences.Editor editor = getPreferencesEditor();
        // Stored under sso_user_id in the PPAnalytics.preferences file, the same key clearUserId
        // removes; apply writes to disk asynchronously.
        editor.putString("sso_user_id", account.getTrackingId());
        editor.apply();
    }

    private void clearUserId() {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.remove("sso_user_id");
        editor.apply();
    }

    private SharedPreferences.Editor getPreferencesEditor() {
        SharedPreferences preferences = context.getSharedPreferences("PPAnalytics.preferences", Context.MODE_PRIVATE);
        return preferences.edit();
    }

    private void showLoading() {
        // Like showProgress and showMessage, does nothing when no mainExecutor was supplied.
        if (mainExecutor != null) {
            mainExecutor.execute(() -> {
                if (hasView()) {
                    view.showProgress();
                }
            });
        }
    }

    private boolean hasView() {
        return view != null;
    }

    public void showProgress(final int progress, final int max) {
        if (mainExecutor != null) {
            mainExecutor.execute(() -> {
                if (hasView()) {
                    // progress and max are passed through unchanged, for example 3 of 10 pages.
                    view.onPageChanged(progress, max);
                }
            });
        }
    }

    public void openIssue() {
        // Clears the displayed message with a null text first; with no view attached the toast is
        // skipped because the text is empty.
        showMessage(null, true);
        // Only a BaseReaderActivity that reports itself active is handled; for any other activity,
        // openIssue does nothing beyond clearing the message.
        if (isReaderActivity()) {
            BaseReaderActivity activity = (BaseReaderActivity) view.getActivity();
            final IssueModel issueModel = createIssueModel(activity);
            if (syncAndCheckDownloadable(issueModel)) {
                // The starting page comes from PageStore for this publication and issue id.
                int currentPage = getIssueKey(issueModel);
                downloadManager.onPagesSelected(activity, issueModel,
                        currentPage, issueModel.getPageIndexes());
            }
            if (configuration.isBillingTestMode()) {
                // In billing test mode the single issue is also pushed to the shared status
                // updater, together with an empty second list.
                final List<IssueModel> list = new ArrayList<IssueModel>() {{
                    add(issueModel);
                }};
                issueSynchronizer.updateStatuses(list, new ArrayList<>(0));
            }
            // A local copy is opened again as the full issue, not a preview, so a DOWNLOADABLE issue
            // with a local copy starts download twice.
            if (issueModel.getAccessState().hasLocalCopy()) {
                int currentPage = getIssueKey(issueModel);
                issueModel.setPreview(false);
                downloadManager.onPagesSelected(activity, issueModel,
                        currentPage, issueModel.getPageIndexes());
            }
        }
    }

    private boolean syncAndCheckDownloadable(IssueModel issueModel) {
        // Runs IssueStatusManager over a one-element list using the current billing transactions,
        // and returns true only when the element at index 0 then has access state DOWNLOADABLE.
        List<IssueModel> issueList = new ArrayList<>(1);
        issueList.add(issueModel);
        IssueStatusManager statusManager = new IssueStatusManager(configuration,
                new PurchasedTransactionList(transactionSource.getTransactions()));
        statusManager.setIssues(issueList, new ArrayList<>());
        return issueList.get(0).getAccessState().equals(IssueAccessState.DOWNLOADABLE);
    }

    private IssueModel createIssueModel(BaseReaderActivity activity) {
        PPIssue ppIssue = activity.getIssue();
        // The factory wraps the reader's PPIssue, and the publication title is copied from the
        // activity.
        IssueModel issueModel = issueModelFactory.wrapPPIssue(ppIssue);
        issueModel.setPublicationTitle(activity.getPublicationTitle());
        return issueModel;
    }

    private int getIssueKey(IssueModel issueModel) {
        PageStore pageLoader = new PageStore();
        // A new PageStore is created on each call, and the page is looked up by publication id and
        // issue id.
        return pageLoader.getPage(issueModel.getPublicationId(), issueModel.getIssueId());
    }

    private boolean isReaderActivity() {
        boolean active = false;
        if (view != null) {
            FragmentActivity activity = view.getActivity();
            // A detached view and a non-reader or inactive activity both give false.
            active = activity instanceof BaseReaderActivity && ((BaseReaderActivity) activity).isActive();
        }
        return active;
    }

    /**
     * With a view attached, progress is hidden and the message is shown even when null; without
     * one, only a non-empty message becomes a short toast on the stored context.
     */
    public void showMessage(final String message, final boolean hideLoading) {
        if (mainExecutor != null) {
            mainExecutor.execute(() -> {
                if (!hasView()) {
                    if (!TextUtils.isEmpty(message)) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    view.hideProgress();
                    view.showMessage(message);
                    if (hideLoading) {
                        // With hideLoading true this calls view.showLoading after hideProgress, so
                        // the flag name is the reverse of what it does.
                        view.showLoading();
                    }
                }
            });
        }
    }
    // endregion

    // region disconnections
    private void completeSsoLogin() {
        // The account reset runs on the background executor; a false result or any exception shows
        // "Error" and leaves the stored id, billing and tracking as they were.
        backgroundExecutor.execute(() -> {
            try {
                if (AppAccountList.getInstance(context).resetAccount()) {
                    clearUserId();
                    restoreBillingSession(context);
                    readerSettings.setTrackingEnabled(false);
                    // A null message with hideLoading false hides progress and shows an empty
                    // message on the view, or does nothing when no view is attached.
                    showMessage(null, false);
                } else {
                    showMessage("Error", false);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                showMessage("Error", false);
            }
        });
    }

    private void restoreBillingSession(Context context) {
        // Stays bound only long enough to start restorePurchases with source "auto", then unbinds
        // from inside the callback; results go to a new PurchaseCallback for this presenter.
        BillingSPService.bind(context, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                BillingBinder binder = (BillingBinder) service;
                binder.getService().restorePurchases(context, new PurchaseCallback(SsoLoginPresenter.this), "auto");
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
    }

    private void bindBillingService(Context context) {
        BillingSPService.bind(context, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = ((BillingBinder) service).getService();
                // Request types are set to the single value 1 before the consumption sync is
                // created.
                billingService.setRequestTypes(new int[]{1});
                ConsumptionSyncRunnable syncRunnable = billingService.createConsumptionSync(new PurchaseCallback(SsoLoginPresenter.this));
                // The sync runnable goes to the background executor and the binding is released
                // right away, while billingService keeps the service object.
                backgroundExecutor.execute(syncRunnable);
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }
        });
    }
    // endregion

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (this.ssoSession != null) {
            // Results are forwarded only when a Google sign-in connector exists.
            this.ssoSession.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void dispose() {
        if (this.ssoSession != null) {
            // Delegates to the connector's login method when a connector exists.
            this.ssoSession.login();
        }
    }

    public void showSnackbar(View view, String message) {
        if (view != null) {
            // A duration of 0 equals Snackbar.LENGTH_LONG; nothing is shown when the view is null.
            Snackbar.make(view, message, 0).show();
        }
    }

    public void openBrowser(Context context, String url) {
        // openBrowser and openBrowserFromLink send the same broadcast.
        sendBrowserUrlBroadcast(context, url);
    }

    public void openBrowserFromLink(Context context, String url) {
        sendBrowserUrlBroadcast(context, url);
    }

    private void sendBrowserUrlBroadcast(Context context, String url) {
        // The URL goes out as a local broadcast whose action names the receiver class, and the
        // ppbt extra is always "header".
        Intent intent = new Intent("com.ralsavia.reader.receiver.BrowserUrlBroadcastReceiver");
        intent.putExtra("url", url);
        intent.putExtra("ppbt", "header");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }
}
