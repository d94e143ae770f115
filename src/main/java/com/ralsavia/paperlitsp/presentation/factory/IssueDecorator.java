/*
 * Sets an issue model's gallery URL from the subscription found for its publication id. The URL
 * comes from that subscription's issue, given the model's state, ownership and page indexes.
 * Without a subscription the model is left unchanged, and the same instance is returned either
 * way.
 */
package com.ralsavia.paperlitsp.presentation.factory;

import com.ralsavia.paperlitcore.domain.IssueList;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.paperlitsp.model.IssueModel;

public class IssueDecorator {

    PurchaseManager repository;

    public IssueDecorator(PurchaseManager repository) {
        this.repository = repository;
    }

    public IssueModel decorate(IssueModel model) {
        IssueList issueList = repository.findSubscription(model.getPublicationId());
        if (issueList != null) {
            String galleryUrl = issueList
                    .findIssue(model.getIssueId())
                    .getGalleryUrl(model.getState(), model.isOwned(), model.getPageIndexes());
            model.setGalleryUrl(galleryUrl);
        }
        return model;
    }
}
