/*
 * Keeps the app account session in step with the account service and the billing service.
 * checkSession runs three checks in a fixed order, each gated on network access: an expiry check
 * for a non-empty account list, then a silent sync and a billing-service login attempt for an
 * empty one. Account-service calls and expiry-driven resets go through the background executor.
 * Each billing-service connection unbinds itself after one use. Separately, register listens for a
 * local broadcast and, when the logged-in flag differs from the last one seen, refreshes the
 * registered observer on the main executor.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.billing.services.BillingBinder;
import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.paperlitcore.domain.AppAccountList;
import com.ralsavia.paperlitcore.domain.Refreshable;
import com.ralsavia.paperlitcore.domain.UserAccount;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitsp.presentation.sso.SSOFragment;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.tracking.EventTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SsoPresenter implements Lifecycle {

    /**
     * Replaced by each successful sync callback; both login checks read whichever list is current.
     */
    private AppAccountList appAccountList;
    private TaskRunner mainExecutor;
    private Refreshable accountObserver;
    private SSOFragment ssoFragment;
    private RalsaviaService accountSync;
    private EventTracker settings;
    private TaskDispatcher backgroundExecutor;
    /**
     * Baseline for loginStateChanged, taken at construction and again after every detected change.
     */
    private boolean wasLoggedIn;
    private LocalBroadcastManager broadcastManager;
    private Context context;

    /**
     * Fires on every account-update broadcast but only notifies on a real flip, for example true
     * to false on logout; the baseline is refreshed first, so a repeat broadcast with no change is
     * ignored.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (loginStateChanged()) {
                refreshLoginState();
                notifyUpdate();
            }
        }
    };

    public SsoPresenter(Context context, AppAccountList appAccountList, RalsaviaService accountSync, EventTracker settings,
                        TaskDispatcher backgroundExecutor, TaskRunner mainExecutor) {

        this.appAccountList = appAccountList;
        this.mainExecutor = mainExecutor;
        this.accountSync = accountSync;
        this.settings = settings;
        this.backgroundExecutor = backgroundExecutor;
        this.context = context;

        broadcastManager = LocalBroadcastManager.getInstance(context);
        // isLoggedIn dereferences the list's account, so both the list and its account must be
        // non-null when the presenter is built.
        refreshLoginState();
    }

    private void refreshLoginState() {
        wasLoggedIn = isLoggedIn();
    }

    private boolean loginStateChanged() {
        return isLoggedIn() != wasLoggedIn;
    }

    /**
     * Each check re-reads isUserLoggedIn, so unless a sync replaces the list in between, a call
     * runs either the expiry side or the two login attempts.
     */
    public void checkSession() {

        checkForSSOExpiration2();
        checkSilentLogin();
        checkForSSOLogin2();
    }

    private void checkForSSOLogin2() {

        // Offline calls return without doing anything; the other two checks use the same gate.
        if (!RalsaviaUtilities.isNetworkConnected(context)) {
            return;
        }

        if (isUserLoggedIn()) {
            Logger.debug("checkForSSOLogin() - Return, user already login");
            return;
        }

        Context appContext = context;
        // Single-use connection: once connected it sets the request types, starts the login task
        // and unbinds itself.
        ServiceConnection connection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is cast to BillingBinder, so the bound service must return that type.
                BillingSPService billingService = ((BillingBinder)service).getService();
                billingService.setRequestTypes(new int[]{2});
                billingService.createLoginTask(appContext).start();
                appContext.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        BillingSPService.bind(context, connection);
    }

    private void checkSilentLogin() {

        if (!RalsaviaUtilities.isNetworkConnected(context)) {
            return;
        }

        if (isUserLoggedIn()) {
            return;
        }

        Logger.debug("checkForSSOLogin() - User not logged, try SilentLogin");
        silentLogin();
    }

    /**
     * On success the returned list replaces the stored one, and a non-empty list triggers a
     * billing restore and turns tracking on; a failure leaves the stored list as it was.
     */
    private void silentLogin() {

        backgroundExecutor.execute(() -> {
            accountSync.removeObserver(context, new RalsaviaService.ServiceCallback() {

                @Override
                public void onSuccess(AppAccountList appAccountList) {
                    SsoPresenter.this.appAccountList = appAccountList;

                    if (!AppAccountList.isAccountEmpty(SsoPresenter.this.appAccountList)) {
                        syncBilling(context);
                        settings.setTrackingEnabled(true);
                    }

                    Logger.debug("checkForSSOLogin() - Success to sync login AppAccount.");
                }

                @Override
                public void onFailure(String message) {
                }
            });
        });
    }

    private void checkForSSOExpiration2() {

        if (!RalsaviaUtilities.isNetworkConnected(context)) {
            return;
        }

        if (!isUserLoggedIn()) {
            Logger.debug("checkForSSOExpiration() - Return, user already logout");
            return;
        }

        syncAppAccount();
    }

    /**
     * Both outcomes end in the expiry check. On failure it uses the previously stored list, so a
     * sync error does not skip the expiry test.
     */
    private void syncAppAccount() {

        backgroundExecutor.execute(() -> {
            accountSync.addObserver(context, new RalsaviaService.ServiceCallback() {

                @Override
                public void onSuccess(AppAccountList appAccountList) {
                    SsoPresenter.this.appAccountList = appAccountList;

                    Logger.debug("checkForSSOExpiration() - Success to sync AppAccount. Check expiration date");
                    checkIfLoginExpired2(SsoPresenter.this.appAccountList);
                }

                @Override
                public void onFailure(String message) {
                    Logger.debug("checkForSSOExpiration() - Failed to sync AppAccount. Check if expired with old AppAccount");
                    checkIfLoginExpired2(SsoPresenter.this.appAccountList);
                }
            });
        });
    }

    /**
     * Judged by AppAccountList.isAccountEmpty, whereas isLoggedIn asks the account itself, so the
     * two can disagree.
     */
    private boolean isUserLoggedIn() {
        return !AppAccountList.isAccountEmpty(appAccountList);
    }

    private void checkIfLoginExpired2(AppAccountList appAccountList) {
        Logger.debug("checkIfLoginExpired() called. AppAccountList: " + appAccountList);
        if (isExpired2(appAccountList.getAccount())) {
            autoLogin();
        }
    }

    /**
     * Reads the account's expiry string as UTC in yyyy-MM-dd HH:mm:ss form and compares it with
     * the current time. A null account, a null or empty string, or one that fails to parse all
     * count as not expired. An expiry equal to the current instant is not before it, so it also
     * counts as not expired.
     */
    private boolean isExpired2(UserAccount appAccount) {
        Logger.debug("isExpired() appAccount: " + appAccount);
        if (appAccount != null) {
            String loginExpiry = appAccount.getLoginExpiry(context);

            if (!TextUtils.isEmpty(loginExpiry)) {
                try {
                    // SimpleDateFormat is not thread-safe, so a fresh instance per call avoids
                    // sharing one between threads.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date expirationDate = sdf.parse(loginExpiry);
                    Date currentDate = Calendar.getInstance().getTime();

                    return expirationDate.before(currentDate);
                } catch (ParseException pe) {
                    ThrowableExtension.printStackTrace(pe);
                }
            }
        }
        Logger.debug("isExpired() not expired");
        return false;
    }

    public void onAttach(Context context) {
    }

    public void onPause() {
    }

    /**
     * Drops the receiver together with the observer and fragment references, so later account
     * broadcasts reach nothing here.
     */
    @Override
    public void onDetach() {

        broadcastManager.unregisterReceiver(loginReceiver);
        accountObserver = null;
        ssoFragment = null;
    }

    public void setFragment(SSOFragment fragment) {
        this.ssoFragment = fragment;
    }

    /**
     * Only one observer is held, and a later call replaces it; the receiver listens only for the
     * action named in the filter.
     */
    public void register(Refreshable accountObserver) {
        this.accountObserver = accountObserver;
        broadcastManager.registerReceiver(loginReceiver, new IntentFilter("AppAccountList.updateAppAccount"));
    }

    public void unregister() {
        accountObserver = null;
        broadcastManager.unregisterReceiver(loginReceiver);
    }

    /**
     * getAccount() is used without a null check, so a null account here throws.
     */
    public boolean isLoggedIn() {
        return appAccountList.getAccount().isLoggedIn();
    }

    /**
     * The billing restore and turning tracking off happen only when resetAccount reports true.
     */
    private void autoLogin() {

        backgroundExecutor.execute(() -> {
            if (appAccountList.resetAccount()) {
                syncBilling(context);
                settings.setTrackingEnabled(false);
            }
        });
    }

    /**
     * The parameter shadows the context field. The connection asks for a restore with a null
     * second argument and the "auto" argument, then unbinds itself.
     */
    private void syncBilling(Context context) {

        BillingSPService.bind(context, new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                BillingSPService billingService = ((BillingBinder)service).getService();
                billingService.restorePurchases(context, null, "auto");
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
    }

    /**
     * The null check runs inside the main-executor task, so an observer dropped by onDetach or
     * unregister before the task runs is not refreshed.
     */
    private void notifyUpdate() {

        mainExecutor.execute(() -> {
            if (accountObserver != null) {
                accountObserver.refresh();
            }
        });
    }
}
