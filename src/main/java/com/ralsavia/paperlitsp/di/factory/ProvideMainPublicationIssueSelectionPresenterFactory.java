/*
 * Supplies the presenter from AppModule. get() and the static method share one path, so both apply
 * the null check and both ask the module again on each call.
 */
package com.ralsavia.paperlitsp.di.factory;

import com.ralsavia.paperlitsp.presentation.presenters.MainPublicationIssueSelectionPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * The module field is never assigned in this class, so get() requires it to be set elsewhere
 * first.
 */
public final class ProvideMainPublicationIssueSelectionPresenterFactory implements Factory<MainPublicationIssueSelectionPresenter> {
    private AppModule module;

    @Override
    public MainPublicationIssueSelectionPresenter get() {
        return provideMainPublicationIssueSelectionPresenter(module);
    }

    /**
     * Can be called without a factory instance; a null module fails with NullPointerException
     * before the check is reached.
     */
    public static MainPublicationIssueSelectionPresenter provideMainPublicationIssueSelectionPresenter(AppModule instance) {
        // Throws instead of returning null, because the binding is non-nullable.
        return Preconditions.checkNotNull(
                instance.provideMainPublicationIssueSelectionPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
