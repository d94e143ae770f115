/*
 * Connects a RedeemManager dialog to a RefreshableView: onAttach starts the dialog with this
 * presenter as its listener, showError prepares the screen and opens the dialog with a title, and
 * the redeem callbacks reset the content view. setView must be called before showError or the
 * callbacks, which use contentView directly. onDetach calls the dialog's onRedeemed before
 * dropping every reference.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

import android.content.Context;
import android.view.ViewGroup;

import com.ralsavia.paperlitsp.presentation.view.RedeemManager;
import com.ralsavia.paperlitsp.presentation.view.RefreshableView;
import com.ralsavia.reader.support.RalsaviaUtilities;

public class DialogPresenter implements Lifecycle, RedeemManager.RedeemListener {
    RedeemManager dialogView;
    private Context context;
    private RefreshableView contentView;

    public DialogPresenter(RedeemManager dialogView) {
        this.dialogView = dialogView;
    }

    public void onAttach(Context context) {
        this.context = context;
        dialogView.start(context, this);
    }

    public void setView(RefreshableView contentView) {
        this.contentView = contentView;
    }

    public void showError(final String title) {
        prepareView();
        dialogView.redeem(title);
    }

    private void prepareView() {
        // The content view's root is cast to ViewGroup to hide the keyboard, so that root must be
        // a ViewGroup.
        RalsaviaUtilities.hideKeyboard(context, (ViewGroup) contentView.getView());
        contentView.hideProgress();
    }

    @Override
    public void onRedeemed() {
        // A successful redeem also reloads the content; a failed one only resets the view state.
        contentView.showEmptyState();
        contentView.refreshContent();
    }

    @Override
    public void onRedeemFailed() {
        contentView.showEmptyState();
    }

    @Override
    public void onDetach() {
        if (dialogView != null) {
            dialogView.onRedeemed();
            dialogView = null;
        }
        context = null;
        contentView = null;
    }
}
