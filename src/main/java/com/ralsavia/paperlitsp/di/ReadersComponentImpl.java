/*
 * Implements the generic reader injection target, setting dependencies from an AppComponent onto
 * the base reader activity, toolbar controller, selection and progress fragments, web view client,
 * search fragment and bookmarks adapter. Several public method names differ from their targets,
 * e.g. injectDownloader takes a ReaderWebViewClient, so the parameter type, not the name, tells
 * what is injected. Each public method forwards to a private one that reads AppComponent getters
 * at call time, rejects nulls with NullPointerException and passes the results to static binder
 * helpers.
 */
package com.ralsavia.paperlitsp.di;

import static dagger.internal.Preconditions.checkBuilderRequirement;
import static dagger.internal.Preconditions.checkNotNull;

import com.ralsavia.readers.BaseReaderActivity;
import com.ralsavia.readers.BaseSelectionFragment;
import com.ralsavia.readers.BaseSelectionFragmentBinder;
import com.ralsavia.readers.DownloadProgressFragment;
import com.ralsavia.readers.DownloadProgressFragmentBinder;
import com.ralsavia.readers.ReaderInjector;
import com.ralsavia.readers.ReaderWebViewClient;
import com.ralsavia.readers.ReaderWebViewClientBinder;
import com.ralsavia.readers.bookmark.BookmarksAdapter;
import com.ralsavia.readers.bookmark.BookmarksAdapterBinder;
import com.ralsavia.readers.bookmark.BookmarksFragment;
import com.ralsavia.readers.search.SearchFragment;
import com.ralsavia.readers.search.SearchFragmentBindingKt;
import com.ralsavia.readers.ui.ReaderToolbarController;
import com.ralsavia.readers.ui.ReaderToolbarInjector;

public final class ReadersComponentImpl implements ReadersComponent {
  private final AppComponent appComponent;

  private ReadersComponentImpl(AppComponent appComponent) {
    this.appComponent = appComponent;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void injectReaderActivity(BaseReaderActivity baseReaderActivity) {
    injectReaderActivity2(baseReaderActivity);
  }

  /**
   * The body is empty: a BookmarksFragment passed here gets nothing from this component, and no
   * getter is called.
   */
  @Override
  public void injectBookmarksFragment(BookmarksFragment bookmarksFragment) {
  }

  @Override
  public void injectToolbarController(ReaderToolbarController readerToolbarController) {
    injectReaderToolbar(readerToolbarController);
  }

  /**
   * Takes a BaseSelectionFragment despite its name and forwards to injectSelectionFragment.
   */
  @Override
  public void injectBookmarkComponent(BaseSelectionFragment baseSelectionFragment) {
    injectSelectionFragment(baseSelectionFragment);
  }

  /**
   * Despite its name, this wires a ReaderWebViewClient and gives it only the link handler.
   */
  @Override
  public void injectDownloader(ReaderWebViewClient readerWebViewClient) {
    injectReaderView(readerWebViewClient);
  }

  /**
   * Takes the DownloadProgressFragment and routes it to injectReaderTool, which sets the URL
   * resolver.
   */
  @Override
  public void injectViewer(DownloadProgressFragment downloadProgressFragment) {
    injectReaderTool(downloadProgressFragment);
  }

  @Override
  public void injectSearchFragment(SearchFragment searchFragment) {
    injectSearchFragment2(searchFragment);
  }

  /**
   * Routes the adapter to injectBookmarkFragment, whose name refers to a fragment but whose
   * parameter is the adapter.
   */
  @Override
  public void injectBookmarksAdapter(BookmarksAdapter bookmarksAdapter) {
    injectBookmarkFragment(bookmarksAdapter);
  }

  /**
   * Same six ReaderInjector setters, in the same order, as PdfReaderComponentImpl uses for
   * PPPdfReaderActivity; a null from any getter throws after the earlier setters have already been
   * applied.
   */
  private BaseReaderActivity injectReaderActivity2(BaseReaderActivity instance) {
    ReaderInjector.setReaderModel(instance, checkNotNull(appComponent.getPageController(), "Cannot return null from a non-@Nullable component method"));
    ReaderInjector.setIssueDownloader(instance, checkNotNull(appComponent.getIssueUpdateChecker(), "Cannot return null from a non-@Nullable component method"));
    ReaderInjector.setIssueDetailsHandler(instance, checkNotNull(appComponent.getReaderCallbacks(), "Cannot return null from a non-@Nullable component method"));
    ReaderInjector.setToolbarConfig(instance, checkNotNull(appComponent.getMenuBuilderFactory(), "Cannot return null from a non-@Nullable component method"));
    ReaderInjector.setLinkHandler(instance, checkNotNull(appComponent.getUrlOpenHandler(), "Cannot return null from a non-@Nullable component method"));
    ReaderInjector.setTrackingHandler(instance, checkNotNull(appComponent.getEventTracker(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The toolbar controller gets a single dependency, the TableOfContentsView from
   * getTableOfContentsView, through setTocFragment.
   */
  private ReaderToolbarController injectReaderToolbar(ReaderToolbarController instance) {
    ReaderToolbarInjector.setTocFragment(instance, checkNotNull(appComponent.getTableOfContentsView(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The "page model" setter receives the EventTracker from getEventTracker.
   * The setter is named after the field, not after the getter.
   */
  private BaseSelectionFragment injectSelectionFragment(BaseSelectionFragment instance) {
    BaseSelectionFragmentBinder.setIssueModel(instance, checkNotNull(appComponent.getPageController(), "Cannot return null from a non-@Nullable component method"));
    BaseSelectionFragmentBinder.setPageModel(instance, checkNotNull(appComponent.getEventTracker(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Uses the same ReaderWebViewClientBinder.setLinkHandler call that HpubReaderComponentImpl makes
   * for HpubPageWebViewClient.
   */
  private ReaderWebViewClient injectReaderView(ReaderWebViewClient instance) {
    ReaderWebViewClientBinder.setLinkHandler(instance, checkNotNull(appComponent.getUrlOpenHandler(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * setImageUrlBuilder receives the UrlResolver from getUrlResolver.
   */
  private DownloadProgressFragment injectReaderTool(DownloadProgressFragment instance) {
    DownloadProgressFragmentBinder.setImageUrlBuilder(instance, checkNotNull(appComponent.getUrlResolver(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Both bindings are set through the Kotlin binding helpers in SearchFragmentBindingKt. The
   * presenter comes from getSearchContract.
   */
  private SearchFragment injectSearchFragment2(SearchFragment instance) {
    SearchFragmentBindingKt.bindPresenter(instance, checkNotNull(appComponent.getSearchContract(), "Cannot return null from a non-@Nullable component method"));
    SearchFragmentBindingKt.bindAnalytics(instance, checkNotNull(appComponent.getEventTracker(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * setLauncher receives the callbacks-package ReaderCallbacks from getReaderCallbacks, the same
   * getter that supplies the reader activity's issue-details handler.
   */
  private BookmarksAdapter injectBookmarkFragment(BookmarksAdapter instance) {
    BookmarksAdapterBinder.setLauncher(instance, checkNotNull(appComponent.getReaderCallbacks(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Builder with a private constructor, so builder() is the only way to get one; appComponent must
   * be called before build, or build throws IllegalStateException.
   */
  public static final class Builder {
    private AppComponent component;

    private Builder() {
    }

    /**
     * A null argument throws NullPointerException at once.
     */
    public Builder appComponent(AppComponent component) {
      this.component = checkNotNull(component);
      return this;
    }

    public ReadersComponent build() {
      checkBuilderRequirement(component, AppComponent.class);
      return new ReadersComponentImpl(component);
    }
  }
}
