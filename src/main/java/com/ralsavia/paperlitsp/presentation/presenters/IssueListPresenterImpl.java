/*
 * Keeps one shared presenter that asks an injected issue interactor to load publications and
 * passes the result to the registered message views. Views join through addView, and subscribe
 * then starts a load with a single reusable callback. On success the domain list is mapped to the
 * model list, shown on every non-null view, and then all views are dropped. On error the message
 * is shown as a title and the views are kept.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.domain.PublicationList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.business.interactor.IssueInteractor;
import com.ralsavia.paperlitsp.presentation.factory.PublicationMapper;
import com.ralsavia.paperlitsp.presentation.view.MessageView;

import java.util.ArrayList;

public class IssueListPresenterImpl implements PublicationListPresenter {

    /**
     * Created lazily by getInstance and shared by every caller afterwards.
     */
    private static PublicationListPresenter instance = null;

    IssueInteractor store;
    PublicationMapper mapper;

    private ArrayList<MessageView> views = new ArrayList<>();

    /**
     * One callback object is reused for every load; it sends success to notifyPurchase and errors
     * to notifyIssueUpdate.
     */
    private IssueInteractor.IssueLoadCallback listener = new IssueInteractor.IssueLoadCallback() {
        @Override
        public void onSuccess(PublicationList publicationList) {
            notifyPurchase(publicationList);
        }

        @Override
        public void onError(PurchaseError error) {
            notifyIssueUpdate(error);
        }
    };

    /**
     * The constructor passes itself to Injector.inject, and IssueListPresenterInjector can also
     * write the store and mapper fields.
     */
    IssueListPresenterImpl() {
        Injector.inject(this);
    }

    /**
     * Double-checked creation on the BillingManager class lock. The outer null test skips locking
     * once the presenter exists. The inner test stops two threads that both saw null from building
     * two presenters.
     */
    public static PublicationListPresenter getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new IssueListPresenterImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void addView(MessageView view) {
        // Duplicate registrations are ignored, so each view is notified at most once per result.
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    @Override
    public void subscribe() {
        // Each call starts a new load. The result reaches whichever views are registered when the
        // callback fires.
        store.load(listener);
    }

    @Override
    public void onDetach() {
        views.clear();
    }

    private void notifyPurchase(PublicationList publicationList) {
        // Without a mapper nothing is shown and the registered views are kept.
        if (mapper != null && views != null) {
            com.ralsavia.paperlitsp.model.PublicationList modelList =  mapper.toPublicationModels(publicationList);
            if (views.size() > 0) {
                for (MessageView view: views) {
                    if (view != null) {
                        view.showIssue(modelList);
                    }
                }
            }
            // Views are dropped after a successful delivery, so a view must call addView again
            // before the next subscribe to receive later results.
            views.clear();
        }
    }

    private void notifyIssueUpdate(PurchaseError error) {
        // Errors leave the view list untouched, so the same views still receive a later success.
        if (views != null && views.size() > 0 && error != null) {
            for (MessageView view : views) {
                if (view != null) {
                    // Only the error's message reaches the views; a null error shows nothing.
                    view.showTitle(error.getMessage());
                }
            }
        }
    }
}
