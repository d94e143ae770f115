/*
 * Works out an access state for each issue from archive membership, purchase history and app
 * configuration. setIssues keeps the caller's list and a deep-copied snapshot, resets every state
 * to NULL, marks non-owned archived issues, and applies purchases oldest first. It then gives any
 * issue still NULL a default of FORSALE, DOWNLOADABLE or FORSSOLOGIN, and getChangedIssues
 * compares the live list against the snapshot. updateStatus runs the purchase and default steps on
 * one displayed issue. Models are mutated in place, the default step fills only what earlier steps
 * left NULL, and grants never replace ARCHIVED.
 */
package com.ralsavia.paperlitsp.dispatch;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.domain.PurchasedTransaction;
import com.ralsavia.paperlitcore.domain.PurchasedTransactionList;
import com.ralsavia.paperlitcore.domain.StoreProduct;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.reader.model.issue.IssueAccessState;
import com.ralsavia.reader.support.RalsaviaUtilities;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class IssueStatusManager implements IssueStatusListener {

    private final PurchasedTransactionList purchases;
    private final AppConfiguration config;
    /**
     * Used only to find matching issues by equals and to copy their tags.
     */
    private List<IssueModel> archivedIssues;
    /**
     * Snapshot copies taken before any state change; getChangedIssues compares against them by
     * index.
     */
    private List<IssueModel> issues;
    /**
     * The caller's list; its models are changed in place by every step.
     */
    private List<IssueModel> issueList;

    public IssueStatusManager(AppConfiguration config, PurchasedTransactionList purchases) {
        this.config = config;
        this.purchases = purchases;
    }

    /**
     * Copies are made with IssueModel.copyOf and nulls are kept in place, so the snapshot stays
     * fixed while the live models change.
     */
    private ArrayList<IssueModel> copyIssues(List<IssueModel> source) {
        ArrayList<IssueModel> list = new ArrayList<>(source.size());
        for (IssueModel issue : issueList) {
            list.add(issue != null ? IssueModel.copyOf(issue) : null);
        }
        return list;
    }

    @Override
    public void updateStatus(IssueModel displayedIssue) {
        // An archived issue keeps its state so the archive marking survives; any other issue is
        // reset so purchases and defaults are worked out again from scratch.
        if (displayedIssue.getState() != IssueAccessState.ARCHIVED) {
            resetIssue(displayedIssue);
        }
        applyPurchase(displayedIssue);
        applyAccess(displayedIssue);
    }

    public void setIssues(List<IssueModel> issues, List<IssueModel> archivedIssues) {
        // The snapshot is taken before any change, so getChangedIssues returns the issues that no
        // longer equal their state as passed in.
        storeIssues(issues, archivedIssues);
        resetIssueStates();
        markArchived();
        applyPurchases();
        refreshAccess();
    }

    private void storeIssues(List<IssueModel> issues, List<IssueModel> archivedIssues) {
        this.issueList = issues;
        this.issues = copyIssues(issueList);
        this.archivedIssues = archivedIssues;
    }

    public List<IssueModel> getChangedIssues() {
        ArrayList<IssueModel> issues = new ArrayList<>();
        // Compares by index; null entries are kept as null in the snapshot, so positions line
        // up.
        int len = issueList.size();
        for (int i = 0 ; i < len ; i++) {
            IssueModel issue = issueList.get(i);
            try {
                // A null live entry throws here; the exception is caught and printed, so null
                // slots are skipped.
                if (!issue.equals(this.issues.get(i))) {
                    issues.add(issue);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return issues;
    }

    private void resetIssueStates() {
        for (IssueModel issue : issueList) {
            resetIssue(issue);
        }
    }

    private void resetIssue(IssueModel issue) {
        if (issue != null) {
            issue.setState(IssueAccessState.NULL);
        }
    }

    private void applyPurchases() {
        List<PurchasedTransaction> transactions = sortedTransactions();
        if (transactions != null) {
            for (int i = 0; i < issueList.size(); i++) {
                applyTransactions(issueList.get(i), transactions);
            }
        }
    }

    private void applyPurchase(IssueModel displayedIssue) {
        List<PurchasedTransaction> transactions = sortedTransactions();
        if (transactions != null) {
            applyTransactions(displayedIssue, transactions);
        }
    }

    private List<PurchasedTransaction> sortedTransactions() {
        // Sorted oldest first, so when several transactions grant the same issue, the newest one's
        // tag and page indexes are written last. A null or empty list becomes null, which callers
        // treat as nothing to apply.
        List<PurchasedTransaction> transaction = purchases.getTransactions();
        if (transaction != null && !transaction.isEmpty()) {
            Collections.sort(transaction, (t1, t2) -> t1.getDate().compareTo(t2.getDate()));
        } else {
            transaction = null;
        }
        return transaction;
    }

    private void markArchived() {
        for (IssueModel model : issueList) {
            if (model != null) {
                // Matching relies on IssueModel.equals, and the tag is taken from the archived
                // entry; owned issues are never marked archived.
                int index = archivedIssues.indexOf(model);
                if (index != -1 && !model.isOwned()) {
                    model.setState(IssueAccessState.ARCHIVED);
                    model.setTag(archivedIssues.get(index).getTag());
                }
            }
        }
    }

    private void refreshAccess() {
        for (IssueModel model : issueList) {
            applyAccess(model);
        }
    }

    private void applyAccess(IssueModel issue) {
        // Only issues that no earlier step decided get a default, and getState must not be null. A
        // set config flag or a locked issue gives DOWNLOADABLE; otherwise unavailable billing with
        // an alternative gives FORSSOLOGIN. Anything else, including a null config, gives FORSALE.
        if (issue != null && issue.getState().equals(IssueAccessState.NULL)) {

            IssueAccessState state = IssueAccessState.FORSALE;
            if (config != null) {
                if (config.isFlagSet() || issue.isLocked()) {
                    state = IssueAccessState.DOWNLOADABLE;
                } else if (!config.isBillingAvailable() && config.isBillingAlternative()) {
                    state = IssueAccessState.FORSSOLOGIN;
                }
            }
            issue.setState(state);
        }
    }

    private void applyTransactions(IssueModel displayedIssue, List<PurchasedTransaction> transactions) {
        for (PurchasedTransaction purchasedTransaction : transactions) {

            StoreProduct product = purchasedTransaction.getProduct();
            if (product != null) {
                String type = product.getType();
                // Purchasable products are handled by their lowercased type, and unknown types are
                // ignored. "subscription" and "civil" share the subscription rule. Other products
                // match a single issue by ID.
                if (product.isPurchasableType()) {
                    List<String> publications = product.getPublications();
                    Date transactionDate = purchasedTransaction.getDate();

                    switch (type.toLowerCase()) {
                        case "consumable": applyConsumable(displayedIssue, publications, transactionDate, purchasedTransaction, product);
                                          break;
                        case "digital": applyDigital(displayedIssue, publications, transactionDate, purchasedTransaction, product);
                                        break;
                        case "subscription":
                        case "civil":
                                        applySubscription(displayedIssue, publications, transactionDate, purchasedTransaction, product);
                                        break;
                        default:
                                 break;
                    }
                } else {
                    applySingleItem(displayedIssue, product, purchasedTransaction);
                }
            }
        }
    }

    /** Apply a consumables purchase to an issue */
    private void applyConsumable(
            IssueModel issue,
            List<String> publications,
            Date transactionDate,
            PurchasedTransaction purchasedTransaction,
            StoreProduct product) {

        // The consumable rules run once for each listed publication equal to the issue's, so a
        // duplicated publication runs them again.
        for (String publicationId : publications) {
            if (issue.getPublicationId().equals(publicationId)) {
                applyConsumableItem(issue, purchasedTransaction, product, publicationId, transactionDate);
            }
        }
    }

    /**
     * True while the product allows more issues than the transaction has recorded; for example, 5
     * allowed and 3 recorded gives true. Only then can a new issue become CONSUMABLE.
     */
    private boolean isQuotaExceeded(PurchasedTransaction purchasedTransaction, StoreProduct product) {
        return product.getNumberOfIssues() > purchasedTransaction.getIssueIds().size();
    }

    private void applyConsumableItem(
            IssueModel issue,
            PurchasedTransaction purchasedTransaction,
            StoreProduct product,
            String publicationId,
            Date transactionDate) {
        int durationInDays = product.getDurationInDays();
        boolean isQuotaExceeded = isQuotaExceeded(purchasedTransaction, product);

        // An issue already recorded on the transaction is fully granted, whatever the quota.
        if (containsIssue(purchasedTransaction, issue)) {
            grantIssue(purchasedTransaction, issue);
        } else if (isQuotaExceeded) {
            // An archived issue takes only the page indexes; its state and tag stay as marked.
            if (issue.getState().equals(IssueAccessState.ARCHIVED)) {
                issue.setPageIndexes(purchasedTransaction.getTags());
            } else {
                if (issue.getPublicationId().equals(publicationId)) {
                    Date modelDate = issue.getDate();
                    if (modelDate != null) {
                        // The window check is left to the shared utility, given the backward days,
                        // transaction date and forward days; an issue without a date is never
                        // granted here.
                        if (RalsaviaUtilities.isDateInRange(
                                product.getBackwardDurationInDays(), transactionDate, durationInDays, modelDate)) {
                            // Sets CONSUMABLE rather than DOWNLOADABLE and leaves the lock flag
                            // unchanged, unlike grantIssue.
                            issue.setState(IssueAccessState.CONSUMABLE);
                            issue.setTag(purchasedTransaction.getStoreTransactionId());
                            issue.setPageIndexes(purchasedTransaction.getTags());
                        }
                    }
                }
            }
        }
    }

    private boolean containsIssue(PurchasedTransaction purchasedTransaction, IssueModel model) {
        return purchasedTransaction.getIssueIds().contains(model.getIssueKey());
    }

    /** Apply a digital purchase to an issue */
    private void applyDigital(
            IssueModel issue,
            List<String> publications,
            Date transactionDate,
            PurchasedTransaction purchasedTransaction,
            StoreProduct product) {
        for (String publicationId : publications) {
            if (issue.getPublicationId().equals(publicationId)) {
                applyDigitalItem(
                        issue, purchasedTransaction, transactionDate, publicationId, product.getDurationInDays());
            }
        }
    }

    /** Apply a subscription purchase to an issue */
    private void applySubscription(
            IssueModel issue,
            List<String> publications,
            Date transactionDate,
            PurchasedTransaction purchasedTransaction,
            StoreProduct product) {
        for (String publicationId : publications) {
            if (issue.getPublicationId().equals(publicationId)) {
                applySubscriptionItem(
                        issue,
                        purchasedTransaction,
                        product,
                        publicationId,
                        transactionDate,
                        product.getDurationInDays());
            }
        }
    }

    private void applyDigitalItem(
            IssueModel issue,
            PurchasedTransaction purchasedTransaction,
            Date transactionDate,
            String publicationId,
            int durationInDays) {

        // The grant depends on the shared utility's answer for the transaction date and product
        // duration; unlike the subscription rule, the issue's own date plays no part.
        if (RalsaviaUtilities.isNotWithinDays(transactionDate, durationInDays)
                && issue.getPublicationId().equals(publicationId)) {
            grantIssue(purchasedTransaction, issue);
        }
    }

    private void applySubscriptionItem(
            IssueModel issue,
            PurchasedTransaction purchasedTransaction,
            StoreProduct product,
            String publicationId,
            Date transactionDate,
            int durationInDays) {

        if (issue.getPublicationId().equals(publicationId)) {
            Date issueDate = issue.getDate();
            if (issueDate != null) {
                int backwardDuration = product.getBackwardDurationInDays();
                // Grants when the utility places the issue date inside the range built from the
                // transaction date, backward days and forward days.
                if (RalsaviaUtilities.isDateInRange(backwardDuration, transactionDate, durationInDays, issueDate)) {
                    grantIssue(purchasedTransaction, issue);
                }
            }
        }
    }

    private void applySingleItem(IssueModel issue, StoreProduct product, PurchasedTransaction purchasedTransaction) {
        // A non-purchasable product names one issue, found by comparing the issue index with the
        // product ID.
        if (issue != null && issue.getIssueIndex() == product.getProductId()) {
            grantIssue(purchasedTransaction, issue);
        }
    }

    /**
     * Archived issues keep ARCHIVED, but every granted issue gets the transaction's tag and page
     * indexes and is unlocked; a later grant overwrites an earlier one's tag.
     */
    private void grantIssue(PurchasedTransaction purchasedTransaction, IssueModel model) {
        if (!model.getState().equals(IssueAccessState.ARCHIVED)) {
            model.setState(IssueAccessState.DOWNLOADABLE);
        }

        model.setTag(purchasedTransaction.getStoreTransactionId());
        model.setPageIndexes(purchasedTransaction.getTags());
        model.setLocked(false);
    }
}
