/*
 * Keeps one shared list of purchased transactions for the process and answers ownership questions
 * from it. The first getInstance call builds the holder and loads the stored list once. Every
 * later change goes through setTransactions or addTransactions, which both filter through addNew
 * and then write the whole list back to the store. Readers get copies or booleans, never the
 * internal list, so the lock on the instance covers every access.
 */
package com.ralsavia.billing.services;

import com.ralsavia.billing.TransactionStore;
import com.ralsavia.paperlitcore.domain.PurchasedTransaction;
import com.ralsavia.paperlitcore.domain.StoreProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of the purchased transactions: loaded from the transaction store on first
 * use, replaced or extended by the billing service's synchronisations, and saved back on each
 * change.
 */
public class BillingManager {

    /**
     * Created lazily under the class lock in getInstance and never reset.
     */
    private static BillingManager instance;

    private final TransactionStore transactionStore;
    private final List<PurchasedTransaction> transactions = new ArrayList<>();

    /**
     * The store of the first call is kept; later arguments are ignored.
     */
    public static synchronized BillingManager getInstance(TransactionStore transactionStore) {
        if (instance == null) {
            instance = new BillingManager(transactionStore);
        }
        return instance;
    }

    private BillingManager(TransactionStore transactionStore) {
        this.transactionStore = transactionStore;
        // The store is read only here; after this the in-memory list is the source, and this class
        // only writes to the store.
        transactions.addAll(transactionStore.loadTransactions());
    }

    /**
     * Every stored transaction, expired ones included.
     */
    public synchronized List<PurchasedTransaction> getTransactions() {
        // A copy, so callers can iterate or change it without holding the lock.
        return new ArrayList<>(transactions);
    }

    /**
     * The transactions that still give access: those whose purchase date lies within their
     * product's duration.
     */
    public synchronized List<PurchasedTransaction> getPurchasedTransactions() {
        List<PurchasedTransaction> purchased = new ArrayList<>();
        for (PurchasedTransaction transaction : transactions) {
            // The constructor does not filter what it loads from the store, so a transaction with
            // a null product can still reach this check.
            if (transaction.getProduct() != null && transaction.matchesProduct()) {
                purchased.add(transaction);
            }
        }
        return purchased;
    }

    /**
     * Replaces the whole list, as a full synchronisation with the server returns it.
     */
    public synchronized void setTransactions(List<PurchasedTransaction> newTransactions) {
        // Clearing first means addNew only drops duplicates within newTransactions itself; an
        // empty list leaves the holder empty and saves that.
        transactions.clear();
        addNew(newTransactions);
        transactionStore.saveTransactions(transactions);
    }

    /**
     * Adds the transactions not held yet (same product and date), as a single purchase returns.
     */
    public synchronized void addTransactions(List<PurchasedTransaction> newTransactions) {
        addNew(newTransactions);
        transactionStore.saveTransactions(transactions);
    }

    private void addNew(List<PurchasedTransaction> newTransactions) {
        for (PurchasedTransaction transaction : newTransactions) {
            // contains uses PurchasedTransaction.equals, so a transaction equal to one already
            // held is dropped, and so is any transaction with no product.
            if (transaction.getProduct() != null && !transactions.contains(transaction)) {
                transactions.add(transaction);
            }
        }
    }

    /**
     * Whether a transaction was made for the product, whatever its date.
     */
    public synchronized boolean isPurchased(int productId) {
        return findProduct(productId, false) != null;
    }

    /**
     * Whether a transaction for the product still gives access (its date within the duration).
     */
    public synchronized boolean isDownloadable(int productId) {
        return findProduct(productId, true) != null;
    }

    private PurchasedTransaction findProduct(int productId, boolean current) {
        for (PurchasedTransaction transaction : transactions) {
            StoreProduct product = transaction.getProduct();
            // Returns the first match in list order. With current false any transaction for the id
            // counts; with current true it must also pass matchesProduct.
            if (product != null && product.getProductId() == productId
                    && (!current || transaction.matchesProduct())) {
                return transaction;
            }
        }
        return null;
    }
}
