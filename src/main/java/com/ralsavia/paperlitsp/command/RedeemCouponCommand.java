package com.ralsavia.paperlitsp.command;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.presentation.view.RedeemManager;

import java.util.List;

/**
 * This command handles user interactions for redeeming a coupon.
 */
public class RedeemCouponCommand extends ActionCommand implements RedeemManager.RedeemListener {

    RedeemManager couponView;

    private View loadingView;

    @SuppressWarnings("ConstantConditions")
    public RedeemCouponCommand(FragmentActivity activity, String action) {
        super(activity, action);
        Injector.inject(this);
        // The loading view is shown as soon as the command is constructed, before execute runs; it
        // is removed only by onRedeemed or onRedeemFailed.
        showLoading(activity);
    }

    /**
     * Show a progress bar UI for overall command execution
     *
     * @param activity the context of the view
     */
    @SuppressLint("InflateParams")
    private void showLoading(FragmentActivity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with no parent, then attached to the content root, so it overlays the whole
        // screen.
        loadingView = inflater.inflate(R.layout.redeemcoupon_view_loading, null, false);

        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        root.addView(loadingView);
    }

    @Override
    public void execute() {
        try {
            // extract the serial number from link
            couponView.start(activity, this);
            couponView.redeem(readCouponCode());
        } catch (InvalidArgumentException e) {
            onRedeemFailed();
            Log.i("RedeemCouponCommand", "Exception: " + e.getMessage());
        }
    }

    private String readCouponCode() throws InvalidArgumentException {
        List<String> extras = getPathSegments();
        // Needs the form "name/code"; the code is segment 1.
        if (extras.size() < 2) {
            throw new InvalidArgumentException("No field parameter");
        }

        return extras.get(1);
    }

    /**
     * Called when the coupon was redeemed.
     */
    @Override
    public void onRedeemed() {
        // Success and failure clean up in the same way.
        removeLoadingView();
        releaseView();
    }

    /**
     * Some error occurred. Fail redeeming and stop loading.
     */
    @Override
    public void onRedeemFailed() {
        removeLoadingView();
        releaseView();
    }

    /**
     * Force removing progress bar.
     */
    private void removeLoadingView() {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        root.removeView(loadingView);
    }

    /**
     * Free reference to couponView
     */
    private void releaseView() {
        // After this call couponView is null, so a second callback would throw a
        // NullPointerException.
        couponView.onRedeemed();
        couponView = null;
    }
}
