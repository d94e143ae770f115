package com.ralsavia.paperlitsp.presentation;

import com.ralsavia.paperlitcore.domain.PurchasedTransaction;
import com.ralsavia.paperlitcore.domain.StoreProduct;
import com.ralsavia.reader.support.RalsaviaUtilities;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The responsibility of this class is to determine whether the given list of store products
 * is connected to the given list of purchased transactions (in other words, whether
 * the "issues" are purchased).
 */
public class PurchaseMatcher{

    private final List<StoreProduct> issues;
    private final List<PurchasedTransaction> transactions;

    public PurchaseMatcher(List<StoreProduct> issues, List<PurchasedTransaction> transactions){
        this.issues = issues;
        this.transactions = transactions;
    }

    private boolean isInputEmpty(){
        // Only the transactions list is null-checked; a null issues list throws here.
        return transactions == null || transactions.isEmpty() || issues.isEmpty();
    }

    /**
     * Determines whether at least one of transactions is valid and relates to
     * one of given issues.
     * @return true if one or more of given issues is covered by one or more transactions,
     *         false otherwise
     */
    boolean hasPurchasedIssue(){
        if(isInputEmpty()){
            return false;
        }

        // we search for the issues index and the transaction index until we find first coincidence
        for(int issueIndex = 0; issueIndex < issues.size(); issueIndex++){
            StoreProduct issue = issues.get(issueIndex);
            if(issue != null && isPurchased(issue)){
                return true;
            }
        }

        return false;
    }

    /**
     * Stops at the first matching transaction; which one matches does not matter here, only that
     * one exists.
     */
    private boolean isPurchased(StoreProduct issue){
        boolean hasTransaction = false;
        for(int transactionIndex = 0; transactionIndex < transactions.size(); transactionIndex++){
            PurchasedTransaction transaction = transactions.get(transactionIndex);
            if (matchesTransaction(transaction, issue)){
                hasTransaction = true;
                break;
            }
        }
        return hasTransaction;
    }


    private boolean matchesTransaction(PurchasedTransaction transaction, StoreProduct issue) {
        // A transaction counts only if it is for the same product id and the date check passes.
        return isSameIssue(issue, transaction) && !isOutdated(issue, transaction);
    }

    /**
     * Maps the "issue <-> latest valid transaction" collection.
     * It means that for each issue, only the latest matching transaction is retrieved.
     * If for a given issue there are no valid transactions, the issue is excluded from the result map.
     * @return the issues map.
     */
    public Map<StoreProduct, PurchasedTransaction> getTransactionsByIssue(){
        if(isInputEmpty()){
            return Collections.emptyMap();
        }

        Map<StoreProduct, PurchasedTransaction> transactionsMap = new HashMap<>();

        for(int i = 0; i < issues.size(); i++){
            StoreProduct issue = issues.get(i);

            PurchasedTransaction latestTransaction = findLatestTransaction(issue);
            // The containsKey check keeps the first entry when the same issue appears twice in the
            // list, though both would map to the same latest transaction.
            if (latestTransaction != null && !transactionsMap.containsKey(issue)){
                transactionsMap.put(issue, latestTransaction);
            }
        }
        return transactionsMap;
    }

    /**
     * Returns null when no transaction matches. With equal dates the earlier one in the list wins,
     * because after() is strict.
     */
    private PurchasedTransaction findLatestTransaction(StoreProduct issue){
        PurchasedTransaction latestTransaction = null;
        for(int i = 0; i < transactions.size(); i++){
            PurchasedTransaction transaction = transactions.get(i);
            if (!matchesTransaction(transaction, issue)){
                continue;
            }
            // keep the matching transaction with the most recent date
            if (latestTransaction == null){
                latestTransaction = transaction;
            } else {
                Date otherDate = latestTransaction.getDate();
                Date currentDate = transaction.getDate();
                // A matching transaction with a null date throws here once a second match is
                // found.
                if (currentDate.after(otherDate)){
                    latestTransaction = transaction;
                }
            }
        }

        return latestTransaction;
    }

    private boolean isSameIssue(StoreProduct issue, PurchasedTransaction transaction){
        StoreProduct transactionProduct = transaction.getProduct();
        // Product ids are compared with ==, which compares values for primitives but identity for
        // boxed types.
        return transactionProduct != null && issue.getProductId() == transactionProduct.getProductId();
    }

    /**
     * Returns the result of RalsaviaUtilities.isWithinDays for the transaction date and the issue's
     * duration in days; matchesTransaction negates it.
     */
    private boolean isOutdated(StoreProduct issue, PurchasedTransaction transaction) {
        return RalsaviaUtilities.isWithinDays(transaction.getDate(), issue.getDurationInDays());
    }
}
