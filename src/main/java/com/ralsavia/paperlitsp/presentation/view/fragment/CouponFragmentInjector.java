/*
 * Writes a DialogPresenter into a CouponFragment's presenter field through one static setter, with
 * no checks.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import com.ralsavia.paperlitsp.presentation.presenters.DialogPresenter;

public final class CouponFragmentInjector {

  public static void setCouponPresenter(CouponFragment target, DialogPresenter value) {
    target.presenter = value;
  }
}
