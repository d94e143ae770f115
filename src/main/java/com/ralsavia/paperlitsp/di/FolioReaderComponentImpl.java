/*
 * Dagger component for the folio reader. Each inject method forwards to a private helper that
 * pushes dependencies from the parent AppComponent into the given object through static binder and
 * injector setters. Most dependencies are fetched from appComponent at call time and must be
 * non-null. The loader dependency is instead a new SafeTaskExecutor per injection, built by
 * createReaderLoader. Instances come only from Builder, which requires an AppComponent.
 */
package com.ralsavia.paperlitsp.di;

import com.ralsavia.folioreader.FolioActivityBinder;
import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.folioreader.FolioItemBinder;
import com.ralsavia.folioreader.FolioReaderLauncher;
import com.ralsavia.folioreader.FolioReaderLauncherBinder;
import com.ralsavia.folioreader.PPFolioReaderActivity;
import com.ralsavia.folioreader.action.Action;
import com.ralsavia.folioreader.action.ActionBinder;
import com.ralsavia.folioreader.pager.FolioPagerAdapter;
import com.ralsavia.folioreader.pager.FolioPagerAdapterBinder;
import com.ralsavia.folioreader.view.ImageViewBinder;
import com.ralsavia.folioreader.view.PageImageView;
import com.ralsavia.folioreader.view.overlay.PPOverlayWebView;
import com.ralsavia.folioreader.view.overlay.PPOverlayWebViewInjector;
import com.ralsavia.folioreader.view.overlay.FolioOverlayView;
import com.ralsavia.folioreader.view.overlay.OverlayBinder;
import com.ralsavia.reader.executor.SafeTaskExecutor;
import com.ralsavia.readers.ReaderInjector;

public final class FolioReaderComponentImpl implements FolioComponent {
  private final AppComponent appComponent;

  /**
   * Only the parent is stored; nothing fetched from it is cached between injections.
   */
  private FolioReaderComponentImpl(AppComponent appComponent) {
    this.appComponent = appComponent;

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each call builds a new SafeTaskExecutor, so the action, both overlay views and the page view
   * each get their own executor around whatever getWorkerThread returns. A null worker thread
   * throws before construction.
   */
  private SafeTaskExecutor createReaderLoader() {
    return new SafeTaskExecutor(dagger.internal.Preconditions.checkNotNull(appComponent.getWorkerThread(), "Cannot return null from a non-@Nullable component method"));
  }

  @Override
  public void injectActivity(PPFolioReaderActivity instance) {
    checkActivity(instance);
  }

  @Override
  public void injectFolioView(FolioItem instance) {
    checkFolioView(instance);
  }

  @Override
  public void injectFolioPresenter(Action instance) {
    checkFolioPresenter(instance);
  }

  @Override
  public void injectHighlightView(FolioOverlayView instance) {
    checkHighlightView(instance);
  }

  @Override
  public void injectDrawer(PPOverlayWebView instance) {
    checkDrawer(instance);
  }

  @Override
  public void injectFolioService(FolioReaderLauncher instance) {
    checkFolioService(instance);
  }

  @Override
  public void injectPageView(PageImageView instance) {
    checkPageView(instance);
  }

  @Override
  public void injectPagerAdapter(FolioPagerAdapter instance) {
    checkPagerAdapter(instance);
  }

  private PPFolioReaderActivity checkActivity(PPFolioReaderActivity instance) {
    // Setters run in order, and a null getter result throws from checkNotNull, leaving the
    // activity with only the earlier fields set.
    ReaderInjector.setReaderModel(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getPageController(), "Cannot return null from a non-@Nullable component method"));
    ReaderInjector.setIssueDownloader(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getIssueUpdateChecker(), "Cannot return null from a non-@Nullable component method"));
    ReaderInjector.setIssueDetailsHandler(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getReaderCallbacks(), "Cannot return null from a non-@Nullable component method"));
    ReaderInjector.setToolbarConfig(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getMenuBuilderFactory(), "Cannot return null from a non-@Nullable component method"));
    ReaderInjector.setLinkHandler(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getUrlOpenHandler(), "Cannot return null from a non-@Nullable component method"));
    ReaderInjector.setTrackingHandler(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getEventTracker(), "Cannot return null from a non-@Nullable component method"));
    // The page controller goes in a second time, here through FolioActivityBinder as the issue
    // model, alongside the ReaderInjector model set above.
    FolioActivityBinder.setIssueModel(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getPageController(), "Cannot return null from a non-@Nullable component method"));
    FolioActivityBinder.setController(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getFolioOpener(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private FolioItem checkFolioView(FolioItem instance) {
    // FolioItem receives only the event tracker.
    FolioItemBinder.setFolioBinding(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getEventTracker(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private Action checkFolioPresenter(Action instance) {
    // Action gets the event tracker through the same FolioItemBinder call used for FolioItem, plus
    // its own new executor as host.
    FolioItemBinder.setFolioBinding(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getEventTracker(), "Cannot return null from a non-@Nullable component method"));
    ActionBinder.bindHost(instance, createReaderLoader());
    return instance;
  }

  private FolioOverlayView checkHighlightView(FolioOverlayView instance) {
    // The overlay view and the overlay web view receive the same kind of model and tracker
    // bindings; the web view additionally gets a chrome client factory.
    OverlayBinder.bindModel(instance, createReaderLoader());
    OverlayBinder.bindTracker(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getEventTracker(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private PPOverlayWebView checkDrawer(PPOverlayWebView instance) {
    OverlayBinder.bindModel(instance, createReaderLoader());
    OverlayBinder.bindTracker(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getEventTracker(), "Cannot return null from a non-@Nullable component method"));
    // The chrome client factory is taken from getUrlHandlerFactory.
    PPOverlayWebViewInjector.setChromeClientFactory(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getUrlHandlerFactory(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private FolioReaderLauncher checkFolioService(FolioReaderLauncher instance) {
    // The launcher receives only the issue builder.
    FolioReaderLauncherBinder.bindIssueRepository(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getIssueBuilder(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private PageImageView checkPageView(PageImageView instance) {
    // The page view's renderer is a new executor rather than one shared with other views.
    ImageViewBinder.bindRenderer(instance, createReaderLoader());
    return instance;
  }

  private FolioPagerAdapter checkPagerAdapter(FolioPagerAdapter instance) {
    // The pager adapter receives only the app configuration.
    FolioPagerAdapterBinder.bindConfiguration(instance, dagger.internal.Preconditions.checkNotNull(appComponent.getAppConfiguration(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Call appComponent(...) before build(); the builder is reachable only through builder().
   */
  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {
    }

    public Builder appComponent(AppComponent appComponent) {
      // A null component is rejected here, and build() checks again in case appComponent was never
      // called.
      this.appComponent = dagger.internal.Preconditions.checkNotNull(appComponent);
      return this;
    }

    public FolioComponent build() {
      dagger.internal.Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new FolioReaderComponentImpl(appComponent);
    }
  }
}
