/*
 * Static setters that write a BaseFragment's appStore and eventTracker fields from outside the
 * class; values are stored without checks.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.tracking.EventTracker;

@SuppressWarnings({"ConstantConditions", "unused"})
public final class BaseFragmentInjector {

  public static void setAppStore(
      BaseFragment host,
      ReaderCallbacks appStore) { host.appStore = appStore; }

  public static void setEventTracker(
      BaseFragment host,
      EventTracker eventTracker) { host.eventTracker = eventTracker; }
}
