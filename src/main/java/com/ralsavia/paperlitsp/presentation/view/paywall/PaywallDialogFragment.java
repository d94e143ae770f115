/*
 * Shows a paywall as a modal dialog whose sections are CollapsibleElementView rows that
 * PaywallPresenter adds through the PaywallContainer methods. newInstance packs the PaywallModel
 * and a title resource id into the arguments, and onCreate reads them back and hands the fragment
 * to the presenter. Lifecycle callbacks drive the presenter: billing starts on attach, onAttach
 * runs after the activity is created, bind on resume, refresh on pause, onDetach on destroy and
 * detachView on detach.
 */
package com.ralsavia.paperlitsp.presentation.view.paywall;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.colors.ColorResourceMap;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.presentation.presenters.PaywallPresenter;
import com.ralsavia.paperlitsp.presentation.view.CollapsibleElementView;
import com.ralsavia.paperlitsp.presentation.view.fragment.ModalDialogFragment;
import com.ralsavia.reader.fragment.dialogs.BaseLoadingDialog;

import java.util.ArrayList;

import javax.inject.Inject;

public class PaywallDialogFragment extends ModalDialogFragment implements PaywallContainer {

    /**
     * Set in onCreateView and released in onDestroyView, so it is valid only between them.
     */
    private Unbinder unbinder;

    private static final String PAYWALL_MODEL = "PaywallDialogFragment.model";
    private static final String TITLE_RESOURCE_ID_STATE = "PaywallDialogFragment.type";

    @BindView(R.id.sections_container)
    LinearLayout sectionContainer;

    @BindView(R.id.close)
    ImageView close;

    @Inject
    PaywallPresenter presenter;

    @Inject
    ConfigItemsView liveConfiguration;

    @BindView(R.id.fragment_issue_paywall_loading_spinner)
    View loadingSpinner;

    private PaywallModel model;
    private int type;

    /**
     * One wait dialog per paywall, reused by every showContent and hideContent call.
     */
    private PleaseWaitDialogFragment pleaseWaitFragment = new PleaseWaitDialogFragment();

    /**
     * Data travels in the arguments bundle because the framework recreates fragments with the
     * no-argument constructor and restores only their arguments.
     */
    public static PaywallDialogFragment newInstance(final PaywallModel model, final int titleResourceId) {
        Bundle args = new Bundle();
        args.putParcelable(PAYWALL_MODEL, model);
        args.putInt(TITLE_RESOURCE_ID_STATE, titleResourceId);

        PaywallDialogFragment fragment = new PaywallDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Saved state wins over arguments; onSaveInstanceState writes the same keys, so a
        // recreated dialog keeps its model and title id.
        readArguments(savedInstanceState != null ? savedInstanceState : args);
    }

    private void readArguments(final Bundle arguments) {
        // With no bundle at all, model stays null and type stays 0, yet the presenter still
        // receives the view.
        if (arguments != null) {
            model = arguments.getParcelable(PAYWALL_MODEL);
            type = arguments.getInt(TITLE_RESOURCE_ID_STATE);
        }

        // presenter is already set here because onAttach, which injects it, runs before onCreate.
        presenter.setView(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Injector.inject(this);
        presenter.startBillingService(context);
    }

    @Override
    public void onDetach() {
        presenter.detachView();
        super.onDetach();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View responseView = inflater.inflate(R.layout.fragment_issue_paywall, container, false);

        // Binding must happen before close, sectionContainer and loadingSpinner are used below.
        unbinder = ButterKnife.bind(this, responseView);

        // dismissAllowingStateLoss lets the close click work even after the activity saved its
        // state, where plain dismiss would throw.
        bindIconClick(close, R.color.primary_tint_color_1, view -> dismissAllowingStateLoss());

        setupViews(responseView);

        return responseView;
    }

    private void setupViews(final View responseView) {
        final ColorResourceMap resourceMap = new ColorResourceMap();

        // Registers the root view under the primary background colour key and the close icon under
        // the primary tint key; onDestroy unregisters both.
        liveConfiguration.setItemView(resourceMap.getColorKey(R.color.primary_background_color_1), responseView);
        liveConfiguration.setItemImage(resourceMap.getColorKey(R.color.primary_tint_color_1), close);
    }

    @Override
    public void addView(CollapsibleElementView view) {
        // Elements added before onCreateView binds the container are dropped.
        if (sectionContainer != null) {
            sectionContainer.addView(view);
        }
    }

    @Override
    public ArrayList<CollapsibleElementView> getViews() {
        ArrayList<CollapsibleElementView> views;

        if (sectionContainer != null) {
            views = new ArrayList<>(sectionContainer.getChildCount());
            for (int i = 0; i < sectionContainer.getChildCount(); i++) {
                // Every child is cast to CollapsibleElementView, so any other child view type
                // would throw ClassCastException.
                views.add((CollapsibleElementView) sectionContainer.getChildAt(i));
            }
        } else {
            views = new ArrayList<>(0);
        }
        return views;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // The title bar is removed here because requestFeature must be called before the
            // dialog's content is set.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.onAttach();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.bind(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.refresh();
    }

    @Override
    public void onDestroy() {
        // The presenter is told first, then the setupViews registrations are removed; the root
        // view is unregistered only if getView still returns one.
        presenter.onDetach();

        final View dialogF = getView();
        if (dialogF != null) {
            liveConfiguration.unregisterView(dialogF);
        }
        liveConfiguration.unregisterView(close);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PAYWALL_MODEL, model);
        outState.putInt(TITLE_RESOURCE_ID_STATE, type);
    }

    /**
     * Hands out the application context rather than the activity, so whoever keeps it does not
     * keep the activity alive; returns null when detached.
     */
    @Override
    public Context getContext() {
        Context context;

        final FragmentActivity activity = getActivity();
        if (activity != null) {
            context = activity.getApplicationContext();
        } else {
            context = null;
        }

        return context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result reaches the presenter before the base class handles it.
        presenter.forwardActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showContent() {
        FragmentActivity activity = getActivity();
        if(activity != null) {
            // Shows the please-wait dialog on the activity's support fragment manager under the
            // tag WAITING_DIALOG; a detached fragment shows nothing.
            pleaseWaitFragment.show(activity.getSupportFragmentManager(), "WAITING_DIALOG");
        }
    }

    @Override
    public void showLoading() {
        // The spinner is null outside the bound view lifetime, and then the call does nothing.
        if (loadingSpinner != null) {
            loadingSpinner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingSpinner != null) {
            loadingSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideContent() {
        // Only a wait dialog that was shown (a purchase being verified) is dismissed; a refused buy never showed it.
        if (pleaseWaitFragment != null && pleaseWaitFragment.isAdded()) {
            pleaseWaitFragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public PaywallModel getModel() {
        return model;
    }

    @Override
    public int getTitleId() {
        return type;
    }

    /**
     * Public and static so the framework can recreate it with its no-argument constructor.
     */
    public static class PleaseWaitDialogFragment extends BaseLoadingDialog {
        @Nullable @Override protected String getLoadingMessage() {
            return getString(R.string.sp_please_wait);
        }
    }
}
