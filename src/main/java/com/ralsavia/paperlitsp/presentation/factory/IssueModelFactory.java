/*
 * Turns issue data from any source into issue models and then applies purchase state and a reading
 * variant to each one. Subclasses define how a list is counted and indexed and how one bare model
 * is made, optionally matched against locally stored issues. buildIssue and buildIssues both go
 * through createModel, so every model gets the same entitlement step. In that step the status is
 * updated before the variant is chosen from the model's state, ownership, lock flag, table of
 * contents and page indexes. updateFromMetadata then applies the chosen variant.
 */
package com.ralsavia.paperlitsp.presentation.factory;

import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.domain.PurchasedTransaction;
import com.ralsavia.paperlitcore.domain.PurchasedTransactionList;
import com.ralsavia.paperlitcore.domain.Variant;
import com.ralsavia.paperlitcore.domain.VariantSelector;
import com.ralsavia.paperlitsp.dispatch.IssueStatusListener;
import com.ralsavia.paperlitsp.dispatch.IssueStatusManager;
import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.support.UrlResolver;

import java.util.ArrayList;
import java.util.List;

public abstract class IssueModelFactory<IssuesListDataType, IssueDataType, IssueModelType extends IssueModel> {

    private AppConfiguration configuration;
    private UrlResolver readerSettings;
    private IssueStatusUpdater purchaseStateSource;
    private BillingManager purchaseSource;

    private DisplayMetrics displayMetrics;
    private PPApplication.DisplayType readerProvider;

    public IssueModelFactory(AppConfiguration configuration, UrlResolver readerSettings, IssueStatusUpdater purchaseStateSource, BillingManager purchaseSource) {
        this.configuration = configuration;
        this.readerSettings = readerSettings;
        this.purchaseStateSource = purchaseStateSource;

        // Captured once here, so a factory keeps the display metrics and type that held when it
        // was built.
        displayMetrics = PPApplication.getInstance().getDisplayMetrics();
        readerProvider = PPApplication.getDisplayType();
        this.purchaseSource = purchaseSource;
    }


    public IssueModelType buildIssue(String publicationId, IssueDataType issueData, List<Issue> localIssues) {
        return createModel(publicationId, issueData, localIssues);
    }

    /**
     * Walks indexes 0 to count minus one, so the result keeps the source order and holds exactly
     * count models.
     */
    public List<IssueModelType> buildIssues(String publicationId, IssuesListDataType issuesListData, List<Issue> localIssues) {
        int count = countIssues(issuesListData);
        List<IssueModelType> models = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            IssueDataType issueData = getIssueData(issuesListData, i);
            IssueModelType model = createModel(publicationId, issueData, localIssues);

            models.add(model);
        }
        return models;
    }

    private IssueModelType createModel(String publicationId, IssueDataType issueData, List<Issue> localIssues) {
        IssueModelType model = createIssueModel(publicationId, localIssues, issueData);

        applyEntitlements(model);

        return model;
    }

    /**
     * Package-private so subclasses can run it on models built elsewhere, as wrapPPIssue does.
     * Transactions are fetched from the billing manager on each call, even in test mode where they
     * go unused.
     */
    void applyEntitlements(IssueModelType model) {
        IssueStatusListener status = resolvePurchaseState(purchaseSource.getTransactions());
        status.updateStatus(model);

        VariantSelector selector = new VariantSelector(displayMetrics, readerProvider);
        Variant selectedVariant = selector.selectVariant(model.getState(), model.isOwned(),
                model.isLocked(), model.getToc(), model.getPageIndexes());

        model.updateFromMetadata(readerSettings, selectedVariant);
    }

    /**
     * Test mode returns the injected status updater. Otherwise each call builds a new
     * IssueStatusManager over the given transactions.
     */
    private IssueStatusListener resolvePurchaseState(List<PurchasedTransaction> transactions) {
        if (configuration.isBillingTestMode()){
            return purchaseStateSource;
        }
        else{
            return new IssueStatusManager(configuration, new PurchasedTransactionList(transactions));
        }
    }

    /**
     * Local preview copies are skipped. Both ids must match, and null ids are equal only to null.
     * Returns null when none match.
     */
    Issue findLocalIssue(String issueId, String publiationId, List<Issue> localIssues) {
        // A null or empty list returns null without looping.
        if (localIssues != null && localIssues.size() > 0) {
            for (Issue localIssue : localIssues) {
                if (!localIssue.isPreview() && TextUtils.equals(localIssue.getIssueId(), issueId) && TextUtils.equals(localIssue.getPublicationId(), publiationId)) {
                    return localIssue;
                }
            }
        }
        return null;
    }

    /**
     * Builds the bare model for one data item; localIssues is passed through as the caller gave it
     * and may be null.
     */
    abstract IssueModelType createIssueModel(String publicationId, List<Issue> localIssues, IssueDataType issueData);

    /**
     * Must agree with the indexes getIssueData accepts, since buildIssues asks for every index
     * below this count.
     */
    abstract int countIssues(IssuesListDataType issuesListData);

    abstract IssueDataType getIssueData(IssuesListDataType issuesListData, int index);
}
