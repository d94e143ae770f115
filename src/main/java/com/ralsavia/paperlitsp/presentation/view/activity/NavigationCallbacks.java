/*
 * Pair of callbacks for backward and forward navigation events.
 */
package com.ralsavia.paperlitsp.presentation.view.activity;

public interface NavigationCallbacks {
  void onNavigateBack();

  void onNavigateForward();
}
