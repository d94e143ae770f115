/*
 * Wires the reader app's interfaces to concrete objects, with every context-dependent object built
 * from the one SPApplication passed to the constructor. Bind methods take an already-built object
 * and return it unchanged under an interface type, so requests for the interface resolve to that
 * implementation. Provide methods either build a new object on each call or return the
 * process-wide object from a getInstance method. Several bindings feed each other:
 * PublicationRepository serves as the PurchaseManager given to StorageManager, AppNavigator serves
 * as the ReaderCallbacks given to IssueActionLauncher, and the FileTransactionStore serves as the
 * store behind BillingManager.
 */
package com.ralsavia.paperlitsp.di.factory;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ralsavia.billing.FileTransactionStore;
import com.ralsavia.billing.TransactionStore;
import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.folioreader.FolioOpener;
import com.ralsavia.folioreader.FolioReaderLauncher;
import com.ralsavia.gap.GapPluginFactory;
import com.ralsavia.paperlitcore.api.RalsaviaApi;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.domain.AppAccountList;
import com.ralsavia.paperlitcore.domain.AuthInfo;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.paperlitcore.service.BillingFileStore;
import com.ralsavia.paperlitcore.manager.StorageManager;
import com.ralsavia.paperlitcore.util.FontManager;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.SPApplication;
import com.ralsavia.paperlitsp.catalog.PublicationRepository;
import com.ralsavia.paperlitsp.app.DefaultReaderListener;
import com.ralsavia.paperlitsp.ui.binding.LiveConfigurationManager;
import com.ralsavia.paperlitsp.ui.binding.StringResolver;
import com.ralsavia.paperlitsp.ui.binding.ThemeColors;
import com.ralsavia.paperlitsp.di.navigation.AppNavigator;
import com.ralsavia.paperlitsp.di.navigation.RalsaviaUrlHandler;
import com.ralsavia.paperlitsp.util.CoverUrlResolver;
import com.ralsavia.paperlitsp.util.IssueUpdateChecker;
import com.ralsavia.paperlitsp.util.NativeHomeView;
import com.ralsavia.paperlitsp.util.SecondLevelHandler;
import com.ralsavia.paperlitsp.bitmapcache.BitmapLruCache;
import com.ralsavia.paperlitsp.dispatch.ArchiveReceiver;
import com.ralsavia.paperlitsp.dispatch.BillingUpdateReceiver;
import com.ralsavia.paperlitsp.dispatch.ConnectivityReceiverRegistrar;
import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater;
import com.ralsavia.paperlitsp.dispatch.Registrable;
import com.ralsavia.paperlitsp.dispatch.UrlRouter;
import com.ralsavia.paperlitsp.business.interactor.ArticleInteractor;
import com.ralsavia.paperlitsp.business.interactor.ArticleInteractorImpl;
import com.ralsavia.paperlitsp.business.interactor.CoverInteractor;
import com.ralsavia.paperlitsp.business.interactor.CoverInteractorImpl;
import com.ralsavia.paperlitsp.business.interactor.IssueDetailInteractor;
import com.ralsavia.paperlitsp.business.interactor.IssueDetailInteractorImpl;
import com.ralsavia.paperlitsp.business.interactor.IssueInteractor;
import com.ralsavia.paperlitsp.business.interactor.IssueInteractorImpl;
import com.ralsavia.paperlitsp.business.interactor.IssueListInteractor;
import com.ralsavia.paperlitsp.business.interactor.IssueListUseCaseImpl;
import com.ralsavia.paperlitsp.business.interactor.IssueListInteractorImpl;
import com.ralsavia.paperlitsp.business.interactor.IssueListUseCase;
import com.ralsavia.paperlitsp.business.interactor.IssueRepository;
import com.ralsavia.paperlitsp.domain.interactor.IssueRepositoryImpl;
import com.ralsavia.paperlitsp.business.interactor.PageInteractor;
import com.ralsavia.paperlitsp.business.interactor.PageInteractorImpl;
import com.ralsavia.paperlitsp.business.interactor.SessionStore;
import com.ralsavia.paperlitsp.domain.interactor.SessionStoreImpl;
import com.ralsavia.paperlitsp.business.interactor.ShelfInteractor;
import com.ralsavia.paperlitsp.business.interactor.ShelfInteractorImpl;
import com.ralsavia.paperlitsp.presentation.presenters.IssueActionLauncher;
import com.ralsavia.paperlitsp.presentation.presenters.PublicationListPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.IssueListPresenterImpl;
import com.ralsavia.paperlitsp.presentation.presenters.MainPublicationIssueSelectionPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.SearchPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.SearchNewsstandPresenter;
import com.ralsavia.paperlitsp.presentation.view.HomeTemplateHelper;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.RedeemManager;
import com.ralsavia.paperlitsp.presentation.view.adapter.TocAlternatingBinder;
import com.ralsavia.paperlitsp.presentation.view.adapter.TocElementBinder;
import com.ralsavia.paperlitsp.presentation.view.adapter.TocRightAlignedBinder;
import com.ralsavia.paperlitsp.presentation.view.component.ConfirmationHelper;
import com.ralsavia.paperlitsp.presentation.view.fragment.SPTableOfContentsDialogFragment;
import com.ralsavia.paperlitsp.menu.ReaderMenuFactory;
import com.ralsavia.readers.toc.TableOfContentsView;
import com.ralsavia.reader.ApplicationState;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskExecutor;
import com.ralsavia.reader.executor.TaskRunner;
import com.ralsavia.reader.executor.WorkerThread;
import com.ralsavia.reader.model.ConfigurationResolver;
import com.ralsavia.reader.model.ImageLoader;
import com.ralsavia.reader.model.PageController;
import com.ralsavia.reader.model.favorites.store.FavoriteStore;
import com.ralsavia.reader.model.issue.IssueBuilder;
import com.ralsavia.reader.model.issue.IssueDataLoader;
import com.ralsavia.reader.model.notes2.NotesStorage;
import com.ralsavia.reader.model.remotearchive.IssueArchive;
import com.ralsavia.reader.model.remotearchive.LocalIssuesArchive;
import com.ralsavia.reader.model.rects.store.RectStore;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.callbacks.UrlOpenHandler;
import com.ralsavia.reader.receiver.UrlReceiver;
import com.ralsavia.reader.support.DownloadNotification;
import com.ralsavia.reader.support.Loadable;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.support.UrlResolver;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;
import com.ralsavia.reader.n.drawable.MenuBuilderFactory;
import com.ralsavia.reader.media.MainThreadRunner;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.reader.webview.UrlHandlerFactory;

import ralsavia.com.analytics.RalsaviaAnalytics;

public class AppModule {
    /**
     * The single source of Context for every provider here, so all of them share the application's
     * lifetime rather than any activity's.
     */
    private final SPApplication application;

    public AppModule(SPApplication application) {
        this.application = application;
    }

    /**
     * Returns the repository itself, so the PurchaseManager that bindStorageManager receives is
     * this PublicationRepository.
     */
    public PurchaseManager bindSyncTask(PublicationRepository publicationRepository) {
        return publicationRepository;
    }

    public SPApplication getApplication() {
        return application;
    }

    public ListLayoutProvider provideListLayoutProvider() {
        return new HomeTemplateHelper();
    }

    /**
     * The RalsaviaApi instance is exposed as the RalsaviaService.
     */
    public RalsaviaService bindRalsaviaService(RalsaviaApi ralsaviaApi) {
        return ralsaviaApi;
    }

    public WorkerThread provideWorkerThread() {
        return new WorkerThread();
    }

    /**
     * The resolver returned here maps configuration values that name string resources to the
     * resource text, and otherwise leaves them as they are.
     */
    public ConfigurationResolver provideStringResolver() {
        return new StringResolver(application);
    }

    /**
     * ThemeColors is served as a PageController, so its getters hand out colour values read from
     * the app's colour resources.
     */
    public PageController provideThemeColors() {
        return new ThemeColors(application);
    }

    public Context provideContext() {
        return application;
    }

    public IssueArchive provideIssueArchive() {
        return new LocalIssuesArchive(application);
    }

    public DownloadNotification provideDownloadNotification() {
        return new DownloadNotification(application);
    }

    /**
     * LocalBroadcastManager.getInstance returns one instance per process, so every caller shares
     * the same broadcast bus.
     */
    public android.support.v4.content.LocalBroadcastManager provideLocalBroadcastManager() {
        return android.support.v4.content.LocalBroadcastManager.getInstance(application);
    }

    public EventTracker provideAnalytics() {
        return new RalsaviaAnalytics(application);
    }

    public PageCache provideCacheManager() {
        return PageCache.getInstance(application);

    }

    /**
     * The loader gets both the resources and the asset manager, so it can load drawables from
     * either source.
     */
    public BitmapDrawableLoader provideBitmapDrawableLoader() {
        return new BitmapDrawableLoader(application.getResources(), application.getAssets());
    }

    /**
     * Reads the default display's metrics into a fresh DisplayMetrics before init, because
     * ApplicationState.init receives both the filled metrics and the Display along with the
     * configuration and account list.
     */
    public com.ralsavia.reader.ApplicationState createReader(AppConfiguration configuration, AppAccountList appAccountList) {
        WindowManager wManager = ((WindowManager) application.getSystemService(Context.WINDOW_SERVICE));

        // initialize display metrics
        Display d = wManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);

        return ApplicationState.init(application, metrics, d, configuration, appAccountList);
    }

    public TaskDispatcher provideTaskDispatcher() {
        return TaskExecutor.getInstance();
    }

    public TaskRunner provideTaskRunner() {
        return MainThreadRunner.getInstance();
    }

    /**
     * The display type is computed from the application when the AppConfiguration is built, so
     * each call creates a new configuration object.
     */
    public AppConfiguration provideAppConfiguration() {
        return new AppConfiguration(application,
                                    RalsaviaUtilities.getDisplayType(application));
    }

    public AuthInfo provideDomainManager() {
        return AuthInfo.getInstance(application);
    }

    public AppAccountList provideDomainService() {
        return AppAccountList.getInstance(application);
    }

    public FavoriteStore provideFavoriteStore() {
        return new FavoriteStore();
    }

    public RectStore provideRectStore() {
        return new RectStore();
    }

    public NotesStorage provideNotesStorage() {
        return new NotesStorage();
    }

    /**
     * This and the other bind methods below that take an Impl or a concrete class return the
     * argument unchanged; they only choose which implementation answers for the interface.
     */
    public IssueRepository bindIssueRepository(IssueRepositoryImpl impl) {
        return impl;
    }

    public PageInteractor bindPageInteractor(PageInteractorImpl pageInteractor) {
        return pageInteractor;
    }

    /**
     * This is the app's own bitmapcache ImageLoader, backed by the LRU cache; it is a different
     * type from the reader model ImageLoader bound to RalsaviaApi further down.
     */
    public com.ralsavia.paperlitsp.bitmapcache.ImageLoader bindImageLoader(BitmapLruCache cache) {
        return cache;
    }

    /**
     * A new LiveConfigurationManager is created on each call; ProvideLiveConfigurationFactory
     * calls this for every get.
     */
    public ConfigItemsView provideLiveConfiguration() {
        return new LiveConfigurationManager(application);
    }

    /**
     * AppNavigator answers for com.ralsavia.reader.callbacks.ReaderCallbacks, which is also the
     * callback that bindIssueActionLauncher receives.
     */
    public ReaderCallbacks bindDownloader(AppNavigator appNavigator) {
        return appNavigator;
    }

    /**
     * Gets the BillingManager from its getInstance method with the
     * com.ralsavia.billing.TransactionStore, which provideBillingFacade supplies as a
     * FileTransactionStore.
     */
    public BillingManager bindTracker(TransactionStore transactionStore) {
        return BillingManager.getInstance(transactionStore);
    }

    /**
     * Uses getApplicationContext rather than the application object directly, like the two billing
     * stores below.
     */
    public Registrable provideRegistrable() {
        return new ConnectivityReceiverRegistrar(application.getApplicationContext());
    }

    /**
     * This TransactionStore is the com.ralsavia.billing.storage type, a different type from the
     * com.ralsavia.billing.TransactionStore returned by provideBillingFacade.
     */
    public com.ralsavia.billing.storage.TransactionStore provideBillingClient() {
        return com.ralsavia.billing.storage.TransactionStore.getInstance(application.getApplicationContext());
    }

    public TransactionStore provideBillingFacade() {
        return FileTransactionStore.getInstance(application.getApplicationContext());
    }

    public ConfirmationHelper provideConfirmationHelper() {
        return ConfirmationHelper.getInstance();
    }

    public IssueBuilder bindIssueBuilder(IssueDataLoader issueDataLoader) {
        return issueDataLoader;
    }

    public FontManager provideFontManager() {
        return FontManager.getInstance(application);
    }

    public FolioOpener provideFolioOpener() {
        return new FolioReaderLauncher();
    }

    public Loadable provideLoadable() {
        return new DefaultReaderListener();
    }

    public RedeemManager provideViewHolderFactory() {
        return new RedeemManager();
    }

    public UrlOpenHandler provideUrlOpenHandler() {
        return new RalsaviaUrlHandler();
    }

    /**
     * The issue-list presenter comes from getInstance, while the search presenters and the
     * issue-selection presenter are built new on each call.
     */
    public PublicationListPresenter providePublicationListPresenter() {
        return IssueListPresenterImpl.getInstance();
    }

    public SearchNewsstandPresenter provideSearchNewsstandPresenter() {
        return new SearchNewsstandPresenter();
    }

    /**
     * Builds a new launcher on each call from the application and the ReaderCallbacks, which
     * bindDownloader resolves to AppNavigator.
     */
    public IssueActionLauncher bindIssueActionLauncher(ReaderCallbacks readerCallbacks) {
        return new IssueActionLauncher(application,
                                       readerCallbacks);
    }

    public UrlReceiver provideUrlReceiver() {
        return new UrlRouter();
    }

    public NativeHomeView bindNativeHomeView(SecondLevelHandler secondLevelHandler) {
        return secondLevelHandler;
    }


    /**
     * The same RalsaviaApi instance is also exposed as the ImageLoader.
     */
    public ImageLoader bindStorageProvider(RalsaviaApi storageProvider) {
        return storageProvider;
    }

    public MenuBuilderFactory provideMenuBuilderFactory() {
        return new ReaderMenuFactory();
    }

    public com.ralsavia.readers.search.SearchContract bindSearchContract(SearchPresenter searchPresenter) {
        return searchPresenter;
    }

    public MainPublicationIssueSelectionPresenter provideMainPublicationIssueSelectionPresenter() {
        return new MainPublicationIssueSelectionPresenter();
    }

    /**
     * The is_phone boolean resource chooses the binder: phones get the right-aligned
     * table-of-contents binder, and other devices get the alternating one.
     */
    public TocElementBinder provideTocElementBinder() {
        return application.getResources().getBoolean(R.bool.is_phone) ?
                new TocRightAlignedBinder() :
                new TocAlternatingBinder();
    }

    public UrlHandlerFactory provideUrlHandlerFactory() {
        return new GapPluginFactory();
    }

    public IssueInteractor bindIssueInteractor(IssueInteractorImpl issueInteractor) {
        return issueInteractor;
    }

    public ArticleInteractor bindArticleInteractor(ArticleInteractorImpl articleInteractor) {
        return articleInteractor;
    }



    public SessionStore bindSyncStatus(SessionStoreImpl sessionStore) {
        return sessionStore;
    }


    public ShelfInteractor bindPurchaseFlow(ShelfInteractorImpl shelfInteractor) {
        return shelfInteractor;
    }


    public IssueListUseCase bindIssueListUseCase(IssueListUseCaseImpl issueListUseCaseImpl) {
        return issueListUseCaseImpl;
    }

    public CoverInteractor bindCoverInteractor(CoverInteractorImpl coverInteractor) {
        return coverInteractor;
    }



    public IssueDetailInteractor bindPaywall(IssueDetailInteractorImpl issueDetailInteractor) {
        return issueDetailInteractor;
    }



    public IssueListInteractor bindEntitlement(IssueListInteractorImpl issueListInteractorImpl) {
        return issueListInteractorImpl;
    }

    /**
     * IssueUpdateChecker answers for com.ralsavia.reader.support.ReaderCallbacks, a different
     * interface from the callbacks ReaderCallbacks that AppNavigator answers for.
     */
    public com.ralsavia.reader.support.ReaderCallbacks bindReaderView(IssueUpdateChecker issueUpdateChecker) {
        return issueUpdateChecker;
    }

    public TableOfContentsView provideTableOfContents() {
        return new SPTableOfContentsDialogFragment();
    }

    public UrlResolver provideUrlResolver() {
        return CoverUrlResolver.create();
    }

    /**
     * StorageManager is obtained by getInstance with the PurchaseManager, which bindSyncTask
     * resolves to PublicationRepository.
     */
    public StorageManager bindStorageManager(PurchaseManager storeObserver) {
        return StorageManager.getInstance(application,
                                          storeObserver);
    }

    public BillingFileStore provideDownloadService() {
        return BillingFileStore.getInstance(application);
    }

    /**
     * The receiver gets the BillingFileStore that provideDownloadService returns.
     */
    public BillingUpdateReceiver bindBillingUpdateReceiver(BillingFileStore billingFileStore) {
        return BillingUpdateReceiver.getInstance(application,
                                                 billingFileStore);
    }

    /**
     * Both this updater and the archive receiver below come from getInstance with no arguments.
     */
    public IssueStatusUpdater provideIssueStatusUpdater() {
        return IssueStatusUpdater.getInstance();
    }

    public ArchiveReceiver provideArchiveReceiver() {
        return ArchiveReceiver.getInstance();
    }
}
