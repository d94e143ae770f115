package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.presentation.presenters.IssueSelectionPresenter2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * The module field is never assigned in this class, so get() requires it to be set elsewhere
 * first.
 */
public final class ProvideHelpPresenterFactory implements Factory<IssueSelectionPresenter2> {
    private AppModule module;

    @Override
    public IssueSelectionPresenter2 get() {
        return provideHelpPresenter(module);
    }

    public static IssueSelectionPresenter2 provideHelpPresenter(AppModule instance) {
        // Throws instead of returning null, because the binding is non-nullable.
        return Preconditions.checkNotNull(
                instance.provideHelpPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
