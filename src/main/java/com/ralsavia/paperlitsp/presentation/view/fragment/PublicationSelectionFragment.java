/*
 * Shows a list of publications over an optional blurred background and lets the user pick one or
 * close the panel. onCreate injects dependencies, reads the background URL and selected id from
 * saved state or arguments, and registers the fragment with the IssuePresenter. onActivityCreated
 * then asks the presenter to load issues for the selected id. The presenter answers through
 * showCoverDetails, which fills the adapter, and showMessageDetails, which broadcasts the choice
 * and may remove the fragment. Theme colours are registered with themeStyler when the view is
 * created and unregistered before the bound views are cleared.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import android.support.v4.content.LocalBroadcastManager;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.model.PublicationList;
import com.ralsavia.paperlitsp.presentation.presenters.IssuePresenter;
import com.ralsavia.paperlitsp.presentation.view.DetailsView;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity;
import com.ralsavia.paperlitsp.presentation.view.adapter.PublicationListAdapter;
import com.ralsavia.paperlitsp.presentation.view.component.BlurredCachedUrlImageView;
import com.ralsavia.paperlitsp.ui.binding.ViewBinding;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.view.PPButton;

public class PublicationSelectionFragment extends TemplatedFragment implements DetailsView {
    private Unbinder unbinder;
    private String backgroundUrl;
    /**
     * Read from arguments or saved state, then replaced by the home activity's value in
     * syncSelectedPublication when the host is a PPNativeHomeActivity.
     */
    private String selectedPublicationId;
    /**
     * Created by the first showPublications call and reused after that, so later results only
     * replace its data.
     */
    private PublicationListAdapter publicationAdapter;

    @BindView(R.id.fragment_multi_publication_selection_title_line)
    View titleLineView;

    @BindView(R.id.fragment_multi_publication_selection_list)
    RecyclerView publicationListView;

    @BindView(R.id.fragment_multi_publication_selection_background)
    BlurredCachedUrlImageView backgroundImageView;

    @BindView(R.id.publications_list_background)
    LinearLayout backgroundView;

    @BindView(R.id.fragment_multi_publication_selection_dismiss_button)
    PPButton dismissButtonTextView;

    /**
     * themeStyler, presenter and viewHelper are not assigned anywhere in this class; onCreate
     * calls Injector.inject before any of them is read.
     */
    ConfigItemsView themeStyler;

    IssuePresenter presenter;

    ListLayoutProvider viewHelper;

    /**
     * Create a new PublicationSelectionFragment instance.
     *
     * @param sectionId       the view template
     * @param backgroundUrl   the URL for the blurred background
     * @return the configured PublicationSelectionFragment
     */
    public static PublicationSelectionFragment newInstance(int sectionId, String backgroundUrl) {
        PublicationSelectionFragment fragment = new PublicationSelectionFragment();

        Bundle args = new Bundle();
        args.putInt("TemplatedFragment.selectedTemplate", sectionId);
        // The same key is written again in onSaveInstanceState, so the background survives
        // recreation.
        args.putString("PublicationSelectionFragment.backgroundUrl", backgroundUrl);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs before restoreSelectedTemplate because that method calls
        // presenter.setView.
        Injector.inject(this);

        restoreSelectedTemplate(savedInstanceState);
    }

    private void restoreSelectedTemplate(Bundle outState) {
        Bundle presentationArgs = getArguments();
        // Saved state wins over the original arguments once the fragment is recreated;
        // onSaveInstanceState stores only the background URL, so the selected id read from it is
        // null until syncSelectedPublication replaces it.
        readArguments(outState == null ? presentationArgs : outState);

        presenter.setView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout resource itself comes from viewHelper for the selected template, so different
        // templates inflate different layouts.
        final View root = inflater.inflate(viewHelper.getCardHeight(getSelectedTemplate()), container, false);
        // Kept so onDestroyView can clear the bound views.
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyStyles();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // These three views may be absent from the chosen layout, hence the null checks; they are
        // unregistered from themeStyler before unbind sets the fields to null.
        if (titleLineView != null) {
            themeStyler.unregisterChildViews(titleLineView);
        }

        if (backgroundView != null) {
            themeStyler.unregisterChildViews(backgroundView);
        }

        if (dismissButtonTextView != null) {
            themeStyler.unregisterChildViews(dismissButtonTextView);
        }

        if (publicationAdapter != null) {
            publicationAdapter.releaseViewHolders();
        }

        // unbind throws if called twice, so it must run once per onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDetach();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading starts here rather than in onCreate because the host activity is needed to read
        // its current selection.
        syncSelectedPublication();

        getActivity().supportInvalidateOptionsMenu();
    }

    private void readArguments(Bundle args) {
        // A null bundle gives empty strings, while a bundle missing a key gives null, so both
        // values may be null or empty.
        backgroundUrl = (args != null ? args.getString("PublicationSelectionFragment.backgroundUrl") : "");
        selectedPublicationId = (args != null ? args.getString("PublicationSelectionFragment.selected.publication.id") : "");
    }

    private void syncSelectedPublication() {
        FragmentActivity activity = getActivity();
        if (activity instanceof PPNativeHomeActivity) {
            PPNativeHomeActivity homeActivity = (PPNativeHomeActivity) activity;
            this.selectedPublicationId = homeActivity.getSelectedPublicationId();
        }
        // Also called when the host is not a PPNativeHomeActivity, in which case the id from the
        // bundle is passed unchanged.
        presenter.loadIssue(this.selectedPublicationId);
    }

    private void applyStyles() {
        //Apply background image
        if (!TextUtils.isEmpty(backgroundUrl) && backgroundImageView != null) {
            backgroundImageView.setImageURI(Uri.parse(backgroundUrl));
        }

        if (backgroundView != null && getContext() != null) {
            themeStyler.setItemView(R.string.key_secondary_background_color_1,
                    backgroundView);
        }

        //In phones in which the first card it is not a cover, change the dismiss button
        //styles to reflect the accent color
        if (getResources().getBoolean(R.bool.is_phone) && !viewHelper.isCoverVisible(getSelectedTemplate())) {
            themeStyler.setItemView(R.string.key_accent_background_color_1,
                    titleLineView);

            // The dismiss button is tinted through a callback: bind receives the colour value,
            // parses its string form with black as the fallback, and SRC_IN replaces the
            // drawable's colour while keeping its shape.
            themeStyler.setItemHolder(R.string.key_accent_background_color_1,
                    new ViewBinding(dismissButtonTextView) {
                        @Override
                        public void bind(Object item) {
                            // The field is read when the callback runs and may already be null
                            // after unbind.
                            if (dismissButtonTextView != null) {
                                dismissButtonTextView.getBackground().setColorFilter(RalsaviaUtilities.getColorOrDefault(item.toString(), Color.BLACK), PorterDuff.Mode.SRC_IN);
                            }
                        }
                    });
        }

        // With a cover template the whole root view takes the primary background colour instead.
        if (viewHelper.isCoverVisible(getSelectedTemplate())) {
            themeStyler.setItemView(R.string.key_primary_background_color_1,
                    getView());
        }
    }

    @Override
    public void showCoverDetails(PublicationList coverPublications, String publicationsTitle) {
        // Data is only updated for a non-null list while the fragment is attached, but the layout
        // manager is replaced on every call.
        if (null != coverPublications && !isDetached()) {
            showPublications(coverPublications, publicationsTitle);
        }

        RecyclerView.LayoutManager layoutManager = viewHelper.createGridLayoutManagerAlt(getActivity(), getSelectedTemplate());
        publicationListView.setLayoutManager(layoutManager);
        publicationListView.setHasFixedSize(true);
    }

    private void showPublications(PublicationList publications, String publicationsTitle) {
        if (publicationAdapter == null) {
            // publicationsTitle reaches setCurrentPublicationId only when the adapter is first
            // created; later calls pass nothing to it.
            publicationAdapter = new PublicationListAdapter(getActivity(), themeStyler, viewHelper, getSelectedTemplate());
            publicationAdapter.setCurrentPublicationId(publicationsTitle);
            publicationListView.setAdapter(publicationAdapter);
            publicationAdapter.setOnPublicationClickListener(itemSelectionListener);
        }

        publicationAdapter.setPublications(publications);

        // Height is recomputed after every data change because the item count may have changed.
        updateListHeight();
    }

    private void updateListHeight() {
        //Get the number of elements
        int numberOfElements = publicationAdapter.getItemCount();
        // The list is sized for at most three items; for example 5 publications are sized as 3,
        // while 2 stay 2.
        if (numberOfElements > 3) {
            numberOfElements = 3;
        }

        //Compute the new height and apply it
        int listHeight = viewHelper.computeWidth(getActivity(), getSelectedTemplate(), numberOfElements);
        publicationListView.getLayoutParams().height = listHeight;
        // Setting the same params object again makes the view request a new layout with the
        // changed height.
        publicationListView.setLayoutParams(publicationListView.getLayoutParams());
    }

    /**
     * Clicks with an empty id or name, or before a presenter exists, are ignored.
     */
    private PublicationListAdapter.PublicationClickListener itemSelectionListener = (publicationId, publicationName) -> {
        if (presenter != null && !TextUtils.isEmpty(publicationId) && !TextUtils.isEmpty(publicationName)) {
            presenter.showIssue(publicationId, publicationName);
        }
    };

    /**
     * Broadcasts the selected publication and dismisses the view when the layout requires it.
     */
    @Override
    public void showMessageDetails(String bundleId, String publicationId) {
        // Listeners registered for this local action receive bundleId under the extra
        // "publicationId" and publicationId under "publicationName".
        Intent intent = new Intent("PublicationSelectionFragment.publicationSelectedAction");
        intent.putExtra("publicationId", bundleId);
        intent.putExtra("publicationName", publicationId);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);

        // Whether the panel closes after a selection depends on viewHelper.isVisibleFor for the
        // current template and activity.
        if (viewHelper.isVisibleFor(getSelectedTemplate(), getActivity())) {
            dismiss();
        }
    }

    /**
     * Dismisses the fragment.
     */
    @OnClick(R.id.fragment_multi_publication_selection_dismiss_button)
    @Optional
    public void close() {
        dismiss();
    }

    private void dismiss() {
        // The activity is read before the removal, since a removed fragment no longer has one.
        FragmentActivity activity = getActivity();
        // No enter animation and a slide-out exit; commitNow removes the fragment synchronously,
        // so the home activity is told only after it is gone.
        activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.slide_out_to_bottom).remove(this).commitNow();
        if (activity instanceof PPNativeHomeActivity) {
            PPNativeHomeActivity homeActivity = (PPNativeHomeActivity) activity;
            homeActivity.onPublicationSelectionClosed();
        }
    }

    /**
     * The empty handler still makes the background clickable, so taps on it are consumed instead
     * of reaching views behind the panel.
     */
    @OnClick(R.id.fragment_multi_publication_selection_background)
    @Optional
    public void intercept() {
        // Intercepts the click events on this view
    }

    @Override
    public Context getContext() {
        // Callers get the application context rather than the activity, and getActivity must be
        // non-null when this runs.
        return getActivity().getApplicationContext();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the background URL is saved; the selected id is taken from the home activity again.
        outState.putString("PublicationSelectionFragment.backgroundUrl", backgroundUrl);
    }
}
