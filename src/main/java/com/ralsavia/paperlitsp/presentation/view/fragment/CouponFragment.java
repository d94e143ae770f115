/*
 * Shows a coupon-entry dialog: the typed code is handed to the injected DialogPresenter when the
 * redeem button is pressed, and the presenter answers through the RefreshableView callbacks to
 * toggle the progress view or close the dialog. The presenter is injected in onCreate, given the
 * view in onActivityCreated, attached on each resume and detached in onDestroy.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.presenters.DialogPresenter;
import com.ralsavia.paperlitsp.presentation.view.RefreshableView;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.view.PPButton;

public class CouponFragment extends ModalDialogFragment implements RefreshableView {

    @Inject
    DialogPresenter presenter;

    @BindView(R.id.close)
    ImageView close;

    @BindView(R.id.redeem_coupon_editext)
    EditText redeemCouponEditext;

    @BindView(R.id.dialog_loading_progressbar_container)
    View progressView;

    @BindView(R.id.subscription_redeem_button)
    PPButton redeemButton;

    /**
     * Factory with no arguments, since everything the dialog needs is injected.
     */
    public static CouponFragment getViews() {
        return new CouponFragment();
    }

    @Override
    public void onPageChanged(int page, int size) {
        // ignore
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectDependencies();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate, so the injected presenter exists when the view is handed over.
        presenter.setView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sso_coupon, container, false);
        ButterKnife.bind(this, view);
        // dismissAllowingStateLoss lets the close icon work even after the host has saved its
        // state.
        bindIconClick(close, R.color.primary_tint_color_1, v -> dismissAllowingStateLoss());
        return view;
    }

    private void injectDependencies() {
        Injector.inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onAttach(getContext());
    }

    @Override
    public void onDestroyView() {
        // Runs before super so getView still returns the root view whose window token the keyboard
        // call needs.
        RalsaviaUtilities.hideKeyboard(getContext(), (ViewGroup) getView());
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDetach();
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyState() {
        // GONE also removes the progress container from layout, unlike INVISIBLE.
        progressView.setVisibility(View.GONE);
    }

    @OnClick(R.id.subscription_redeem_button)
    public void onRedeemButtonPressed() {
        String couponCode = redeemCouponEditext.getText().toString();
        // Empty input is ignored, but a code made only of spaces passes TextUtils.isEmpty and is
        // sent on.
        if (!TextUtils.isEmpty(couponCode) && presenter != null) {
            presenter.showError(couponCode);
        }
    }

    @Override
    public void showMessage(String message) {
        // ignore
    }

    @Override
    public void refreshContent() {
        // A refresh request from the presenter closes the dialog rather than reloading anything.
        dismissAllowingStateLoss();
    }
}
