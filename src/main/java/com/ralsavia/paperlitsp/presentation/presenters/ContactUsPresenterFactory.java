/*
 * Dagger factory that builds a new ContactUsPresenter from the repository provider on every get
 * call; newInstance only wraps the constructor.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import com.ralsavia.paperlitsp.domain.interactor.ContactRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ContactUsPresenterFactory implements Factory<ContactUsPresenter> {
    private final Provider<ContactRepository> contactRepository;
    public ContactUsPresenterFactory(Provider<ContactRepository> contactRepository) {
        this.contactRepository = contactRepository;
    }

    @Override public ContactUsPresenter get() {
        // The provider is read on each call, so each presenter gets whatever repository the
        // provider returns at that moment.
        return new ContactUsPresenter(contactRepository.get());
    }

    public static ContactUsPresenterFactory newInstance(Provider<ContactRepository> contactRepository) {
        return new ContactUsPresenterFactory(contactRepository);
    }
}
