/*
 * A view that can show and hide a loading indicator and expose its FragmentActivity.
 */
package com.ralsavia.paperlitsp.presentation.view;

import android.support.v4.app.FragmentActivity;

public interface LoadingView extends BaseView {

    void showLoading();

    void hideLoading();

    FragmentActivity getActivity();
}
