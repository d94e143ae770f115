/*
 * Dagger component that injects analytics objects by copying the AppConfiguration from the parent
 * AppComponent into them through static injector setters. Each injection fetches the configuration
 * from appComponent at call time and throws NullPointerException if the getter returns null.
 * Instances are made only through Builder, which requires a non-null AppComponent.
 */
package com.ralsavia.paperlitsp.di;

import ralsavia.com.analytics.RalsaviaAnalytics;
import ralsavia.com.analytics.RalsaviaAnalyticsInjector;
import ralsavia.com.analytics.google.AnalyticsTrackerSetup;
import ralsavia.com.analytics.google.TrackingEvent;
import ralsavia.com.analytics.caldalin.CaldalinTracker;

public final class AnalyticsComponentImpl implements AnalyticsComponent {
  private final AppComponent appComponent;

  /**
   * Only the parent is stored; dependencies are looked up at each injection, not cached here.
   */
  private AnalyticsComponentImpl(AppComponent appComponent) {
    this.appComponent = appComponent;

  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void onEvent(TrackingEvent instance) {
    checkEvents(instance);
  }

  @Override
  public void onTrackerAttached(RalsaviaAnalytics instance) {
    checkTracker(instance);
  }

  @Override
  public void onConfig(CaldalinTracker config) {

  }

  /**
   * Returns the same instance it received; onEvent ignores the return value.
   */
  private TrackingEvent checkEvents(TrackingEvent instance) {
    AnalyticsTrackerSetup.setTrackerConfiguration(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getAppConfiguration(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Like checkEvents, but sets the configuration through RalsaviaAnalyticsInjector on the tracker.
   */
  private RalsaviaAnalytics checkTracker(RalsaviaAnalytics instance) {
    RalsaviaAnalyticsInjector.setConfiguration(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getAppConfiguration(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Call appComponent(...) before build(); the builder's constructor is private, so builder() is
   * the only entry point.
   */
  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {
    }

    public Builder appComponent(AppComponent appComponent) {
      // A null component is rejected here, and build() checks again in case appComponent was never
      // called.
      this.appComponent = dagger.internal.Preconditions.checkNotNull(appComponent);
      return this;
    }

    public AnalyticsComponent build() {
      dagger.internal.Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new AnalyticsComponentImpl(appComponent);
    }
  }
}
