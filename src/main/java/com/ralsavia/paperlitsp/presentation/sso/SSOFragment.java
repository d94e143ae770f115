/*
 * Modal dialog that holds the current SSO step (profile or login) as a child fragment and overlays
 * a loading view. onCreate injects dependencies, registers with SsoPresenter and shows the step
 * that SSOFragmentFactory chooses from the presenter; refresh repeats that and removes the dialog
 * once the presenter reports a login. The loading fields are saved to the Bundle, restored in
 * onViewStateRestored, and then decide whether the form or the waiting layout shows and whether
 * the dialog can be cancelled. The child fragment's instance state is saved separately and handed
 * to the next step fragment before it is added.
 */
package com.ralsavia.paperlitsp.presentation.sso;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ralsavia.paperlitcore.domain.Refreshable;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.presentation.presenters.SsoLoginPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.SsoPresenter;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.SsoLoginView;
import com.ralsavia.paperlitsp.presentation.view.fragment.ModalDialogFragment;
import com.ralsavia.reader.tracking.EventTracker;

import javax.inject.Inject;

/**
 * Dialog fragment which hosts the SSOProfileFragment or the SSOLoginFragment, and works as container for them.
 */

public class SSOFragment extends ModalDialogFragment implements Refreshable, SsoLoginView {
    @Inject
    EventTracker analyticsTracker;

    @Inject
    SsoPresenter ssoPresenter;

    @Inject
    SsoLoginPresenter authPresenter;

    @Inject
    ListLayoutProvider viewRouter;

    @BindView(R.id.close)
    ImageView close;

    private Unbinder unbinder;

    /**
     * The step fragment last placed in the container; onSaveInstanceState captures its state into
     * savedFragmentState, which showStep applies once and then clears.
     */
    private SSOBaseFragment currentStepFragment;
    private Fragment.SavedState savedFragmentState;


    // LoadingView fields

    private boolean inLoading;
    /**
     * Last progress shown, with progressTotal as its maximum; a value of 0 or less means an
     * indeterminate bar. hideProgress resets both to 0.
     */
    private int progressStatus;
    private int progressTotal;

    public SSOFragment() { }


    public static SSOFragment newInstance() {
        SSOFragment fragment = new SSOFragment();
        // A retained instance keeps its fields and injected presenters across activity recreation,
        // and onCreate does not run again for it.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter gets the current context on every resume and is paused in onPause.
        ssoPresenter.onAttach(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        ssoPresenter.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup();
    }

    private void setup() {
        // Injection must run first because register, setFragment and showCurrentStep all use the
        // injected presenters.
        Injector.inject(this);
        ssoPresenter.register(this);
        ssoPresenter.setFragment(this);
        showCurrentStep();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Injector.inject(this);
        View view = inflater.inflate(R.layout.fragment_sso_container, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The close icon uses dismissAllowingStateLoss, so a tap after the state is saved does not
        // throw.
        bindIconClick(close, R.color.primary_tint_color_1, (View v) -> dismissAllowingStateLoss());
        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Keys match those written in onSaveInstanceState. With no bundle the current field values
        // stay, and refreshVisibility applies them to the new view either way.
        if (savedInstanceState != null) {
            inLoading = savedInstanceState.getBoolean("inLoading");
            progressStatus = savedInstanceState.getInt("progressStatus");
            progressTotal = savedInstanceState.getInt("progressTotal");
        }
        refreshVisibility();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("inLoading", inLoading);
        outState.putInt("progressStatus", progressStatus);
        outState.putInt("progressTotal", progressTotal);

        // Capturing the child state before super keeps a copy that showStep can reapply if the
        // step fragment is created again.
        saveChildFragmentState();
        super.onSaveInstanceState(outState);
    }

    private void saveChildFragmentState() {
        if (currentStepFragment != null) {
            savedFragmentState = getChildFragmentManager().saveFragmentInstanceState(currentStepFragment);
        }
    }

    private void showCurrentStep() {
        // The tag names the step that the presenter's state calls for. An existing child with that
        // tag is reused; otherwise the factory builds a new one with both presenters. A fragment
        // that is already added is left in place, so a repeated refresh does not replace the
        // visible step.
        String tag = SSOFragmentFactory.fragmentTag(ssoPresenter);
        SSOBaseFragment fragment;
        if (findStepFragment(tag) != null) {
            fragment = findStepFragment(tag);
        } else {
            fragment = SSOFragmentFactory.createFragment(ssoPresenter, authPresenter);
        }
        if (fragment != null && !fragment.isAdded()) {
            showStep(fragment, tag);
        }
    }

    private SSOBaseFragment findStepFragment(String tag) {
        FragmentActivity fragmentActivity = getActivity();
        // Returns null while the activity is missing, finishing or destroyed. isDestroyed is
        // checked only above API 16, since it was added in API 17.
        if (fragmentActivity == null || fragmentActivity.isFinishing() || (Build.VERSION.SDK_INT > 16 && fragmentActivity.isDestroyed())) {
            return null;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        return (SSOBaseFragment) fragmentManager.findFragmentByTag(tag);
    }

    private void showStep(SSOBaseFragment fragment, String tag) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null || fragmentActivity.isFinishing() || (Build.VERSION.SDK_INT > 16 && fragmentActivity.isDestroyed())) {
            return;
        }

        // setInitialSavedState only has effect before the fragment is added, so it runs ahead of
        // the transaction.
        if (savedFragmentState != null) {
            fragment.setInitialSavedState(savedFragmentState);
        }
        authPresenter.attachView(this);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.commit();
        // Only the profile step's tag is tracked as "profile"; every other tag is tracked as
        // "login".
        String trackerTag = tag.equals("ssoFragment.SSOProfileFragment") ? "profile" : "login";
        analyticsTracker.trackFragment(trackerTag, getActivity());

        currentStepFragment = fragment;
        // Cleared so a saved state is applied to one fragment only.
        savedFragmentState = null;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // For this retained fragment onDestroy runs only when it is finally removed, not on
        // rotation, so the presenters stay attached across configuration changes.
        if (ssoPresenter != null) {
            ssoPresenter.onDetach();
        }
        if (authPresenter != null) {
            authPresenter.onDetach();
            authPresenter = null;
        }


        super.onDestroy();
    }

    @Override
    public void refresh() {
        // The step is re-evaluated first. Once logged in, the dialog removes itself with a plain
        // commit, which, unlike showLoading's commit, throws if the state is already saved.
        showCurrentStep();
        if (ssoPresenter.isLoggedIn()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(SSOFragment.this);
                transaction.commit();
            }
        }
    }

    @Override
    public void showMessage(String message) {
        // Null or empty messages are ignored, and no dialog is shown while the fragment has no
        // context.
        if (!TextUtils.isEmpty(message)) {
            Context context = getContext();
            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.sp_login_failed));
                builder.setMessage(message);
                builder.setPositiveButton(getString(R.string.sp_ok), (DialogInterface dialog, int which) -> {
                    dialog.dismiss();
                });
                builder.create().show();
            }
        }
    }

    //////////////////////////////////
    // Implementation of SsoLoginView
    ////

    @Override
    public void showProgress() {
        inLoading = true;
        refreshVisibility();
    }

    @Override
    public void onPageChanged(int progress, int total) {
        updateProgress(progress, total);
    }

    /**
     * A progress of 0 or less makes the bar indeterminate; for example progress 3 with total 10
     * shows a determinate bar at 3 of 10. The values are stored only when the bar is found, so
     * with no view the earlier values stay.
     */
    private void updateProgress(int progress, int total) {
        ProgressBar progressBar = findProgressBar();
        if(progressBar != null){
            if (progress <= 0) {
                progressBar.setIndeterminate(true);
            } else {
                progressBar.setIndeterminate(false);
                progressBar.setMax(total);
                progressBar.setProgress(progress);
            }
            progressStatus = progress;
            progressTotal = total;
        }

    }

    /**
     * Returns null before the view exists, after it is destroyed, or when the layout has no
     * waiting area.
     */
    private ProgressBar findProgressBar() {
        ProgressBar progressBar = null;
        View view = getView();
        if (view != null) {
            View layout = view.findViewById(R.id.waiting_layout);
            if (layout != null) {
                progressBar = layout.findViewById(R.id.progress_bar);
            }
        }
        return progressBar;
    }

    @Override
    public void hideProgress() {
        // Zeroing the counters makes the next loading phase start with an indeterminate bar.
        inLoading = false;
        progressStatus = 0;
        progressTotal = 0;
        refreshVisibility();
    }

    private void refreshVisibility() {
        View view = getView();
        if (view != null) {
            // While loading, the step container is hidden and the waiting layout shown, and the
            // reverse otherwise. updateSpinner then makes the dialog non-cancelable only while
            // loading.
            int formVisibility = inLoading ? View.GONE : View.VISIBLE;
            int waitVisibility = inLoading ? View.VISIBLE : View.GONE;
            view.findViewById(R.id.fragment_container).setVisibility(formVisibility);
            view.findViewById(R.id.waiting_layout).setVisibility(waitVisibility);

            updateSpinner();
            // Reapplies the stored progress, so a restored or re-created view shows the same bar
            // state.
            updateProgress(progressStatus, progressTotal);
        }
    }

    private void updateSpinner() {
        boolean cancelable = !inLoading;
        setCancelable(cancelable);
    }

    @Override
    public void showLoading() {
        // Removes this dialog with commitAllowingStateLoss, so the removal also works after the
        // state is saved.
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(this);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void hideLoading() {
        Context context = getContext();
        if (context != null) {
            AlertDialog.Builder builder;
            // The Material alert theme is used from Lollipop on; older versions get the default
            // dialog theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(context);
            }
            builder.setTitle(R.string.sp_logout_warning_header)
                    .setMessage(R.string.sp_logout_warning)
                    .setPositiveButton(android.R.string.yes, (DialogInterface dialog, int which) -> {
                        authPresenter.loginWithSso();
                    })
                    .setNegativeButton(android.R.string.no, (DialogInterface dialog, int which) -> {
                        dialog.dismiss();
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }
}
