/*
 * Validates the contact form held in a ContactUsModel and, when every field is filled and the
 * confirmation flag is true, sends it through ContactRepository. bind must run before
 * submitContact, which reads both the view and the model without null checks. The repository
 * reports its result through submitListener, which routes success and error into the view; those
 * paths skip the view once onDetach has cleared it.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.text.TextUtils;

import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.domain.interactor.ContactRepository;
import com.ralsavia.paperlitsp.presentation.view.SignInView;
import com.ralsavia.paperlitsp.presentation.view.model.ContactUsModel;

public class ContactUsPresenter implements Lifecycle {

    private ContactRepository contactRepository;
    private ContactUsModel contactModel;
    private SignInView view;
    /**
     * Kept as a field so that the same listener goes with every submit; its callbacks may arrive
     * after onDetach, which is why the show methods check the view for null.
     */
    private ContactRepository.SubmitListener submitListener = new ContactRepository.SubmitListener() {
        @Override
        public void onSuccess() {
            ContactUsPresenter.this.showSubmitSuccess();
        }

        @Override
        public void onError(final PurchaseError error) {
            ContactUsPresenter.this.showValidationError(error.getMessage());
        }
    };

    public ContactUsPresenter(ContactRepository contactRepository) {
        this.contactRepository = contactRepository;
    }

    public void onAttach(final Context context) {
    }

    public void onStart() {

    }

    @Override
    public void onDetach() {
        view = null;
    }

    public void bind(SignInView view, ContactUsModel contactModel) {
        this.view = view;
        this.contactModel = contactModel;
    }

    public void submitContact() {
        // The progress indicator is hidden before validation, so both the submit path and the
        // error path start with it hidden.
        view.hideProgress();
        String title = contactModel.getTitle().getValue();
        boolean titleEmpty = TextUtils.isEmpty(title);
        String message = contactModel.getMessage().getValue();
        boolean messageEmpty = TextUtils.isEmpty(message);
        String email = contactModel.getEmail().getValue();
        boolean emailEmpty = TextUtils.isEmpty(email);
        String phone = contactModel.getPhone().getValue();
        boolean phoneEmpty = TextUtils.isEmpty(phone);
        LiveData<Boolean> readPrivacyData = contactModel.getLoading();
        // A missing LiveData counts as not confirmed.
        boolean validated = readPrivacyData == null ? false : readPrivacyData.getValue();

        // All four fields must be non-empty and the flag must be true; any single failed check
        // blocks the submit.
        if (!titleEmpty && !messageEmpty && !emailEmpty && !phoneEmpty && validated) {
            contactRepository.submit(title, message, email, phone, submitListener, validated);
        } else {
            // Each failed check adds one newline-prefixed label; for example, an empty title and
            // an empty phone give the required-fields text, a space, then two lines holding their
            // labels.
            StringBuilder validationMessage = new StringBuilder();
            if (titleEmpty) {
                validationMessage.append("\n" + view.getContext().getString(R.string.sp_email));
            }
            if (messageEmpty) {
                validationMessage.append("\n" + view.getContext().getString(R.string.sp_name));
            }
            if (emailEmpty) {
                validationMessage.append("\n" + view.getContext().getString(R.string.sp_subject));
            }
            if (phoneEmpty) {
                validationMessage.append("\n" + view.getContext().getString(R.string.sp_text));
            }
            if (!validated) {
                validationMessage.append("\n" + view.getContext().getString(R.string.sp_read_privacy_policy));
            }

            showValidationError(view.getContext().getString(R.string.sp_fields_required) + " " + validationMessage.toString());
        }
    }

    private void showValidationError(final String message) {
        if (view != null) {
            view.showEmptyState();
            view.showMessage(message);
        }
    }

    private void showSubmitSuccess() {
        if (view != null) {
            view.showEmptyState();
            view.showSignInPrompt();
        }
    }
}
