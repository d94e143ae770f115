/*
 * Shows one issue's details (cover, titles, description, price, preview and table-of-contents
 * buttons) and turns a click into reading, buying or a share request. onCreate injects the
 * dependencies and uses configuration.isBillingTestMode() to choose between two sets of billing
 * receivers. onCreateView and onDestroyView then register and unregister that same set on the
 * local broadcaster. The issue itself arrives in restoreSelectedTemplate, which onActivityCreated
 * calls with the last applied bundle or the saved state, and which fills every view.
 * onSaveInstanceState writes the same two keys back. Later state changes go through setIssueState
 * and refreshIssueState, and priceListener relabels the action buttons as the price views report
 * the issue's status.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.dispatch.IssueSource;
import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater;
import com.ralsavia.paperlitsp.dispatch.IssueUpdateReceiver;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity;
import com.ralsavia.paperlitsp.presentation.view.component.CachedApiUrlImageView;
import com.ralsavia.paperlitsp.presentation.view.component.IssuePreviewTextView;
import com.ralsavia.paperlitsp.presentation.view.component.IssuePriceListener;
import com.ralsavia.paperlitsp.presentation.view.component.ProductPriceTextView;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.util.RalsaviaUtils;
import com.ralsavia.paperlitsp.util.PurchaseHandler;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.model.issue.IssueAccessState;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.view.PPButton;
import com.ralsavia.reader.view.PPTextView;
import com.ralsavia.readers.toc.TableOfContentsView;

import java.util.ArrayList;
import java.util.List;

/**
 * The template from getSelectedTemplate decides, through fragmentHelper, the layout, single-column
 * mode, clickability, accent marking and whether the cover is sized to the view.
 */
public class IssueDetailsFragment extends TemplatedFragment {

    @BindView(R.id.fragment_issue_details_cover_image) CachedApiUrlImageView coverImageView;
    @BindView(R.id.fragment_issue_details_issue_description) PPTextView issueDescriptionTextView;
    @BindView(R.id.fragment_issue_details_issue_name) PPTextView issueNameTextView;
    @BindView(R.id.fragment_issue_details_publication_name) PPTextView publicationNameTextView;
    @BindView(R.id.fragment_issue_details_issue_action_button) PPButton actionButtonView;
    @BindView(R.id.fragment_issue_details_issue_price_button) ProductPriceTextView actionPriceButtonView;
    @BindView(R.id.fragment_issue_details_issue_price) ProductPriceTextView issuePriceView;
    @BindView(R.id.fragment_issue_details_issue_preview_button) IssuePreviewTextView previewButtonView;
    @BindView(R.id.fragment_issue_details_issue_toc_button) ImageView tocButtonView;

    /**
     * Injected by Injector.inject in onCreate, so these are null before onCreate and must not be
     * used earlier.
     */
    AppConfiguration configuration;
    AppConfiguration accessPolicy;
    ConfigItemsView viewColorizer;
    ListLayoutProvider fragmentHelper;
    BillingManager billingService;
    PurchaseManager subscriptionInfo;
    TableOfContentsView readerLauncher;
    ReaderCallbacks readerCallbacks;
    IssueStatusUpdater billingHelper;
    LocalBroadcastManager localBroadcaster;
    /**
     * Null until a bundle with an issue parcel reaches restoreSelectedTemplate; setIssueState,
     * refreshIssueState and showPreview dereference it without a check, so they need an issue set
     * first.
     */
    private IssueModel issue;
    private boolean issuePreviewAvailable;
    /**
     * The last bundle that carried an issue; onActivityCreated prefers it, so a recreated view
     * shows the issue most recently applied.
     */
    private Bundle savedArguments;
    /**
     * Only one of these two is created in onCreate, and the same test-mode flag decides which is
     * registered and unregistered.
     */
    private BroadcastReceiver billingServiceReceiver;
    private BroadcastReceiver firebaseBillingReceiver;
    /**
     * Each receives this fragment so it can call back into it; detailUpdateReceiver is registered
     * per resume, the other two only outside test mode.
     */
    private BroadcastReceiver detailUpdateReceiver = new IssueExtrasReceiver(this);
    private BroadcastReceiver newIssueReceiver = new ArchivedIssueReceiver(this);
    private BroadcastReceiver archivedReceiver = new DownloadableIssueReceiver(this);
    private Uri coverUri;
    private Unbinder unbinder;
    /**
     * Used when the view has no width yet; it removes itself on the first layout pass, so it runs
     * once, then loads the cover at half the width, e.g. 720 px gives 360.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View view = getView();
            if (view != null) {
                CompatUtils.removeLayoutListener(view, this);
                int columnWidth = view.getWidth() / 2;
                loadCoverImageAtWidth(columnWidth);
            }
        }
    };

    /**
     * Handles the open-table-of-contents broadcast, but acts only when the template is
     * single-column.
     */
    private BroadcastReceiver tocReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int selectedTemplate = getSelectedTemplate();
            if (fragmentHelper.isSingleColumn(selectedTemplate)) {
                openTableOfContents();
            }
        }
    };

    /**
     * Bound to both price views, so callbacks can arrive from either; each one relabels the action
     * button, and the downloadable, consumable and archived cases relabel the price button too.
     */
    private IssuePriceListener priceListener = new IssuePriceListener() {

        @Override
        public void onPriceReady() {
            showPriceView();
            RalsaviaUtils.setTextResource(actionButtonView, R.string.sp_buy);
        }

        @Override
        public void onPriceUnavailable() {
            hidePriceView();
            RalsaviaUtils.setTextResource(actionButtonView, R.string.sp_buy);
        }

        @Override
        public void onForSale(ProductPriceTextView view) {
            RalsaviaUtils.setTextResource(actionButtonView, R.string.sp_buy);
        }

        @Override
        public void onSsoLoginRequired(ProductPriceTextView view) {
            RalsaviaUtils.setTextResource(actionButtonView, R.string.sp_login_button);
        }

        @Override
        public void onDownloadable(ProductPriceTextView view) {
            RalsaviaUtils.setTextResource(actionButtonView, R.string.sp_download);
            RalsaviaUtils.setTextResource(actionPriceButtonView, R.string.sp_download);
        }

        @Override
        public void onArchived(ProductPriceTextView view) {
            hidePriceView();
            RalsaviaUtils.setTextResource(actionButtonView, R.string.sp_read);
            RalsaviaUtils.setTextResource(actionPriceButtonView, R.string.sp_read);
            RalsaviaUtils.setViewVisibility(previewButtonView, View.GONE);
        }

        @Override
        public void onConsumable(ProductPriceTextView view) {
            RalsaviaUtils.setTextResource(actionButtonView, R.string.sp_download);
            RalsaviaUtils.setTextResource(actionPriceButtonView, R.string.sp_download);
        }

        // INVISIBLE rather than GONE keeps the price view's space in the layout; the null check
        // covers layouts without this optional view and the time after unbind.
        private void hidePriceView() {
            if (issuePriceView != null) {
                issuePriceView.setText("");
                issuePriceView.setVisibility(View.INVISIBLE);
            }
        }

        private void showPriceView() {
            RalsaviaUtils.setViewVisibility(issuePriceView, View.VISIBLE);
        }
    };
    /**
     * Feeds IssueUpdateReceiver in test mode: getIssues yields a one-item list with the issue
     * unless it is null or archived, else an empty list, and clear re-applies the issue's current
     * state to redraw the views.
     */
    private IssueSource issueListProvider = new IssueSource() {
        @Override
        public List<IssueModel> getIssues() {
            List<IssueModel> list = new ArrayList<>();
            if (isIssueForSale()) {
                list.add(issue);
            }
            return list;
        }

        @Override
        public void clear() {
            if (issue != null) {
                setIssueState(issue.getState());
            }
        }
    };

    /**
     * Framework-retained arguments carry the template id, so it survives recreation of the
     * fragment.
     */
    public static IssueDetailsFragment newInstance(int selectedTemplate) {
        IssueDetailsFragment fragment = new IssueDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("TemplatedFragment.selectedTemplate", selectedTemplate);
        fragment.setArguments(args);
        return fragment;
    }

    public IssueDetailsFragment() {
        // Required default constructor.
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede the configuration check below, since configuration is null until injected.
        Injector.inject(this);

        if (configuration.isBillingTestMode()) {
            firebaseBillingReceiver = new IssueUpdateReceiver(issueListProvider, billingHelper);
        } else {
            billingServiceReceiver = new PurchaseCompletedReceiver(this, accessPolicy, billingService);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The value fragmentHelper.getWidth returns for the template is used as the layout
        // resource id.
        int layoutId = fragmentHelper.getWidth(getSelectedTemplate());
        View view = inflater.inflate(layoutId, container, false);

        // The unbinder is kept for onDestroyView, whose unbind nulls every bound view field.
        unbinder = ButterKnife.bind(this, view);

        // One receiver is registered for two actions; the single unregisterReceiver call in
        // onDestroyView removes it for both, as LocalBroadcastManager drops every filter of a
        // receiver.
        if (configuration.isBillingTestMode()) {
            localBroadcaster.registerReceiver(firebaseBillingReceiver, new IntentFilter("FirebaseBillingReceiver.updateIntent"));
            localBroadcaster.registerReceiver(firebaseBillingReceiver, new IntentFilter("SPArchiveRequestReceiver.updateIntent"));
        } else {
            localBroadcaster.registerReceiver(archivedReceiver, new IntentFilter("com.ralsavia.archive.ISSUE_ARCHIVED_DELETED"));
            localBroadcaster.registerReceiver(newIssueReceiver, new IntentFilter("com.ralsavia.archive.NEW_ISSUE_DOWNLOADED"));
            localBroadcaster.registerReceiver(billingServiceReceiver, new IntentFilter("BillingService.transactionsUpdated"));
        }

        // Registered in both modes, so it needs no flag check when unregistered.
        localBroadcaster.registerReceiver(tocReceiver, new IntentFilter("IssueDetailFragment.openTableOfContents"));

        fragmentHelper.bindTextViews(getSelectedTemplate(), issueNameTextView, publicationNameTextView, viewColorizer, getActivity());


        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbind views and remove hooks.
        viewColorizer.unregisterView(actionPriceButtonView);
        // These must run before unbinder.unbind below, which sets the fields to null.
        viewColorizer.unregisterView(issueNameTextView);
        viewColorizer.unregisterView(publicationNameTextView);
        viewColorizer.unregisterView(actionButtonView);
        viewColorizer.unregisterView(previewButtonView);
        viewColorizer.unregisterView(issuePriceView);

        if (configuration.isBillingTestMode()) {
            localBroadcaster.unregisterReceiver(firebaseBillingReceiver);
        } else {
            localBroadcaster.unregisterReceiver(archivedReceiver);
            localBroadcaster.unregisterReceiver(newIssueReceiver);
            localBroadcaster.unregisterReceiver(billingServiceReceiver);
        }
        localBroadcaster.unregisterReceiver(tocReceiver);
        // After this, every view field is null; the helper methods' null checks rely on that.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Prefer the bundle that was last applied, else the saved instance state.
        if (savedArguments != null) {
            restoreSelectedTemplate(savedArguments);
        } else if (savedInstanceState != null) {
            restoreSelectedTemplate(savedInstanceState);
        }

        broadcastFragmentCreated(getTag());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reload the cover when the issue's cover no longer is the one shown.
        if (issue != null && issue.getCoverUri() != coverUri) {
            loadCoverImage();
        }

        if (fragmentHelper.isClickable(getSelectedTemplate())) {
            // Unregistering first keeps repeated onResume calls from registering the receiver
            // twice.
            localBroadcaster.unregisterReceiver(detailUpdateReceiver);
            localBroadcaster.registerReceiver(detailUpdateReceiver, new IntentFilter("IssueDetailsFragment.updateDetailInfo"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Context context = getActivity().getApplicationContext();
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);

        // Mirrors the registration in onResume under the same clickable-template check.
        if (fragmentHelper.isClickable(getSelectedTemplate())) {
            broadcaster.unregisterReceiver(detailUpdateReceiver);
        }
    }

    /**
     * Does nothing when the bundle is null or has no issue parcel. updateDownloadableState runs
     * first, so the price views are tagged and bound with the adjusted state.
     */
    public void restoreSelectedTemplate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            final IssueModel currentIssue = (IssueModel) savedInstanceState.getParcelable("paperlitsp.issuemodel");
            if (currentIssue != null) {
                // A copy: the list's model is the one in the bundle, and the details change their own issue's state
                // (a purchase, the billing check below) before the list compares its states to redraw.
                issue = IssueModel.copyOf(currentIssue);
                // Defaults to false when the bundle lacks the key.
                issuePreviewAvailable = savedInstanceState.getBoolean("IssueDetailsFragment.issuePreviewAvailable", false);
                // Only moves a non-archived issue to DOWNLOADABLE; an archived issue keeps its
                // state.
                updateDownloadableState();
                showIssueTitles();
                loadCoverImage();
                showActionButton();
                updateTocButton();
                showDescription();
                updatePreview();
                updatePriceViews();
                applyAccentColors();

                // Assigned only after a successful restore, so bundles without an issue never
                // replace it.
                savedArguments = savedInstanceState;
            }
        }
    }

    private void updateDownloadableState() {
        // A billing check that returns false leaves the state unchanged.
        if (issue.getState() != IssueAccessState.ARCHIVED && isBillingAvailable()) {
            issue.setState(IssueAccessState.DOWNLOADABLE);
        }
    }

    /**
     * False when there is no activity, no billing service, or the service reports the issue index
     * as not downloadable.
     */
    private boolean isBillingAvailable() {
        boolean downloadable = false;
        // The cast requires the host to be a PPNativeHomeActivity; any other host throws
        // ClassCastException.
        PPNativeHomeActivity activity = (PPNativeHomeActivity) getActivity();
        if (activity != null) {
            BillingSPService service = activity.getBillingService();
            if (service != null) {
                downloadable = service.isDownloadable(issue.getIssueIndex());
            }
        }
        return downloadable;
    }

    private void showIssueTitles() {
        if (publicationNameTextView != null) {
            // Show the name of the publication only when it has multiple editions.
            if (RalsaviaUtils.hasMultipleEditions(subscriptionInfo)) {
                publicationNameTextView.setText(issue.getPublicationName());
            } else {
                publicationNameTextView.setVisibility(View.GONE);
            }
        }

        if (issueNameTextView != null) {
            issueNameTextView.setText(issue.getTitle());
        }
    }

    private void loadCoverImage() {
        if (coverImageView != null) {
            // Template 2 loads the cover sized to half the fragment's width.
            if (getSelectedTemplate() == 2) {
                loadCoverWhenLaidOut();
            } else {
                // Only this path records coverUri, the value onResume compares against the issue's
                // cover.
                coverUri = issue.getCoverUri();
                coverImageView.setImageURI(coverUri);
            }
        }
    }

    private void showActionButton() {
        if (actionButtonView != null) {
            // Show the button
            actionButtonView.setVisibility(View.VISIBLE);
            tintActionText(actionButtonView);
        }
    }

    /**
     * In marked templates it registers the four views with viewColorizer, and onDestroyView
     * unregisters them.
     */
    private void applyAccentColors() {
        if (fragmentHelper.isMarked(getSelectedTemplate())) {
            viewColorizer.setItemView(R.string.key_accent_background_color_1, actionButtonView);
            viewColorizer.setItemView(R.string.key_accent_background_color_1, previewButtonView);
            viewColorizer.setItemView(R.string.key_accent_background_color_1, actionPriceButtonView);
            viewColorizer.setItemText(R.string.key_secondary_tint_color_1, issuePriceView);
        }

        if (publicationNameTextView != null) {
            publicationNameTextView.setVisibility(View.VISIBLE);
        }
    }

    private void updateTocButton() {
        if (tocButtonView != null) {
            // Show the button only if the issue has a gallery.
            int exists = issue.hasGallery() ? View.VISIBLE : View.GONE;
            tocButtonView.setVisibility(exists);
        }
    }

    private void showDescription() {
        if (issueDescriptionTextView != null) {
            // Show the description of the issue, hidden when empty.
            String description = issue.getFolder();
            issueDescriptionTextView.setText(description);
            int visibility = TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE;
            issueDescriptionTextView.setVisibility(visibility);
        }
    }

    private void updatePreview() {
        if (previewButtonView != null) {
            previewButtonView.setActivity(getActivity());
            showPreview();
        }
    }

    private void updatePriceViews() {
        if (issuePriceView != null) {
            // Show the price of the issue.
            issuePriceView.setTag(issue.getState());
            // The tag is set before bind, and bind reports the issue's status through
            // priceListener.
            issuePriceView.bind(issue, priceListener);
        }

        if (actionPriceButtonView != null) {
            actionPriceButtonView.setVisibility(View.VISIBLE);
            tintActionText(actionPriceButtonView);
            actionPriceButtonView.bind(issue, priceListener);
        }
    }

    /**
     * The parameter hides the field of the same name and is applied to both action buttons. The
     * text colour comes from CompatUtils.getColor with the value getCardWidth returns for the
     * template, and the background uses the value from getColumnCount.
     */
    private void tintActionText(TextView actionButtonView) {
        int cardWidth = fragmentHelper.getCardWidth(getSelectedTemplate());

        actionButtonView.setTextColor(CompatUtils.getColor(getContext(), cardWidth));
        viewColorizer.setItemText(R.string.key_accent_tint_color_1, actionButtonView);

        // The cast requires the button's background to be a GradientDrawable; any other drawable
        // throws ClassCastException, while a null background skips the fill.
        GradientDrawable background = (GradientDrawable) actionButtonView.getBackground();

        if (background != null) {
            int columnCount = fragmentHelper.getColumnCount(getSelectedTemplate());
            background.setColor(CompatUtils.getColor(getContext(), columnCount));
        }
    }

    private boolean isPreviewAllowed() {
        return accessPolicy.isNewsstandAvailable() && issue.isPurchased();
    }

    /**
     * Does nothing without a view. A zero width means no layout pass yet, so loading waits for
     * layoutListener; otherwise it loads now, e.g. 1080 px loads at 540.
     */
    private void loadCoverWhenLaidOut() {
        View view = getView();
        if (view != null) {
            final int columnWidth = view.getWidth();
            if (columnWidth == 0) {
                view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            } else {
                loadCoverImageAtWidth(columnWidth / 2);
            }
        }
    }

    private void loadCoverImageAtWidth(int columnWidth) {
        // Appends a "#cover" fragment to the cover URI's string form before parsing it.
        Uri uri = Uri.parse(issue.getCoverUri() + "#cover");
        coverImageView.loadImageUri(uri, columnWidth);
    }

    /**
     * Uses the same two keys that restoreSelectedTemplate reads; a null issue is stored as null,
     * and a later restore then skips it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("paperlitsp.issuemodel", issue);
        outState.putBoolean("IssueDetailsFragment.issuePreviewAvailable", issuePreviewAvailable);
        super.onSaveInstanceState(outState);
    }

    @Optional
    @OnClick({R.id.fragment_issue_details_cover_image, R.id.fragment_issue_details_issue_action_button, R.id.fragment_issue_details_issue_price_button})
    public void startIssueButtonAction() {
        // Every click from the three views passes a pageRef of -1.
        purchaseOrOpen(-1);
    }

    /**
     * A click is ignored without an issue or an activity. A state with a local copy opens pages,
     * CONSUMABLE starts a purchase, and any other state raises a share request built from the
     * issue's fields.
     */
    public void purchaseOrOpen(int pageRef) {

        if (issue == null) {
            // No issue to act on.
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {

            // Checked first, so any state with a local copy opens the reader before the CONSUMABLE
            // test.
            if (issue.getState().hasLocalCopy()) {
                readerCallbacks.onPagesSelected(activity, issue, pageRef, issue.getPageIndexes());
            } else if (issue.getState().equals(IssueAccessState.CONSUMABLE)) {
                // Constructs a new PurchaseHandler for every click.
                new PurchaseHandler(getActivity(), issue).startPurchase();
            } else {
                // The locals are passed in the order onShareRequested takes them, which differs
                // from the order they are read here.
                String coverUrl = issue.getCoverUri().toString();
                int terminology = issue.getIssueIndex();
                String sourceId = issue.getSourceId();
                String issueNumber = issue.getIssueNumber();
                String publicationName = issue.getPublicationName();
                String issueTitle = issue.getTitle();
                String description = issue.getDescription();
                String subtitlePlural = issue.getSubtitle();
                String accessLevel = issue.getRemoteId();
                String date = RalsaviaUtilities.formatDateTime(issue.getDate());
                String imageUrl = issue.getFolder();
                readerCallbacks.onShareRequested(activity, coverUrl, sourceId, issueTitle, issueNumber, publicationName, imageUrl, terminology, description, subtitlePlural, date, accessLevel);
            }
        }
    }

    @Optional
    @OnClick(R.id.fragment_issue_details_issue_toc_button)
    public void openTableOfContents() {
        if (issue != null) {
            String galleryUrl = issue.getGalleryUrl();
            if (!TextUtils.isEmpty(galleryUrl)) {
                FragmentActivity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    // This flag is set to true on every call, whatever the issue's state.
                    boolean isDownloaded = true;
                    String sourceId = issue.getSourceId();
                    String title = issue.getTitle();
                    String pubName = issue.getPublicationName();
                    String description = issue.getFolder();
                    String number = issue.getIssueNumber();
                    IssueAccessState state = issue.getState();
                    int size = issue.getIssueIndex();
                    String subtitle = issue.getSubtitle();

                    // The issue data is handed to readerLauncher before it slides in over the
                    // current activity.
                    readerLauncher.onIssueChanged(isDownloaded, galleryUrl, state, sourceId, title, number, pubName, description, size, subtitle);
                    readerLauncher.slideIn(getActivity());
                }
            }
        }
    }

    /**
     * previewButtonView must be non-null, as updatePreview ensures; the preview is bound only when
     * newsstand access is available and the issue is purchased.
     */
    public void showPreview() {
        if (isPreviewAllowed()) {
            previewButtonView.bind(issue);
        } else {
            previewButtonView.setVisibility(View.GONE);
        }
    }

    public String getIssueTag() {
        return issue == null ? null : issue.getIssueNumber();
    }

    /**
     * Whether the pane shows the issue of that number (the server's unique id, its tag) in that
     * publication (its model's source id), as the archive's broadcasts name an issue.
     */
    public boolean showsIssue(String issueNumber, String publicationId) {
        // TextUtils.equals treats two nulls as equal, so with no issue, two null arguments match.
        return TextUtils.equals(issueNumber, getIssueTag()) && TextUtils.equals(publicationId, getIssueId());
    }

    public PPButton getActionButtonView() {
        return actionButtonView;
    }

    public ProductPriceTextView getActionPriceButtonView() {
        return actionPriceButtonView;
    }

    /*
     * Sets the issue's state and refreshes the views that show it.
     */
    public void setIssueState(IssueAccessState state) {
        // The issue must be non-null.
        issue.setState(state);
        refreshIssueState();
    }

    /**
     * Tags the price view with the state, relabels both buttons and rebinds or hides the preview.
     */
    public void refreshIssueState() {
        IssueAccessState state = issue.getState();
        ProductPriceTextView priceButton = getIssuePriceView();
        RalsaviaUtils.setViewTag(priceButton, state);
        updateButtonColors();
        updatePreview();
    }

    /**
     * Both action buttons take their text from the state's label resource.
     */
    private void updateButtonColors() {
        int labelId = issue.getState().getLabelRes();
        RalsaviaUtils.setTextResource(getActionButtonView(), labelId);
        RalsaviaUtils.setTextResource(getActionPriceButtonView(), labelId);
    }

    public ProductPriceTextView getIssuePriceView() {
        return issuePriceView;
    }

    public String getIssueId() {
        return issue != null ? issue.getSourceId() : null;
    }

    public IssueModel getIssue() {
        return issue;
    }

    /**
     * True when an issue exists and is not archived.
     */
    private boolean isIssueForSale() {
        return issue != null && !issue.getState().equals(IssueAccessState.ARCHIVED);
    }

}
