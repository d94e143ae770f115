/*
 * Static setters assigning PaywallDialogFragment's presenter and liveConfiguration from the same
 * package; onAttach uses the presenter right after Injector.inject, so it must be set by then.
 */
package com.ralsavia.paperlitsp.presentation.view.paywall;

import android.support.annotation.NonNull;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.presentation.presenters.PaywallPresenter;

public final class PaywallDialogFragmentInjector {
    public static void setPresenter(@NonNull PaywallDialogFragment instance, @NonNull PaywallPresenter object) {
        instance.presenter = object;
    }

    public static void setLiveConfiguration(@NonNull PaywallDialogFragment instance, @NonNull ConfigItemsView object) {
        instance.liveConfiguration = object;
    }
}
