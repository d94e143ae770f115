package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.catalog.PublicationRepository;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.factory.LibraryIssueFactory;
import com.ralsavia.paperlitsp.presentation.presenters.IssueActions;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.adapter.LocalIssueViewHolder;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.fragment.archive.ArchiveLayout;
import com.ralsavia.reader.fragment.archive.adapter.ArchiveAdapterHost;
import com.ralsavia.reader.fragment.archive.adapter.ItemActions;
import com.ralsavia.reader.model.Issue;
import com.ralsavia.reader.model.favorites.FavoriteItem;
import com.ralsavia.reader.model.issue.IssueAccessState;

import java.util.List;

/**
 * This java class is analog to {@link ArchiveAdapterFactory} but
 * it omits the inheritance from {@link com.ralsavia.reader.fragment.archive.ArchiveViewFactory}.
 */
public class UriArchiveFactory {


    /**
     * All dependencies are final, so one instance stays bound to a single position and activity.
     */
    private final ConfigItemsView configuration;
    private final PublicationRepository issueSource;

    private final LibraryIssueFactory presenterStore;
    private final ListLayoutProvider listPresenter;
    private final int position;
    private final FragmentActivity activity;
    private final ReaderCallbacks readerStore;
    private final IssueActions issueContext;

    /**
     * Constructor for archive factory.
     *
     * @param configuration a reference to {@link ConfigItemsView}.
     * @param issueSource a reference to view holder's datastore.
     * @param position passed by the user.
     * @param presenterStore the underlying {@link LibraryIssueFactory}.
     * @param listPresenter the presenter for this factory.
     * @param activity the current activity.
     * @param readerStore the reference to the reader data source.
     * @param issueContext an instance of {@link IssueActions}.
     */
    UriArchiveFactory(
            ConfigItemsView configuration,
            PublicationRepository issueSource,
            int position,
            LibraryIssueFactory presenterStore,
            ListLayoutProvider listPresenter,
            FragmentActivity activity,
            ReaderCallbacks readerStore,
            IssueActions issueContext) {
        this.configuration = configuration;
        this.issueSource = issueSource;
        this.position = position;
        this.presenterStore = presenterStore;
        this.listPresenter = listPresenter;
        this.activity = activity;
        this.readerStore = readerStore;
        this.issueContext = issueContext;
    }

    /**
     * Creates the view holder for retrieved item.
     *
     * @param rootView the root view of the item.
     * @param parent the archive adapter host in which adapter is placed.
     * @return a populated instance of view holder.
     */
    public RecyclerView.ViewHolder createViewHolder(View rootView, ArchiveAdapterHost parent) {
        // Reads the publication list from the repository each time a holder is created.
        return new LocalIssueViewHolder(issueSource.getSession(), configuration, position, rootView, presenterStore,
                                        listPresenter);
    }

    /**
     * Returns the downloads column count.
     *
     * @return the downloads index.
     */
    public int getColumnCount() { return listPresenter.getIndex(this.position); }

    /**
     * Builds a downloadable issue model from the path segments
     * of the item's unique id and returns its item actions.
     *
     * @param holder the view holder in which item is displayed.
     * @param item the {@link FavoriteItem} whose id is parsed as URI.
     * @return the item actions for the issue.
     */
    public ItemActions buildIssueItem(RecyclerView.ViewHolder holder, FavoriteItem item) {
        List<String> uriParts = Uri.parse(item.getUniqueId()).getPathSegments();
        String publisherId = uriParts.get(0);
        String issueId = uriParts.get(1);
        // A third segment that is not an integer throws NumberFormatException.
        int issueIndex = Integer.parseInt(uriParts.get(2));
        // When the fourth segment is absent, the preview URL is the string "none" rather than
        // null.
        String previewUrl = uriParts.size() == 3 ? "none" : uriParts.get(3);
        boolean isPreview = item.getIssuePreview();
        IssueModel model = new IssueModel(publisherId, issueId);
        // The bookmark keeps no issue number (the server's unique id, by which the download is
        // authorized); the archived issue it was read in has it.
        Issue archived = PPApplication.getInstance().getIssueModel().getIssue(publisherId, issueId);
        if (archived != null) {
            model.setIssueNumber(String.valueOf(archived.getUniqueId()));
        }
        model.setPreviewUrl(previewUrl);
        model.setIssuePreview(isPreview);
        // URI-based items are always marked DOWNLOADABLE, whatever their real access state is.
        model.setState(IssueAccessState.DOWNLOADABLE);
        return listPresenter.createArchiveFragment(this.position, activity, model, readerStore, issueIndex, issueContext);
    }

    /**
     * Creates a minimal {@link ArchiveLayout} for the URI based items.
     *
     * @return a new anonymous instance of {@link ArchiveLayout}.
     */
    public ArchiveLayout createCallbacks() {
        // Each call returns a new instance whose layout manager is rebuilt on every request.
        return new ArchiveLayout() {
            @Override
            public void prepare() {
                // nothing to do here.
            }

            @Override
            public RecyclerView.LayoutManager getLayoutManager() {
                return UriArchiveFactory.this.listPresenter.createLayoutManagerAlt(
                        UriArchiveFactory.this.position, UriArchiveFactory.this.activity);
            }

            @Override
            public int getIssueWidth() {
                return 0;
            }
        };
    }
}
