/*
 * Loads the store product list through the purchase manager and forwards the result through the
 * runner. load stores the callback and dispatches this object without checking for null. run
 * passes transactionsCallback to loadTransactions, and its onTransactions or onFailure call is
 * relayed to the stored callback.
 */
package com.ralsavia.paperlitsp.business.interactor;

import android.content.Context;

import com.ralsavia.paperlitcore.domain.StoreProduct;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.paperlitcore.purchase.TransactionsCallback;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;

import java.util.List;

public class IssueListInteractorImpl implements IssueListInteractor {
    private final TaskDispatcher dispatcher;
    private final TaskRunner runner;
    private IssueListCallback callback;
    private Context context;
    private PurchaseManager purchaseManager;

    public IssueListInteractorImpl(TaskDispatcher dispatcher, TaskRunner runner, PurchaseManager purchaseManager) {
        this.dispatcher = dispatcher;
        this.runner = runner;
        this.purchaseManager = purchaseManager;
    }

    @Override
    public void load(IssueListCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
        dispatcher.execute(this);
    }

    @Override
    public void run() {
        purchaseManager.loadTransactions(transactionsCallback);
    }

    /**
     * The null check happens on the runner when the task executes, so with a null callback the
     * result is dropped instead of throwing.
     */
    private void notifySuccess(List<StoreProduct> list) {
        runner.execute(() -> {
            if (callback != null) {
                callback.onSuccess(list);
            }
        });
    }

    private void notifyError(PurchaseError error) {
        runner.execute(() -> {
            if (callback != null) {
                callback.onError(error);
            }
        });
    }

    /**
     * Kept in one field, so every run hands the same listener to the manager, and it reads the
     * callback field only when the manager calls it.
     */
    private TransactionsCallback transactionsCallback = new TransactionsCallback() {
        @Override
        public void onTransactions(List<StoreProduct> list) {
            notifySuccess(list);
        }

        @Override
        public void onFailure(PurchaseError error) {
            notifyError(error);
        }
    };
}
