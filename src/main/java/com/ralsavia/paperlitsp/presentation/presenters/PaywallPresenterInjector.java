/*
 * Static setters that fill PaywallPresenter's three package-private collaborators after
 * construction. PaywallPresenterFactory calls all three right after building a presenter.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

public final class PaywallPresenterInjector {

    public static void setPurchaseStateChecker(PaywallPresenter target,
            SsoPresenter purchaseStateChecker) {
        target.purchaseStateChecker = purchaseStateChecker;
    }

    public static void setUrlNavigator(PaywallPresenter target, SsoLoginPresenter urlNavigator) {
        target.urlNavigator = urlNavigator;
    }

    public static void setPaywallViewStack(PaywallPresenter target,
            BillingPresenter paywallViewStack) {
        target.paywallViewStack = paywallViewStack;
    }
}
