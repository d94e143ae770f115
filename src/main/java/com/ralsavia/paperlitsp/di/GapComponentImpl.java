/*
 * Dagger component that gives each of four gap command types the event tracker from the parent
 * AppComponent through its own static binder. Each dispatch method takes a command, fetches the
 * tracker from appComponent at that moment, rejects a null result and binds it. No other field is
 * set and no command is executed here. Builder is the only way to create it and requires a
 * non-null AppComponent.
 */
package com.ralsavia.paperlitsp.di;

import com.ralsavia.gap.advert.AdvStartCommand;
import com.ralsavia.gap.advert.AdvStartCommandBinder;
import com.ralsavia.gap.analytics.TrackActionBinder;
import com.ralsavia.gap.analytics.TrackActionCommand;
import com.ralsavia.gap.analytics.TrackEventBinder;
import com.ralsavia.gap.analytics.TrackEventCommand;
import com.ralsavia.gap.analytics.TrackStateBinder;
import com.ralsavia.gap.analytics.TrackStateCommand;

public final class GapComponentImpl implements GapComponent {
  private final AppComponent appComponent;

  /**
   * Only the parent is stored; the tracker is looked up on each dispatch, not cached here.
   */
  private GapComponentImpl(AppComponent appComponent) {
    this.appComponent = appComponent;

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each public method maps to one helper: AdvStartCommand to checkGapLoader, TrackActionCommand
   * to checkGapStore, TrackEventCommand to checkTrackEvent, and TrackStateCommand to checkGapSync.
   */
  @Override
  public void dispatchAdvCommand(AdvStartCommand instance) {
    checkGapLoader(instance);
  }

  @Override
  public void dispatchTrackAction(TrackActionCommand instance) {
    checkGapStore(instance);
  }

  @Override
  public void dispatchTrackEvent(TrackEventCommand instance) {
    checkTrackEvent(instance);
  }

  @Override
  public void dispatchTrackState(TrackStateCommand instance) {
    checkGapSync(instance);
  }

  private AdvStartCommand checkGapLoader(AdvStartCommand instance) {
    // Returns the same instance it received; the dispatch methods ignore the return value.
    AdvStartCommandBinder.bindTracker(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getEventTracker(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private TrackActionCommand checkGapStore(TrackActionCommand instance) {
    // Same pattern as the other helpers, binding the tracker through TrackActionBinder.
    TrackActionBinder.bindTracker(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getEventTracker(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private TrackEventCommand checkTrackEvent(TrackEventCommand instance) {
    TrackEventBinder.bindTracker(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getEventTracker(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private TrackStateCommand checkGapSync(TrackStateCommand instance) {
    // Same pattern, binding the tracker through TrackStateBinder.
    TrackStateBinder.bindTracker(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getEventTracker(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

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

    public GapComponent build() {
      // Fails if appComponent was never called before build().
      dagger.internal.Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new GapComponentImpl(appComponent);
    }
  }
}
