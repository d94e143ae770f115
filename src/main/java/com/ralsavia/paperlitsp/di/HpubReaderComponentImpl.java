/*
 * Implements the hpub reader's injection target by copying dependencies from an AppComponent onto
 * ReaderActivity, DownloadFragment and HpubPageWebViewClient through their injector helpers. The
 * Builder must receive the AppComponent before build. Each public inject call then delegates to a
 * private method that fetches or builds each needed object from AppComponent at that moment,
 * checks it is non-null and hands it to a static setter. Nothing is kept between calls except the
 * AppComponent reference.
 */
package com.ralsavia.paperlitsp.di;

import static dagger.internal.Preconditions.checkBuilderRequirement;
import static dagger.internal.Preconditions.checkNotNull;

import com.ralsavia.hpubreader.hpub.view.component.HpubPageWebViewClient;
import com.ralsavia.hpubreader.hpub.view.component.PageWebViewClientBinder;
import com.ralsavia.hpubreader.parser.adapter.ReaderActivity;
import com.ralsavia.hpubreader.parser.adapter.ReaderActivityInjector;
import com.ralsavia.hpubreader.reader.fragments.DownloadFragment;
import com.ralsavia.hpubreader.reader.fragments.DownloadFragmentInjector;
import com.ralsavia.reader.executor.SafeTaskExecutor;
import com.ralsavia.readers.ReaderWebViewClientBinder;

public final class HpubReaderComponentImpl implements HpubReaderComponent {
  private final AppComponent appComponent;

  private HpubReaderComponentImpl(AppComponent appComponent) {
    this.appComponent = appComponent;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(ReaderActivity readerActivity) {
    injectHpubAnnotations(readerActivity);
  }

  @Override
  public void inject(DownloadFragment downloadFragment) {
    injectHpubFragment(downloadFragment);
  }

  @Override
  public void inject(HpubPageWebViewClient hpubPageWebViewClient) {
    injectHpubWebViewClient(hpubPageWebViewClient);
  }

  /**
   * Builds a fresh SafeTaskExecutor around the AppComponent's worker thread on each call, so the
   * activity and the fragment each get their own executor object; a null worker thread throws
   * NullPointerException before construction.
   */
  private SafeTaskExecutor newNonNullException() {
    return new SafeTaskExecutor(checkNotNull(appComponent.getWorkerThread(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Eight getters feed eight setters, plus the executor; setter names differ from the types, e.g.
   * setIssueCache takes the FavoriteStore, setDownloader the support ReaderCallbacks and
   * setShareHandler the callbacks-package ReaderCallbacks. A null from any getter stops here,
   * leaving the earlier setters applied.
   */
  private ReaderActivity injectHpubAnnotations(ReaderActivity instance) {
    ReaderActivityInjector.setIssueCache(instance, checkNotNull(appComponent.getFavoriteStore(), "Cannot return null from a non-@Nullable component method"));
    ReaderActivityInjector.setIssueLoader(instance, checkNotNull(appComponent.getIssueBuilder(), "Cannot return null from a non-@Nullable component method"));
    ReaderActivityInjector.setDownloader(instance, checkNotNull(appComponent.getIssueUpdateChecker(), "Cannot return null from a non-@Nullable component method"));
    ReaderActivityInjector.setContentStore(instance, checkNotNull(appComponent.getIssueArchive(), "Cannot return null from a non-@Nullable component method"));
    ReaderActivityInjector.setShareHandler(instance, checkNotNull(appComponent.getReaderCallbacks(), "Cannot return null from a non-@Nullable component method"));
    ReaderActivityInjector.setToolbarConfig(instance, checkNotNull(appComponent.getAppConfiguration(), "Cannot return null from a non-@Nullable component method"));
    ReaderActivityInjector.setReadingTracker(instance, checkNotNull(appComponent.getEventTracker(), "Cannot return null from a non-@Nullable component method"));
    ReaderActivityInjector.setExitHandler(instance, checkNotNull(appComponent.getUrlOpenHandler(), "Cannot return null from a non-@Nullable component method"));
    ReaderActivityInjector.setBackgroundExecutor(instance, newNonNullException());
    return instance;
  }

  /**
   * DownloadFragmentInjector.injectDownloadManager receives the EventTracker, not a download
   * object; the executor is built fresh here as well.
   */
  private DownloadFragment injectHpubFragment(DownloadFragment instance) {
    DownloadFragmentInjector.injectDownloadManager(instance, checkNotNull(appComponent.getEventTracker(), "Cannot return null from a non-@Nullable component method"));
    DownloadFragmentInjector.injectExecutor(instance, newNonNullException());
    return instance;
  }

  /**
   * Link handling goes through the generic ReaderWebViewClientBinder that ReadersComponentImpl
   * also uses, while tracking uses the hpub-specific PageWebViewClientBinder.
   */
  private HpubPageWebViewClient injectHpubWebViewClient(HpubPageWebViewClient instance) {
    ReaderWebViewClientBinder.setLinkHandler(instance, checkNotNull(appComponent.getUrlOpenHandler(), "Cannot return null from a non-@Nullable component method"));
    PageWebViewClientBinder.injectTracker(instance, checkNotNull(appComponent.getEventTracker(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  public static final class Builder {
    private AppComponent component;

    private Builder() {
    }

    /**
     * Rejects null immediately with NullPointerException; calling it again replaces the stored
     * component.
     */
    public Builder appComponent(AppComponent component) {
      this.component = checkNotNull(component);
      return this;
    }

    /**
     * Throws IllegalStateException when appComponent was never called; each build returns a new
     * instance holding the builder's current AppComponent.
     */
    public HpubReaderComponent build() {
      checkBuilderRequirement(component, AppComponent.class);
      return new HpubReaderComponentImpl(component);
    }
  }
}
