package com.ralsavia.paperlitsp.di;

import android.content.Context;

import com.ralsavia.folioreader.FolioOpener;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.SPApplication;
import com.ralsavia.paperlitsp.domain.interactor.ReaderDataInteractorImpl_Factory;
import com.ralsavia.paperlitsp.business.interactor.ArticleInteractor;
import com.ralsavia.paperlitsp.business.interactor.ArticleInteractorImpl;
import com.ralsavia.paperlitsp.business.interactor.IssueInteractor;
import com.ralsavia.paperlitsp.business.interactor.CoverInteractorImpl;
import com.ralsavia.paperlitsp.domain.interactor.CoverInteractorImpl_Factory;
import com.ralsavia.paperlitsp.domain.interactor.SearchInteractor;
import com.ralsavia.paperlitsp.domain.interactor.SearchInteractorImpl;
import com.ralsavia.paperlitsp.domain.interactor.SearchInteractorImpl_Factory;
import com.ralsavia.paperlitsp.domain.interactor.BannerInteractor;
import com.ralsavia.paperlitsp.domain.interactor.BannerInteractorImpl;
import com.ralsavia.paperlitsp.domain.interactor.ProductInteractor;
import com.ralsavia.paperlitsp.domain.interactor.ProductInteractorImpl;
import com.ralsavia.paperlitsp.domain.interactor.TableOfContentsInteractorImpl;
import com.ralsavia.paperlitsp.domain.interactor.ContactInteractorImpl;
import com.ralsavia.paperlitsp.domain.interactor.SectionInteractor;
import com.ralsavia.paperlitsp.domain.interactor.SectionInteractorImpl;
import com.ralsavia.paperlitsp.di.module.AppModule_ProvideReaderSettingsFactory;
import com.ralsavia.paperlitsp.di.module.AppModule_ProvidePageCacheFactory;
import com.ralsavia.paperlitsp.di.module.AppModule_ProvidePageControllerFactory;
import com.ralsavia.paperlitsp.di.module.AppModule_ProvideSearchProviderFactory;
import com.ralsavia.paperlitsp.di.module.AppModule_ProvideLaunchManagerFactory;
import com.ralsavia.paperlitsp.di.module.AppModule_ProvideImageLoaderFactory;
import com.ralsavia.paperlitsp.di.module.AppModule_ProvideConfigurationFactory;
import com.ralsavia.paperlitsp.di.module.AppModule_ProvideDataSourceFactory;
import com.ralsavia.paperlitsp.di.module.AppModule_ProvideAnnotationStoreFactory;
import com.ralsavia.paperlitsp.di.module.AppModule_ProvideSearchSuggestionsFactory;
import com.ralsavia.paperlitsp.di.module.AppModule_ProvideSettingsHelperFactory;
import com.ralsavia.paperlitsp.di.module.AppModule_ProvideContactInteractorFactory;
import com.ralsavia.paperlitsp.di.module.AppModule_ProvideSyncManagerFactory;
import com.ralsavia.paperlitsp.di.module.AppModule_ProvideThreadExecutorFactory;
import com.ralsavia.paperlitsp.di.module.AppModule_ProvideTableOfContentsStyleFactory;
import com.ralsavia.paperlitsp.di.module.AppModule_ProvideReceiptValidatorFactory;
import com.ralsavia.paperlitsp.di.module.AppModule_ProvideDeviceInfoFactory;
import com.ralsavia.paperlitsp.di.module.AppModule_ProvideBannerInteractorFactory;
import com.ralsavia.paperlitsp.di.module.AppModule_ProvideTableOfContentsInteractorFactory;
import com.ralsavia.paperlitsp.di.module.AppModule_ProvideFileStorageFactory;
import com.ralsavia.paperlitsp.di.module.AppModule_ProvideIssueModelFactory;
import com.ralsavia.paperlitsp.di.module.AppModule_ProvideIssueOpenerFactory;
import com.ralsavia.paperlitsp.dispatch.ArchiveReceiver;
import com.ralsavia.paperlitsp.presentation.presenter.DrawerPresenter;
import com.ralsavia.paperlitsp.presentation.presenter.DrawerPresenter_Factory;
import com.ralsavia.paperlitsp.presentation.presenter.SignInPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.SsoPresenter;
import com.ralsavia.paperlitsp.presentation.presenter.LinkNavigator;
import com.ralsavia.paperlitsp.presentation.presenter.LinkNavigator_Factory;
import com.ralsavia.paperlitsp.presentation.presenter.PublicationSelectionPresenter;
import com.ralsavia.paperlitsp.presentation.presenter.HomePresenter;
import com.ralsavia.paperlitsp.presentation.presenter.SubscriptionPresenter;
import com.ralsavia.paperlitsp.presentation.presenter.TableOfContentsPresenter;
import com.ralsavia.paperlitsp.presentation.presenter.DeepLinkPresenter_Factory;
import com.ralsavia.paperlitsp.presentation.presenters.PaywallPresenter;
import com.ralsavia.paperlitsp.presentation.presenter.PaywallPresenter_Factory;
import com.ralsavia.paperlitsp.presentation.sso.SSOFragment;
import com.ralsavia.paperlitsp.presentation.sso.SSOLoginFragment;
import com.ralsavia.paperlitsp.presentation.sso.SSOProfileFragment;
import com.ralsavia.paperlitsp.presentation.view.NativeHomeSelectionBar;
import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity;
import com.ralsavia.paperlitsp.presentation.view.activity.SPSignInActivity;
import com.ralsavia.paperlitsp.presentation.view.activity.SPSplashScreenActivity;
import com.ralsavia.paperlitsp.presentation.view.component.CachedApiUrlImageView;
import com.ralsavia.paperlitsp.presentation.view.component.CachedUrlImageView;
import com.ralsavia.paperlitsp.presentation.view.component.CustomToolbar;
import com.ralsavia.paperlitsp.presentation.view.component.IssuePreviewTextView;
import com.ralsavia.paperlitsp.presentation.view.component.NewsstandBottomBar;
import com.ralsavia.paperlitsp.presentation.view.component.ProductPriceTextView;
import com.ralsavia.paperlitsp.presentation.view.component.SlidingTabLayout;
import com.ralsavia.paperlitsp.presentation.view.fragment.ContactUsDialogFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.CouponFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.CreditsDialogFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.FeedDetailsFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.FeedFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.IssueDetailsFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.MainPublicationIssueSelectionFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.NewstandTabbedContainerFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.PublicationSelectionFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.PurchaseRestoreFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.SPAppListFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.SPLoginFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.SPTableOfContentsDialogFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.SearchNewsstandDialogFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.SettingsFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.SubscriptionFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.WebContentLiveFragment;
import com.ralsavia.paperlitsp.presentation.view.model.CreditsModel;
import com.ralsavia.paperlitsp.presentation.view.paywall.PaywallDialogFragment;
import com.ralsavia.reader.activity.PPGalleryActivity;
import com.ralsavia.reader.activity.PPImageGalleryActivity;
import com.ralsavia.reader.activity.PPInterstitialAdActivity;
import com.ralsavia.reader.activity.folioreader.PPFolioVideoPlayerActivity;
import com.ralsavia.reader.model.IssueModel;
import com.ralsavia.reader.util.ErrorReporter;
import com.ralsavia.reader.ReaderSettings;
import com.ralsavia.reader.view.PPAdView;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Application component: builds the object graph from the application module and injects the
 * members of the app's activities, fragments, views and helpers. Providers wrapped in
 * {@link DoubleCheck} are created once and shared.
 */
public final class DaggerAppComponent implements AppComponent {
    /**
     * Holds the module so the direct provideX(appModule) calls below can reach it after initialize
     * has returned.
     */
    private final com.ralsavia.paperlitsp.di.factory.AppModule appModule;
    /**
     * A provider created through DoubleCheck.provider returns one shared instance for the life of
     * this component. A provider assigned without that wrapper builds a new object on every get().
     */
    private Provider<com.ralsavia.reader.analytics.AnalyticsMonitor> analyticsMonitorProvider;

    private Provider<com.ralsavia.reader.model.PageController> pageControllerProvider;

    private Provider<com.ralsavia.reader.n.drawable.BitmapDrawableLoader> bitmapDrawableLoaderProvider;

    private Provider<Context> contextProvider;

    private Provider<com.ralsavia.paperlitcore.domain.DomainProvider> domainProviderProvider;

    private Provider<com.ralsavia.paperlitcore.domain.ApiDomainProvider> apiDomainProviderProvider;

    private Provider<com.ralsavia.paperlitcore.configuration.Configuration> configurationProvider;

    private Provider<com.ralsavia.reader.download.cache.PageCache> pageCacheProvider;

    private Provider<ReaderSettings> readerSettingsProvider;

    private Provider<com.ralsavia.reader.executor.thread.ThreadExecutor> threadExecutorProvider;

    private Provider<com.ralsavia.paperlitcore.newsstand.NewsstandUtilsImpl> newsstandUtilsImplProvider;

    private Provider<com.ralsavia.paperlitcore.newsstand.NewsstandUtils> newsstandUtilsProvider;

    private Provider<com.ralsavia.reader.executor.thread.PostExecutionThread> postExecutionThreadProvider;

    private Provider<com.ralsavia.reader.model.remotearchive.IssueArchive> issueArchiveProvider;

    private Provider<com.ralsavia.paperlitsp.data.store.NewsstandStore> newsstandStoreProvider;

    private Provider<com.ralsavia.paperlitcore.data.DataSource> dataSourceProvider;

    private Provider<com.ralsavia.reader.model.issue.IssueRepositoryImpl> issueRepositoryImplProvider;

    private Provider<com.ralsavia.paperlitsp.business.interactor.IssueRepository> issueRepositoryProvider;

    private Provider<com.ralsavia.paperlitsp.business.interactor.IssueInteractorImpl> issueInteractorImplProvider;

    private Provider<IssueInteractor> issueInteractorProvider;

    private Provider<SPApplication> applicationProvider;

    private Provider<com.ralsavia.reader.executor.thread.BackgroundExecutor> backgroundExecutorProvider;

    private Provider<com.ralsavia.paperlitsp.domain.executor.DownloadExecutor> downloadExecutorProvider;

    private Provider<com.ralsavia.paperlitsp.di.service.image.ImageLoaderImpl> imageLoaderImplProvider;

    private Provider<com.ralsavia.paperlitsp.di.service.image.ImageLoader> imageLoaderProvider;

    private Provider<com.ralsavia.paperlitsp.presentation.presenter.MenuPresenter> menuPresenterProvider;

    private Provider<com.ralsavia.paperlitsp.di.service.SettingsHelperImpl> settingsHelperImplProvider;

    private Provider<com.ralsavia.paperlitsp.di.service.SettingsHelper> settingsHelperProvider;

    private Provider<com.ralsavia.paperlitsp.di.navigation.ReaderCallbacksImpl> readerCallbacksImplProvider;

    private Provider<com.ralsavia.reader.callback.ReaderCallbacks> readerCallbacksProvider;

    private Provider<SearchInteractorImpl> searchInteractorImplProvider;

    private Provider<SearchInteractor> searchInteractorProvider;

    private Provider<com.ralsavia.paperlitsp.presentation.view.StyleProvider> styleProviderProvider;

    private Provider<com.ralsavia.reader.model.MenuConfiguration> menuConfigurationProvider;

    private Provider<ErrorReporter> errorReporterProvider;

    private Provider<android.support.v4.content.LocalBroadcastManager> broadcastManagerProvider;

    private Provider<com.ralsavia.reader.model.favorites.store.FavoriteStore> favoriteStoreProvider;

    private Provider<com.ralsavia.reader.model.bookmark.store.BookmarkStore> bookmarkStoreProvider;

    private Provider<com.ralsavia.reader.model.note.store.NoteStore> noteStoreProvider;

    private Provider<com.ralsavia.paperlitsp.domain.interactor.AppListInteractorImpl> appListInteractorImplProvider;

    private Provider<com.ralsavia.paperlitsp.domain.interactor.AppListInteractor> appListInteractorProvider;

    private Provider<ConfigItemsView> configItemsViewProvider;

    private Provider<com.ralsavia.billing.BillingManager> billingManagerProvider;

    private Provider<com.ralsavia.billing.services.BillingService> billingServiceProvider;

    private Provider<com.ralsavia.paperlitsp.manager.LaunchManager> launchManagerProvider;

    private Provider<com.ralsavia.billing.receipt.ReceiptValidator> receiptValidatorProvider;

    private Provider<com.ralsavia.paperlitsp.presentation.view.component.LayoutHelper> layoutHelperProvider;

    private Provider<com.ralsavia.paperlitcore.browser.WebViewConfigurator> webViewConfiguratorProvider;

    private Provider<com.ralsavia.paperlitcore.sync.SyncManager> syncManagerProvider;

    private Provider<com.ralsavia.paperlitsp.presentation.factory.IssueMapper> issueMapperProvider;

    private Provider<PublicationSelectionPresenter> publicationSelectionPresenterProvider;

    private Provider<com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater> issueStatusUpdaterProvider;

    private Provider<com.ralsavia.paperlitcore.service.SessionService> sessionServiceProvider;

    private Provider<com.ralsavia.paperlitsp.manager.SessionManager> sessionManagerProvider;

    private Provider<com.ralsavia.paperlitcore.configuration.ConfigurationLoader> configurationLoaderProvider;

    private Provider<SignInPresenter> signInPresenterProvider;

    private Provider<com.ralsavia.paperlitsp.presentation.presenter.AppListPresenter> appListPresenterProvider;

    private Provider<ProductInteractorImpl> productInteractorImplProvider;

    private Provider<ProductInteractor> productInteractorProvider;

    private Provider<com.ralsavia.paperlitsp.presentation.presenters.BillingPresenter> billingPresenterProvider;

    private Provider<DrawerPresenter> drawerPresenterProvider;

    private Provider<com.ralsavia.reader.callback.AnnotationStore> annotationStoreProvider;

    private Provider<com.ralsavia.paperlitsp.di.ReaderLauncher> readerLauncherProvider;

    private Provider<com.ralsavia.paperlitsp.presentation.presenter.DeepLinkPresenter> deepLinkPresenterProvider;

    private Provider<BannerInteractorImpl> bannerInteractorImplProvider;

    private Provider<BannerInteractor> bannerInteractorProvider;

    private Provider<SectionInteractorImpl> sectionInteractorImplProvider;

    private Provider<SectionInteractor> sectionInteractorProvider;

    private Provider<HomePresenter> homePresenterProvider;

    private Provider<com.ralsavia.paperlitsp.manager.ConnectivityMonitor> connectivityMonitorProvider;

    private Provider<com.ralsavia.reader.util.IssueDownloadManager> issueDownloadManagerProvider;

    private Provider<com.ralsavia.paperlitsp.presentation.mapper.PriceMapper> priceMapperProvider;

    private Provider<com.ralsavia.paperlitsp.presentation.mapper.ArchiveIssueMapper> archiveIssueMapperProvider;

    private Provider<com.ralsavia.paperlitsp.notification.NotificationRegistrar> notificationRegistrarProvider;

    private Provider<com.ralsavia.paperlitsp.support.PushNotificationManager> pushNotificationManagerProvider;

    private Provider<TableOfContentsInteractorImpl> tableOfContentsInteractorImplProvider;

    private Provider<com.ralsavia.paperlitsp.domain.interactor.TableOfContentsInteractor> tableOfContentsInteractorProvider;

    private Provider<com.ralsavia.paperlitsp.presentation.mapper.TableOfContentsMapper> tableOfContentsMapperProvider;

    private Provider<TableOfContentsPresenter> tableOfContentsPresenterProvider;

    private Provider<LinkNavigator> linkNavigatorProvider;

    private Provider<com.ralsavia.paperlitsp.presentation.mapper.IssueStateMapper> issueStateMapperProvider;

    private Provider<com.ralsavia.paperlitsp.presentation.view.component.AlertBuilder> alertBuilderProvider;

    private Provider<SsoPresenter> ssoPresenterProvider;

    private Provider<SubscriptionPresenter> subscriptionPresenterProvider;

    private Provider<PaywallPresenter> paywallPresenterProvider;

    private Provider<ContactInteractorImpl> contactInteractorImplProvider;

    private Provider<com.ralsavia.paperlitsp.domain.interactor.ContactInteractor> contactInteractorProvider;

    private Provider<com.ralsavia.paperlitsp.presentation.presenters.ContactUsPresenter> contactUsPresenterProvider;

    private Provider<ArchiveReceiver> archiveReceiverProvider;

    private Provider<com.ralsavia.paperlitsp.presentation.mapper.SearchResultMapper> searchResultMapperProvider;

    private Provider<ArticleInteractorImpl> articleInteractorImplProvider;

    private Provider<ArticleInteractor> articleInteractorProvider;

    /**
     * Private so callers must go through builder(), which checks that the module is present before
     * any provider is wired.
     */
    private DaggerAppComponent(final com.ralsavia.paperlitsp.di.factory.AppModule appModule) {
        this.appModule = appModule;

        // Must run before any inject or getter call, because every provider field is null until
        // initialize assigns it.
        initialize(appModule);
    }

    /**
     * Entry point for construction. Supply appModule, then call build().
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds a new FeedInteractorImpl on every call, so each FeedPresenter gets its own instance.
     * The three arguments come from shared singletons.
     */
    private com.ralsavia.paperlitsp.domain.interactor.FeedInteractorImpl createIssueDataSource() {
        return new com.ralsavia.paperlitsp.domain.interactor.FeedInteractorImpl(newsstandUtilsProvider.get(),
                threadExecutorProvider.get(), postExecutionThreadProvider.get());
    }

    /**
     * Builds a new ReaderDataInteractorImpl per call through its factory's newInstance. Callers
     * such as ReadLatestIssueCommand and IssueSelectionPresenter never share one.
     */
    private com.ralsavia.paperlitsp.domain.interactor.ReaderDataInteractorImpl createPublicationRepository() {
        return ReaderDataInteractorImpl_Factory.newInstance(newsstandUtilsProvider.get(), dataSourceProvider.get(),
                threadExecutorProvider.get(), postExecutionThreadProvider.get());
    }

    /**
     * The download manager comes straight from the module here, not from
     * issueDownloadManagerProvider. Any reuse therefore depends on what the module method returns.
     */
    private CoverInteractorImpl createIssueRepository() {
        return CoverInteractorImpl_Factory.newInstance(newsstandUtilsProvider.get(),
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideIssueDownloadManagerFactory
                        .provideIssueDownloadManager(appModule), threadExecutorProvider.get());
    }

    /**
     * Builds a fresh ChannelInteractorImpl per call. getArticleCache wraps it for each
     * SelectChannelCommand.
     */
    private com.ralsavia.paperlitsp.domain.interactor.ChannelInteractorImpl createPageRepository() {
        return new com.ralsavia.paperlitsp.domain.interactor.ChannelInteractorImpl(newsstandUtilsProvider.get(),
                threadExecutorProvider.get(), postExecutionThreadProvider.get());
    }

    /**
     * Builds a separate ProductInteractorImpl per call. It is distinct from the one behind
     * productInteractorProvider, and that provider also builds a new one on each get().
     */
    private ProductInteractorImpl createSubscriptionRepository() {
        return new ProductInteractorImpl(threadExecutorProvider.get(), postExecutionThreadProvider.get(),
                dataSourceProvider.get());
    }

    /**
     * Builds a new LibraryAccessImpl per call. SPApplication receives one through getLibraryAccess
     * during its own injection.
     */
    private com.ralsavia.paperlitsp.di.service.LibraryAccessImpl createDownloadHelper() {
        return new com.ralsavia.paperlitsp.di.service.LibraryAccessImpl(dataSourceProvider.get(),
                threadExecutorProvider.get(), postExecutionThreadProvider.get(), configurationProvider.get(),
                imageLoaderProvider.get(), com.ralsavia.paperlitsp.di.module.AppModule_ProvideIssueDownloadManagerFactory
                .provideIssueDownloadManager(appModule));
    }

    /**
     * Despite the name, this returns a new SearchPresenter over the shared search interactor.
     * getSearchProvider hands it to the module.
     */
    private com.ralsavia.paperlitsp.presentation.presenters.SearchPresenter createPaywallPresenter() {
        return new com.ralsavia.paperlitsp.presentation.presenters.SearchPresenter(searchInteractorProvider.get());
    }

    /**
     * Builds a new LinkNavigator for each caller, so ResideMenuActivity, PPNativeHomeActivity,
     * SSOFragment and the navigation views each hold their own. It takes the same six arguments as
     * linkNavigatorProvider, which feeds only the paywall presenter.
     */
    private LinkNavigator createNavigator() {
        return new LinkNavigator(contextProvider.get(), domainProviderProvider.get(), newsstandUtilsProvider.get(),
                analyticsMonitorProvider.get(), threadExecutorProvider.get(), postExecutionThreadProvider.get());
    }

    /**
     * A new presenter per injection. getSearchIndex asks the module for an IssueOpener on every
     * call.
     */
    private com.ralsavia.paperlitsp.presentation.presenter.AdsPresenter createAdsPresenter() {
        return new com.ralsavia.paperlitsp.presentation.presenter.AdsPresenter(getSearchIndex());
    }

    /**
     * A new presenter per tablet archive fragment. Its IssueOpener comes from a fresh
     * getSearchIndex call, and the rest are shared singletons.
     */
    private com.ralsavia.paperlitsp.presentation.presenter.SettingsPresenter createSettingsPresenter() {
        return new com.ralsavia.paperlitsp.presentation.presenter.SettingsPresenter(getSearchIndex(),
                configurationProvider.get(), billingServiceProvider.get(), broadcastManagerProvider.get());
    }

    /**
     * getPageModel builds a fresh feed interactor as well, so no two FeedFragments share presenter
     * or interactor state.
     */
    private com.ralsavia.paperlitsp.presentation.presenter.FeedPresenter createFeedPresenter() {
        return new com.ralsavia.paperlitsp.presentation.presenter.FeedPresenter(getPageModel());
    }

    /**
     * Mirrors ssoPresenterProvider's arguments but is built directly. SSOFragment and
     * SsoCommandBase each get a distinct SsoPresenter, separate from the one held by the paywall
     * presenter.
     */
    private SsoPresenter createSsoPresenter() {
        return new SsoPresenter(contextProvider.get(), newsstandUtilsProvider.get(), threadExecutorProvider.get(),
                postExecutionThreadProvider.get(), configurationProvider.get(), readerCallbacksProvider.get(),
                issueStateMapperProvider.get(), billingServiceProvider.get(), analyticsMonitorProvider.get(),
                alertBuilderProvider.get());
    }

    /**
     * The coupon service is taken from the module on each call. Nothing in this class caches it.
     */
    private com.ralsavia.paperlitsp.presentation.presenter.CouponPresenter createCouponPresenter() {
        return new com.ralsavia.paperlitsp.presentation.presenter.CouponPresenter(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideCouponServiceFactory.provideCouponService(appModule));
    }

    /**
     * A new download interactor per BuyIssueCommand. It reuses the shared data source, executors,
     * issue repository and newsstand store.
     */
    private com.ralsavia.paperlitsp.domain.interactor.IssueDownloadInteractor createIssueLoader() {
        return new com.ralsavia.paperlitsp.domain.interactor.IssueDownloadInteractor(dataSourceProvider.get(),
                threadExecutorProvider.get(), postExecutionThreadProvider.get(), issueRepositoryProvider.get(),
                newsstandStoreProvider.get());
    }

    /**
     * A new BillingPresenter per RestorePurchaseCommand, separate from the one held by
     * drawerPresenterProvider.
     */
    private com.ralsavia.paperlitsp.presentation.presenters.BillingPresenter createBillingPresenter() {
        return new com.ralsavia.paperlitsp.presentation.presenters.BillingPresenter(broadcastManagerProvider.get(),
                billingServiceProvider.get());
    }

    /**
     * Assignment order is a rule here. Each factory captures the provider fields passed to it when
     * it is created, so a field used as an argument must already be assigned above that line.
     * Moving a line above its dependencies would capture null and fail on first get().
     */
    @SuppressWarnings("unchecked")
    private void initialize(final com.ralsavia.paperlitsp.di.factory.AppModule appModule) {
        this.analyticsMonitorProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideAnalyticsMonitorFactory.create(appModule));
        this.pageControllerProvider = DoubleCheck.provider(AppModule_ProvidePageControllerFactory.create(appModule));
        this.bitmapDrawableLoaderProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideBitmapDrawableLoaderFactory.create(appModule));
        this.contextProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideContextFactory.create(appModule));
        this.domainProviderProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideDomainProviderFactory.create(appModule));
        this.apiDomainProviderProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideApiDomainProviderFactory.create(appModule));
        // Configuration must be assigned before readerSettingsProvider, NewsstandUtilsImpl and
        // most later factories, all of which capture it.
        this.configurationProvider = DoubleCheck.provider(AppModule_ProvideConfigurationFactory.create(appModule));
        this.pageCacheProvider = DoubleCheck.provider(AppModule_ProvidePageCacheFactory.create(appModule));
        // Reader settings depend on configuration and the domain provider, so both are assigned
        // above this line.
        this.readerSettingsProvider = DoubleCheck.provider(AppModule_ProvideReaderSettingsFactory.create(appModule,
                configurationProvider, domainProviderProvider));
        this.threadExecutorProvider = DoubleCheck.provider(AppModule_ProvideThreadExecutorFactory.create(appModule));
        // The concrete utils object takes seven providers, all assigned above. A single shared
        // instance backs both this field and newsstandUtilsProvider.
        this.newsstandUtilsImplProvider = DoubleCheck.provider(
                com.ralsavia.paperlitcore.newsstand.NewsstandUtilsImpl_Factory.create(contextProvider,
                        domainProviderProvider, apiDomainProviderProvider, configurationProvider, pageCacheProvider,
                        readerSettingsProvider, threadExecutorProvider));
        // The module maps the concrete utils to the NewsstandUtils interface. The DoubleCheck
        // keeps the mapped result shared as well.
        this.newsstandUtilsProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideNewsstandUtilsFactory.create(appModule,
                        newsstandUtilsImplProvider));
        this.postExecutionThreadProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvidePostExecutionThreadFactory.create(appModule));
        this.issueArchiveProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideIssueArchiveFactory.create(appModule));
        // The store needs the utils and the issue archive, and in turn feeds dataSourceProvider.
        // These three lines must stay in this order.
        this.newsstandStoreProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.data.store.NewsstandStore_Factory.create(newsstandUtilsProvider,
                        issueArchiveProvider));
        this.dataSourceProvider = DoubleCheck.provider(AppModule_ProvideDataSourceFactory.create(appModule,
                newsstandStoreProvider));
        // Left unwrapped, but only issueRepositoryProvider reads it and that provider is scoped,
        // so just one IssueRepositoryImpl is ever built.
        this.issueRepositoryImplProvider = com.ralsavia.reader.model.issue.IssueRepositoryImpl_Factory.create(
                newsstandUtilsProvider, pageCacheProvider, threadExecutorProvider, postExecutionThreadProvider,
                dataSourceProvider);
        this.issueRepositoryProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideIssueRepositoryFactory.create(appModule,
                        issueRepositoryImplProvider));
        this.issueInteractorImplProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.domain.interactor.IssueInteractorImpl_Factory.create(dataSourceProvider,
                        threadExecutorProvider, postExecutionThreadProvider));
        this.issueInteractorProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideIssueInteractorFactory.create(appModule,
                        issueInteractorImplProvider));
        this.applicationProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideApplicationFactory.create(appModule));
        this.backgroundExecutorProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideBackgroundExecutorFactory.create(appModule));
        // Unscoped: every get() builds a new DownloadExecutor over the shared background executor.
        // Only the scoped image loader reads it, so in practice one instance is built.
        this.downloadExecutorProvider = com.ralsavia.paperlitsp.domain.executor.DownloadExecutor_Factory.create(
                backgroundExecutorProvider);
        this.imageLoaderImplProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.service.image.ImageLoaderImpl_Factory.create(applicationProvider,
                        pageCacheProvider, downloadExecutorProvider));
        this.imageLoaderProvider = DoubleCheck.provider(AppModule_ProvideImageLoaderFactory.create(appModule,
                imageLoaderImplProvider));
        this.menuPresenterProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideMenuPresenterFactory.create(appModule));
        this.settingsHelperImplProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.service.SettingsHelperImpl_Factory.create(pageControllerProvider,
                        configurationProvider));
        // Unscoped: each get() calls the module's provideSettingsHelper again, though the impl it
        // wraps stays shared. readerCallbacksImplProvider captures this provider.
        this.settingsHelperProvider = AppModule_ProvideSettingsHelperFactory.create(appModule,
                settingsHelperImplProvider);
        // The reader callbacks need the settings helper, configuration, utils, application and
        // analytics. All are assigned above this line.
        this.readerCallbacksImplProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.navigation.ReaderCallbacksImpl_Factory.create(settingsHelperProvider,
                        configurationProvider, newsstandUtilsProvider, applicationProvider,
                        analyticsMonitorProvider));
        this.readerCallbacksProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideReaderCallbacksFactory.create(appModule,
                        readerCallbacksImplProvider));
        // The impl provider is unscoped, but the scoped searchInteractorProvider wraps it, so one
        // impl is built.
        this.searchInteractorImplProvider = SearchInteractorImpl_Factory.create(threadExecutorProvider,
                postExecutionThreadProvider, newsstandUtilsProvider);
        this.searchInteractorProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideSearchInteractorFactory.create(appModule,
                        searchInteractorImplProvider));
        this.styleProviderProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideStyleProviderFactory.create(appModule));
        this.menuConfigurationProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideMenuConfigurationFactory.create(appModule));
        this.errorReporterProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideErrorReporterFactory.create(appModule));
        this.broadcastManagerProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideBroadcastManagerFactory.create(appModule));
        this.favoriteStoreProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideFavoriteStoreFactory.create(appModule));
        this.bookmarkStoreProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideBookmarkStoreFactory.create(appModule));
        this.noteStoreProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideNoteStoreFactory.create(appModule));
        this.appListInteractorImplProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.domain.interactor.AppListInteractorImpl_Factory.create(newsstandUtilsProvider,
                        threadExecutorProvider, postExecutionThreadProvider));
        this.appListInteractorProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideAppListInteractorFactory.create(appModule,
                        appListInteractorImplProvider));
        this.configItemsViewProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideConfigItemsViewFactory.create(appModule));
        this.billingManagerProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideBillingManagerFactory.create(appModule));
        // The billing service wraps the billing manager. BillingRestorer receives the manager
        // directly from billingManagerProvider, so both share the same manager instance.
        this.billingServiceProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideBillingServiceFactory.create(appModule,
                        billingManagerProvider));
        this.launchManagerProvider = DoubleCheck.provider(AppModule_ProvideLaunchManagerFactory.create(appModule));
        this.receiptValidatorProvider = DoubleCheck.provider(
                AppModule_ProvideReceiptValidatorFactory.create(appModule));
        this.layoutHelperProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideLayoutHelperFactory.create(appModule));
        this.webViewConfiguratorProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideWebViewConfiguratorFactory.create(appModule));
        this.syncManagerProvider = DoubleCheck.provider(AppModule_ProvideSyncManagerFactory.create(appModule,
                dataSourceProvider));
        this.issueMapperProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.presentation.mapper.IssueMapper_Factory.create());
        this.publicationSelectionPresenterProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.presentation.presenter.PublicationSelectionPresenter_Factory.create(
                        issueInteractorProvider, issueMapperProvider));
        this.issueStatusUpdaterProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideIssueStatusUpdaterFactory.create(appModule));
        this.sessionServiceProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideSessionServiceFactory.create(appModule));
        this.sessionManagerProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideSessionManagerFactory.create(appModule,
                        sessionServiceProvider));
        this.configurationLoaderProvider = DoubleCheck.provider(
                com.ralsavia.paperlitcore.configuration.ConfigurationLoader_Factory.create(configurationProvider,
                        newsstandUtilsProvider, dataSourceProvider, threadExecutorProvider,
                        postExecutionThreadProvider, configItemsViewProvider));
        this.signInPresenterProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.presentation.presenter.SignInPresenter_Factory.create(contextProvider,
                        newsstandUtilsProvider, threadExecutorProvider, postExecutionThreadProvider));
        this.appListPresenterProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.presentation.presenter.AppListPresenter_Factory.create(
                        appListInteractorProvider));
        // Neither of these two providers is scoped. Each get() on productInteractorProvider builds
        // a new impl and reruns the module mapping.
        this.productInteractorImplProvider = com.ralsavia.paperlitsp.domain.interactor.ProductInteractorImpl_Factory
                .create(threadExecutorProvider, postExecutionThreadProvider, dataSourceProvider);
        this.productInteractorProvider = com.ralsavia.paperlitsp.di.module.AppModule_ProvideProductInteractorFactory
                .create(appModule, productInteractorImplProvider);
        // Unscoped, but read only by the scoped drawer presenter, which therefore holds one
        // BillingPresenter for its whole life.
        this.billingPresenterProvider = com.ralsavia.paperlitsp.presentation.presenter.BillingPresenter_Factory
                .create(broadcastManagerProvider, billingServiceProvider);
        // The drawer presenter is shared by ResideMenuActivity and PPNativeHomeActivity. It needs
        // the product interactor, billing presenter and app list presenter, which are assigned
        // above this line.
        this.drawerPresenterProvider = DoubleCheck.provider(DrawerPresenter_Factory.create(productInteractorProvider,
                readerCallbacksProvider, configurationProvider, configItemsViewProvider, billingPresenterProvider,
                billingServiceProvider, appListPresenterProvider));
        // Unscoped: the module's provideAnnotationStore runs on each get(). The scoped
        // ReaderLauncher reads it once.
        this.annotationStoreProvider = AppModule_ProvideAnnotationStoreFactory.create(appModule);
        this.readerLauncherProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.ReaderLauncher_Factory.create(annotationStoreProvider));
        this.deepLinkPresenterProvider = DoubleCheck.provider(DeepLinkPresenter_Factory.create(contextProvider,
                configurationProvider, readerCallbacksProvider));
        // Banner and section interactors are unscoped. Only the scoped HomePresenter consumes
        // them, so each is built once.
        this.bannerInteractorImplProvider = com.ralsavia.paperlitsp.domain.interactor.BannerInteractorImpl_Factory
                .create(newsstandUtilsProvider, threadExecutorProvider, postExecutionThreadProvider);
        this.bannerInteractorProvider = AppModule_ProvideBannerInteractorFactory.create(appModule,
                bannerInteractorImplProvider);
        this.sectionInteractorImplProvider = com.ralsavia.paperlitsp.domain.interactor.SectionInteractorImpl_Factory
                .create(threadExecutorProvider, newsstandUtilsProvider);
        this.sectionInteractorProvider = com.ralsavia.paperlitsp.di.module.AppModule_ProvideSectionInteractorFactory
                .create(appModule, sectionInteractorImplProvider);
        this.homePresenterProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.presentation.presenter.HomePresenter_Factory.create(contextProvider,
                        bannerInteractorProvider, sectionInteractorProvider));
        this.connectivityMonitorProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.manager.ConnectivityMonitor_Factory.create(contextProvider));
        // Unscoped view of the module's download manager. The three mappers that capture it each
        // read it once at their own creation.
        this.issueDownloadManagerProvider = com.ralsavia.paperlitsp.di.module.AppModule_ProvideIssueDownloadManagerFactory
                .create(appModule);
        this.priceMapperProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.presentation.mapper.PriceMapper_Factory.create(dataSourceProvider));
        this.archiveIssueMapperProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.presentation.mapper.ArchiveIssueMapper_Factory.create(configurationProvider,
                        issueDownloadManagerProvider, issueStatusUpdaterProvider, billingServiceProvider,
                        priceMapperProvider));
        this.notificationRegistrarProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.notification.NotificationRegistrar_Factory.create(analyticsMonitorProvider,
                        newsstandUtilsProvider, threadExecutorProvider));
        this.pushNotificationManagerProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.support.PushNotificationManager_Factory.create(contextProvider,
                        notificationRegistrarProvider));
        // The table of contents interactor is unscoped, but the scoped presenter that uses it
        // holds a single instance.
        this.tableOfContentsInteractorImplProvider =
                com.ralsavia.paperlitsp.domain.interactor.TableOfContentsInteractorImpl_Factory.create(
                        threadExecutorProvider, postExecutionThreadProvider, pageCacheProvider);
        this.tableOfContentsInteractorProvider = AppModule_ProvideTableOfContentsInteractorFactory.create(appModule,
                tableOfContentsInteractorImplProvider);
        this.tableOfContentsMapperProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.presentation.mapper.TableOfContentsMapper_Factory.create());
        this.tableOfContentsPresenterProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.presentation.presenter.TableOfContentsPresenter_Factory.create(
                        tableOfContentsInteractorProvider, tableOfContentsMapperProvider));
        // Unscoped. The paywall presenter reads it once. createNavigator builds the separate
        // navigators used elsewhere.
        this.linkNavigatorProvider = LinkNavigator_Factory.create(contextProvider, domainProviderProvider,
                newsstandUtilsProvider, analyticsMonitorProvider, threadExecutorProvider, postExecutionThreadProvider);
        this.issueStateMapperProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.presentation.mapper.IssueStateMapper_Factory.create(configurationProvider,
                        issueDownloadManagerProvider, issueStatusUpdaterProvider, billingServiceProvider));
        this.alertBuilderProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideAlertBuilderFactory.create(appModule));
        // Unscoped SsoPresenter factory. It must be assigned before paywallPresenterProvider,
        // which captures it.
        this.ssoPresenterProvider = com.ralsavia.paperlitsp.presentation.presenter.SsoPresenter_Factory.create(
                contextProvider, newsstandUtilsProvider, threadExecutorProvider, postExecutionThreadProvider,
                configurationProvider, readerCallbacksProvider, issueStateMapperProvider, billingServiceProvider,
                analyticsMonitorProvider, alertBuilderProvider);
        // The subscription presenter is shared. The paywall, SubscriptionFragment and
        // SSOProfileFragment all see the same instance.
        this.subscriptionPresenterProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.presentation.presenter.SubscriptionPresenter_Factory.create(
                        productInteractorProvider, billingServiceProvider, configurationProvider,
                        analyticsMonitorProvider));
        // Reads linkNavigatorProvider, ssoPresenterProvider and subscriptionPresenterProvider, so
        // it has to follow all three.
        this.paywallPresenterProvider = DoubleCheck.provider(PaywallPresenter_Factory.create(configurationProvider,
                configItemsViewProvider, analyticsMonitorProvider, readerCallbacksProvider, linkNavigatorProvider,
                ssoPresenterProvider, subscriptionPresenterProvider));
        this.contactInteractorImplProvider = com.ralsavia.paperlitsp.domain.interactor.ContactInteractorImpl_Factory
                .create(threadExecutorProvider, postExecutionThreadProvider, newsstandUtilsProvider);
        this.contactInteractorProvider = AppModule_ProvideContactInteractorFactory.create(appModule,
                contactInteractorImplProvider);
        this.contactUsPresenterProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.presentation.presenter.ContactUsPresenter_Factory.create(
                        contactInteractorProvider));
        this.archiveReceiverProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideArchiveReceiverFactory.create(appModule));
        this.searchResultMapperProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.presentation.mapper.SearchResultMapper_Factory.create(configurationProvider,
                        issueDownloadManagerProvider, issueStatusUpdaterProvider, billingServiceProvider));
        // The impl is unscoped, but the scoped article interactor below holds a single instance.
        this.articleInteractorImplProvider = com.ralsavia.paperlitsp.domain.interactor.ArticleInteractorImpl_Factory
                .create(threadExecutorProvider, postExecutionThreadProvider, newsstandUtilsProvider);
        this.articleInteractorProvider = DoubleCheck.provider(
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideArticleInteractorFactory.create(appModule,
                        articleInteractorImplProvider));
    }

    @Override
    public void inject(com.ralsavia.reader.activity.MainReaderActivity instance) {
        injectMainReaderActivity(instance);
    }

    @Override
    public void inject(PPInterstitialAdActivity instance) {
        injectInterstitialAdActivity(instance);
    }

    @Override
    public void inject(com.ralsavia.reader.model.ReaderConfiguration instance) {
        injectReaderConfiguration(instance);
    }

    @Override
    public void inject(com.ralsavia.reader.cache.IssueDownloader instance) {
        injectIssueDownloader(instance);
    }

    @Override
    public void inject(PPFolioVideoPlayerActivity instance) {
        injectFolioVideoPlayerActivity(instance);
    }

    @Override
    public void inject(PPGalleryActivity instance) {
        injectGalleryActivity(instance);
    }

    @Override
    public void inject(PPImageGalleryActivity instance) {
        injectImageGalleryActivity(instance);
    }

    @Override
    public void inject(com.ralsavia.reader.k.facebook.FacebookFeedListener instance) {
        injectFacebookFeedListener(instance);
    }

    @Override
    public void inject(com.ralsavia.reader.k.facebook.FacebookPlatform instance) {
        injectFacebookPlatform(instance);
    }

    @Override
    public void inject(com.ralsavia.reader.k.mail.MailPlatform instance) {
        injectMailPlatform(instance);
    }

    @Override
    public void inject(com.ralsavia.reader.share.ShareResultForwarder instance) {
        injectShareResultForwarder(instance);
    }

    @Override
    public void inject(com.ralsavia.reader.social.twitter.TwitterSocialPlatformHelper instance) {
        injectTwitterSocialPlatformHelper(instance);
    }

    @Override
    public void inject(com.ralsavia.reader.social.twitter.PostTweetTask instance) {
        injectPostTweetTask(instance);
    }

    @Override
    public void inject(PPAdView instance) {
        injectPPAdView(instance);
    }

    @Override
    public void inject(com.ralsavia.reader.view.WebViewHolder instance) {
        injectWebViewHolder(instance);
    }

    /**
     * No members are injected for this type. The call only satisfies the interface.
     */
    @Override
    public void inject(com.ralsavia.reader.activity.SimpleReaderActivity instance) {}

    @Override
    public void inject(com.ralsavia.reader.webview.FragmentWebViewClient instance) {
        injectFragmentWebViewClient(instance);
    }

    @Override
    public void inject(com.ralsavia.reader.webview.GapViewClient instance) {
        injectGapViewClient(instance);
    }

    @Override
    public void inject(com.ralsavia.reader.model.task.IssueLoadTask instance) {
        injectIssueLoadTask(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitcore.ui.web.LinkWebViewClient instance) {
        injectLinkWebViewClient(instance);
    }

    /**
     * Not cached in this class. The module's provideFolioOpener runs on every call.
     */
    @Override
    public FolioOpener getFolioReader() {
        return com.ralsavia.paperlitsp.di.module.AppModule_ProvideFolioOpenerFactory.provideFolioOpener(appModule);
    }

    /**
     * Each call goes back to the module. FragmentWebViewClient and GapViewClient use the same
     * path.
     */
    @Override
    public com.ralsavia.reader.webview.FileStorage getFileStorage() {
        return AppModule_ProvideFileStorageFactory.provideFileStorage(appModule);
    }

    /**
     * Returns a newly built feed interactor each time, passed through the module mapping.
     */
    public com.ralsavia.paperlitsp.domain.interactor.FeedInteractor getPageModel() {
        return com.ralsavia.paperlitsp.di.module.AppModule_ProvideFeedInteractorFactory.provideFeedInteractor(
                appModule, createIssueDataSource());
    }

    /**
     * A fresh interactor per call, so three different callers never share reader data state.
     */
    public com.ralsavia.paperlitsp.domain.interactor.ReaderDataInteractor getReaderDataModel() {
        return com.ralsavia.paperlitsp.di.module.AppModule_ProvideReaderDataInteractorFactory
                .provideReaderDataInteractor(appModule, createPublicationRepository());
    }

    /**
     * A fresh cover interactor per call. ApiUrlFetcher is the caller shown here.
     */
    public com.ralsavia.paperlitsp.business.interactor.CoverInteractor getDocumentLoader() {
        return com.ralsavia.paperlitsp.di.module.AppModule_ProvideCoverInteractorFactory.provideCoverInteractor(
                appModule, createIssueRepository());
    }

    /**
     * A fresh channel interactor per call, used for each SelectChannelCommand.
     */
    public com.ralsavia.paperlitsp.domain.interactor.ChannelInteractor getArticleCache() {
        return com.ralsavia.paperlitsp.di.module.AppModule_ProvideChannelInteractorFactory.provideChannelInteractor(
                appModule, createPageRepository());
    }

    /**
     * A fresh product interactor per call, used for each PurchaseButton.
     */
    public ProductInteractor getIssueBuilder() {
        return com.ralsavia.paperlitsp.di.module.AppModule_ProvideProductInteractorFactory.provideProductInteractor(
                appModule, createSubscriptionRepository());
    }

    /**
     * A new LibraryAccessImpl on every call. Callers that need one shared instance must keep their
     * own reference.
     */
    @Override
    public com.ralsavia.reader.util.LibraryAccess getLibraryAccess() {
        return com.ralsavia.paperlitsp.di.module.AppModule_ProvideLibraryAccessFactory.provideLibraryAccess(
                appModule, createDownloadHelper());
    }

    @Override
    public com.ralsavia.readers.layout.PageLayouts getPageLayouts() {
        return com.ralsavia.paperlitsp.di.module.AppModule_ProvidePageLayoutsFactory.providePageLayouts(appModule);
    }

    /**
     * Goes to the module on each call, the same path the injectors here use instead of
     * issueDownloadManagerProvider.
     */
    @Override
    public com.ralsavia.reader.util.IssueDownloadManager getDownloadManager() {
        return com.ralsavia.paperlitsp.di.module.AppModule_ProvideIssueDownloadManagerFactory
                .provideIssueDownloadManager(appModule);
    }

    @Override
    public com.ralsavia.reader.callback.AnnotationStore getAnnotationStore() {
        return AppModule_ProvideAnnotationStoreFactory.provideAnnotationStore(appModule);
    }

    /**
     * Asks the module for an IssueOpener on each call, built over the shared reader callbacks.
     */
    public com.ralsavia.paperlitsp.presentation.presenter.IssueOpener getSearchIndex() {
        return AppModule_ProvideIssueOpenerFactory.provideIssueOpener(appModule, readerCallbacksProvider.get());
    }

    /**
     * Reruns the module mapping on each call, but always over the single shared
     * SettingsHelperImpl.
     */
    public com.ralsavia.paperlitsp.di.service.SettingsHelper getSettingsHelper() {
        return AppModule_ProvideSettingsHelperFactory.provideSettingsHelper(appModule,
                settingsHelperImplProvider.get());
    }

    /**
     * Built from newsstandUtilsImplProvider rather than newsstandUtilsProvider, so it skips the
     * module's provideNewsstandUtils mapping while wrapping the same concrete instance.
     */
    @Override
    public IssueModel getIssueModel() {
        return AppModule_ProvideIssueModelFactory.provideIssueModel(appModule, newsstandUtilsImplProvider.get());
    }

    @Override
    public com.ralsavia.reader.util.resource.ResourceResolver getPublicationModel() {
        return com.ralsavia.paperlitsp.di.module.AppModule_ProvideResourceResolverFactory.provideResourceResolver(
                appModule);
    }

    @Override
    public com.ralsavia.readers.search.SearchProvider getSearchProvider() {
        // Each call builds a new SearchPresenter before the module wraps it.
        return AppModule_ProvideSearchProviderFactory.provideSearchProvider(appModule, createPaywallPresenter());
    }

    @Override
    public com.ralsavia.reader.analytics.AnalyticsMonitor getAnalyticsMonitor() {
        return analyticsMonitorProvider.get();
    }

    @Override
    public com.ralsavia.paperlitcore.newsstand.NewsstandUtils getNewsstandUtils() {
        return newsstandUtilsProvider.get();
    }

    /**
     * Returns the shared background executor despite the method name.
     */
    @Override
    public com.ralsavia.reader.executor.thread.BackgroundExecutor getSearchHelper() {
        return backgroundExecutorProvider.get();
    }

    @Override
    public com.ralsavia.reader.model.PageController getPageController() {
        return pageControllerProvider.get();
    }

    @Override
    public com.ralsavia.reader.model.remotearchive.IssueArchive getIssueArchive() {
        return issueArchiveProvider.get();
    }

    @Override
    public com.ralsavia.reader.n.drawable.BitmapDrawableLoader getBitmapDrawableLoader() {
        return bitmapDrawableLoaderProvider.get();
    }

    /**
     * Returns the shared thread executor.
     */
    @Override
    public com.ralsavia.reader.executor.thread.ThreadExecutor getTaskDispatcher() {
        return threadExecutorProvider.get();
    }

    @Override
    public com.ralsavia.paperlitcore.configuration.Configuration getConfiguration() {
        return configurationProvider.get();
    }

    @Override
    public com.ralsavia.reader.model.favorites.store.FavoriteStore getFavoriteStore() {
        return favoriteStoreProvider.get();
    }

    @Override
    public ConfigItemsView getConfigItemsView() {
        return configItemsViewProvider.get();
    }

    @Override
    public com.ralsavia.reader.callback.ReaderCallbacks getReaderCallbacks() {
        return readerCallbacksProvider.get();
    }

    @Override
    public com.ralsavia.billing.services.BillingService getBillingService() {
        return billingServiceProvider.get();
    }

    /**
     * Returns the single issue repository that the scoped provider holds.
     */
    @Override
    public com.ralsavia.paperlitsp.business.interactor.IssueRepository getIssueBuilderFactory() {
        return issueRepositoryProvider.get();
    }

    /**
     * PageCache gets its repository and sync manager through members, since the repository itself
     * depends on pageCacheProvider.
     */
    @Override
    public void inject(com.ralsavia.reader.download.cache.PageCache instance) {
        injectPageCache(instance);
    }

    /**
     * Nothing is injected into IssueArchive.
     */
    @Override
    public void inject(com.ralsavia.reader.model.remotearchive.IssueArchive instance) {}

    @Override
    public void inject(PublicationSelectionFragment instance) {
        injectPublicationSelectionFragment(instance);
    }

    @Override
    public void inject(MainPublicationIssueSelectionFragment instance) {
        injectMainPublicationIssueSelectionFragment(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.util.BillingServiceController instance) {
        injectBillingServiceController(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.app.SessionTracker instance) {
        injectSessionTracker(instance);
    }

    @Override
    public void inject(IssueDetailsFragment instance) {
        injectIssueDetailsFragment(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.presentation.view.activity.BaseActivity instance) {
        injectBaseActivity(instance);
    }

    @Override
    public void inject(SPSignInActivity instance) {
        injectSPSignInActivity(instance);
    }

    @Override
    public void inject(SPSplashScreenActivity instance) {
        injectSPSplashScreenActivity(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.presentation.view.activity.ResideMenuActivity instance) {
        injectResideMenuActivity(instance);
    }

    @Override
    public void inject(PPNativeHomeActivity instance) {
        injectPPNativeHomeActivity(instance);
    }

    @Override
    public void inject(NewstandTabbedContainerFragment instance) {
        injectNewstandTabbedContainerFragment(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragment instance) {
        injectArchiveIssueSelectionFragment(instance);
    }

    @Override
    public void inject(CachedUrlImageView instance) {
        injectCachedUrlImageView(instance);
    }

    @Override
    public void inject(CachedApiUrlImageView instance) {
        injectCachedApiUrlImageView(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.presentation.view.component.IssueCoverView instance) {
        injectIssueCoverView(instance);
    }

    @Override
    public void inject(SPApplication instance) {
        injectSPApplication(instance);
    }

    @Override
    public void inject(SPTableOfContentsDialogFragment instance) {
        injectSPTableOfContentsDialogFragment(instance);
    }

    @Override
    public void inject(PaywallDialogFragment instance) {
        injectPaywallDialogFragment(instance);
    }

    @Override
    public void inject(SPLoginFragment instance) {
        injectSPLoginFragment(instance);
    }

    @Override
    public void inject(SPAppListFragment instance) {
        injectSPAppListFragment(instance);
    }

    @Override
    public void inject(
            com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragmentTablet instance) {
        injectArchiveIssueSelectionFragmentTablet(instance);
    }

    @Override
    public void inject(CreditsDialogFragment instance) {
        injectCreditsDialogFragment(instance);
    }

    @Override
    public void inject(ContactUsDialogFragment instance) {
        injectContactUsDialogFragment(instance);
    }

    @Override
    public void inject(ProductPriceTextView instance) {
        injectProductPriceTextView(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment instance) {
        injectBaseFragment(instance);
    }

    @Override
    public void inject(WebContentLiveFragment instance) {
        injectWebContentLiveFragment(instance);
    }

    @Override
    public void inject(FeedFragment instance) {
        injectFeedFragment(instance);
    }

    @Override
    public void inject(SSOFragment instance) {
        injectSSOFragment(instance);
    }

    @Override
    public void inject(CouponFragment instance) {
        injectCouponFragment(instance);
    }

    @Override
    public void inject(SubscriptionFragment instance) {
        injectSubscriptionFragment(instance);
    }

    @Override
    public void inject(SSOLoginFragment instance) {
        injectSSOLoginFragment(instance);
    }

    @Override
    public void inject(SSOProfileFragment instance) {
        injectSSOProfileFragment(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.presentation.view.adapter.IssueSelectionPagerAdapter instance) {
        injectIssueSelectionPagerAdapter(instance);
    }

    /**
     * Nothing is injected for this adapter.
     */
    @Override
    public void inject(com.ralsavia.paperlitsp.presentation.view.adapter.IssuePageAdapter instance) {}

    @Override
    public void inject(SlidingTabLayout instance) {
        injectSlidingTabLayout(instance);
    }

    @Override
    public void inject(com.ralsavia.reader.receiver.UrlReceiver instance) {
        injectUrlReceiver(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.presentation.view.component.StyledTextView instance) {
        injectStyledTextView(instance);
    }

    @Override
    public void inject(com.ralsavia.reader.fragment.archive.adapter.ArchiveViewHolder instance) {
        injectArchiveViewHolder(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.util.CoverUrlResolver instance) {
        injectCoverUrlResolver(instance);
    }

    @Override
    public void inject(IssuePreviewTextView instance) {
        injectIssuePreviewTextView(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.presentation.view.adapter.StoreIssueViewHolder instance) {
        injectStoreIssueViewHolder(instance);
    }

    @Override
    public void inject(NewsstandBottomBar instance) {
        injectNewsstandBottomBar(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.menu.ReaderMenuBuilder instance) {
        injectReaderMenuBuilder(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.command.BuyIssueCommand instance) {
        injectBuyIssueCommand(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.command.SelectChannelCommand instance) {
        injectSelectChannelCommand(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.command.OpenConfigItemCommand instance) {
        injectOpenConfigItemCommand(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.command.OpenNewsstandCommand instance) {
        injectOpenNewsstandCommand(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.command.ReadLatestIssueCommand instance) {
        injectReadLatestIssueCommand(instance);
    }

    @Override
    public void inject(CustomToolbar instance) {
        injectCustomToolbar(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.command.OpenLatestIssueCommand instance) {
        injectOpenLatestIssueCommand(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.command.RedeemCouponCommand instance) {
        injectRedeemCouponCommand(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.presentation.view.RedeemManager instance) {
        injectRedeemManager(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.util.PurchaseHandler instance) {
        injectPurchaseHandler(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.presentation.view.adapter.CoverFlowIssueAdapter instance) {
        injectCoverFlowIssueAdapter(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.command.OpenAccountCommand instance) {
        injectOpenAccountCommand(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.command.OpenContactUsCommand instance) {
        injectOpenContactUsCommand(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.command.OpenCreditsCommand instance) {
        injectOpenCreditsCommand(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.manager.ConnectivityReceiver instance) {
        injectConnectivityReceiver(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.app.services.BillingRestorer instance) {
        injectBillingRestorer(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.presentation.view.component.NavigationButton instance) {
        injectNavigationButton(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.presentation.view.component.newsstandbanners.BannerWebView instance) {
        injectBannerWebView(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.presentation.presenters.IssueListPresenter instance) {
        injectIssueListPresenter(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.command.OpenBookmarksCommand instance) {
        injectOpenBookmarksCommand(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.presentation.presenters.IssueSelectionPresenter instance) {
        injectIssueSelectionPresenter(instance);
    }

    @Override
    public void inject(FeedDetailsFragment instance) {
        injectFeedDetailsFragment(instance);
    }

    @Override
    public void inject(CreditsModel instance) {
        injectCreditsModel(instance);
    }

    @Override
    public void inject(PurchaseRestoreFragment instance) {
        injectPurchaseRestoreFragment(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.command.LoadPresenterCommand instance) {
        injectLoadPresenterCommand(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.command.ResetPresenterCommand instance) {
        injectResetPresenterCommand(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.presentation.view.component.NavigationLinkView instance) {
        injectNavigationLinkView(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.presentation.view.component.PurchaseButton instance) {
        injectPurchaseButton(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.app.services.ApiUrlFetcher instance) {
        injectApiUrlFetcher(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.command.ShowPresenterCommand instance) {
        injectShowPresenterCommand(instance);
    }

    @Override
    public void inject(SettingsFragment instance) {
        injectSettingsFragment(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.app.services.ReaderModelLoader instance) {
        injectReaderModelLoader(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.command.TrackEventCommand instance) {
        injectTrackEventCommand(instance);
    }

    /**
     * IssueStatusUpdater comes from the module via issueStatusUpdaterProvider and receives its
     * members through this call.
     */
    @Override
    public void inject(com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater instance) {
        injectIssueStatusUpdater(instance);
    }

    @Override
    public void inject(ArchiveReceiver instance) {
        injectArchiveReceiver(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.command.OpenNewsstandSearchCommand instance) {
        injectOpenNewsstandSearchCommand(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.presentation.presenter.NewsstandSearchPresenter instance) {
        injectNewsstandSearchPresenter(instance);
    }

    @Override
    public void inject(SearchNewsstandDialogFragment instance) {
        injectSearchNewsstandDialogFragment(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.presentation.SessionHolder instance) {
        injectSessionHolder(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.command.SsoCommandBase instance) {
        injectSsoCommandBase(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.command.ApiTrackingCommand instance) {
        injectApiTrackingCommand(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.command.RefreshApiCommand instance) {
        injectRefreshApiCommand(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.command.PublicationListCommand instance) {
        injectPublicationListCommand(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.command.RestorePurchaseCommand instance) {
        injectRestorePurchaseCommand(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.presentation.view.fragment.NativeHomeNewsstandFragment instance) {
        injectNativeHomeNewsstandFragment(instance);
    }

    @Override
    public void inject(NativeHomeSelectionBar instance) {
        injectNativeHomeSelectionBar(instance);
    }

    @Override
    public void inject(com.ralsavia.paperlitsp.presentation.view.paywall.SinglePurchaseView instance) {
        injectSinglePurchaseView(instance);
    }

    /**
     * Each inject helper sets the listed members on the passed instance and returns that same
     * object. Any value from a scoped provider is the shared one.
     */
    private com.ralsavia.reader.activity.MainReaderActivity injectMainReaderActivity(
            com.ralsavia.reader.activity.MainReaderActivity instance) {
        com.ralsavia.reader.activity.MainReaderActivity_MembersInjector.injectPageController(instance,
                pageControllerProvider.get());
        return instance;
    }

    private PPInterstitialAdActivity injectInterstitialAdActivity(PPInterstitialAdActivity instance) {
        com.ralsavia.reader.activity.PPInterstitialAdActivity_MembersInjector.injectBitmapDrawableLoader(instance,
                bitmapDrawableLoaderProvider.get());
        return instance;
    }

    private com.ralsavia.reader.model.ReaderConfiguration injectReaderConfiguration(
            com.ralsavia.reader.model.ReaderConfiguration instance) {
        // getIssueModel runs the module's provideIssueModel on every injection.
        com.ralsavia.reader.model.ReaderConfiguration_MembersInjector.injectIssueModel(instance, getIssueModel());
        return instance;
    }

    private com.ralsavia.reader.cache.IssueDownloader injectIssueDownloader(
            com.ralsavia.reader.cache.IssueDownloader instance) {
        com.ralsavia.reader.util.download.IssueDownloader_MembersInjector.injectAnalyticsMonitor(instance,
                analyticsMonitorProvider.get());
        return instance;
    }

    private PPFolioVideoPlayerActivity injectFolioVideoPlayerActivity(PPFolioVideoPlayerActivity instance) {
        com.ralsavia.reader.activity.folioreader.PPFolioVideoPlayerActivity_MembersInjector.injectAnalyticsMonitor(
                instance, analyticsMonitorProvider.get());
        return instance;
    }

    private PPGalleryActivity injectGalleryActivity(PPGalleryActivity instance) {
        com.ralsavia.reader.activity.PPGalleryActivity_MembersInjector.injectAnalyticsMonitor(instance,
                analyticsMonitorProvider.get());
        return instance;
    }

    private PPImageGalleryActivity injectImageGalleryActivity(PPImageGalleryActivity instance) {
        com.ralsavia.reader.activity.PPImageGalleryActivity_MembersInjector.injectAnalyticsMonitor(instance,
                analyticsMonitorProvider.get());
        return instance;
    }

    private com.ralsavia.reader.k.facebook.FacebookFeedListener injectFacebookFeedListener(
            com.ralsavia.reader.k.facebook.FacebookFeedListener instance) {
        com.ralsavia.reader.social.facebook.FacebookFeedListener_MembersInjector.injectAnalyticsMonitor(instance,
                analyticsMonitorProvider.get());
        return instance;
    }

    private com.ralsavia.reader.k.facebook.FacebookPlatform injectFacebookPlatform(
            com.ralsavia.reader.k.facebook.FacebookPlatform instance) {
        com.ralsavia.reader.social.facebook.FacebookPlatform_MembersInjector.injectAnalyticsMonitor(instance,
                analyticsMonitorProvider.get());
        return instance;
    }

    private com.ralsavia.reader.k.mail.MailPlatform injectMailPlatform(
            com.ralsavia.reader.k.mail.MailPlatform instance) {
        com.ralsavia.reader.social.mail.MailPlatform_MembersInjector.injectAnalyticsMonitor(instance,
                analyticsMonitorProvider.get());
        return instance;
    }

    private com.ralsavia.reader.share.ShareResultForwarder injectShareResultForwarder(
            com.ralsavia.reader.share.ShareResultForwarder instance) {
        com.ralsavia.reader.social.ShareResultForwarder_MembersInjector.injectAnalyticsMonitor(instance,
                analyticsMonitorProvider.get());
        return instance;
    }

    private com.ralsavia.reader.social.twitter.TwitterSocialPlatformHelper injectTwitterSocialPlatformHelper(
            com.ralsavia.reader.social.twitter.TwitterSocialPlatformHelper instance) {
        com.ralsavia.reader.social.twitter.TwitterSocialPlatformHelper_MembersInjector.injectAnalyticsMonitor(
                instance, analyticsMonitorProvider.get());
        return instance;
    }

    private com.ralsavia.reader.social.twitter.PostTweetTask injectPostTweetTask(
            com.ralsavia.reader.social.twitter.PostTweetTask instance) {
        com.ralsavia.reader.social.twitter.PostTweetTask_MembersInjector.injectAnalyticsMonitor(instance,
                analyticsMonitorProvider.get());
        return instance;
    }

    private PPAdView injectPPAdView(PPAdView instance) {
        com.ralsavia.reader.view.PPAdView_MembersInjector.injectAnalyticsMonitor(instance,
                analyticsMonitorProvider.get());
        return instance;
    }

    private com.ralsavia.reader.view.WebViewHolder injectWebViewHolder(com.ralsavia.reader.view.WebViewHolder instance) {
        com.ralsavia.reader.view.WebViewHolder_MembersInjector.injectAnalyticsMonitor(instance,
                analyticsMonitorProvider.get());
        return instance;
    }

    private com.ralsavia.reader.webview.FragmentWebViewClient injectFragmentWebViewClient(
            com.ralsavia.reader.webview.FragmentWebViewClient instance) {
        // The module supplies the file storage on every injection. This class keeps no cached
        // copy.
        com.ralsavia.reader.webview.FragmentWebViewClient_MembersInjector.injectFileStorage(instance,
                AppModule_ProvideFileStorageFactory.provideFileStorage(appModule));
        return instance;
    }

    private com.ralsavia.reader.webview.GapViewClient injectGapViewClient(
            com.ralsavia.reader.webview.GapViewClient instance) {
        com.ralsavia.reader.webview.GapViewClient_MembersInjector.injectFileStorage(instance,
                AppModule_ProvideFileStorageFactory.provideFileStorage(appModule));
        return instance;
    }

    private com.ralsavia.reader.model.task.IssueLoadTask injectIssueLoadTask(
            com.ralsavia.reader.model.task.IssueLoadTask instance) {
        com.ralsavia.reader.model.archive.task.IssueLoadTask_MembersInjector.injectIssueRepository(instance,
                issueRepositoryProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitcore.ui.web.LinkWebViewClient injectLinkWebViewClient(
            com.ralsavia.paperlitcore.ui.web.LinkWebViewClient instance) {
        com.ralsavia.paperlitcore.link.client.LinkWebViewClient_MembersInjector.injectAnnotationStore(instance,
                AppModule_ProvideAnnotationStoreFactory.provideAnnotationStore(appModule));
        return instance;
    }

    /**
     * The repository goes in before the sync manager. Both are shared singletons.
     */
    private com.ralsavia.reader.download.cache.PageCache injectPageCache(com.ralsavia.reader.download.cache.PageCache instance) {
        com.ralsavia.reader.util.cache.PageCache_MembersInjector.injectIssueRepository(instance,
                issueRepositoryProvider.get());
        com.ralsavia.reader.util.cache.PageCache_MembersInjector.injectSyncManager(instance,
                syncManagerProvider.get());
        return instance;
    }

    /**
     * BaseFragment members are set first, then the subclass's own members, so base fields are
     * already filled when subclass values go in.
     */
    private PublicationSelectionFragment injectPublicationSelectionFragment(PublicationSelectionFragment instance) {
        com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment_MembersInjector.injectReaderCallbacks(instance,
                readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment_MembersInjector.injectAnalyticsMonitor(instance,
                analyticsMonitorProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.PublicationSelectionFragment_MembersInjector
                .injectPublicationSelectionPresenter(instance, publicationSelectionPresenterProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.PublicationSelectionFragment_MembersInjector
                .injectStyleProvider(instance, styleProviderProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.PublicationSelectionFragment_MembersInjector
                .injectConfigItemsView(instance, configItemsViewProvider.get());
        return instance;
    }

    private MainPublicationIssueSelectionFragment injectMainPublicationIssueSelectionFragment(
            MainPublicationIssueSelectionFragment instance) {
        // The newsstand layout is taken from the module on each injection, with no caching here.
        com.ralsavia.paperlitsp.presentation.view.fragment.MainPublicationIssueSelectionFragment_MembersInjector
                .injectNewsstandLayout(instance,
                        com.ralsavia.paperlitsp.di.module.AppModule_ProvideNewsstandLayoutFactory
                                .provideNewsstandLayout(appModule));
        com.ralsavia.paperlitsp.presentation.view.fragment.MainPublicationIssueSelectionFragment_MembersInjector
                .injectConfigItemsView(instance, configItemsViewProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.MainPublicationIssueSelectionFragment_MembersInjector
                .injectStyleProvider(instance, styleProviderProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.MainPublicationIssueSelectionFragment_MembersInjector
                .injectReaderCallbacks(instance, readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.MainPublicationIssueSelectionFragment_MembersInjector
                .injectBillingService(instance, billingServiceProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.MainPublicationIssueSelectionFragment_MembersInjector
                .injectNewsstandUtils(instance, newsstandUtilsProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.MainPublicationIssueSelectionFragment_MembersInjector
                .injectLayoutHelper(instance, layoutHelperProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.MainPublicationIssueSelectionFragment_MembersInjector
                .injectIssueStatusUpdater(instance, issueStatusUpdaterProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.MainPublicationIssueSelectionFragment_MembersInjector
                .injectConfiguration(instance, configurationProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.MainPublicationIssueSelectionFragment_MembersInjector
                .injectThreadExecutor(instance, threadExecutorProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.MainPublicationIssueSelectionFragment_MembersInjector
                .injectIssueArchive(instance, issueArchiveProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.MainPublicationIssueSelectionFragment_MembersInjector
                .injectContext(instance, contextProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.util.BillingServiceController injectBillingServiceController(
            com.ralsavia.paperlitsp.util.BillingServiceController instance) {
        com.ralsavia.paperlitsp.di.service.BillingServiceController_MembersInjector.injectNewsstandUtils(instance,
                newsstandUtilsProvider.get());
        com.ralsavia.paperlitsp.di.service.BillingServiceController_MembersInjector.injectConfiguration(instance,
                configurationProvider.get());
        com.ralsavia.paperlitsp.di.service.BillingServiceController_MembersInjector.injectBroadcastManager(instance,
                broadcastManagerProvider.get());
        com.ralsavia.paperlitsp.di.service.BillingServiceController_MembersInjector.injectSessionManager(instance,
                sessionManagerProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.app.SessionTracker injectSessionTracker(
            com.ralsavia.paperlitsp.app.SessionTracker instance) {
        com.ralsavia.paperlitsp.di.SessionTracker_MembersInjector.injectConfigurationLoader(instance,
                configurationLoaderProvider.get());
        com.ralsavia.paperlitsp.di.SessionTracker_MembersInjector.injectConfiguration(instance,
                configurationProvider.get());
        com.ralsavia.paperlitsp.di.SessionTracker_MembersInjector.injectDeviceInfo(instance,
                AppModule_ProvideDeviceInfoFactory.provideDeviceInfo(appModule));
        return instance;
    }

    /**
     * The same shared Configuration instance is set through both injectConfiguration and
     * injectIssueConfiguration.
     */
    private IssueDetailsFragment injectIssueDetailsFragment(IssueDetailsFragment instance) {
        com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment_MembersInjector.injectReaderCallbacks(instance,
                readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment_MembersInjector.injectAnalyticsMonitor(instance,
                analyticsMonitorProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.IssueDetailsFragment_MembersInjector.injectConfigItemsView(
                instance, configItemsViewProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.IssueDetailsFragment_MembersInjector.injectDataSource(
                instance, dataSourceProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.IssueDetailsFragment_MembersInjector.injectConfiguration(
                instance, configurationProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.IssueDetailsFragment_MembersInjector.injectBillingService(
                instance, billingServiceProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.IssueDetailsFragment_MembersInjector.injectStyleProvider(
                instance, styleProviderProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.IssueDetailsFragment_MembersInjector.injectBroadcastManager(
                instance, broadcastManagerProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.IssueDetailsFragment_MembersInjector.injectPageLayouts(
                instance, com.ralsavia.paperlitsp.di.module.AppModule_ProvidePageLayoutsFactory
                        .providePageLayouts(appModule));
        com.ralsavia.paperlitsp.presentation.view.fragment.IssueDetailsFragment_MembersInjector
                .injectIssueConfiguration(instance, configurationProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.IssueDetailsFragment_MembersInjector
                .injectIssueStatusUpdater(instance, issueStatusUpdaterProvider.get());
        return instance;
    }

    /**
     * Activities share Configuration and AnalyticsMonitor singletons through BaseActivity's
     * injector.
     */
    private com.ralsavia.paperlitsp.presentation.view.activity.BaseActivity injectBaseActivity(
            com.ralsavia.paperlitsp.presentation.view.activity.BaseActivity instance) {
        com.ralsavia.paperlitsp.presentation.view.activity.BaseActivity_MembersInjector.injectConfiguration(instance,
                configurationProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.BaseActivity_MembersInjector.injectAnalyticsMonitor(
                instance, analyticsMonitorProvider.get());
        return instance;
    }

    /**
     * Base members first, then the sign-in presenter, which is shared across all sign-in
     * activities.
     */
    private SPSignInActivity injectSPSignInActivity(SPSignInActivity instance) {
        com.ralsavia.paperlitsp.presentation.view.activity.BaseActivity_MembersInjector.injectConfiguration(instance,
                configurationProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.BaseActivity_MembersInjector.injectAnalyticsMonitor(
                instance, analyticsMonitorProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.SPSignInActivity_MembersInjector.injectSignInPresenter(
                instance, signInPresenterProvider.get());
        return instance;
    }

    /**
     * Configuration is set through both the BaseActivity and splash injectors. Both assign the
     * same shared instance.
     */
    private SPSplashScreenActivity injectSPSplashScreenActivity(SPSplashScreenActivity instance) {
        com.ralsavia.paperlitsp.presentation.view.activity.BaseActivity_MembersInjector.injectConfiguration(instance,
                configurationProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.BaseActivity_MembersInjector.injectAnalyticsMonitor(
                instance, analyticsMonitorProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.SPSplashScreenActivity_MembersInjector
                .injectConfigurationLoader(instance, configurationLoaderProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.SPSplashScreenActivity_MembersInjector
                .injectReaderSettings(instance, readerSettingsProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.SPSplashScreenActivity_MembersInjector
                .injectConfiguration(instance, configurationProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.SPSplashScreenActivity_MembersInjector
                .injectAppListPresenter(instance, appListPresenterProvider.get());
        return instance;
    }

    /**
     * Gets its own LinkNavigator from createNavigator, while the drawer presenter is shared.
     */
    private com.ralsavia.paperlitsp.presentation.view.activity.ResideMenuActivity injectResideMenuActivity(
            com.ralsavia.paperlitsp.presentation.view.activity.ResideMenuActivity instance) {
        com.ralsavia.paperlitsp.presentation.view.activity.BaseActivity_MembersInjector.injectConfiguration(instance,
                configurationProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.BaseActivity_MembersInjector.injectAnalyticsMonitor(
                instance, analyticsMonitorProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.ResideMenuActivity_MembersInjector.injectDrawerPresenter(
                instance, drawerPresenterProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.ResideMenuActivity_MembersInjector.injectLinkNavigator(
                instance, createNavigator());
        com.ralsavia.paperlitsp.presentation.view.activity.ResideMenuActivity_MembersInjector.injectConfiguration(
                instance, configurationProvider.get());
        return instance;
    }

    /**
     * Base, reside-menu and home members are injected in that order. getSettingsHelper reruns the
     * module mapping over the shared impl.
     */
    private PPNativeHomeActivity injectPPNativeHomeActivity(PPNativeHomeActivity instance) {
        com.ralsavia.paperlitsp.presentation.view.activity.BaseActivity_MembersInjector.injectConfiguration(instance,
                configurationProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.BaseActivity_MembersInjector.injectAnalyticsMonitor(
                instance, analyticsMonitorProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.ResideMenuActivity_MembersInjector.injectDrawerPresenter(
                instance, drawerPresenterProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.ResideMenuActivity_MembersInjector.injectLinkNavigator(
                instance, createNavigator());
        com.ralsavia.paperlitsp.presentation.view.activity.ResideMenuActivity_MembersInjector.injectConfiguration(
                instance, configurationProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity_MembersInjector.injectReaderLauncher(
                instance, readerLauncherProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity_MembersInjector
                .injectBitmapDrawableLoader(instance, bitmapDrawableLoaderProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity_MembersInjector.injectStyleProvider(
                instance, styleProviderProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity_MembersInjector.injectReaderCallbacks(
                instance, readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity_MembersInjector.injectNewsstandStore(
                instance, newsstandStoreProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity_MembersInjector.injectPageController(
                instance, pageControllerProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity_MembersInjector.injectSettingsHelper(
                instance, getSettingsHelper());
        com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity_MembersInjector
                .injectConfigurationLoader(instance, configurationLoaderProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity_MembersInjector.injectLaunchManager(
                instance, launchManagerProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity_MembersInjector
                .injectDeepLinkPresenter(instance, deepLinkPresenterProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity_MembersInjector.injectHomePresenter(
                instance, homePresenterProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity_MembersInjector
                .injectConnectivityMonitor(instance, connectivityMonitorProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity_MembersInjector.injectMenuPresenter(
                instance, menuPresenterProvider.get());
        com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity_MembersInjector
                .injectConfigItemsView(instance, configItemsViewProvider.get());
        return instance;
    }

    private NewstandTabbedContainerFragment injectNewstandTabbedContainerFragment(
            NewstandTabbedContainerFragment instance) {
        com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment_MembersInjector.injectReaderCallbacks(instance,
                readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment_MembersInjector.injectAnalyticsMonitor(instance,
                analyticsMonitorProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.NewstandTabbedContainerFragment_MembersInjector
                .injectStyleProvider(instance, styleProviderProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.NewstandTabbedContainerFragment_MembersInjector
                .injectMenuPresenter(instance, menuPresenterProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.NewstandTabbedContainerFragment_MembersInjector
                .injectConfigItemsView(instance, configItemsViewProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.NewstandTabbedContainerFragment_MembersInjector
                .injectBroadcastManager(instance, broadcastManagerProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.NewstandTabbedContainerFragment_MembersInjector
                .injectConfiguration(instance, configurationProvider.get());
        return instance;
    }

    /**
     * A new AdsPresenter per fragment, while the archive issue mapper is shared.
     */
    private com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragment injectArchiveIssueSelectionFragment(
            com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragment instance) {
        com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragment_MembersInjector
                .injectConfigItemsView(instance, configItemsViewProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragment_MembersInjector
                .injectReaderCallbacks(instance, readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragment_MembersInjector
                .injectNewsstandStore(instance, newsstandStoreProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragment_MembersInjector
                .injectArchiveIssueMapper(instance, archiveIssueMapperProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragment_MembersInjector
                .injectStyleProvider(instance, styleProviderProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragment_MembersInjector
                .injectAdsPresenter(instance, createAdsPresenter());
        return instance;
    }

    private CachedUrlImageView injectCachedUrlImageView(CachedUrlImageView instance) {
        com.ralsavia.paperlitsp.presentation.view.component.CachedUrlImageView_MembersInjector.injectImageLoader(
                instance, imageLoaderProvider.get());
        com.ralsavia.paperlitsp.presentation.view.component.CachedUrlImageView_MembersInjector.injectConfigItemsView(
                instance, configItemsViewProvider.get());
        return instance;
    }

    /**
     * Fills the CachedUrlImageView members first, then the API domain provider.
     */
    private CachedApiUrlImageView injectCachedApiUrlImageView(CachedApiUrlImageView instance) {
        com.ralsavia.paperlitsp.presentation.view.component.CachedUrlImageView_MembersInjector.injectImageLoader(
                instance, imageLoaderProvider.get());
        com.ralsavia.paperlitsp.presentation.view.component.CachedUrlImageView_MembersInjector.injectConfigItemsView(
                instance, configItemsViewProvider.get());
        com.ralsavia.paperlitsp.presentation.view.component.CachedApiUrlImageView_MembersInjector
                .injectApiDomainProvider(instance, apiDomainProviderProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.presentation.view.component.IssueCoverView injectIssueCoverView(
            com.ralsavia.paperlitsp.presentation.view.component.IssueCoverView instance) {
        com.ralsavia.paperlitsp.presentation.view.component.IssueCoverView_MembersInjector.injectImageLoader(instance,
                imageLoaderProvider.get());
        com.ralsavia.paperlitsp.presentation.view.component.IssueCoverView_MembersInjector.injectThreadExecutor(
                instance, threadExecutorProvider.get());
        com.ralsavia.paperlitsp.presentation.view.component.IssueCoverView_MembersInjector.injectPostExecutionThread(
                instance, postExecutionThreadProvider.get());
        return instance;
    }

    /**
     * Configures the application. getLibraryAccess builds a new LibraryAccessImpl, and the startup
     * tasks come straight from the module.
     */
    private SPApplication injectSPApplication(SPApplication instance) {
        com.ralsavia.paperlitsp.SPApplication_MembersInjector.injectReaderSettings(instance,
                readerSettingsProvider.get());
        com.ralsavia.paperlitsp.SPApplication_MembersInjector.injectPageCache(instance, pageCacheProvider.get());
        com.ralsavia.paperlitsp.SPApplication_MembersInjector.injectFavoriteStore(instance,
                favoriteStoreProvider.get());
        com.ralsavia.paperlitsp.SPApplication_MembersInjector.injectBookmarkStore(instance,
                bookmarkStoreProvider.get());
        com.ralsavia.paperlitsp.SPApplication_MembersInjector.injectNoteStore(instance, noteStoreProvider.get());
        com.ralsavia.paperlitsp.SPApplication_MembersInjector.injectIssueArchive(instance, issueArchiveProvider.get());
        com.ralsavia.paperlitsp.SPApplication_MembersInjector.injectErrorReporter(instance,
                errorReporterProvider.get());
        com.ralsavia.paperlitsp.SPApplication_MembersInjector.injectConfiguration(instance,
                configurationProvider.get());
        com.ralsavia.paperlitsp.SPApplication_MembersInjector.injectStartupTasks(instance,
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideStartupTasksFactory.provideStartupTasks(appModule));
        com.ralsavia.paperlitsp.SPApplication_MembersInjector.injectIssueRepository(instance,
                issueRepositoryProvider.get());
        com.ralsavia.paperlitsp.SPApplication_MembersInjector.injectLibraryAccess(instance, getLibraryAccess());
        com.ralsavia.paperlitsp.SPApplication_MembersInjector.injectImageLoader(instance, imageLoaderProvider.get());
        com.ralsavia.paperlitsp.SPApplication_MembersInjector.injectApiDomainProvider(instance,
                apiDomainProviderProvider.get());
        com.ralsavia.paperlitsp.SPApplication_MembersInjector.injectAnalyticsMonitor(instance,
                analyticsMonitorProvider.get());
        com.ralsavia.paperlitsp.SPApplication_MembersInjector.injectWebViewConfigurator(instance,
                webViewConfiguratorProvider.get());
        com.ralsavia.paperlitsp.SPApplication_MembersInjector.injectPushNotificationManager(instance,
                pushNotificationManagerProvider.get());
        return instance;
    }

    /**
     * The table of contents style and the download manager are taken from the module on each
     * injection.
     */
    private SPTableOfContentsDialogFragment injectSPTableOfContentsDialogFragment(
            SPTableOfContentsDialogFragment instance) {
        com.ralsavia.paperlitsp.presentation.view.fragment.SPTableOfContentsDialogFragment_MembersInjector
                .injectReaderCallbacks(instance, readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.SPTableOfContentsDialogFragment_MembersInjector
                .injectTableOfContentsStyle(instance,
                        AppModule_ProvideTableOfContentsStyleFactory.provideTableOfContentsStyle(appModule));
        com.ralsavia.paperlitsp.presentation.view.fragment.SPTableOfContentsDialogFragment_MembersInjector
                .injectTableOfContentsPresenter(instance, tableOfContentsPresenterProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.SPTableOfContentsDialogFragment_MembersInjector
                .injectConfigItemsView(instance, configItemsViewProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.SPTableOfContentsDialogFragment_MembersInjector
                .injectIssueDownloadManager(instance,
                        com.ralsavia.paperlitsp.di.module.AppModule_ProvideIssueDownloadManagerFactory
                                .provideIssueDownloadManager(appModule));
        return instance;
    }

    /**
     * The paywall presenter is scoped, so every paywall dialog shares one.
     */
    private PaywallDialogFragment injectPaywallDialogFragment(PaywallDialogFragment instance) {
        com.ralsavia.paperlitsp.presentation.view.paywall.PaywallDialogFragment_MembersInjector.injectPaywallPresenter(
                instance, paywallPresenterProvider.get());
        com.ralsavia.paperlitsp.presentation.view.paywall.PaywallDialogFragment_MembersInjector.injectConfigItemsView(
                instance, configItemsViewProvider.get());
        return instance;
    }

    private SPLoginFragment injectSPLoginFragment(SPLoginFragment instance) {
        com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment_MembersInjector.injectReaderCallbacks(instance,
                readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment_MembersInjector.injectAnalyticsMonitor(instance,
                analyticsMonitorProvider.get());
        return instance;
    }

    private SPAppListFragment injectSPAppListFragment(SPAppListFragment instance) {
        com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment_MembersInjector.injectReaderCallbacks(instance,
                readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment_MembersInjector.injectAnalyticsMonitor(instance,
                analyticsMonitorProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.SPAppListFragment_MembersInjector.injectAppListPresenter(
                instance, appListPresenterProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.SPAppListFragment_MembersInjector.injectLayoutHelper(
                instance, layoutHelperProvider.get());
        return instance;
    }

    /**
     * A new SettingsPresenter per fragment, while the other members are shared.
     */
    private com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragmentTablet injectArchiveIssueSelectionFragmentTablet(
            com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragmentTablet instance) {
        com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragmentTablet_MembersInjector
                .injectSettingsPresenter(instance, createSettingsPresenter());
        com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragmentTablet_MembersInjector
                .injectReaderCallbacks(instance, readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragmentTablet_MembersInjector
                .injectConfigItemsView(instance, configItemsViewProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragmentTablet_MembersInjector
                .injectArchiveIssueMapper(instance, archiveIssueMapperProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragmentTablet_MembersInjector
                .injectStyleProvider(instance, styleProviderProvider.get());
        return instance;
    }

    private CreditsDialogFragment injectCreditsDialogFragment(CreditsDialogFragment instance) {
        com.ralsavia.paperlitsp.presentation.view.fragment.CreditsDialogFragment_MembersInjector.injectConfigItemsView(
                instance, configItemsViewProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.CreditsDialogFragment_MembersInjector.injectConfiguration(
                instance, configurationProvider.get());
        return instance;
    }

    private ContactUsDialogFragment injectContactUsDialogFragment(ContactUsDialogFragment instance) {
        com.ralsavia.paperlitsp.presentation.view.fragment.ContactUsDialogFragment_MembersInjector.injectConfiguration(
                instance, configurationProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.ContactUsDialogFragment_MembersInjector
                .injectContactUsPresenter(instance, contactUsPresenterProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.ContactUsDialogFragment_MembersInjector
                .injectConfigItemsView(instance, configItemsViewProvider.get());
        return instance;
    }

    private ProductPriceTextView injectProductPriceTextView(ProductPriceTextView instance) {
        com.ralsavia.paperlitsp.presentation.view.component.ProductPriceTextView_MembersInjector.injectBroadcastManager(
                instance, broadcastManagerProvider.get());
        com.ralsavia.paperlitsp.presentation.view.component.ProductPriceTextView_MembersInjector.injectNewsstandStore(
                instance, newsstandStoreProvider.get());
        com.ralsavia.paperlitsp.presentation.view.component.ProductPriceTextView_MembersInjector.injectConfiguration(
                instance, configurationProvider.get());
        com.ralsavia.paperlitsp.presentation.view.component.ProductPriceTextView_MembersInjector
                .injectIssueStatusUpdater(instance, issueStatusUpdaterProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment injectBaseFragment(
            com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment instance) {
        com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment_MembersInjector.injectReaderCallbacks(instance,
                readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment_MembersInjector.injectAnalyticsMonitor(instance,
                analyticsMonitorProvider.get());
        return instance;
    }

    private WebContentLiveFragment injectWebContentLiveFragment(WebContentLiveFragment instance) {
        com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment_MembersInjector.injectReaderCallbacks(instance,
                readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment_MembersInjector.injectAnalyticsMonitor(instance,
                analyticsMonitorProvider.get());
        return instance;
    }

    /**
     * Each FeedFragment gets a new presenter and a new feed interactor.
     */
    private FeedFragment injectFeedFragment(FeedFragment instance) {
        com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment_MembersInjector.injectReaderCallbacks(instance,
                readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment_MembersInjector.injectAnalyticsMonitor(instance,
                analyticsMonitorProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.FeedFragment_MembersInjector.injectFeedPresenter(instance,
                createFeedPresenter());
        com.ralsavia.paperlitsp.presentation.view.fragment.FeedFragment_MembersInjector.injectSettingsHelper(instance,
                getSettingsHelper());
        com.ralsavia.paperlitsp.presentation.view.fragment.FeedFragment_MembersInjector.injectConfiguration(instance,
                configurationProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.FeedFragment_MembersInjector.injectConfigItemsView(instance,
                configItemsViewProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.FeedFragment_MembersInjector.injectLayoutHelper(instance,
                layoutHelperProvider.get());
        return instance;
    }

    /**
     * Each SSOFragment gets its own LinkNavigator and SsoPresenter.
     */
    private SSOFragment injectSSOFragment(SSOFragment instance) {
        com.ralsavia.paperlitsp.presentation.sso.SSOFragment_MembersInjector.injectStyleProvider(instance,
                styleProviderProvider.get());
        com.ralsavia.paperlitsp.presentation.sso.SSOFragment_MembersInjector.injectLinkNavigator(instance,
                createNavigator());
        com.ralsavia.paperlitsp.presentation.sso.SSOFragment_MembersInjector.injectSsoPresenter(instance,
                createSsoPresenter());
        com.ralsavia.paperlitsp.presentation.sso.SSOFragment_MembersInjector.injectAnalyticsMonitor(instance,
                analyticsMonitorProvider.get());
        return instance;
    }

    /**
     * The coupon service behind the presenter is obtained from the module.
     */
    private CouponFragment injectCouponFragment(CouponFragment instance) {
        com.ralsavia.paperlitsp.presentation.view.fragment.CouponFragment_MembersInjector.injectCouponPresenter(
                instance, createCouponPresenter());
        return instance;
    }

    private SubscriptionFragment injectSubscriptionFragment(SubscriptionFragment instance) {
        com.ralsavia.paperlitsp.presentation.view.fragment.SubscriptionFragment_MembersInjector
                .injectSubscriptionPresenter(instance, subscriptionPresenterProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.SubscriptionFragment_MembersInjector
                .injectAnalyticsMonitor(instance, analyticsMonitorProvider.get());
        return instance;
    }

    private SSOLoginFragment injectSSOLoginFragment(SSOLoginFragment instance) {
        com.ralsavia.paperlitsp.presentation.sso.SSOLoginFragment_MembersInjector.injectConfiguration(instance,
                configurationProvider.get());
        return instance;
    }

    private SSOProfileFragment injectSSOProfileFragment(SSOProfileFragment instance) {
        com.ralsavia.paperlitsp.presentation.sso.SSOProfileFragment_MembersInjector.injectImageLoader(instance,
                imageLoaderProvider.get());
        com.ralsavia.paperlitsp.presentation.sso.SSOProfileFragment_MembersInjector.injectConfiguration(instance,
                configurationProvider.get());
        com.ralsavia.paperlitsp.presentation.sso.SSOProfileFragment_MembersInjector.injectBitmapDrawableLoader(
                instance, bitmapDrawableLoaderProvider.get());
        com.ralsavia.paperlitsp.presentation.sso.SSOProfileFragment_MembersInjector.injectSubscriptionPresenter(
                instance, subscriptionPresenterProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.presentation.view.adapter.IssueSelectionPagerAdapter injectIssueSelectionPagerAdapter(
            com.ralsavia.paperlitsp.presentation.view.adapter.IssueSelectionPagerAdapter instance) {
        com.ralsavia.paperlitsp.presentation.view.adapter.IssueSelectionPagerAdapter_MembersInjector
                .injectStyleProvider(instance, styleProviderProvider.get());
        return instance;
    }

    private SlidingTabLayout injectSlidingTabLayout(SlidingTabLayout instance) {
        com.ralsavia.paperlitsp.presentation.view.component.SlidingTabLayout_MembersInjector.injectConfigItemsView(
                instance, configItemsViewProvider.get());
        com.ralsavia.paperlitsp.presentation.view.component.SlidingTabLayout_MembersInjector.injectStyleProvider(
                instance, styleProviderProvider.get());
        com.ralsavia.paperlitsp.presentation.view.component.SlidingTabLayout_MembersInjector
                .injectBitmapDrawableLoader(instance, bitmapDrawableLoaderProvider.get());
        return instance;
    }

    private com.ralsavia.reader.receiver.UrlReceiver injectUrlReceiver(com.ralsavia.reader.receiver.UrlReceiver instance) {
        com.ralsavia.reader.receiver.UrlReceiver_MembersInjector.injectAnalyticsMonitor(instance,
                analyticsMonitorProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.presentation.view.component.StyledTextView injectStyledTextView(
            com.ralsavia.paperlitsp.presentation.view.component.StyledTextView instance) {
        com.ralsavia.paperlitsp.presentation.view.component.StyledTextView_MembersInjector.injectConfiguration(
                instance, configurationProvider.get());
        return instance;
    }

    private com.ralsavia.reader.fragment.archive.adapter.ArchiveViewHolder injectArchiveViewHolder(
            com.ralsavia.reader.fragment.archive.adapter.ArchiveViewHolder instance) {
        com.ralsavia.reader.fragment.archive.holder.ArchiveViewHolder_MembersInjector.injectIssueDownloadManager(
                instance, com.ralsavia.paperlitsp.di.module.AppModule_ProvideIssueDownloadManagerFactory
                        .provideIssueDownloadManager(appModule));
        return instance;
    }

    private com.ralsavia.paperlitsp.util.CoverUrlResolver injectCoverUrlResolver(
            com.ralsavia.paperlitsp.util.CoverUrlResolver instance) {
        com.ralsavia.paperlitsp.di.service.CoverUrlResolver_MembersInjector.injectConfiguration(instance,
                configurationProvider.get());
        return instance;
    }

    private IssuePreviewTextView injectIssuePreviewTextView(IssuePreviewTextView instance) {
        com.ralsavia.paperlitsp.presentation.view.component.IssuePreviewTextView_MembersInjector.injectReaderCallbacks(
                instance, readerCallbacksProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.presentation.view.adapter.StoreIssueViewHolder injectStoreIssueViewHolder(
            com.ralsavia.paperlitsp.presentation.view.adapter.StoreIssueViewHolder instance) {
        com.ralsavia.paperlitsp.presentation.view.adapter.StoreIssueViewHolder_MembersInjector.injectConfiguration(
                instance, configurationProvider.get());
        com.ralsavia.paperlitsp.presentation.view.adapter.StoreIssueViewHolder_MembersInjector.injectDataSource(
                instance, dataSourceProvider.get());
        return instance;
    }

    private NewsstandBottomBar injectNewsstandBottomBar(NewsstandBottomBar instance) {
        com.ralsavia.paperlitsp.presentation.view.component.NewsstandBottomBar_MembersInjector.injectNewsstandStore(
                instance, newsstandStoreProvider.get());
        com.ralsavia.paperlitsp.presentation.view.component.NewsstandBottomBar_MembersInjector.injectReaderCallbacks(
                instance, readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.presentation.view.component.NewsstandBottomBar_MembersInjector.injectStyleProvider(
                instance, styleProviderProvider.get());
        com.ralsavia.paperlitsp.presentation.view.component.NewsstandBottomBar_MembersInjector.injectConfiguration(
                instance, configurationProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.menu.ReaderMenuBuilder injectReaderMenuBuilder(
            com.ralsavia.paperlitsp.menu.ReaderMenuBuilder instance) {
        com.ralsavia.paperlitsp.support.menu.ReaderMenuBuilder_MembersInjector.injectMenuConfiguration(instance,
                menuConfigurationProvider.get());
        com.ralsavia.paperlitsp.support.menu.ReaderMenuBuilder_MembersInjector.injectImageLoader(instance,
                imageLoaderProvider.get());
        com.ralsavia.paperlitsp.support.menu.ReaderMenuBuilder_MembersInjector.injectConfiguration(instance,
                configurationProvider.get());
        com.ralsavia.paperlitsp.support.menu.ReaderMenuBuilder_MembersInjector.injectFavoriteStore(instance,
                favoriteStoreProvider.get());
        return instance;
    }

    /**
     * createIssueLoader builds a new download interactor for each command.
     */
    private com.ralsavia.paperlitsp.command.BuyIssueCommand injectBuyIssueCommand(
            com.ralsavia.paperlitsp.command.BuyIssueCommand instance) {
        com.ralsavia.paperlitsp.di.navigation.command.BuyIssueCommand_MembersInjector.injectIssueDownloadInteractor(
                instance, createIssueLoader());
        com.ralsavia.paperlitsp.di.navigation.command.BuyIssueCommand_MembersInjector.injectReaderCallbacks(instance,
                readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.di.navigation.command.BuyIssueCommand_MembersInjector.injectIssueStateMapper(instance,
                issueStateMapperProvider.get());
        com.ralsavia.paperlitsp.di.navigation.command.BuyIssueCommand_MembersInjector.injectBillingService(instance,
                billingServiceProvider.get());
        return instance;
    }

    /**
     * getArticleCache builds a new channel interactor for each command.
     */
    private com.ralsavia.paperlitsp.command.SelectChannelCommand injectSelectChannelCommand(
            com.ralsavia.paperlitsp.command.SelectChannelCommand instance) {
        com.ralsavia.paperlitsp.di.navigation.command.SelectChannelCommand_MembersInjector.injectReaderCallbacks(
                instance, readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.di.navigation.command.SelectChannelCommand_MembersInjector.injectChannelInteractor(
                instance, getArticleCache());
        return instance;
    }

    private com.ralsavia.paperlitsp.command.OpenConfigItemCommand injectOpenConfigItemCommand(
            com.ralsavia.paperlitsp.command.OpenConfigItemCommand instance) {
        com.ralsavia.paperlitsp.di.navigation.command.OpenConfigItemCommand_MembersInjector.injectReaderCallbacks(
                instance, readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.di.navigation.command.OpenConfigItemCommand_MembersInjector.injectConfiguration(
                instance, configurationProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.command.OpenNewsstandCommand injectOpenNewsstandCommand(
            com.ralsavia.paperlitsp.command.OpenNewsstandCommand instance) {
        com.ralsavia.paperlitsp.di.navigation.command.OpenNewsstandCommand_MembersInjector.injectReaderCallbacks(
                instance, readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.di.navigation.command.OpenNewsstandCommand_MembersInjector.injectAnalyticsMonitor(
                instance, analyticsMonitorProvider.get());
        return instance;
    }

    /**
     * getReaderDataModel builds a fresh reader data interactor per command, while the issue
     * interactor is shared.
     */
    private com.ralsavia.paperlitsp.command.ReadLatestIssueCommand injectReadLatestIssueCommand(
            com.ralsavia.paperlitsp.command.ReadLatestIssueCommand instance) {
        com.ralsavia.paperlitsp.di.navigation.command.ReadLatestIssueCommand_MembersInjector.injectReaderCallbacks(
                instance, readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.di.navigation.command.ReadLatestIssueCommand_MembersInjector.injectConfiguration(
                instance, configurationProvider.get());
        com.ralsavia.paperlitsp.di.navigation.command.ReadLatestIssueCommand_MembersInjector.injectIssueInteractor(
                instance, issueInteractorProvider.get());
        com.ralsavia.paperlitsp.di.navigation.command.ReadLatestIssueCommand_MembersInjector
                .injectReaderDataInteractor(instance, getReaderDataModel());
        return instance;
    }

    private CustomToolbar injectCustomToolbar(CustomToolbar instance) {
        com.ralsavia.paperlitsp.presentation.view.component.CustomToolbar_MembersInjector.injectImageLoader(instance,
                imageLoaderProvider.get());
        com.ralsavia.paperlitsp.presentation.view.component.CustomToolbar_MembersInjector.injectConfigItemsView(
                instance, configItemsViewProvider.get());
        com.ralsavia.paperlitsp.presentation.view.component.CustomToolbar_MembersInjector.injectBitmapDrawableLoader(
                instance, bitmapDrawableLoaderProvider.get());
        com.ralsavia.paperlitsp.presentation.view.component.CustomToolbar_MembersInjector.injectStyleProvider(instance,
                styleProviderProvider.get());
        com.ralsavia.paperlitsp.presentation.view.component.CustomToolbar_MembersInjector.injectPageController(
                instance, pageControllerProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.command.OpenLatestIssueCommand injectOpenLatestIssueCommand(
            com.ralsavia.paperlitsp.command.OpenLatestIssueCommand instance) {
        com.ralsavia.paperlitsp.di.navigation.command.OpenLatestIssueCommand_MembersInjector.injectReaderCallbacks(
                instance, readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.di.navigation.command.OpenLatestIssueCommand_MembersInjector
                .injectReaderDataInteractor(instance, getReaderDataModel());
        com.ralsavia.paperlitsp.di.navigation.command.OpenLatestIssueCommand_MembersInjector.injectDataSource(
                instance, dataSourceProvider.get());
        return instance;
    }

    /**
     * The coupon service is taken from the module on each injection.
     */
    private com.ralsavia.paperlitsp.command.RedeemCouponCommand injectRedeemCouponCommand(
            com.ralsavia.paperlitsp.command.RedeemCouponCommand instance) {
        com.ralsavia.paperlitsp.di.navigation.command.RedeemCouponCommand_MembersInjector.injectCouponService(instance,
                com.ralsavia.paperlitsp.di.module.AppModule_ProvideCouponServiceFactory.provideCouponService(appModule));
        return instance;
    }

    private com.ralsavia.paperlitsp.presentation.view.RedeemManager injectRedeemManager(
            com.ralsavia.paperlitsp.presentation.view.RedeemManager instance) {
        com.ralsavia.paperlitsp.presentation.view.RedeemManager_MembersInjector.injectBroadcastManager(instance,
                broadcastManagerProvider.get());
        return instance;
    }

    /**
     * Receives the concrete NewsstandUtilsImpl, the same object that sits behind the
     * NewsstandUtils interface.
     */
    private com.ralsavia.paperlitsp.util.PurchaseHandler injectPurchaseHandler(
            com.ralsavia.paperlitsp.util.PurchaseHandler instance) {
        com.ralsavia.paperlitsp.di.service.PurchaseHandler_MembersInjector.injectNewsstandUtilsImpl(instance,
                newsstandUtilsImplProvider.get());
        com.ralsavia.paperlitsp.di.service.PurchaseHandler_MembersInjector.injectReaderCallbacks(instance,
                readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.di.service.PurchaseHandler_MembersInjector.injectPostExecutionThread(instance,
                postExecutionThreadProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.presentation.view.adapter.CoverFlowIssueAdapter injectCoverFlowIssueAdapter(
            com.ralsavia.paperlitsp.presentation.view.adapter.CoverFlowIssueAdapter instance) {
        com.ralsavia.paperlitsp.presentation.view.adapter.CoverFlowIssueAdapter_MembersInjector.injectBillingService(
                instance, billingServiceProvider.get());
        com.ralsavia.paperlitsp.presentation.view.adapter.CoverFlowIssueAdapter_MembersInjector
                .injectIssueStatusUpdater(instance, issueStatusUpdaterProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.command.OpenAccountCommand injectOpenAccountCommand(
            com.ralsavia.paperlitsp.command.OpenAccountCommand instance) {
        com.ralsavia.paperlitsp.di.navigation.command.OpenAccountCommand_MembersInjector.injectReaderCallbacks(
                instance, readerCallbacksProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.command.OpenContactUsCommand injectOpenContactUsCommand(
            com.ralsavia.paperlitsp.command.OpenContactUsCommand instance) {
        com.ralsavia.paperlitsp.di.navigation.command.OpenContactUsCommand_MembersInjector.injectReaderCallbacks(
                instance, readerCallbacksProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.command.OpenCreditsCommand injectOpenCreditsCommand(
            com.ralsavia.paperlitsp.command.OpenCreditsCommand instance) {
        com.ralsavia.paperlitsp.di.navigation.command.OpenCreditsCommand_MembersInjector.injectReaderCallbacks(
                instance, readerCallbacksProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.manager.ConnectivityReceiver injectConnectivityReceiver(
            com.ralsavia.paperlitsp.manager.ConnectivityReceiver instance) {
        com.ralsavia.paperlitsp.manager.ConnectivityReceiver_MembersInjector.injectConnectivityMonitor(instance,
                connectivityMonitorProvider.get());
        return instance;
    }

    /**
     * The receipt validator and the billing manager both come from scoped providers.
     */
    private com.ralsavia.paperlitsp.app.services.BillingRestorer injectBillingRestorer(
            com.ralsavia.paperlitsp.app.services.BillingRestorer instance) {
        com.ralsavia.paperlitsp.support.BillingRestorer_MembersInjector.injectReceiptValidator(instance,
                receiptValidatorProvider.get());
        com.ralsavia.paperlitsp.support.BillingRestorer_MembersInjector.injectBillingManager(instance,
                billingManagerProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.presentation.view.component.NavigationButton injectNavigationButton(
            com.ralsavia.paperlitsp.presentation.view.component.NavigationButton instance) {
        com.ralsavia.paperlitsp.presentation.view.component.NavigationButton_MembersInjector.injectConfigItemsView(
                instance, configItemsViewProvider.get());
        com.ralsavia.paperlitsp.presentation.view.component.NavigationButton_MembersInjector.injectLinkNavigator(
                instance, createNavigator());
        return instance;
    }

    private com.ralsavia.paperlitsp.presentation.view.component.newsstandbanners.BannerWebView injectBannerWebView(
            com.ralsavia.paperlitsp.presentation.view.component.newsstandbanners.BannerWebView instance) {
        com.ralsavia.paperlitsp.presentation.view.component.newsstandbanners.BannerWebView_MembersInjector
                .injectAnalyticsMonitor(instance, analyticsMonitorProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.presentation.presenters.IssueListPresenter injectIssueListPresenter(
            com.ralsavia.paperlitsp.presentation.presenters.IssueListPresenter instance) {
        com.ralsavia.paperlitsp.presentation.presenter.IssueListPresenter_MembersInjector.injectIssueInteractor(
                instance, issueInteractorProvider.get());
        com.ralsavia.paperlitsp.presentation.presenter.IssueListPresenter_MembersInjector.injectIssueMapper(instance,
                issueMapperProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.command.OpenBookmarksCommand injectOpenBookmarksCommand(
            com.ralsavia.paperlitsp.command.OpenBookmarksCommand instance) {
        com.ralsavia.paperlitsp.di.navigation.command.OpenBookmarksCommand_MembersInjector.injectReaderCallbacks(
                instance, readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.di.navigation.command.OpenBookmarksCommand_MembersInjector.injectDataSource(instance,
                dataSourceProvider.get());
        return instance;
    }

    /**
     * getSearchIndex and getReaderDataModel each produce a new object for this presenter.
     */
    private com.ralsavia.paperlitsp.presentation.presenters.IssueSelectionPresenter injectIssueSelectionPresenter(
            com.ralsavia.paperlitsp.presentation.presenters.IssueSelectionPresenter instance) {
        com.ralsavia.paperlitsp.presentation.presenter.IssueSelectionPresenter_MembersInjector.injectIssueStateMapper(
                instance, issueStateMapperProvider.get());
        com.ralsavia.paperlitsp.presentation.presenter.IssueSelectionPresenter_MembersInjector.injectIssueOpener(
                instance, getSearchIndex());
        com.ralsavia.paperlitsp.presentation.presenter.IssueSelectionPresenter_MembersInjector
                .injectReaderDataInteractor(instance, getReaderDataModel());
        com.ralsavia.paperlitsp.presentation.presenter.IssueSelectionPresenter_MembersInjector.injectBillingService(
                instance, billingServiceProvider.get());
        com.ralsavia.paperlitsp.presentation.presenter.IssueSelectionPresenter_MembersInjector.injectConfiguration(
                instance, configurationProvider.get());
        return instance;
    }

    private FeedDetailsFragment injectFeedDetailsFragment(FeedDetailsFragment instance) {
        com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment_MembersInjector.injectReaderCallbacks(instance,
                readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment_MembersInjector.injectAnalyticsMonitor(instance,
                analyticsMonitorProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.FeedDetailsFragment_MembersInjector
                .injectWebViewConfigurator(instance, webViewConfiguratorProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.FeedDetailsFragment_MembersInjector.injectConfigItemsView(
                instance, configItemsViewProvider.get());
        return instance;
    }

    private CreditsModel injectCreditsModel(CreditsModel instance) {
        com.ralsavia.paperlitsp.presentation.view.model.CreditsModel_MembersInjector.injectBitmapDrawableLoader(
                instance, bitmapDrawableLoaderProvider.get());
        com.ralsavia.paperlitsp.presentation.view.model.CreditsModel_MembersInjector.injectContext(instance,
                contextProvider.get());
        com.ralsavia.paperlitsp.presentation.view.model.CreditsModel_MembersInjector.injectConfiguration(instance,
                configurationProvider.get());
        return instance;
    }

    private PurchaseRestoreFragment injectPurchaseRestoreFragment(PurchaseRestoreFragment instance) {
        com.ralsavia.paperlitsp.presentation.view.fragment.PurchaseRestoreFragment_MembersInjector.injectConfiguration(
                instance, configurationProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.PurchaseRestoreFragment_MembersInjector
                .injectReaderCallbacks(instance, readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.PurchaseRestoreFragment_MembersInjector
                .injectBitmapDrawableLoader(instance, bitmapDrawableLoaderProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.command.LoadPresenterCommand injectLoadPresenterCommand(
            com.ralsavia.paperlitsp.command.LoadPresenterCommand instance) {
        com.ralsavia.paperlitsp.di.navigation.command.LoadPresenterCommand_MembersInjector.injectReaderCallbacks(
                instance, readerCallbacksProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.command.ResetPresenterCommand injectResetPresenterCommand(
            com.ralsavia.paperlitsp.command.ResetPresenterCommand instance) {
        com.ralsavia.paperlitsp.di.navigation.command.ResetPresenterCommand_MembersInjector.injectReaderCallbacks(
                instance, readerCallbacksProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.presentation.view.component.NavigationLinkView injectNavigationLinkView(
            com.ralsavia.paperlitsp.presentation.view.component.NavigationLinkView instance) {
        com.ralsavia.paperlitsp.presentation.view.component.NavigationLinkView_MembersInjector.injectLinkNavigator(
                instance, createNavigator());
        return instance;
    }

    /**
     * getIssueBuilder builds a new product interactor per button.
     */
    private com.ralsavia.paperlitsp.presentation.view.component.PurchaseButton injectPurchaseButton(
            com.ralsavia.paperlitsp.presentation.view.component.PurchaseButton instance) {
        com.ralsavia.paperlitsp.presentation.view.component.PurchaseButton_MembersInjector.injectProductInteractor(
                instance, getIssueBuilder());
        com.ralsavia.paperlitsp.presentation.view.component.PurchaseButton_MembersInjector.injectBillingService(
                instance, billingServiceProvider.get());
        return instance;
    }

    /**
     * getDocumentLoader builds a new cover interactor per fetcher.
     */
    private com.ralsavia.paperlitsp.app.services.ApiUrlFetcher injectApiUrlFetcher(
            com.ralsavia.paperlitsp.app.services.ApiUrlFetcher instance) {
        com.ralsavia.paperlitsp.support.ApiUrlFetcher_MembersInjector.injectCoverInteractor(instance,
                getDocumentLoader());
        return instance;
    }

    private com.ralsavia.paperlitsp.command.ShowPresenterCommand injectShowPresenterCommand(
            com.ralsavia.paperlitsp.command.ShowPresenterCommand instance) {
        com.ralsavia.paperlitsp.di.navigation.command.ShowPresenterCommand_MembersInjector.injectReaderCallbacks(
                instance, readerCallbacksProvider.get());
        return instance;
    }

    private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
        com.ralsavia.paperlitsp.presentation.view.fragment.SettingsFragment_MembersInjector.injectBitmapDrawableLoader(
                instance, bitmapDrawableLoaderProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.SettingsFragment_MembersInjector.injectConfiguration(
                instance, configurationProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.SettingsFragment_MembersInjector.injectConfigItemsView(
                instance, configItemsViewProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.SettingsFragment_MembersInjector.injectBroadcastManager(
                instance, broadcastManagerProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.SettingsFragment_MembersInjector.injectSyncManager(
                instance, syncManagerProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.SettingsFragment_MembersInjector
                .injectPushNotificationManager(instance, pushNotificationManagerProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.app.services.ReaderModelLoader injectReaderModelLoader(
            com.ralsavia.paperlitsp.app.services.ReaderModelLoader instance) {
        com.ralsavia.paperlitsp.support.ReaderModelLoader_MembersInjector.injectIssueArchive(instance,
                issueArchiveProvider.get());
        com.ralsavia.paperlitsp.support.ReaderModelLoader_MembersInjector.injectNewsstandUtils(instance,
                newsstandUtilsProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.command.TrackEventCommand injectTrackEventCommand(
            com.ralsavia.paperlitsp.command.TrackEventCommand instance) {
        com.ralsavia.paperlitsp.di.navigation.command.TrackEventCommand_MembersInjector.injectAnalyticsMonitor(
                instance, analyticsMonitorProvider.get());
        return instance;
    }

    /**
     * The archive receiver is scoped, so all updaters share one receiver.
     */
    private com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater injectIssueStatusUpdater(
            com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater instance) {
        com.ralsavia.paperlitsp.manager.IssueStatusUpdater_MembersInjector.injectConfiguration(instance,
                configurationProvider.get());
        com.ralsavia.paperlitsp.manager.IssueStatusUpdater_MembersInjector.injectSessionManager(instance,
                sessionManagerProvider.get());
        com.ralsavia.paperlitsp.manager.IssueStatusUpdater_MembersInjector.injectArchiveReceiver(instance,
                archiveReceiverProvider.get());
        return instance;
    }

    private ArchiveReceiver injectArchiveReceiver(ArchiveReceiver instance) {
        com.ralsavia.paperlitsp.manager.ArchiveReceiver_MembersInjector.injectIssueArchive(instance,
                issueArchiveProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.command.OpenNewsstandSearchCommand injectOpenNewsstandSearchCommand(
            com.ralsavia.paperlitsp.command.OpenNewsstandSearchCommand instance) {
        com.ralsavia.paperlitsp.di.navigation.command.OpenNewsstandSearchCommand_MembersInjector
                .injectReaderCallbacks(instance, readerCallbacksProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.presentation.presenter.NewsstandSearchPresenter injectNewsstandSearchPresenter(
            com.ralsavia.paperlitsp.presentation.presenter.NewsstandSearchPresenter instance) {
        com.ralsavia.paperlitsp.presentation.presenter.NewsstandSearchPresenter_MembersInjector
                .injectSearchResultMapper(instance, searchResultMapperProvider.get());
        com.ralsavia.paperlitsp.presentation.presenter.NewsstandSearchPresenter_MembersInjector
                .injectArticleInteractor(instance, articleInteractorProvider.get());
        com.ralsavia.paperlitsp.presentation.presenter.NewsstandSearchPresenter_MembersInjector.injectBillingService(
                instance, billingServiceProvider.get());
        com.ralsavia.paperlitsp.presentation.presenter.NewsstandSearchPresenter_MembersInjector.injectDataSource(
                instance, dataSourceProvider.get());
        return instance;
    }

    /**
     * The search suggestions come from the module, and getSearchIndex makes a new IssueOpener.
     */
    private SearchNewsstandDialogFragment injectSearchNewsstandDialogFragment(SearchNewsstandDialogFragment instance) {
        com.ralsavia.paperlitsp.presentation.view.fragment.SearchNewsstandDialogFragment_MembersInjector
                .injectSearchSuggestions(instance,
                        AppModule_ProvideSearchSuggestionsFactory.provideSearchSuggestions(appModule));
        com.ralsavia.paperlitsp.presentation.view.fragment.SearchNewsstandDialogFragment_MembersInjector
                .injectIssueOpener(instance, getSearchIndex());
        return instance;
    }

    private com.ralsavia.paperlitsp.presentation.SessionHolder injectSessionHolder(
            com.ralsavia.paperlitsp.presentation.SessionHolder instance) {
        com.ralsavia.paperlitsp.presentation.SessionHolder_MembersInjector.injectSessionManager(instance,
                sessionManagerProvider.get());
        com.ralsavia.paperlitsp.presentation.SessionHolder_MembersInjector.injectConfiguration(instance,
                configurationProvider.get());
        return instance;
    }

    /**
     * Each command gets its own SsoPresenter from createSsoPresenter.
     */
    private com.ralsavia.paperlitsp.command.SsoCommandBase injectSsoCommandBase(
            com.ralsavia.paperlitsp.command.SsoCommandBase instance) {
        com.ralsavia.paperlitsp.di.navigation.command.SsoCommandBase_MembersInjector.injectSsoPresenter(instance,
                createSsoPresenter());
        com.ralsavia.paperlitsp.di.navigation.command.SsoCommandBase_MembersInjector.injectNewsstandUtils(instance,
                newsstandUtilsProvider.get());
        com.ralsavia.paperlitsp.di.navigation.command.SsoCommandBase_MembersInjector.injectConfiguration(instance,
                configurationProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.command.ApiTrackingCommand injectApiTrackingCommand(
            com.ralsavia.paperlitsp.command.ApiTrackingCommand instance) {
        com.ralsavia.paperlitsp.di.navigation.command.ApiTrackingCommand_MembersInjector.injectNewsstandUtils(
                instance, newsstandUtilsProvider.get());
        com.ralsavia.paperlitsp.di.navigation.command.ApiTrackingCommand_MembersInjector.injectConfiguration(
                instance, configurationProvider.get());
        com.ralsavia.paperlitsp.di.navigation.command.ApiTrackingCommand_MembersInjector.injectThreadExecutor(
                instance, threadExecutorProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.command.RefreshApiCommand injectRefreshApiCommand(
            com.ralsavia.paperlitsp.command.RefreshApiCommand instance) {
        com.ralsavia.paperlitsp.di.navigation.command.RefreshApiCommand_MembersInjector.injectNewsstandUtils(
                instance, newsstandUtilsProvider.get());
        com.ralsavia.paperlitsp.di.navigation.command.RefreshApiCommand_MembersInjector.injectConfiguration(
                instance, configurationProvider.get());
        com.ralsavia.paperlitsp.di.navigation.command.RefreshApiCommand_MembersInjector.injectThreadExecutor(
                instance, threadExecutorProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.command.PublicationListCommand injectPublicationListCommand(
            com.ralsavia.paperlitsp.command.PublicationListCommand instance) {
        com.ralsavia.paperlitsp.di.navigation.command.PublicationListCommand_MembersInjector.injectReaderCallbacks(
                instance, readerCallbacksProvider.get());
        com.ralsavia.paperlitsp.di.navigation.command.PublicationListCommand_MembersInjector.injectIssueInteractor(
                instance, issueInteractorProvider.get());
        return instance;
    }

    /**
     * createBillingPresenter builds a separate BillingPresenter per command.
     */
    private com.ralsavia.paperlitsp.command.RestorePurchaseCommand injectRestorePurchaseCommand(
            com.ralsavia.paperlitsp.command.RestorePurchaseCommand instance) {
        com.ralsavia.paperlitsp.di.navigation.command.RestorePurchaseCommand_MembersInjector.injectBillingPresenter(
                instance, createBillingPresenter());
        com.ralsavia.paperlitsp.di.navigation.command.RestorePurchaseCommand_MembersInjector.injectReaderCallbacks(
                instance, readerCallbacksProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.presentation.view.fragment.NativeHomeNewsstandFragment injectNativeHomeNewsstandFragment(
            com.ralsavia.paperlitsp.presentation.view.fragment.NativeHomeNewsstandFragment instance) {
        com.ralsavia.paperlitsp.presentation.view.fragment.NativeHomeNewsstandFragment_MembersInjector
                .injectConfigItemsView(instance, configItemsViewProvider.get());
        com.ralsavia.paperlitsp.presentation.view.fragment.NativeHomeNewsstandFragment_MembersInjector
                .injectStyleProvider(instance, styleProviderProvider.get());
        return instance;
    }

    private NativeHomeSelectionBar injectNativeHomeSelectionBar(NativeHomeSelectionBar instance) {
        com.ralsavia.paperlitsp.presentation.view.NativeHomeSelectionBar_MembersInjector.injectConfigItemsView(
                instance, configItemsViewProvider.get());
        return instance;
    }

    private com.ralsavia.paperlitsp.presentation.view.paywall.SinglePurchaseView injectSinglePurchaseView(
            com.ralsavia.paperlitsp.presentation.view.paywall.SinglePurchaseView instance) {
        com.ralsavia.paperlitsp.presentation.view.paywall.SinglePurchaseView_MembersInjector.injectAnalyticsMonitor(
                instance, analyticsMonitorProvider.get());
        com.ralsavia.paperlitsp.presentation.view.paywall.SinglePurchaseView_MembersInjector.injectConfigItemsView(
                instance, configItemsViewProvider.get());
        return instance;
    }

    /**
     * Collects the one required module before the component is built.
     */
    public static final class Builder {
        private com.ralsavia.paperlitsp.di.factory.AppModule appModule;

        private Builder() {
        }

        public Builder appModule(com.ralsavia.paperlitsp.di.factory.AppModule appModule) {
            // A null module is rejected here with a NullPointerException.
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        public AppComponent build() {
            // Throws IllegalStateException if appModule was never set.
            Preconditions.checkBuilderRequirement(appModule, com.ralsavia.paperlitsp.di.factory.AppModule.class);
            return new DaggerAppComponent(appModule);
        }
    }
}
