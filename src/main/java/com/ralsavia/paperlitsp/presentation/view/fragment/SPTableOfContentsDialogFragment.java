/*
 * Shows a modal table of contents for one issue: cover, names, an optional buy button and a list
 * of entries loaded through IssueListPresenter. The issue comes from setIssue or onIssueChanged
 * before display, or from saved state after recreation, and must be set before onCreateView and
 * onActivityCreated read it. onActivityCreated asks the presenter for the contents by the issue's
 * gallery URL, and the presenter replies through showIssues and the load callbacks, which fill the
 * list, remove the spinner or show a not-available message. Choosing the action button or an entry
 * scrolls the hosting reader, opens the issue, starts a purchase, opens a chapter URL or hands the
 * issue to the share callback, and then closes the dialog.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.util.PurchaseHandler;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.model.PageLink;
import com.ralsavia.paperlitsp.presentation.presenters.IssueListPresenter;
import com.ralsavia.paperlitsp.presentation.view.IssuesView;
import com.ralsavia.paperlitsp.presentation.view.adapter.TableOfContentsAdapter;
import com.ralsavia.paperlitsp.presentation.view.adapter.TocElementBinder;
import com.ralsavia.paperlitsp.presentation.view.component.ProductPriceTextView;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.model.issue.IssueAccessState;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.support.UrlResolver;
import com.ralsavia.reader.view.PPTextView;
import com.ralsavia.readers.BaseReaderActivity;
import com.ralsavia.readers.toc.TableOfContentsView;

import java.util.List;

public class SPTableOfContentsDialogFragment extends ModalDialogFragment implements IssuesView, TableOfContentsView {

    /**
     * Set when the view is bound in onCreateView and set back to null in onDestroyView.
     */
    @BindView(R.id.fragment_issue_table_of_contents_issue_cover) ImageView issueCoverImage;
    @BindView(R.id.fragment_issue_table_of_contents_publication_name) PPTextView publicationNameTextView;
    @BindView(R.id.fragment_issue_table_of_contents_issue_name) PPTextView issueNameTextView;
    @BindView(R.id.fragment_issue_table_of_contents_issue_description) PPTextView issueDescriptionTextView;
    @BindView(R.id.fragment_issue_table_of_contents_action_button) ProductPriceTextView actionButton;
    @BindView(R.id.fragment_issue_table_of_contents_list) RecyclerView tocElementsListRecycleView;
    @BindView(R.id.fragment_issue_table_of_contents_spinner) ProgressBar loadingSpinner;
    @BindView(R.id.fragment_issue_message_toc_not_available) FrameLayout tocInfoNotAvailable;
    @BindView(R.id.close) ImageView close;

    /**
     * Filled through Injector.inject(this) in onCreate; presenter is used right after that call.
     */
    UrlResolver coverUrlBuilder;
    TocElementBinder tocAdapterFactory;
    ConfigItemsView themeManager;
    ReaderCallbacks readerLauncher;
    IssueListPresenter presenter;
    private Unbinder unbinder;
    private TableOfContentsAdapter tocAdapter;
    private IssueModel issue;
    /**
     * Decides whether the action button is bound to the issue or hidden; it is not saved in the
     * instance state.
     */
    private boolean buyable;

    /**
     * Must be called before the view is created, since setupViews reads both issue and buyable.
     */
    public void setIssue(boolean isPublicationBuyable, IssueModel issueModel) {
        buyable = isPublicationBuyable;
        issue = issueModel;
    }

    /**
     * Builds a new IssueModel from the reported values, replacing any earlier issue, and marks it
     * as not purchased.
     */
    @Override
    public void onIssueChanged(boolean isPublicationBuyable, String galleryUrl, IssueAccessState state, String pubName, String coverUri, String title, String description, String subtitle, int issueNumber, String sharingUrl) {
        buyable = isPublicationBuyable;
        issue = new IssueModel(title, pubName);
        issue.setIssueIndex(issueNumber);
        issue.setFolder(subtitle);
        issue.setTitle(coverUri);
        issue.setIssueIndex(issueNumber);
        issue.setSourceId(description);
        issue.setSubtitle(sharingUrl);
        issue.setState(state);
        issue.setPurchased(false);
        issue.setGalleryUrl(galleryUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so issue and buyable survive a
        // rotation without going through the saved state.
        setRetainInstance(true);
        Injector.inject(this);
        // When the fragment is recreated from saved state the issue is read back; buyable is not
        // stored and falls back to false.
        if(savedInstanceState != null) {
            restoreIssue(savedInstanceState);
        }
        // The presenter must have its view before onActivityCreated requests the contents.
        presenter.setView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_issue_table_of_contents, container, false);
        unbinder = ButterKnife.bind(this, view);
        setupViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The theme registration for the action button is undone before unbinding, while
        // actionButton is still non-null.
        themeManager.unregisterView(actionButton);
        if(tocAdapter != null) {
            // The adapter is released and dropped here, so a showIssues call after the view is
            // recreated builds a new adapter for the new RecyclerView.
            tocAdapter.releaseHolders();
        }
        tocAdapter = null;
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is detached only when the fragment itself is destroyed, not when its view
        // is, because the instance is retained.
        presenter.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if(window != null) {
            // No title
            dialog.getWindow().requestFeature(1);
        }
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestToc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter gets the context again on every resume.
        presenter.onAttach(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that restoreIssue reads.
        outState.putParcelable("TableOfContentsDialogFragment.issueModel", issue);
    }

    @Override
    public void showIssues(List<PageLink> tocElements) {
        // A null list is ignored and keeps the current entries. The first non-null list creates
        // the adapter; later lists only replace its elements. The click listener is set again each
        // time.
        if(tocElements != null) {
            if (tocAdapter == null) {
                tocAdapter = new TableOfContentsAdapter(getActivity(), tocAdapterFactory, tocElements, themeManager);
                tocElementsListRecycleView.setAdapter(tocAdapter);
            } else {
                tocAdapter.setTocElements(tocElements);
            }
            tocAdapter.setClickListener(tocItemListener);
        }
    }

    private void hideSpinner() {
        // The spinner is removed from its parent rather than hidden, so a second call finds no
        // parent and does nothing.
        ViewGroup parent = ((ViewGroup) loadingSpinner.getParent());
        if(parent != null) {
            parent.removeView(loadingSpinner);
        }
    }

    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onProgressUpdate(int currentSize, int totalSize) {
    }

    @Override
    public void onLoadCompleted() {
        hideSpinner();
    }

    @Override
    public void onLoadFailed(String errorMessage) {
        // Only the message is shown; the spinner is left in place.
        tocInfoNotAvailable.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.fragment_issue_table_of_contents_action_button)
    public void startIssueAction() {
        // The action button always opens the first page.
        openPage(1);
    }

    private void openPage(int pageNumber) {
        // Inside a reader activity the page layout is scrolled directly; pageNumber counts from 1
        // and the layout from 0, so page 1 becomes index 0. Otherwise the access state decides: a
        // local copy opens the reader at that page, a consumable issue starts a purchase, and
        // every other state goes to the share callback with the issue's details.
        if(getActivity() instanceof BaseReaderActivity) {
            ((BaseReaderActivity) getActivity()).getPageLayout()
                    .scrollToPage(pageNumber - 1, true);

        } else {
            if (issue.getState().hasLocalCopy()) {
                readerLauncher.onPagesSelected(getActivity(), issue, pageNumber, issue.getPageIndexes());
            } else if (issue.getState().equals(IssueAccessState.CONSUMABLE)) {
                new PurchaseHandler(getActivity(), issue).startPurchase();
            } else {
                readerLauncher.onShareRequested(getActivity(), "", issue.getSourceId(),
                        issue.getTitle(), issue.getIssueNumber(), issue.getPublicationId(),
                        issue.getFolder(), issue.getIssueIndex(), issue.getDescription(),
                        issue.getSubtitle(), RalsaviaUtilities.formatDate(issue.getDate()),
                        issue.getRemoteId());
            }
        }
        // The dialog is dismissed after every branch.
        dismiss();
    }

    /**
     * Replaces issue with the saved one, which is null when nothing was stored under the key.
     */
    private void restoreIssue(Bundle savedInstanceState) {
        // Restore last issue
        issue = savedInstanceState.getParcelable("TableOfContentsDialogFragment.issueModel");
    }

    /**
     * Runs once for each view creation; every step uses the bound views, and the cover, texts and
     * action button also read issue, so issue must be set by now.
     */
    private void setupViews() {
        setupCloseButton();
        setupCover();
        setupTexts();
        setupActionButton();
        setupList();
        setupTheme();
    }

    /**
     * Binds close button on click.
     */
    private void setupCloseButton() {
        bindIconClick(close, R.color.primary_tint_color_1, v -> dismiss());
    }

    private void setupCover() {
        Uri uri = getCoverUri();
        issueCoverImage.setImageURI(uri);
    }

    private Uri getCoverUri() {
        // The cover URL is built from the issue number and source id, asking for the small size.
        return Uri.parse(coverUrlBuilder.buildUrlWithName(null, -1, issue.getIssueNumber(), issue.getSourceId(), "small"));
    }

    private void setupTexts() {
        // The description view shows the folder, and the publication view shows the publication
        // id.
        issueDescriptionTextView.setText(issue.getFolder());
        issueNameTextView.setText(issue.getTitle());
        publicationNameTextView.setText(issue.getPublicationId());
    }

    private void setupActionButton() {
        if(buyable) {
            actionButton.bindIssue(issue, actionButton, R.string.sp_buy);
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Entries are laid out in a single vertical list.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tocElementsListRecycleView.setLayoutManager(layoutManager);
    }

    private void setupTheme() {
        themeManager.setItemView(R.string.key_accent_background_color_1, (View) actionButton);
    }

    private void requestToc() {
        // The gallery URL is what the presenter receives as the issue id for loading the contents.
        presenter.setIssueId(issue.getGalleryUrl());
    }

    private void openChapter(String chapterUrl) {
        // Opens the chapter URL through the application and then dismisses the dialog.
        PPApplication.openUrl(getActivity(), chapterUrl);
        dismiss();
    }

    /**
     * An entry with a page number opens that page; when the page number is -1 it falls back to its
     * URL if that is non-empty; an entry with neither does nothing and the dialog stays open.
     */
    private TableOfContentsAdapter.TocClickListener tocItemListener =
            new TableOfContentsAdapter.TocClickListener() {
                @Override
                public void onTocElementSelected(PageLink tocElement) {
                    int pageNumber = tocElement.getPageNumber();
                    String chapterUrl = tocElement.getPageUrl();
                    if(pageNumber != -1) {
                        openPage(pageNumber);
                    } else if(!TextUtils.isEmpty(chapterUrl)) {
                        openChapter(chapterUrl);
                    }
                }
            };

    @Override
    public boolean isShowing() {
        // Reports the fragment's visibility as whether the dialog is showing.
        return isVisible();
    }

    @Override
    public void slideOut(FragmentActivity activity) {
        // Nothing needed
    }

    @Override
    public void slideIn(FragmentActivity activity) {
        // Shows the dialog in the activity's support fragment manager under a fixed tag.
        show(activity.getSupportFragmentManager(), "PPNativeHomeActivity.tocFragment");
    }

    @Override
    public void refresh() {
        // Nothing needed
    }
}
