/*
 * Declares what a paywall screen host must provide: its title resource, model, activity and
 * context, loading and content visibility toggles, and a list of collapsible element views that
 * can be added to it.
 */
package com.ralsavia.paperlitsp.presentation.view.paywall;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitsp.presentation.view.CollapsibleElementView;

import java.util.ArrayList;

public interface PaywallContainer {

    int getTitleId();

    PaywallModel getModel();

    FragmentActivity getActivity();

    void showLoading();

    void hideLoading();

    void addView(CollapsibleElementView view);

    ArrayList<CollapsibleElementView> getViews();

    void showContent();

    void hideContent();

    Context getContext();
}
