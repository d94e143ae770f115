/*
 * Declares the application-wide component: getters that hand out shared objects, and void methods
 * that take an already-created object (a command, presenter, view, adapter, fragment or activity)
 * to have its dependencies filled in, the pattern the reader component implementations here follow
 * for their own targets. The hpub, PDF and generic reader component implementations in this
 * package each keep one AppComponent. They build every dependency they set from its getters,
 * calling them again on each inject call rather than caching results. Those callers wrap each
 * getter in checkNotNull, so a getter they use that returns null makes the injection throw
 * NullPointerException. Most targets go through inject overloads, resolved by the argument's
 * compile-time type.
 */
package com.ralsavia.paperlitsp.di;

import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.folioreader.FolioOpener;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.SPApplication;
import com.ralsavia.paperlitsp.app.SessionTracker;
import com.ralsavia.paperlitsp.command.ApiTrackingCommand;
import com.ralsavia.paperlitsp.command.BuyIssueCommand;
import com.ralsavia.paperlitsp.command.LoadPresenterCommand;
import com.ralsavia.paperlitsp.command.OpenAccountCommand;
import com.ralsavia.paperlitsp.command.OpenBookmarksCommand;
import com.ralsavia.paperlitsp.command.OpenConfigItemCommand;
import com.ralsavia.paperlitsp.command.OpenContactUsCommand;
import com.ralsavia.paperlitsp.command.OpenCreditsCommand;
import com.ralsavia.paperlitsp.command.OpenLatestIssueCommand;
import com.ralsavia.paperlitsp.command.OpenNewsstandCommand;
import com.ralsavia.paperlitsp.command.OpenNewsstandSearchCommand;
import com.ralsavia.paperlitsp.command.PublicationListCommand;
import com.ralsavia.paperlitsp.command.ReadLatestIssueCommand;
import com.ralsavia.paperlitsp.command.RedeemCouponCommand;
import com.ralsavia.paperlitsp.command.RefreshApiCommand;
import com.ralsavia.paperlitsp.command.ResetPresenterCommand;
import com.ralsavia.paperlitsp.command.RestorePurchaseCommand;
import com.ralsavia.paperlitsp.command.SelectChannelCommand;
import com.ralsavia.paperlitsp.command.ShowPresenterCommand;
import com.ralsavia.paperlitsp.command.SsoCommandBase;
import com.ralsavia.paperlitsp.command.TrackEventCommand;
import com.ralsavia.paperlitsp.app.services.ApiUrlFetcher;
import com.ralsavia.paperlitsp.app.services.BillingRestorer;
import com.ralsavia.paperlitsp.app.services.ReaderModelLoader;
import com.ralsavia.paperlitsp.dispatch.ArchiveReceiver;
import com.ralsavia.paperlitsp.dispatch.ConnectivityReceiverRegistrar;
import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater;
import com.ralsavia.paperlitsp.presentation.IssuePurchasePresenter;
import com.ralsavia.paperlitsp.presentation.presenters.IssueListPresenterImpl;
import com.ralsavia.paperlitsp.presentation.presenters.MainPublicationIssueSelectionPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.SearchNewsstandPresenter;
import com.ralsavia.paperlitsp.presentation.sso.SSOFragment;
import com.ralsavia.paperlitsp.presentation.sso.SSOLoginFragment;
import com.ralsavia.paperlitsp.presentation.sso.SSOProfileFragment;
import com.ralsavia.paperlitsp.presentation.view.NativeHomeSelectionBar;
import com.ralsavia.paperlitsp.presentation.view.RedeemManager;
import com.ralsavia.paperlitsp.presentation.view.activity.BaseActivity;
import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity;
import com.ralsavia.paperlitsp.presentation.view.activity.ResideMenuActivity;
import com.ralsavia.paperlitsp.presentation.view.activity.SPSignInActivity;
import com.ralsavia.paperlitsp.presentation.view.activity.SPSplashScreenActivity;
import com.ralsavia.paperlitsp.presentation.view.adapter.CoverFlowIssueAdapter;
import com.ralsavia.paperlitsp.presentation.view.adapter.IssueSelectionPagerAdapter;
import com.ralsavia.paperlitsp.presentation.view.adapter.LocalIssueViewHolder;
import com.ralsavia.paperlitsp.presentation.view.adapter.StoreIssueViewHolder;
import com.ralsavia.paperlitsp.presentation.view.component.ArticleTextView;
import com.ralsavia.paperlitsp.presentation.view.component.CachedApiUrlImageView;
import com.ralsavia.paperlitsp.presentation.view.component.LogoImageView;
import com.ralsavia.paperlitsp.presentation.view.component.CachedUrlImageView;
import com.ralsavia.paperlitsp.presentation.view.component.CustomToolbar;
import com.ralsavia.paperlitsp.presentation.view.component.IssuePreviewTextView;
import com.ralsavia.paperlitsp.presentation.view.component.NewsstandBottomBar;
import com.ralsavia.paperlitsp.presentation.view.component.ProductPriceTextView;
import com.ralsavia.paperlitsp.presentation.view.component.PurchaseButton;
import com.ralsavia.paperlitsp.presentation.view.component.SlidingTabLayout;
import com.ralsavia.paperlitsp.presentation.view.component.newsstandbanners.BannerWebView;
import com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragmentTablet;
import com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.ContactUsDialogFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.CouponFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.CreditsDialogFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.FeedDetailsFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.FeedFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.IssueDetailsFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.MainPublicationIssueSelectionFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.NativeHomeNewsstandFragment;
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
import com.ralsavia.paperlitsp.presentation.view.paywall.SinglePurchaseView;
import com.ralsavia.paperlitsp.util.BillingServiceController;
import com.ralsavia.paperlitsp.util.CoverUrlResolver;
import com.ralsavia.paperlitsp.util.PurchaseHandler;
import com.ralsavia.paperlitsp.menu.ReaderMenuBuilder;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.WorkerThread;
import com.ralsavia.reader.di.ComponentInjector;
import com.ralsavia.reader.model.ImageLoader;
import com.ralsavia.reader.model.PageController;
import com.ralsavia.reader.model.favorites.store.FavoriteStore;
import com.ralsavia.reader.model.issue.IssueBuilder;
import com.ralsavia.reader.model.remotearchive.IssueArchive;
import com.ralsavia.reader.callbacks.UrlOpenHandler;
import com.ralsavia.reader.support.ReaderCallbacks;
import com.ralsavia.reader.support.UrlResolver;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;
import com.ralsavia.reader.n.drawable.MenuBuilderFactory;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.reader.webview.UrlHandlerFactory;
import com.ralsavia.readers.search.SearchContract;
import com.ralsavia.readers.toc.TableOfContentsView;

public interface AppComponent extends ComponentInjector {

    /**
     * Entry for the application object itself; like every void method here it returns nothing, so
     * the caller keeps using the instance it passed in.
     */
    void inject(SPApplication target);

    /**
     * Both the PDF activity's issue builder and the hpub content store come from it.
     */
    IssueBuilder getIssueBuilder();

    /**
     * Named separately rather than as an inject overload, so it is called by name; the remaining
     * command targets down to OpenNewsstandSearchCommand all use inject overloads.
     */
    void injectRefreshApiCommand(RefreshApiCommand refreshApiCommand);

    void inject(LoadPresenterCommand inject);

    void inject(ShowPresenterCommand inject);

    void inject(ResetPresenterCommand inject);

    void inject(SelectChannelCommand inject);

    void inject(BuyIssueCommand inject);

    void inject(OpenConfigItemCommand inject);

    void inject(RedeemCouponCommand inject);

    FolioOpener getFolioOpener();

    void inject(RestorePurchaseCommand inject);

    /**
     * Java overload rules send any subclass of SsoCommandBase here unless a more specific inject
     * overload matches it, so such commands share this one entry.
     */
    void inject(SsoCommandBase inject);

    void inject(TrackEventCommand inject);

    void inject(ApiTrackingCommand inject);

    UrlHandlerFactory getUrlHandlerFactory();

    /**
     * Returns the ReaderCallbacks from the support package; the reader components set it as the
     * hpub activity's downloader and as the issue downloader of PPPdfReaderActivity and
     * BaseReaderActivity.
     */
    ReaderCallbacks getIssueUpdateChecker();

    /**
     * ReadersComponentImpl sets this as the table-of-contents fragment of ReaderToolbarController.
     */
    TableOfContentsView getTableOfContentsView();

    /**
     * ReadersComponentImpl gives this to DownloadProgressFragment as its image URL builder.
     */
    UrlResolver getUrlResolver();

    /**
     * The shared link handler: the hpub activity's exit handler, the link handler of both web view
     * clients and both reader activities, the PDF view's URL handler and the gesture listener's
     * delegate all come from this getter.
     */
    UrlOpenHandler getUrlOpenHandler();

    /**
     * PdfReaderComponentImpl passes this to the PDF activity's setBookmarks setter, not to an
     * image cache; the image cache comes from getBitmapDrawableLoader.
     */
    ImageLoader getImageLoader();

    void inject(ReadLatestIssueCommand inject);

    void inject(OpenLatestIssueCommand inject);

    void inject(OpenAccountCommand inject);

    void inject(PublicationListCommand inject);

    void inject(OpenBookmarksCommand inject);

    void inject(OpenContactUsCommand inject);

    void inject(OpenCreditsCommand inject);

    void inject(OpenNewsstandCommand inject);

    void inject(OpenNewsstandSearchCommand inject);

    /**
     * Supplies the settings object of ArticleAnnotationsActivity in the PDF component, separate
     * from the AppConfiguration that activity also receives.
     */
    ConfigItemsView getConfigItemsView();

    /**
     * Written fully qualified because the imported ReaderCallbacks returned by
     * getIssueUpdateChecker is a different type from the support package; the reader components
     * use this one as issue-details handler, hpub share handler and bookmarks adapter launcher.
     */
    com.ralsavia.reader.callbacks.ReaderCallbacks getReaderCallbacks();

    /**
     * ReadersComponentImpl binds this as SearchFragment's presenter.
     */
    SearchContract getSearchContract();

    /**
     * Toolbar config for PPPdfReaderActivity and BaseReaderActivity; the hpub ReaderActivity's
     * toolbar config comes from getAppConfiguration instead.
     */
    MenuBuilderFactory getMenuBuilderFactory();

    void injectSessionTracker(SessionTracker sessionTracker);

    void injectCoreComponent(PurchaseHandler purchaseHandler);

    /**
     * Shares its name with the SinglePurchaseView method further down; the argument's compile-time
     * type decides which one runs.
     */
    void injectActivityFragment(BillingServiceController billingServiceController);

    /**
     * Used by more reader-component targets than any other getter: it is set as tracker, analytics
     * or tracking handler on the reader activities, hpub web view client, gesture listener, PDF
     * view, article screens and search. It is also the hpub DownloadFragment's download manager
     * and BaseSelectionFragment's page model.
     */
    EventTracker getEventTracker();

    RalsaviaService getRalsaviaService();

    BillingManager getBillingManager();

    void inject(CoverUrlResolver coverUrlResolver);

    /**
     * HpubReaderComponentImpl wraps the result in a new SafeTaskExecutor on every hpub activity or
     * download fragment injection, so the executor object differs each time even if this getter
     * returns the same thread.
     */
    WorkerThread getWorkerThread();

    /**
     * Reader model of PPPdfReaderActivity and BaseReaderActivity, and the issue model of
     * BaseSelectionFragment.
     */
    PageController getPageController();

    void injectIssueStatusUpdater(IssueStatusUpdater issueStatusUpdater);

    void inject(ConnectivityReceiverRegistrar connectivityReceiverRegistrar);

    void inject(ArchiveReceiver archiveReceiver);

    void injectReaderModelLoader(ReaderModelLoader readerModelLoader);

    void injectReaderMenuBuilder(ReaderMenuBuilder readerMenuBuilder);

    void injectModelRepository(BillingRestorer billingRestorer);

    void injectApiUrlFetcher(ApiUrlFetcher apiUrlFetcher);

    void inject(SearchNewsstandPresenter searchNewsstandPresenter);

    void inject(IssueListPresenterImpl issueListPresenterImpl);

    void inject(MainPublicationIssueSelectionPresenter mainPublicationIssueSelectionPresenter);

    /**
     * The hpub ReaderActivity's content store is set from this getter, while its issue loader
     * comes from getIssueBuilder.
     */
    IssueArchive getIssueArchive();

    void injectDownloadManager(IssuePurchasePresenter issuePurchasePresenter);

    /**
     * The three SSO fragment overloads are separate, so a reference typed as SSOFragment reaches
     * this overload whatever its runtime class; the login and profile overloads need that static
     * type.
     */
    void inject(SSOFragment sSOFragment);

    void inject(SSOLoginFragment sSOLoginFragment);

    void inject(SSOProfileFragment sSOProfileFragment);

    void inject(NativeHomeSelectionBar pPNativeHomeSelectionBar);

    void inject(PPNativeHomeActivity pPNativeHomeActivity);

    void inject(SPSignInActivity sPSignInActivity);

    void inject(SPSplashScreenActivity sPSplashScreenActivity);

    /**
     * PdfReaderComponentImpl sets this as the PDF activity's image cache.
     */
    BitmapDrawableLoader getBitmapDrawableLoader();

    TaskDispatcher getTaskDispatcher();

    void injectBaseActivity(BaseActivity baseActivity);

    void injectResideMenuActivity(ResideMenuActivity resideMenuActivity);

    void injectCoverFlowIssueAdapter(CoverFlowIssueAdapter coverFlowIssueAdapter);

    void inject(IssueSelectionPagerAdapter issueSelectionPagerAdapter);

    void inject(LocalIssueViewHolder localIssueViewHolder);

    void inject(StoreIssueViewHolder storeIssueViewHolder);

    /**
     * Set as the hpub ReaderActivity's toolbar config and as ArticleAnnotationsActivity's
     * configuration.
     */
    AppConfiguration getAppConfiguration();

    void inject(CachedApiUrlImageView cachedApiUrlImageView);

    void inject(CachedUrlImageView cachedUrlImageView);

    void inject(CustomToolbar customToolbar);

    void inject(IssuePreviewTextView issuePreviewTextView);

    void inject(NewsstandBottomBar newsstandBottomBar);

    void inject(ProductPriceTextView productPriceTextView);

    void inject(SlidingTabLayout slidingTabLayout);


    /**
     * The hpub ReaderActivity receives this through its setIssueCache setter.
     */
    FavoriteStore getFavoriteStore();


    void injectBannerWebView(BannerWebView bannerWebView);



    void inject(PurchaseButton purchaseButton);

    void inject(ArticleTextView articleTextView);

    void inject(LogoImageView logoImageView);

    void inject(ContactUsDialogFragment contactUsDialogFragment);

    void inject(CouponFragment couponFragment);

    void inject(CreditsDialogFragment creditsDialogFragment);

    void inject(FeedDetailsFragment feedDetailsFragment);

    void inject(FeedFragment feedFragment);

    void inject(IssueDetailsFragment issueDetailsFragment);

    void inject(MainPublicationIssueSelectionFragment mainPublicationIssueSelectionFragment);

    void inject(NewstandTabbedContainerFragment newstandTabbedContainerFragment);

    void inject(PublicationSelectionFragment publicationSelectionFragment);

    void inject(PurchaseRestoreFragment purchaseRestoreFragment);

    void inject(SPAppListFragment sPAppListFragment);

    void inject(SPLoginFragment sPLoginFragment);

    void inject(SPTableOfContentsDialogFragment sPTableOfContentsDialogFragment);

    void inject(SearchNewsstandDialogFragment searchNewsstandDialogFragment);

    void inject(SettingsFragment settingsFragment);

    void inject(SubscriptionFragment subscriptionFragment);

    void inject(WebContentLiveFragment webContentLiveFragment);

    void injectArchiveIssueSelectionFragmentTablet(ArchiveIssueSelectionFragmentTablet archiveIssueSelectionFragmentTablet);

    void inject(NativeHomeNewsstandFragment nativeHomeNewstandFragment);

    /**
     * Takes BaseFragment under its own name, so it never competes in overload resolution with the
     * inject methods for specific fragments.
     */
    void injectBaseFragment(BaseFragment baseFragment);

    void injectArchiveIssueSelectionFragment(ArchiveIssueSelectionFragment archiveIssueSelectionFragment);

    void inject(CreditsModel creditsStoreImpl);

    void inject(RedeemManager redeemManager);

    void inject(PaywallDialogFragment paywallDialogFragment);

    /**
     * Shares its name with the BillingServiceController method; a SinglePurchaseView argument
     * selects this one.
     */
    void injectActivityFragment(SinglePurchaseView singlePurchaseView);

    void injectPageCache(PageCache pageCache);
}
