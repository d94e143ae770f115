/*
 * Implements the PDF reader's injection target, pulling objects from an AppComponent into the PDF
 * activity, its reader view, the gesture listener, and the article annotation activity and
 * fragment. Each public inject delegates to a private method that reads the needed getters at call
 * time, checks each result with checkNotNull and passes it to a static injector helper. A null
 * result throws NullPointerException and stops the remaining setters. The Builder's appComponent
 * must be supplied before build.
 */
package com.ralsavia.paperlitsp.di;

import static dagger.internal.Preconditions.checkBuilderRequirement;
import static dagger.internal.Preconditions.checkNotNull;

import com.ralsavia.reader.pdf.PPPdfReaderActivity;
import com.ralsavia.reader.pdf.PPReaderView;
import com.ralsavia.reader.pdf.PdfReaderActivityInjector;
import com.ralsavia.reader.pdf.PdfReaderViewInjector;
import com.ralsavia.reader.pdf.annotations.article.ArticleAnnotationsActivity;
import com.ralsavia.reader.pdf.annotations.article.ArticleAnnotationsActivityInjector;
import com.ralsavia.reader.pdf.annotations.article.ArticleFragment;
import com.ralsavia.reader.pdf.annotations.article.ArticleFragmentInjector;
import com.ralsavia.reader.pdf.touch.GestureListenerBinder;
import com.ralsavia.reader.pdf.touch.ReaderGestureListener;
import com.ralsavia.readers.ReaderInjector;

public final class PdfReaderComponentImpl implements PdfReaderComponent {
  private final AppComponent appComponent;

  /**
   * Only the AppComponent is stored; every dependency is looked up through it on each inject call.
   */
  private PdfReaderComponentImpl(AppComponent appComponent) {
    this.appComponent = appComponent;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Public entry points only forward to the private methods; those return the instance, but the
   * return values are not used here.
   */
  @Override
  public void inject(PPPdfReaderActivity pPPdfReaderActivity) {
    injectPdfActivity(pPPdfReaderActivity);
  }

  @Override
  public void inject(ReaderGestureListener readerGestureListener) {
    injectReaderGestureListener(readerGestureListener);
  }

  @Override
  public void inject(PPReaderView pPReaderView) {
    injectPdfView(pPReaderView);
  }

  @Override
  public void inject(ArticleAnnotationsActivity articleAnnotationsActivity) {
    injectArticleActivity(articleAnnotationsActivity);
  }

  /**
   * ArticleFragment and ArticleAnnotationsActivity use separate injector helpers even though both
   * receive the EventTracker.
   */
  @Override
  public void inject(ArticleFragment articleFragment) {
    injectArticleFragment(articleFragment);
  }

  /**
   * Runs the same six ReaderInjector calls, in the same order, that ReadersComponentImpl runs for
   * BaseReaderActivity, then three PDF-specific ones. The names do not follow the types:
   * setToolbarConfig takes the MenuBuilderFactory, setIssueManager the IssueBuilder, setImageCache
   * the BitmapDrawableLoader and setBookmarks the ImageLoader.
   */
  private PPPdfReaderActivity injectPdfActivity(PPPdfReaderActivity instance) {
    ReaderInjector.setReaderModel(instance, checkNotNull(appComponent.getPageController(), "Cannot return null from a non-@Nullable component method"));
    ReaderInjector.setIssueDownloader(instance, checkNotNull(appComponent.getIssueUpdateChecker(), "Cannot return null from a non-@Nullable component method"));
    ReaderInjector.setIssueDetailsHandler(instance, checkNotNull(appComponent.getReaderCallbacks(), "Cannot return null from a non-@Nullable component method"));
    ReaderInjector.setToolbarConfig(instance, checkNotNull(appComponent.getMenuBuilderFactory(), "Cannot return null from a non-@Nullable component method"));
    ReaderInjector.setLinkHandler(instance, checkNotNull(appComponent.getUrlOpenHandler(), "Cannot return null from a non-@Nullable component method"));
    ReaderInjector.setTrackingHandler(instance, checkNotNull(appComponent.getEventTracker(), "Cannot return null from a non-@Nullable component method"));
    PdfReaderActivityInjector.setIssueManager(instance, checkNotNull(appComponent.getIssueBuilder(), "Cannot return null from a non-@Nullable component method"));
    PdfReaderActivityInjector.setImageCache(instance, checkNotNull(appComponent.getBitmapDrawableLoader(), "Cannot return null from a non-@Nullable component method"));
    PdfReaderActivityInjector.setBookmarks(instance, checkNotNull(appComponent.getImageLoader(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The UrlOpenHandler becomes the gesture listener's delegate and the EventTracker its analytics.
   */
  private ReaderGestureListener injectReaderGestureListener(ReaderGestureListener instance) {
    GestureListenerBinder.setDelegate(instance, checkNotNull(appComponent.getUrlOpenHandler(), "Cannot return null from a non-@Nullable component method"));
    GestureListenerBinder.setAnalytics(instance, checkNotNull(appComponent.getEventTracker(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * PPReaderView gets the same UrlOpenHandler and EventTracker pair as the gesture listener, under
   * its own injector's setter names.
   */
  private PPReaderView injectPdfView(PPReaderView instance) {
    PdfReaderViewInjector.setUrlHandler(instance, checkNotNull(appComponent.getUrlOpenHandler(), "Cannot return null from a non-@Nullable component method"));
    PdfReaderViewInjector.setAnalytics(instance, checkNotNull(appComponent.getEventTracker(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Configuration comes from getAppConfiguration and settings from
   * getConfigItemsView. They are two different getters.
   */
  private ArticleAnnotationsActivity injectArticleActivity(ArticleAnnotationsActivity instance) {
    ArticleAnnotationsActivityInjector.injectConfiguration(instance, checkNotNull(appComponent.getAppConfiguration(), "Cannot return null from a non-@Nullable component method"));
    ArticleAnnotationsActivityInjector.injectAnalytics(instance, checkNotNull(appComponent.getEventTracker(), "Cannot return null from a non-@Nullable component method"));
    ArticleAnnotationsActivityInjector.injectSettings(instance, checkNotNull(appComponent.getConfigItemsView(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Only analytics is set; unlike ArticleAnnotationsActivity, the fragment receives no
   * configuration or settings.
   */
  private ArticleFragment injectArticleFragment(ArticleFragment instance) {
    ArticleFragmentInjector.injectAnalytics(instance, checkNotNull(appComponent.getEventTracker(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Builder for one AppComponent; its constructor is private, so instances come only from
   * builder().
   */
  public static final class Builder {
    private AppComponent component;

    private Builder() {
    }

    /**
     * Null is rejected here with NullPointerException rather than at build time.
     */
    public Builder appComponent(AppComponent component) {
      this.component = checkNotNull(component);
      return this;
    }

    /**
     * Throws IllegalStateException if appComponent was never called.
     */
    public PdfReaderComponent build() {
      checkBuilderRequirement(component, AppComponent.class);
      return new PdfReaderComponentImpl(component);
    }
  }
}
