/*
 * Static setters that assign SubscriptionFragment's subscriptionPresenter and tracker fields from
 * outside; setModel takes the BillingPresenter.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import com.ralsavia.paperlitsp.presentation.presenters.BillingPresenter;
import com.ralsavia.reader.tracking.EventTracker;

/**
 * setDataStore assigns the EventTracker field.
 */
@SuppressWarnings({"ConstantConditions", "unused"})
public final class SubscriptionFragmentInjector {

  // Stored unchecked; a later call replaces the earlier presenter.
  public static void setModel(
      SubscriptionFragment host,
      BillingPresenter subscriptionPresenter) { host.subscriptionPresenter = subscriptionPresenter; }

  public static void setDataStore(
      SubscriptionFragment host,
      EventTracker billingManager) { host.tracker = billingManager; }
}
