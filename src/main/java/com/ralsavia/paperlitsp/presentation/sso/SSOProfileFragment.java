/*
 * Profile screen for a signed-in user: it shows the account picture, name, email and a logout
 * description taken from configuration, lists active subscriptions reported by the billing
 * presenter, and offers logout. Dependencies arrive through Injector.inject in onCreateView and
 * views are bound by ButterKnife. The billing presenter receives this fragment as its
 * SubscriptionView before purchases are restored. The account details are filled in
 * startPresenter, which the base class calls from onActivityCreated, after the views exist.
 */
package com.ralsavia.paperlitsp.presentation.sso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsavia.billing.ProductPrice;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.domain.AppAccountList;
import com.ralsavia.paperlitcore.domain.StoreProduct;
import com.ralsavia.paperlitcore.domain.UserAccount;
import com.ralsavia.paperlitcore.manager.StringUtils;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.bitmapcache.ImageLoader;
import com.ralsavia.paperlitsp.presentation.presenters.BillingPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.SsoLoginPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.SsoPresenter;
import com.ralsavia.paperlitsp.presentation.view.SubscriptionView;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.view.PPTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class SSOProfileFragment extends SSOBaseFragment implements SubscriptionView {


    /**
     * This field and the other non-view fields are filled by Injector.inject at the start of
     * onCreateView. They are null before that.
     */
    ImageLoader imageLoader;

    AppConfiguration configuration;

    @BindView(R.id.fragment_issue_paywall_subscriptions_layout)
    LinearLayout subscriptionsLayout;

    @BindView(R.id.profile_thumb_placeholder)
    ImageView profileThumbPlaceholder;

    @BindView(R.id.profile_thumb)
    CircleImageView profileThumb;

    @BindView(R.id.profile_name)
    PPTextView profileName;

    @BindView(R.id.profile_email)
    PPTextView profileEmail;

    @BindView(R.id.profile_logout)
    Button profileLogout;

    @BindView(R.id.profile_description_logout)
    PPTextView profileDescriptionLogout;

    BitmapDrawableLoader drawableLoader;

    /**
     * Billing presenter that drives the subscription list through the SubscriptionView callbacks
     * below. It is separate from the inherited presenter field, which holds the login presenter.
     */
    BillingPresenter presenter2;


    public static SSOProfileFragment newInstance(SsoPresenter sessionState, SsoLoginPresenter authPresenter) {
        SSOProfileFragment ssoProfileFragment = new SSOProfileFragment();
        ssoProfileFragment.attachPresenter(sessionState, authPresenter);
        // The presenters live in fields, not in arguments. Retaining the instance keeps those
        // references when the activity is recreated on a configuration change.
        ssoProfileFragment.setRetainInstance(true);
        return ssoProfileFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first, because presenter2 and drawableLoader are used a few lines below.
        Injector.inject(this);

        View fragmentView = inflater.inflate(R.layout.fragment_sso_profile, container, false);
        ButterKnife.bind(this, fragmentView);
        // The view is set before restorePurchases so that results can reach this fragment's
        // callbacks.
        presenter2.setView(this);
        presenter2.restorePurchases(null, null);
        loadPlaceholderLogo();
        return fragmentView;
    }

    private void loadPlaceholderLogo() {
        BitmapDrawable drawable = drawableLoader.load("newsstand-header-logo", -1);
        // The placeholder stays visible until a loaded account picture replaces it.
        profileThumbPlaceholder.setImageDrawable(drawable);
    }

    @Override
    protected void startPresenter() {
        // The base call starts Google sign-in on the login presenter before the profile details
        // are filled.
        super.startPresenter();

        UserAccount account = AppAccountList.getInstance(getContext()).getAccount();
        // With no stored account, the picture and the text views keep their layout defaults.
        if (account != null) {
            // The picture is requested at 300 by 300 pixels and arrives later through the
            // callback.
            imageLoader.loadAsync(account.getPicture(), 300, 300, new ImageLoader.ImageCallback() {
                @Override
                public void setImageBitmap(Bitmap bitmap) {
                    // A null bitmap leaves the placeholder in place. Each view is checked because
                    // the callback can run at a time when the view fields are not set.
                    if (bitmap != null) {
                        if (profileThumbPlaceholder != null) {
                            profileThumbPlaceholder.setVisibility(View.GONE);
                        }
                        if (profileThumb != null) {
                            profileThumb.setImageBitmap(bitmap);
                        }
                    }
                }
            });

            // First and last name are joined with one space. A null part appears as the text
            // "null" through string concatenation.
            profileName.setText(account.getName() + " " + account.getLastName());
            profileEmail.setText(account.getEmail());
            // The account type is used as the key for the billing text shown under the logout
            // button.
            profileDescriptionLogout.setText(configuration.getBillingValueForKey(account.getType()));
        }
    }

    @OnClick(R.id.profile_logout)
    public void onProfileLogoutButtonPressed() {
        // Logout needs a network connection. When offline, only a long toast is shown and the
        // login presenter is not called.
        if (RalsaviaUtilities.isNetworkConnected(getContext()) == true) {
            this.presenter.onStart();
        } else {
            Toast.makeText(getContext(), R.string.sp_err_logout_no_conn, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        // super runs first and unregisters the activity-result listener; the billing presenter is
        // then detached from this view.
        super.onDestroy();
        presenter2.onDetach();
    }

    @Override
    public void setTitle() {
        // Removes the rows that earlier showMessage calls added, so later rows don't pile up on
        // old ones.
        clearLayout(subscriptionsLayout);
    }

    @Override
    public void showMessage(String description, String expiration) {
        // Each call appends one subscription row. Rows are removed only through setTitle.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the parent for its layout params but not attached; addView at the end
        // attaches it.
        View activeSubscriptionView = inflater.inflate(R.layout.active_subscription_view, subscriptionsLayout, false);
        activeSubscriptionView.setBackgroundColor(getResources().getColor(R.color.primary_background_color_1));

        TextView subscriptionText = (TextView) activeSubscriptionView.findViewById(R.id.active_subscription_view_label);
        subscriptionText.setTextColor(getResources().getColor(R.color.primary_tint_color_1));
        subscriptionText.setText(description);

        TextView expirationView = (TextView) activeSubscriptionView.findViewById(R.id.active_subscription_expiration_view_label);
        // An empty expiration hides its label entirely instead of leaving a blank line.
        if (!StringUtils.isEmpty(expiration)) {
            expirationView.setTextColor(getResources().getColor(R.color.primary_tint_color_1));
            expirationView.setText(expiration);
            expirationView.setVisibility(View.VISIBLE);
        } else {
            expirationView.setVisibility(View.GONE);
        }
        subscriptionsLayout.addView(activeSubscriptionView);
    }

    /**
     * On this screen, hiding the purchase button reveals the subscription list and showing it
     * hides the list.
     */
    @Override
    public void hidePurchaseButton() {
        makeSubscriptionsVisible();
    }

    @Override
    public void showPurchaseButton() {
        makeSubscriptionsHidden();
    }

    /**
     * This and the remaining view callbacks below have no effect on this screen.
     */
    @Override
    public void showRestoreButton() {

    }

    @Override
    public void showPurchaseOption(StoreProduct storeProduct, ProductPrice price, View.OnClickListener onClickListener) {

    }

    @Override
    public void showSpinner() {

    }

    @Override
    public void hideSpinner() {

    }

    @Override
    public void onSubscribe() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void onRestore() {
    }

    @Override
    public void onPageChanged(final int position, final int count) {
    }


    /**
     * Skips views that are not bound, such as before onCreateView or after binding failed to set
     * them.
     */
    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void showMessage(String s) {
    }

    @Override
    public void showEmptyState() {
    }

    /**
     * A null layout is ignored, so setTitle can run before the views are bound.
     */
    private void clearLayout(LinearLayout layout) {
        if (layout != null) {
            layout.removeAllViews();
        }
    }

    private void makeSubscriptionsHidden() {
        setViewVisibility(subscriptionsLayout, View.GONE);
    }

    private void makeSubscriptionsVisible() {
        setViewVisibility(subscriptionsLayout, View.VISIBLE);
    }


}
