package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.presentation.presenters.MainPublicationIssueSelectionPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * The module field is never assigned in this class, so get() requires it to be set elsewhere
 * first.
 */
public final class ProvideHelpPresenterFactory implements Factory<MainPublicationIssueSelectionPresenter> {
    private AppModule module;

    @Override
    public MainPublicationIssueSelectionPresenter get() {
        return provideHelpPresenter(module);
    }

    public static MainPublicationIssueSelectionPresenter provideHelpPresenter(AppModule instance) {
        // Throws instead of returning null, because the binding is non-nullable.
        return Preconditions.checkNotNull(
                instance.provideHelpPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
