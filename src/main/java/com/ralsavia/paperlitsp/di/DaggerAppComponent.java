/*
 * Builds and holds the application's dependency graph in the style of a Dagger component.
 * Builder.build() checks that an AppModule was supplied, the private constructor stores it, and
 * initialize() turns every binding into a javax.inject Provider field without constructing
 * anything yet. Objects appear the first time a provider's get() runs, and providers wrapped in
 * single() keep returning that first object afterwards. Provision methods such as
 * getAppConfiguration() hand objects to callers, while the inject methods take an object created
 * elsewhere (activity, fragment, view, command, receiver or helper) and push dependencies into it
 * through static injector classes. All of them read the same provider fields, so a cached object
 * first built through one inject method is the one later injections receive.
 */
package com.ralsavia.paperlitsp.di;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.ralsavia.billing.TransactionStore;
import com.ralsavia.billing.services.BillingManager;
import com.ralsavia.folioreader.FolioOpener;
import com.ralsavia.paperlitcore.api.RalsaviaApi;
import com.ralsavia.paperlitcore.api.RalsaviaService;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitcore.configuration.ConfigurationManager;
import com.ralsavia.paperlitcore.domain.AppAccountList;
import com.ralsavia.paperlitcore.domain.AuthInfo;
import com.ralsavia.paperlitcore.manager.StorageManager;
import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.paperlitcore.service.BillingFileStore;
import com.ralsavia.paperlitcore.ui.web.LinkWebViewClient;
import com.ralsavia.paperlitcore.ui.web.WebClientInjector;
import com.ralsavia.paperlitcore.util.FontManager;
import com.ralsavia.paperlitsp.SPApplication;
import com.ralsavia.paperlitsp.SPApplicationInjector;
import com.ralsavia.paperlitsp.app.DeepLinkHandler;
import com.ralsavia.paperlitsp.app.DeepLinkHandlerFactory;
import com.ralsavia.paperlitsp.app.SessionTracker;
import com.ralsavia.paperlitsp.app.SessionTrackerInjector;
import com.ralsavia.paperlitsp.app.services.ApiUrlFetcher;
import com.ralsavia.paperlitsp.app.services.ApiUrlFetcherInjector;
import com.ralsavia.paperlitsp.app.services.BillingRestorer;
import com.ralsavia.paperlitsp.app.services.BillingRestorerInjector;
import com.ralsavia.paperlitsp.app.services.NotificationSetup;
import com.ralsavia.paperlitsp.app.services.NotificationSetupFactory;
import com.ralsavia.paperlitsp.app.services.ReaderModelLoader;
import com.ralsavia.paperlitsp.app.services.ReaderModelLoaderInjector;
import com.ralsavia.paperlitsp.bitmapcache.BitmapLruCache_Factory;
import com.ralsavia.paperlitsp.business.interactor.ArticleInteractor;
import com.ralsavia.paperlitsp.business.interactor.ArticleInteractorImplFactory;
import com.ralsavia.paperlitsp.business.interactor.CoverInteractor;
import com.ralsavia.paperlitsp.business.interactor.CoverInteractorImplFactory;
import com.ralsavia.paperlitsp.business.interactor.IssueDetailInteractor;
import com.ralsavia.paperlitsp.business.interactor.IssueDetailInteractorImpl;
import com.ralsavia.paperlitsp.business.interactor.IssueInteractor;
import com.ralsavia.paperlitsp.business.interactor.IssueInteractorImplFactory;
import com.ralsavia.paperlitsp.business.interactor.IssueListInteractor;
import com.ralsavia.paperlitsp.business.interactor.IssueListUseCaseImplFactory;
import com.ralsavia.paperlitsp.business.interactor.IssueListInteractorImplFactory;
import com.ralsavia.paperlitsp.business.interactor.IssueListUseCase;
import com.ralsavia.paperlitsp.business.interactor.IssueRepository;
import com.ralsavia.paperlitsp.business.interactor.PageInteractor;
import com.ralsavia.paperlitsp.business.interactor.PageInteractorImplFactory;
import com.ralsavia.paperlitsp.business.interactor.PublicationIssueLoader;
import com.ralsavia.paperlitsp.business.interactor.SessionStore;
import com.ralsavia.paperlitsp.business.interactor.ShelfInteractor;
import com.ralsavia.paperlitsp.business.interactor.ShelfInteractorImplFactory;
import com.ralsavia.paperlitsp.business.thumbnail.ThumbnailExecutorFactory;
import com.ralsavia.paperlitsp.catalog.PublicationRepository;
import com.ralsavia.paperlitsp.catalog.PublicationRepositoryFactory;
import com.ralsavia.paperlitsp.command.ApiTrackingCommand;
import com.ralsavia.paperlitsp.command.ApiTrackingCommandInjector;
import com.ralsavia.paperlitsp.command.BuyIssueCommand;
import com.ralsavia.paperlitsp.command.BuyIssueCommandInjector;
import com.ralsavia.paperlitsp.command.LoadPresenterCommand;
import com.ralsavia.paperlitsp.command.LoadPresenterCommandInjector;
import com.ralsavia.paperlitsp.command.OpenAccountCommand;
import com.ralsavia.paperlitsp.command.OpenAccountCommandInjector;
import com.ralsavia.paperlitsp.command.OpenArchiveCommandInjector;
import com.ralsavia.paperlitsp.command.OpenBookmarksCommand;
import com.ralsavia.paperlitsp.command.OpenBookmarksCommandInjector;
import com.ralsavia.paperlitsp.command.OpenConfigItemCommand;
import com.ralsavia.paperlitsp.command.OpenConfigItemCommandInjector;
import com.ralsavia.paperlitsp.command.OpenContactUsCommand;
import com.ralsavia.paperlitsp.command.OpenContactUsCommandInjector;
import com.ralsavia.paperlitsp.command.OpenCreditsCommand;
import com.ralsavia.paperlitsp.command.OpenCreditsCommandInjector;
import com.ralsavia.paperlitsp.command.OpenLatestIssueCommand;
import com.ralsavia.paperlitsp.command.OpenLatestIssueCommandInjector;
import com.ralsavia.paperlitsp.command.OpenNewsstandCommand;
import com.ralsavia.paperlitsp.command.OpenNewsstandCommandInjector;
import com.ralsavia.paperlitsp.command.OpenNewsstandSearchCommand;
import com.ralsavia.paperlitsp.command.OpenNewsstandSearchCommandInjector;
import com.ralsavia.paperlitsp.command.PublicationListCommand;
import com.ralsavia.paperlitsp.command.ReadEventCommandInjector;
import com.ralsavia.paperlitsp.command.ReadLatestIssueCommand;
import com.ralsavia.paperlitsp.command.ReadLatestIssueCommandInjector;
import com.ralsavia.paperlitsp.command.RedeemCouponCommand;
import com.ralsavia.paperlitsp.command.RedeemCouponCommandInjector;
import com.ralsavia.paperlitsp.command.RefreshApiCommand;
import com.ralsavia.paperlitsp.command.RefreshApiCommandInjector;
import com.ralsavia.paperlitsp.command.ResetPresenterCommand;
import com.ralsavia.paperlitsp.command.ResetPresenterCommandInjector;
import com.ralsavia.paperlitsp.command.RestorePurchaseCommand;
import com.ralsavia.paperlitsp.command.SelectChannelCommand;
import com.ralsavia.paperlitsp.command.SelectChannelCommandInjector;
import com.ralsavia.paperlitsp.command.ShowPresenterCommand;
import com.ralsavia.paperlitsp.command.ShowPresenterCommandInjector;
import com.ralsavia.paperlitsp.command.SsoCommandBase;
import com.ralsavia.paperlitsp.command.SsoCommandBaseInjector;
import com.ralsavia.paperlitsp.command.TrackEventCommand;
import com.ralsavia.paperlitsp.command.TrackEventCommandInjector;
import com.ralsavia.paperlitsp.di.factory.AdapterFactory;
import com.ralsavia.paperlitsp.di.factory.AppModule;
import com.ralsavia.paperlitsp.di.factory.BillingFactory;
import com.ralsavia.paperlitsp.di.factory.BookFactory;
import com.ralsavia.paperlitsp.di.factory.BookmarkFactory;
import com.ralsavia.paperlitsp.di.factory.ChapterFactory;
import com.ralsavia.paperlitsp.di.factory.ContextFactory;
import com.ralsavia.paperlitsp.di.factory.CoreBridgeFactory;
import com.ralsavia.paperlitsp.di.factory.CoreConfigFactory;
import com.ralsavia.paperlitsp.di.factory.CoreServiceFactory;
import com.ralsavia.paperlitsp.di.factory.DomainServiceFactory;
import com.ralsavia.paperlitsp.di.factory.FolioReaderFactory;
import com.ralsavia.paperlitsp.di.factory.HighlightFactory;
import com.ralsavia.paperlitsp.di.factory.IssueFactory;
import com.ralsavia.paperlitsp.di.factory.ModelFactory;
import com.ralsavia.paperlitsp.di.factory.NoteFactory;
import com.ralsavia.paperlitsp.di.factory.PageFactory;
import com.ralsavia.paperlitsp.di.factory.PresentationViewFactory;
import com.ralsavia.paperlitsp.di.factory.ProvideIssueDetailInteractorFactory;
import com.ralsavia.paperlitsp.di.factory.ProvideIssueFactory;
import com.ralsavia.paperlitsp.di.factory.ProvideLiveConfigurationFactory;
import com.ralsavia.paperlitsp.di.factory.ProvidePresenterFactory;
import com.ralsavia.paperlitsp.di.factory.ProvideReaderComponentFactory;
import com.ralsavia.paperlitsp.di.factory.ProvideReaderViewFactory;
import com.ralsavia.paperlitsp.di.factory.ReaderControllerFactory;
import com.ralsavia.paperlitsp.di.factory.ReaderDataFactory;
import com.ralsavia.paperlitsp.di.factory.ReaderEngineFactory;
import com.ralsavia.paperlitsp.di.factory.ReaderModelFactory;
import com.ralsavia.paperlitsp.di.factory.ReaderNavigatorFactory;
import com.ralsavia.paperlitsp.di.factory.SectionFactory;
import com.ralsavia.paperlitsp.di.factory.ServiceClientFactory;
import com.ralsavia.paperlitsp.di.factory.SettingsFactory;
import com.ralsavia.paperlitsp.di.navigation.AppNavigator;
import com.ralsavia.paperlitsp.di.navigation.AppNavigatorFactory;
import com.ralsavia.paperlitsp.dispatch.ArchiveReceiver;
import com.ralsavia.paperlitsp.dispatch.ArchiveReceiverInjector;
import com.ralsavia.paperlitsp.dispatch.BillingUpdateReceiver;
import com.ralsavia.paperlitsp.dispatch.ConnectivityObserver;
import com.ralsavia.paperlitsp.dispatch.ConnectivityObserver_Factory;
import com.ralsavia.paperlitsp.dispatch.ConnectivityReceiverInjector;
import com.ralsavia.paperlitsp.dispatch.ConnectivityReceiverRegistrar;
import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdater;
import com.ralsavia.paperlitsp.dispatch.IssueStatusUpdaterInjector;
import com.ralsavia.paperlitsp.dispatch.Registrable;
import com.ralsavia.paperlitsp.domain.interactor.ChannelInteractor;
import com.ralsavia.paperlitsp.domain.interactor.ContactRepository;
import com.ralsavia.paperlitsp.domain.interactor.FeedRepository;
import com.ralsavia.paperlitsp.domain.interactor.IssueRepositoryImpl;
import com.ralsavia.paperlitsp.domain.interactor.SessionStoreImpl;
import com.ralsavia.paperlitsp.menu.ReaderMenuBuilder;
import com.ralsavia.paperlitsp.menu.ReaderMenuInjector;
import com.ralsavia.paperlitsp.presentation.IssuePurchasePresenter;
import com.ralsavia.paperlitsp.presentation.PresenterInjector;
import com.ralsavia.paperlitsp.presentation.factory.IssueDecoratorProvider;
import com.ralsavia.paperlitsp.presentation.factory.IssueMapper;
import com.ralsavia.paperlitsp.presentation.factory.IssueMapperProvider;
import com.ralsavia.paperlitsp.presentation.factory.LibraryIssueFactory;
import com.ralsavia.paperlitsp.presentation.factory.LibraryIssueFactoryProvider;
import com.ralsavia.paperlitsp.presentation.factory.PublicationMapper;
import com.ralsavia.paperlitsp.presentation.factory.PublicationMapperProvider;
import com.ralsavia.paperlitsp.presentation.factory.PurchasedIssueFactory;
import com.ralsavia.paperlitsp.presentation.factory.PurchasedIssueFactoryProvider;
import com.ralsavia.paperlitsp.presentation.factory.SearchIssueFactory;
import com.ralsavia.paperlitsp.presentation.factory.SearchIssueFactoryProvider;
import com.ralsavia.paperlitsp.presentation.presenters.AccountPresenterFactory;
import com.ralsavia.paperlitsp.presentation.presenters.BillingPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.BillingPresenterFactory;
import com.ralsavia.paperlitsp.presentation.presenters.BillingPresenterInjector;
import com.ralsavia.paperlitsp.presentation.presenters.ContactUsPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.ContactUsPresenterFactory;
import com.ralsavia.paperlitsp.presentation.presenters.ContentPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.DefaultIssueActionsPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.DialogPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.GooglePlusLoginPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.GooglePlusLoginPresenterFactory;
import com.ralsavia.paperlitsp.presentation.presenters.IssueActionLauncher;
import com.ralsavia.paperlitsp.presentation.presenters.IssueFeedPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.IssueListPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.PublicationListPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.IssueListPresenterFactory;
import com.ralsavia.paperlitsp.presentation.presenters.IssueListPresenterImpl;
import com.ralsavia.paperlitsp.presentation.presenters.IssueListPresenterInjector;
import com.ralsavia.paperlitsp.presentation.presenters.IssuePresenter;
import com.ralsavia.paperlitsp.presentation.presenters.IssuePresenterFactory;
import com.ralsavia.paperlitsp.presentation.presenters.IssueSelectionPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.MainPublicationIssueSelectionPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.IssueSelectionPresenterInjector;
import com.ralsavia.paperlitsp.presentation.presenters.PaywallPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.PaywallPresenterFactory;
import com.ralsavia.paperlitsp.presentation.presenters.ResideMenuPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.ResideMenuPresenterFactory;
import com.ralsavia.paperlitsp.presentation.presenters.RestoreHandler;
import com.ralsavia.paperlitsp.presentation.presenters.SearchPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.SearchNewsstandPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.ContentPresenterFactory;
import com.ralsavia.paperlitsp.presentation.presenters.SearchPresenterInjector;
import com.ralsavia.paperlitsp.presentation.presenters.SsoLoginPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.SsoLoginPresenterFactory;
import com.ralsavia.paperlitsp.presentation.presenters.SsoPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.SsoPresenterFactory;
import com.ralsavia.paperlitsp.presentation.presenters.StartupPresenter;
import com.ralsavia.paperlitsp.presentation.presenters.StartupPresenterFactory;
import com.ralsavia.paperlitsp.presentation.presenters.StartupRouter;
import com.ralsavia.paperlitsp.presentation.presenters.StartupRouterFactory;
import com.ralsavia.paperlitsp.presentation.sso.SSOFragment;
import com.ralsavia.paperlitsp.presentation.sso.SSOFragmentInjector;
import com.ralsavia.paperlitsp.presentation.sso.SSOLoginFragment;
import com.ralsavia.paperlitsp.presentation.sso.SSOLoginFragmentInjector;
import com.ralsavia.paperlitsp.presentation.sso.SSOProfileFragment;
import com.ralsavia.paperlitsp.presentation.sso.SSOProfileFragmentInjector;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;
import com.ralsavia.paperlitsp.presentation.view.NativeHomeSelectionBar;
import com.ralsavia.paperlitsp.presentation.view.NativeHomeSelectionBarInjector;
import com.ralsavia.paperlitsp.presentation.view.RedeemManager;
import com.ralsavia.paperlitsp.presentation.view.RedeemManagerAccessor;
import com.ralsavia.paperlitsp.presentation.view.activity.ActivityPresenterInjector;
import com.ralsavia.paperlitsp.presentation.view.activity.BaseActivity;
import com.ralsavia.paperlitsp.presentation.view.activity.BaseActivityInjector;
import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity;
import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivityInjector;
import com.ralsavia.paperlitsp.presentation.view.activity.ResideMenuActivity;
import com.ralsavia.paperlitsp.presentation.view.activity.SPSignInActivity;
import com.ralsavia.paperlitsp.presentation.view.activity.SPSplashScreenActivity;
import com.ralsavia.paperlitsp.presentation.view.activity.SignInActivityInjector;
import com.ralsavia.paperlitsp.presentation.view.activity.SplashScreenActivityInjector;
import com.ralsavia.paperlitsp.presentation.view.adapter.CoverFlowIssueAdapter;
import com.ralsavia.paperlitsp.presentation.view.adapter.CoverFlowIssueAdapterInjector;
import com.ralsavia.paperlitsp.presentation.view.adapter.IssueSelectionPagerAdapter;
import com.ralsavia.paperlitsp.presentation.view.adapter.LocalIssueViewHolder;
import com.ralsavia.paperlitsp.presentation.view.adapter.PagerAdapterInjector;
import com.ralsavia.paperlitsp.presentation.view.adapter.StoreIssueViewHolder;
import com.ralsavia.paperlitsp.presentation.view.adapter.StoreIssueViewHolderInjector;
import com.ralsavia.paperlitsp.presentation.view.adapter.TocElementBinder;
import com.ralsavia.paperlitsp.presentation.view.component.ArticleTextView;
import com.ralsavia.paperlitsp.presentation.view.component.ArticleTextViewInjector;
import com.ralsavia.paperlitsp.presentation.view.component.CachedApiUrlImageView;
import com.ralsavia.paperlitsp.presentation.view.component.CachedApiUrlImageViewInjector;
import com.ralsavia.paperlitsp.presentation.view.component.CachedUrlImageView;
import com.ralsavia.paperlitsp.presentation.view.component.CachedUrlImageViewInjector;
import com.ralsavia.paperlitsp.presentation.view.component.ConfirmationHelper;
import com.ralsavia.paperlitsp.presentation.view.component.CustomToolbar;
import com.ralsavia.paperlitsp.presentation.view.component.CustomToolbarInjector;
import com.ralsavia.paperlitsp.presentation.view.component.IssuePreviewTextView;
import com.ralsavia.paperlitsp.presentation.view.component.IssuePreviewTextViewInjector;
import com.ralsavia.paperlitsp.presentation.view.component.LogoImageView;
import com.ralsavia.paperlitsp.presentation.view.component.LogoImageViewInjector;
import com.ralsavia.paperlitsp.presentation.view.component.MessageNotifier;
import com.ralsavia.paperlitsp.presentation.view.component.NewsstandBottomBar;
import com.ralsavia.paperlitsp.presentation.view.component.NewsstandBottomBarInjector;
import com.ralsavia.paperlitsp.presentation.view.component.ProductPriceTextView;
import com.ralsavia.paperlitsp.presentation.view.component.ProductPriceTextViewInjector;
import com.ralsavia.paperlitsp.presentation.view.component.PurchaseButton;
import com.ralsavia.paperlitsp.presentation.view.component.PurchaseButtonInjector;
import com.ralsavia.paperlitsp.presentation.view.component.SlidingTabLayout;
import com.ralsavia.paperlitsp.presentation.view.component.SlidingTabLayoutInjector;
import com.ralsavia.paperlitsp.presentation.view.component.newsstandbanners.BannerWebView;
import com.ralsavia.paperlitsp.presentation.view.component.newsstandbanners.BannerWebViewInjector;
import com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveFragmentInjector;
import com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragmentInjector;
import com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragmentTablet;
import com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.BaseFragmentInjector;
import com.ralsavia.paperlitsp.presentation.view.fragment.ContactUsDialogFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.ContactUsDialogFragmentInjector;
import com.ralsavia.paperlitsp.presentation.view.fragment.CouponFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.CouponFragmentInjector;
import com.ralsavia.paperlitsp.presentation.view.fragment.CreditsDialogFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.CreditsDialogFragmentInjector;
import com.ralsavia.paperlitsp.presentation.view.fragment.FeedDetailsFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.FeedDetailsFragmentInjector;
import com.ralsavia.paperlitsp.presentation.view.fragment.FeedFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.FeedFragmentInjector;
import com.ralsavia.paperlitsp.presentation.view.fragment.FragmentConfigInjector;
import com.ralsavia.paperlitsp.presentation.view.fragment.IssueDetailsFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.IssueDetailsFragmentInjector;
import com.ralsavia.paperlitsp.presentation.view.fragment.MainPublicationIssueSelectionFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.MainPublicationIssueSelectionFragmentInjector;
import com.ralsavia.paperlitsp.presentation.view.fragment.NativeHomeNewsstandFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.NewstandTabbedContainerFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.NewstandTabbedContainerFragmentInjector;
import com.ralsavia.paperlitsp.presentation.view.fragment.PublicationSelectionFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.PublicationSelectionFragmentInjector;
import com.ralsavia.paperlitsp.presentation.view.fragment.PurchaseRestoreFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.PurchaseRestoreFragmentInjector;
import com.ralsavia.paperlitsp.presentation.view.fragment.SPAppListFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.SPAppListFragmentInjector;
import com.ralsavia.paperlitsp.presentation.view.fragment.SPLoginFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.SPTableOfContentsDialogFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.SPTableOfContentsDialogFragmentInjector;
import com.ralsavia.paperlitsp.presentation.view.fragment.SearchNewsstandDialogFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.SearchNewsstandDialogFragmentInjector;
import com.ralsavia.paperlitsp.presentation.view.fragment.SettingsFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.SettingsFragmentInjector;
import com.ralsavia.paperlitsp.presentation.view.fragment.SubscriptionFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.SubscriptionFragmentInjector;
import com.ralsavia.paperlitsp.presentation.view.fragment.WebContentLiveFragment;
import com.ralsavia.paperlitsp.presentation.view.model.CreditsModel;
import com.ralsavia.paperlitsp.presentation.view.model.CreditsModelInjector;
import com.ralsavia.paperlitsp.presentation.view.paywall.PaywallDialogFragment;
import com.ralsavia.paperlitsp.presentation.view.paywall.PaywallDialogFragmentInjector;
import com.ralsavia.paperlitsp.presentation.view.paywall.SinglePurchaseView;
import com.ralsavia.paperlitsp.presentation.view.paywall.SinglePurchaseViewInjector;
import com.ralsavia.paperlitsp.util.BillingServiceController;
import com.ralsavia.paperlitsp.util.BillingServiceControllerFields;
import com.ralsavia.paperlitsp.util.CoverUrlResolver;
import com.ralsavia.paperlitsp.util.CoverUrlResolverFields;
import com.ralsavia.paperlitsp.util.IssueUpdateChecker;
import com.ralsavia.paperlitsp.util.NativeHomeView;
import com.ralsavia.paperlitsp.util.PurchaseHandler;
import com.ralsavia.paperlitsp.util.PurchaseHandlerFields;
import com.ralsavia.paperlitsp.util.SecondLevelHandler;
import com.ralsavia.reader.ApplicationState;
import com.ralsavia.reader.activity.GalleryInjector;
import com.ralsavia.reader.activity.HomeWebActivity;
import com.ralsavia.reader.activity.InterstitialInjector;
import com.ralsavia.reader.activity.MainReaderActivity;
import com.ralsavia.reader.activity.MainReaderActivity_MembersInjector;
import com.ralsavia.reader.activity.PPGalleryActivity;
import com.ralsavia.reader.activity.PPGalleryActivityInjector;
import com.ralsavia.reader.activity.PPImageGalleryActivity;
import com.ralsavia.reader.activity.PPInterstitialAdActivity;
import com.ralsavia.reader.activity.folioreader.PPFolioVideoPlayerActivity;
import com.ralsavia.reader.activity.folioreader.VideoActivityHelper;
import com.ralsavia.reader.cache.DownloaderAccess;
import com.ralsavia.reader.cache.IssueDownloader;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.callbacks.UrlOpenHandler;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.download.cache.PageCacheInjector;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.executor.TaskRunner;
import com.ralsavia.reader.executor.WorkerThread;
import com.ralsavia.reader.fragment.archive.adapter.ArchiveViewHolder;
import com.ralsavia.reader.fragment.archive.adapter.ViewHolderInjector;
import com.ralsavia.reader.k.facebook.FacebookFeedListener;
import com.ralsavia.reader.k.facebook.FacebookFeedListenerInjector;
import com.ralsavia.reader.k.facebook.FacebookPlatform;
import com.ralsavia.reader.k.facebook.FacebookPlatformInjector;
import com.ralsavia.reader.k.mail.MailPlatform;
import com.ralsavia.reader.k.mail.MailPlatformInjector;
import com.ralsavia.reader.model.ConfigurationResolver;
import com.ralsavia.reader.model.ImageLoader;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.model.PageController;
import com.ralsavia.reader.model.favorites.store.FavoriteStore;
import com.ralsavia.reader.model.issue.IssueBuilder;
import com.ralsavia.reader.model.issue.IssueDataLoader;
import com.ralsavia.reader.model.notes2.NotesStorage;
import com.ralsavia.reader.model.rects.store.RectStore;
import com.ralsavia.reader.model.remotearchive.IssueArchive;
import com.ralsavia.reader.model.task.IssueLoadTask;
import com.ralsavia.reader.model.task.IssueLoadTaskInjector;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;
import com.ralsavia.reader.n.drawable.MenuBuilderFactory;
import com.ralsavia.reader.receiver.UrlReceiver;
import com.ralsavia.reader.receiver.UrlReceiverInjector;
import com.ralsavia.reader.share.ActionLoggerInjector;
import com.ralsavia.reader.share.ShareResultForwarder;
import com.ralsavia.reader.social.twitter.PostTweetTask;
import com.ralsavia.reader.social.twitter.PostTweetTaskAccessor;
import com.ralsavia.reader.social.twitter.TwitterSocialPlatformHelper;
import com.ralsavia.reader.social.twitter.TwitterSocialPlatformHelperAccessor;
import com.ralsavia.reader.support.DownloadNotification;
import com.ralsavia.reader.support.Loadable;
import com.ralsavia.reader.support.UrlResolver;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.reader.view.PPAdView;
import com.ralsavia.reader.view.PPAdViewBinder;
import com.ralsavia.reader.view.PPAdViewClient;
import com.ralsavia.reader.view.PPAdViewClientBinder;
import com.ralsavia.reader.view.ViewComponent;
import com.ralsavia.reader.webview.FragmentWebViewClient;
import com.ralsavia.reader.webview.GapViewClient;
import com.ralsavia.reader.webview.GapViewClientBinder;
import com.ralsavia.reader.webview.UrlHandlerFactory;
import com.ralsavia.reader.webview.WebViewClientBinder;
import com.ralsavia.readers.search.SearchContract;
import com.ralsavia.readers.toc.TableOfContentsView;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The app component. Every binding comes from AppModule (through the di.factory factories where
 * one exists), from the classes' own factories (interactors, presenters, mappers) or from their
 * constructors; members go in through each target's Injector/Fields class. Providers wrapped in
 * single() hold one instance for the life of the component; the others build a new one per get().
 */
public final class DaggerAppComponent implements AppComponent {

    /**
     * The module every binding draws from. It is set once by the constructor from the Builder,
     * which has already rejected null, so the method references created in initialize() always
     * have a non-null receiver.
     */
    private final AppModule appModule;

    /**
     * The provider fields from here down are written only inside initialize(), which the
     * constructor runs before returning, so no provision or inject method can read one of them
     * while it is still null. Each holds either a caching provider made by single() or a plain
     * provider that builds or looks up a value on every get().
     */
    private Provider<Context> contextProvider;
    private Provider<SPApplication> applicationProvider;
    private Provider<AppConfiguration> appConfigurationProvider;
    private Provider<AppAccountList> appAccountListProvider;
    private Provider<AuthInfo> authInfoProvider;
    private Provider<ApplicationState> applicationStateProvider;
    private Provider<PageCache> pageCacheProvider;
    private Provider<TaskDispatcher> taskDispatcherProvider;
    private Provider<TaskRunner> taskRunnerProvider;
    private Provider<WorkerThread> workerThreadProvider;
    private Provider<RalsaviaApi> ralsaviaApiProvider;
    private Provider<RalsaviaService> ralsaviaServiceProvider;
    private Provider<ImageLoader> imageLoaderProvider;
    private Provider<LocalBroadcastManager> localBroadcastManagerProvider;
    private Provider<EventTracker> eventTrackerProvider;
    private Provider<BitmapDrawableLoader> bitmapDrawableLoaderProvider;
    private Provider<PageController> pageControllerProvider;
    private Provider<ConfigurationResolver> configurationResolverProvider;
    private Provider<IssueArchive> issueArchiveProvider;
    private Provider<DownloadNotification> downloadNotificationProvider;
    private Provider<FavoriteStore> favoriteStoreProvider;
    private Provider<RectStore> rectStoreProvider;
    private Provider<NotesStorage> notesStorageProvider;
    private Provider<ConfigItemsView> configItemsViewProvider;
    private Provider<PublicationRepository> publicationRepositoryProvider;
    private Provider<PurchaseManager> purchaseManagerProvider;
    private Provider<IssueBuilder> issueBuilderProvider;
    private Provider<FontManager> fontManagerProvider;
    private Provider<UrlResolver> urlResolverProvider;
    private Provider<UrlOpenHandler> urlOpenHandlerProvider;
    private Provider<ListLayoutProvider> listLayoutProvider;
    private Provider<SecondLevelHandler> secondLevelHandlerProvider;
    private Provider<NativeHomeView> nativeHomeViewProvider;
    private Provider<AppNavigator> appNavigatorProvider;
    private Provider<ReaderCallbacks> readerCallbacksProvider;
    private Provider<TransactionStore> transactionStoreProvider;
    private Provider<BillingManager> billingManagerProvider;
    private Provider<BillingFileStore> billingFileStoreProvider;
    private Provider<BillingUpdateReceiver> billingUpdateReceiverProvider;
    private Provider<IssueStatusUpdater> issueStatusUpdaterProvider;
    private Provider<ArchiveReceiver> archiveReceiverProvider;
    private Provider<StorageManager> storageManagerProvider;
    private Provider<ConfigurationManager> configurationManagerProvider;
    private Provider<IssueInteractor> issueInteractorProvider;
    private Provider<ArticleInteractor> articleInteractorProvider;
    private Provider<PageInteractor> pageInteractorProvider;
    private Provider<IssueListInteractor> issueListInteractorProvider;
    private Provider<IssueListUseCase> issueListUseCaseProvider;
    private Provider<CoverInteractor> coverInteractorProvider;
    private Provider<ShelfInteractor> shelfInteractorProvider;
    private Provider<IssueDetailInteractor> issueDetailInteractorProvider;
    private Provider<SessionStore> sessionStoreProvider;
    private Provider<IssueRepository> issueRepositoryProvider;
    private Provider<PublicationMapper> publicationMapperProvider;
    private Provider<IssueMapper> issueMapperProvider;
    private Provider<PurchasedIssueFactory> purchasedIssueFactoryProvider;
    private Provider<SearchIssueFactory> searchIssueFactoryProvider;
    private Provider<LibraryIssueFactory> libraryIssueFactoryProvider;
    private Provider<IssueActionLauncher> issueActionLauncherProvider;
    private Provider<ContentPresenter> contentPresenterProvider;
    private Provider<StartupPresenter> startupPresenterProvider;
    private Provider<StartupRouter> startupRouterProvider;
    private Provider<ConnectivityObserver> connectivityObserverProvider;
    private Provider<Registrable> registrableProvider;
    private Provider<DeepLinkHandler> deepLinkHandlerProvider;
    private Provider<PublicationListPresenter> publicationListPresenterProvider;
    private Provider<RestoreHandler> restoreHandlerProvider;
    private Provider<ResideMenuPresenter> resideMenuPresenterProvider;
    private Provider<SsoPresenter> ssoPresenterProvider;
    private Provider<MessageNotifier> messageNotifierProvider;
    private Provider<SsoLoginPresenter> ssoLoginPresenterProvider;
    private Provider<BillingPresenter> billingPresenterProvider;
    private Provider<PaywallPresenter> paywallPresenterProvider;
    private Provider<GooglePlusLoginPresenter> googlePlusLoginPresenterProvider;
    private Provider<IssuePresenter> issuePresenterProvider;
    private Provider<IssueListPresenter> issueListPresenterProvider;
    private Provider<RedeemManager> redeemManagerProvider;
    private Provider<ConfirmationHelper> confirmationHelperProvider;
    private Provider<IssueUpdateChecker> issueUpdateCheckerProvider;
    /**
     * Written with its full package name because ImageLoader from the reader model package is
     * already imported under the short name, and imageLoaderProvider above serves that other type.
     */
    private Provider<com.ralsavia.paperlitsp.bitmapcache.ImageLoader> bitmapImageLoaderProvider;
    private Provider<NotificationSetup> notificationSetupProvider;
    private Provider<SearchPresenter> searchPresenterProvider;
    private Provider<SearchNewsstandPresenter> searchNewsstandPresenterProvider;

    /**
     * Reached only through Builder.build(). The module must be stored before initialize() runs,
     * because initialize() copies appModule into the local that its lambdas and method references
     * use.
     */
    private DaggerAppComponent(AppModule appModule) {
        this.appModule = appModule;
        initialize();
    }

    /**
     * Returns a fresh Builder on each call. Each component built from one runs its own
     * initialize(), so two components would hold two separate sets of single() instances and share
     * nothing.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * One instance per component, built at the first get().
     */
    private static <T> Provider<T> single(Provider<T> provider) {
        // DoubleCheck.provider locks around the first call of the wrapped provider, so two threads
        // calling get() at the same moment still end up with one shared instance, and once a value
        // has been produced the wrapped provider is not called again.
        return DoubleCheck.provider(provider);
    }

    /**
     * A provider is captured by the ones after it, so each line only reads fields assigned above
     * it; nothing is built until the first get().
     */
    private void initialize() {
        // Method references such as module::provideCacheManager bind their receiver when the
        // statement runs. Lambdas that call other providers read those fields when get() runs, not
        // when the lambda is made, so their order here does not matter. A provider passed as an
        // argument to a create(...) or newInstance(...) call is different: the field's current
        // value is handed over at that moment, which is why such arguments must already be
        // assigned.
        final AppModule module = appModule;
        // ContextFactory.create is not wrapped in single() here, so whether the same Context comes
        // back on each get() is decided by that factory and the module.
        contextProvider = ContextFactory.create(module);
        // Calls getApplication() on the module on every get(); no caching is added at this point.
        applicationProvider = module::getApplication;
        appConfigurationProvider = single(module::provideAppConfiguration);
        appAccountListProvider = single(module::provideDomainService);
        authInfoProvider = single(DomainServiceFactory.create(module));
        // Built once from the app configuration and the account list. Both of those are single()
        // bindings too, so a later get() on either returns exactly the objects this reader state
        // was created with.
        applicationStateProvider = single(
                () -> module.createReader(appConfigurationProvider.get(), appAccountListProvider.get()));
        pageCacheProvider = single(module::provideCacheManager);
        taskDispatcherProvider = single(ReaderEngineFactory.create(module));
        taskRunnerProvider = single(module::provideTaskRunner);
        workerThreadProvider = single(module::provideWorkerThread);
        // The first get() resolves seven dependencies in the order written. Tracing it: the
        // context, the cached account list and auth info, the app configuration, the page cache,
        // then the application state, whose own lambda asks for the configuration and account list
        // again and receives the cached ones, and finally the task dispatcher. The resulting API
        // object is then cached for the life of the component.
        ralsaviaApiProvider = single(() -> new RalsaviaApi(contextProvider.get(), appAccountListProvider.get(),
                authInfoProvider.get(), appConfigurationProvider.get(), pageCacheProvider.get(),
                applicationStateProvider.get(), taskDispatcherProvider.get()));
        // Not cached: every get() calls bindRalsaviaService again, but always with the one cached
        // API object. For example, two successive getRalsaviaService() calls make two module calls
        // that both receive the same API instance; whether they return the same wrapper depends on
        // the module.
        ralsaviaServiceProvider = () -> module.bindRalsaviaService(ralsaviaApiProvider.get());
        // Also unscoped: each get() calls ProvideIssueFactory.provideIssueFrom with the cached API
        // object. This is the binding behind getImageLoader() and the content loader set on
        // PPConfiguration.
        imageLoaderProvider = () -> ProvideIssueFactory.provideIssueFrom(module, ralsaviaApiProvider.get());
        // From here to notesStorageProvider each binding is a plain module method wrapped in
        // single(), so the module method runs at the first get() of its provider and its result is
        // reused by every later get() and injection.
        localBroadcastManagerProvider = single(module::provideLocalBroadcastManager);
        eventTrackerProvider = single(module::provideAnalytics);
        bitmapDrawableLoaderProvider = single(module::provideBitmapDrawableLoader);
        pageControllerProvider = single(module::provideThemeColors);
        configurationResolverProvider = single(module::provideStringResolver);
        issueArchiveProvider = single(module::provideIssueArchive);
        downloadNotificationProvider = single(module::provideDownloadNotification);
        favoriteStoreProvider = single(module::provideFavoriteStore);
        rectStoreProvider = single(module::provideRectStore);
        notesStorageProvider = single(module::provideNotesStorage);
        // The live configuration view is cached, and the many views, fragments and presenters
        // below that receive it for theming and configuration therefore all see one object.
        configItemsViewProvider = single(ProvideLiveConfigurationFactory.create(module));
        // PublicationRepositoryFactory receives the two provider objects themselves, not their
        // values, so ralsaviaServiceProvider and issueArchiveProvider must be assigned on the
        // lines above; moving this statement higher would hand the factory a null provider.
        publicationRepositoryProvider = single(
                PublicationRepositoryFactory.create(ralsaviaServiceProvider, issueArchiveProvider));
        // Unscoped: every get() calls bindSyncTask with the one cached publication repository.
        // Many injections below call purchaseManagerProvider.get(), so if the module builds a new
        // object in bindSyncTask, each of them receives its own instance around the shared
        // repository.
        purchaseManagerProvider = () -> module.bindSyncTask(publicationRepositoryProvider.get());
        // The IssueDataLoader is created inside the lambda, so with single() around it exactly one
        // loader and one issue builder exist per component. The purchase manager that loader holds
        // is the one produced by the bindSyncTask call made during that first build, not by later
        // calls.
        issueBuilderProvider = single(() -> module.bindIssueBuilder(new IssueDataLoader(ralsaviaServiceProvider.get(),
                pageCacheProvider.get(), taskDispatcherProvider.get(), taskRunnerProvider.get(),
                purchaseManagerProvider.get())));
        fontManagerProvider = single(CoreConfigFactory.create(module));
        urlResolverProvider = single(ReaderControllerFactory.create(module));
        urlOpenHandlerProvider = single(module::provideUrlOpenHandler);
        listLayoutProvider = single(PresentationViewFactory.create(module));
        // Cached handler built from the page controller and the app configuration. It must be
        // assigned before the next statement, because SectionFactory.create receives this provider
        // object rather than reading the field later.
        secondLevelHandlerProvider = single(
                () -> new SecondLevelHandler(pageControllerProvider.get(), appConfigurationProvider.get()));
        // Not wrapped in single() here, so whether the native home view is shared is decided by
        // SectionFactory. PPNativeHomeActivity, FeedFragment and the app navigator draw from this
        // provider.
        nativeHomeViewProvider = SectionFactory.create(module, secondLevelHandlerProvider);
        // The navigator is cached and receives five providers by reference, all assigned above.
        // The reader callbacks binding on the next statement reaches this navigator through
        // bindDownloader.
        appNavigatorProvider = single(AppNavigatorFactory.create(nativeHomeViewProvider, appConfigurationProvider,
                ralsaviaServiceProvider, applicationProvider, eventTrackerProvider));
        // Unscoped: each get() calls bindDownloader on the module with the one cached navigator.
        // Commands, fragments, views and presenters throughout the component take their reader
        // callbacks from here, so the navigator underneath is the same object for all of them.
        readerCallbacksProvider = () -> module.bindDownloader(appNavigatorProvider.get());
        transactionStoreProvider = single(BillingFactory.create(module));
        // The billing manager is produced by bindTracker from the cached transaction store and
        // cached itself, so getBillingManager() and the purchase-related injections share one
        // billing manager; BillingRestorer receives that same transaction store directly.
        billingManagerProvider = single(() -> module.bindTracker(transactionStoreProvider.get()));
        billingFileStoreProvider = single(CoreServiceFactory.create(module));
        // The update receiver is built by ServiceClientFactory around the cached billing file
        // store, which is passed as a provider and so must be assigned first.
        // BillingServiceController, IssueStatusUpdater and IssuePurchasePresenter injections all
        // receive this one receiver.
        billingUpdateReceiverProvider = single(ServiceClientFactory.create(module, billingFileStoreProvider));
        issueStatusUpdaterProvider = single(SettingsFactory.create(module));
        archiveReceiverProvider = single(module::provideArchiveReceiver);
        // CoreBridgeFactory gets the unscoped purchase manager provider itself; single() then
        // keeps whatever storage manager it first produces, which PageCache and SettingsFragment
        // share.
        storageManagerProvider = single(CoreBridgeFactory.create(module, purchaseManagerProvider));
        // One configuration manager per component, built from six resolved dependencies at the
        // first get(). The splash screen, PPNativeHomeActivity and SessionTracker injections
        // receive this same object, so state it holds is shared across them.
        configurationManagerProvider = single(() -> new ConfigurationManager(appConfigurationProvider.get(),
                ralsaviaServiceProvider.get(), purchaseManagerProvider.get(), taskDispatcherProvider.get(),
                taskRunnerProvider.get(), configItemsViewProvider.get()));
        // The interactor implementations in this block are built by their own factories and then
        // passed through a module factory (ChapterFactory, PageFactory, BookmarkFactory,
        // HighlightFactory). Of the four, only the article interactor is wrapped in single() here,
        // so the others are cached or not as those factories decide.
        issueInteractorProvider = ChapterFactory.create(module,
                IssueInteractorImplFactory.create(purchaseManagerProvider, taskDispatcherProvider, taskRunnerProvider));
        articleInteractorProvider = single(PageFactory.create(module,
                ArticleInteractorImplFactory.create(taskDispatcherProvider, taskRunnerProvider, ralsaviaServiceProvider)));
        pageInteractorProvider = BookmarkFactory.create(module,
                PageInteractorImplFactory.create(taskDispatcherProvider, taskRunnerProvider, ralsaviaServiceProvider));
        issueListInteractorProvider = HighlightFactory.create(module,
                IssueListInteractorImplFactory.create(taskDispatcherProvider, taskRunnerProvider, purchaseManagerProvider));
        // A fresh issue list loader per injection, so that the latest-issue commands and home never share its state.
        issueListUseCaseProvider = () -> IssueFactory.provideNonNull(module,
                IssueListUseCaseImplFactory.newInstance(ralsaviaServiceProvider.get(), purchaseManagerProvider.get(),
                        taskDispatcherProvider.get(), taskRunnerProvider.get()));
        // Unscoped lambda: each get() builds a new cover interactor from the service binding, the
        // cached URL resolver and the task dispatcher, and passes it through
        // TocFactory.provideNonNull, which is written with its package because it is not imported.
        // ApiUrlFetcher is the injection target that uses it.
        coverInteractorProvider = () -> com.ralsavia.paperlitsp.di.factory.TocFactory.provideNonNull(module,
                CoverInteractorImplFactory.newInstance(ralsaviaServiceProvider.get(), urlResolverProvider.get(),
                        taskDispatcherProvider.get()));
        // ShelfInteractorImplFactory receives three providers that are all assigned above; the
        // resulting shelf interactor provider is handed to StartupPresenterFactory further down.
        shelfInteractorProvider = NoteFactory.create(module,
                ShelfInteractorImplFactory.create(ralsaviaServiceProvider, taskDispatcherProvider, taskRunnerProvider));
        // The lambda makes a new IssueDetailInteractorImpl, over the task dispatcher, runner and
        // cached page cache, whenever the module factory asks for one; the issue list presenter
        // used by the table of contents dialog is built on top of this provider.
        issueDetailInteractorProvider = ProvideIssueDetailInteractorFactory.create(module,
                () -> new IssueDetailInteractorImpl(taskDispatcherProvider.get(), taskRunnerProvider.get(),
                        pageCacheProvider.get()));
        // The lambda creates a new SessionStoreImpl over the service binding and task dispatcher
        // each time it runs; the startup presenter is the consumer of this provider.
        sessionStoreProvider = BookFactory.create(module,
                () -> new SessionStoreImpl(ralsaviaServiceProvider.get(), taskDispatcherProvider.get()));
        // The lambda builds a new IssueRepositoryImpl per call. contentPresenterProvider below
        // wraps its presenter in single(), so the content presenter is built once from this
        // provider and keeps the repository it was given.
        issueRepositoryProvider = ModelFactory.create(module,
                () -> new IssueRepositoryImpl(ralsaviaServiceProvider.get(), taskDispatcherProvider.get(),
                        taskRunnerProvider.get()));
        // Both mappers come from static provider instances returned by getInstance() rather than
        // from bindings made in this component; they feed the issue presenter, the issue list
        // presenter and IssueListPresenterImpl.
        publicationMapperProvider = PublicationMapperProvider.getInstance();
        issueMapperProvider = IssueMapperProvider.getInstance();
        // The three issue model factories in this block take the same four providers: app
        // configuration, URL resolver, issue status updater and billing manager. The library
        // variant additionally takes a decorator provider built around the purchase manager
        // provider.
        purchasedIssueFactoryProvider = PurchasedIssueFactoryProvider.create(appConfigurationProvider,
                urlResolverProvider, issueStatusUpdaterProvider, billingManagerProvider);
        searchIssueFactoryProvider = SearchIssueFactoryProvider.create(appConfigurationProvider, urlResolverProvider,
                issueStatusUpdaterProvider, billingManagerProvider);
        libraryIssueFactoryProvider = LibraryIssueFactoryProvider.create(appConfigurationProvider,
                urlResolverProvider, issueStatusUpdaterProvider, billingManagerProvider,
                IssueDecoratorProvider.create(purchaseManagerProvider));
        // Unscoped: every get() passes the current reader callbacks to
        // ProvidePresenterFactory.providePresenterFrom. The archive fragments, the search dialog
        // and the issue selection presenter injection each take one launcher from here.
        issueActionLauncherProvider = () -> ProvidePresenterFactory.providePresenterFrom(module,
                readerCallbacksProvider.get());
        // Cached content presenter. The splash screen, SPAppListFragment and the reside menu
        // presenter factory all reach it through this provider, so they share its state.
        contentPresenterProvider = single(ContentPresenterFactory.create(issueRepositoryProvider));
        // StartupPresenterFactory and StartupRouterFactory receive providers, not values, so the
        // shelf interactor, session store, configuration and reader callbacks providers must all
        // be assigned above this statement.
        startupPresenterProvider = StartupPresenterFactory.create(contextProvider, shelfInteractorProvider,
                sessionStoreProvider);
        startupRouterProvider = StartupRouterFactory.create(contextProvider, appConfigurationProvider,
                readerCallbacksProvider);
        // One connectivity observer per component; PPNativeHomeActivity and
        // ConnectivityReceiverRegistrar receive the same instance.
        connectivityObserverProvider = single(ConnectivityObserver_Factory.create(contextProvider));
        registrableProvider = single(module::provideRegistrable);
        // DeepLinkHandlerFactory.newInstance returns a Provider built around the URL open handler
        // provider. It is not wrapped in single(), so repeated native home injections may each get
        // a different handler.
        deepLinkHandlerProvider = DeepLinkHandlerFactory.newInstance(urlOpenHandlerProvider);
        // Method reference with no caching: each get() calls providePublicationListPresenter on
        // the module, and PPNativeHomeActivity and NewstandTabbedContainerFragment each trigger
        // one such call per injection.
        publicationListPresenterProvider = module::providePublicationListPresenter;
        // The restore handler provider is built from the cached broadcast manager and billing
        // manager; it is handed to the reside menu presenter factory on the next statement and
        // used by RestorePurchaseCommand.
        restoreHandlerProvider = AccountPresenterFactory.newInstance(localBroadcastManagerProvider,
                billingManagerProvider);
        // Seven providers go in by reference, including the cached content presenter and
        // configuration view; all of them are assigned above, as the factory needs.
        resideMenuPresenterProvider = ResideMenuPresenterFactory.newInstance(issueListInteractorProvider,
                readerCallbacksProvider, appConfigurationProvider, configItemsViewProvider, restoreHandlerProvider,
                billingManagerProvider, contentPresenterProvider);
        // Not wrapped in single() here. ResideMenuActivity, ArticleTextView, SSOFragment and the
        // paywall presenter draw their SSO presenter from this provider.
        ssoPresenterProvider = SsoPresenterFactory.create(contextProvider, appAccountListProvider,
                ralsaviaServiceProvider, eventTrackerProvider, taskDispatcherProvider, taskRunnerProvider);
        // A new MessageNotifier per get(), built on whatever context the context provider returns;
        // it reaches the SSO login presenter factory as a provider.
        messageNotifierProvider = () -> new MessageNotifier(contextProvider.get());
        ssoLoginPresenterProvider = SsoLoginPresenterFactory.newInstance(contextProvider, ralsaviaServiceProvider,
                taskDispatcherProvider, taskRunnerProvider, appConfigurationProvider, readerCallbacksProvider,
                purchasedIssueFactoryProvider, billingManagerProvider, eventTrackerProvider, messageNotifierProvider);
        billingPresenterProvider = BillingPresenterFactory.newInstance(issueListInteractorProvider,
                billingManagerProvider, appConfigurationProvider, eventTrackerProvider);
        // The paywall presenter is cached, so the SSO, SSO login and billing presenters it
        // receives are fixed at its first get(). Those three providers are not wrapped in single()
        // here, so other injection targets may hold different instances of them.
        paywallPresenterProvider = single(PaywallPresenterFactory.create(appConfigurationProvider,
                configItemsViewProvider, eventTrackerProvider, readerCallbacksProvider, ssoPresenterProvider,
                ssoLoginPresenterProvider, billingPresenterProvider));
        googlePlusLoginPresenterProvider = GooglePlusLoginPresenterFactory.newInstance(contextProvider,
                ralsaviaServiceProvider, taskDispatcherProvider, taskRunnerProvider);
        // Presenter for PublicationSelectionFragment, combining the issue interactor provider with
        // the shared publication mapper.
        issuePresenterProvider = IssuePresenterFactory.create(issueInteractorProvider, publicationMapperProvider);
        // Presenter for the table of contents dialog, combining the issue detail interactor
        // provider with the shared issue mapper.
        issueListPresenterProvider = IssueListPresenterFactory.newInstance(issueDetailInteractorProvider,
                issueMapperProvider);
        // The RedeemManager comes from provideViewHolderFactory and is cached, so
        // RedeemCouponCommand and the DialogPresenter made for each CouponFragment share one
        // manager.
        redeemManagerProvider = single(module::provideViewHolderFactory);
        // Method reference without caching: provideConfirmationHelper runs on every get(), so
        // FeedFragment, SPAppListFragment and MainPublicationIssueSelectionFragment each receive
        // the result of their own module call.
        confirmationHelperProvider = module::provideConfirmationHelper;
        // At the first get() a BitmapLruCache factory is created from the application, the page
        // cache and a thumbnail executor factory, asked once for its cache, and that cache is
        // passed to bindImageLoader. single() keeps the resulting loader, so the application,
        // toolbars, cached image views, reader menus and SSO profile share it.
        bitmapImageLoaderProvider = single(() -> module.bindImageLoader(BitmapLruCache_Factory.create(
                applicationProvider, pageCacheProvider, ThumbnailExecutorFactory.create(workerThreadProvider)).get()));
        // Cached checker built from six dependencies, one of them the cached bitmap image loader;
        // getIssueUpdateChecker() wraps it for the reader side.
        issueUpdateCheckerProvider = single(() -> new IssueUpdateChecker(purchaseManagerProvider.get(),
                taskDispatcherProvider.get(), taskRunnerProvider.get(), appConfigurationProvider.get(),
                bitmapImageLoaderProvider.get(), urlResolverProvider.get()));
        // The outer single() caches the notification setup. The inner lambda builds a
        // PushRegistrar from the event tracker, service binding and task dispatcher whenever the
        // factory calls it. SPApplication and SettingsFragment receive the same cached setup.
        notificationSetupProvider = single(NotificationSetupFactory.newInstance(contextProvider,
                () -> new com.ralsavia.paperlitsp.push.PushRegistrar(eventTrackerProvider.get(),
                        ralsaviaServiceProvider.get(), taskDispatcherProvider.get())));
        // New SearchPresenter per get(), over the page interactor; getSearchContract() hands it to
        // the module to become the reader's search contract.
        searchPresenterProvider = () -> new SearchPresenter(pageInteractorProvider.get());
        // Module method reference called on each get(); SearchNewsstandDialogFragment is its only
        // consumer in this component.
        searchNewsstandPresenterProvider = module::provideSearchNewsstandPresenter;
    }

    // ---- provision methods (names follow AppComponent; the return types are what they give) ----

    @Override
    public IssueBuilder getIssueBuilder() {
        // Returns the cached issue builder. IssueLoadTask, PageCache, the issue loader made for
        // BuyIssueCommand and SPApplication are handed this same instance.
        return issueBuilderProvider.get();
    }

    @Override
    public FolioOpener getFolioOpener() {
        // No provider field: FolioReaderFactory.provideNonNull is called on the module on each
        // request, so any caching is left to the module.
        return FolioReaderFactory.provideNonNull(appModule);
    }

    @Override
    public UrlHandlerFactory getUrlHandlerFactory() {
        // Also asked of the module on every call; FragmentWebViewClient and GapViewClient are
        // injected through this method rather than through a provider field.
        return ProvideReaderComponentFactory.provideReaderComponentFrom(appModule);
    }

    @Override
    public com.ralsavia.reader.support.ReaderCallbacks getIssueUpdateChecker() {
        // The checker underneath is cached, but provideReaderView runs again on each call.
        // SPApplication receives its value through this method during its own injection.
        return ProvideReaderViewFactory.provideReaderView(appModule, issueUpdateCheckerProvider.get());
    }

    @Override
    public TableOfContentsView getTableOfContentsView() {
        // Calls the module on each request; IssueDetailsFragment uses this method for its reader
        // launcher slot.
        return ReaderDataFactory.provideNonNull(appModule);
    }

    @Override
    public UrlResolver getUrlResolver() {
        return urlResolverProvider.get();
    }

    @Override
    public UrlOpenHandler getUrlOpenHandler() {
        return urlOpenHandlerProvider.get();
    }

    @Override
    public ImageLoader getImageLoader() {
        // Unscoped binding: each call resolves the cached API object and runs provideIssueFrom
        // again.
        return imageLoaderProvider.get();
    }

    @Override
    public ConfigItemsView getConfigItemsView() {
        return configItemsViewProvider.get();
    }

    @Override
    public ReaderCallbacks getReaderCallbacks() {
        return readerCallbacksProvider.get();
    }

    @Override
    public SearchContract getSearchContract() {
        // Each call creates a fresh SearchPresenter and passes it to bindSearchContract, so two
        // callers do not share a search presenter unless the module itself caches the contract.
        return appModule.bindSearchContract(searchPresenterProvider.get());
    }

    @Override
    public MenuBuilderFactory getMenuBuilderFactory() {
        // Goes to the module directly on every call, with no provider field in between.
        return appModule.provideMenuBuilderFactory();
    }

    @Override
    public EventTracker getEventTracker() {
        return eventTrackerProvider.get();
    }

    @Override
    public RalsaviaService getRalsaviaService() {
        // Each call runs bindRalsaviaService again over the one cached API object.
        return ralsaviaServiceProvider.get();
    }

    @Override
    public BillingManager getBillingManager() {
        // Returns the one billing manager built from the cached transaction store.
        return billingManagerProvider.get();
    }

    @Override
    public WorkerThread getWorkerThread() {
        return workerThreadProvider.get();
    }

    @Override
    public PageController getPageController() {
        return pageControllerProvider.get();
    }

    @Override
    public IssueArchive getIssueArchive() {
        return issueArchiveProvider.get();
    }

    @Override
    public BitmapDrawableLoader getBitmapDrawableLoader() {
        return bitmapDrawableLoaderProvider.get();
    }

    @Override
    public TaskDispatcher getTaskDispatcher() {
        return taskDispatcherProvider.get();
    }

    @Override
    public AppConfiguration getAppConfiguration() {
        return appConfigurationProvider.get();
    }

    @Override
    public FavoriteStore getFavoriteStore() {
        return favoriteStoreProvider.get();
    }

    // ---- the application and the start chain ----

    @Override
    public void inject(SPApplication instance) {
        // Sixteen values are pushed in through overloads of injectDependency, chosen by each
        // argument's static type. Fourteen of them come from single() bindings, so this call
        // builds any that no earlier get() has created, and every later injection receives those
        // same objects.
        SPApplicationInjector.injectDependency(instance, fontManagerProvider.get());
        SPApplicationInjector.injectDependency(instance, downloadNotificationProvider.get());
        SPApplicationInjector.injectDependency(instance, pageCacheProvider.get());
        SPApplicationInjector.injectDependency(instance, favoriteStoreProvider.get());
        SPApplicationInjector.injectDependency(instance, rectStoreProvider.get());
        SPApplicationInjector.injectDependency(instance, notesStorageProvider.get());
        SPApplicationInjector.injectDependency(instance, applicationStateProvider.get());
        SPApplicationInjector.injectDependency(instance, issueArchiveProvider.get());
        SPApplicationInjector.injectDependency(instance, authInfoProvider.get());
        // The reader model is asked of ReaderModelFactory and the module directly, not through a
        // provider field.
        SPApplicationInjector.injectDependency(instance, ReaderModelFactory.provideNonNull(appModule));
        // Goes through getIssueUpdateChecker(), which builds the cached checker; that in turn
        // builds the cached bitmap image loader, so the bitmap image loader injected a few
        // statements later is the instance created here.
        SPApplicationInjector.injectDependency(instance, getIssueUpdateChecker());
        SPApplicationInjector.injectDependency(instance, eventTrackerProvider.get());
        SPApplicationInjector.injectDependency(instance, appConfigurationProvider.get());
        SPApplicationInjector.injectDependency(instance, issueBuilderProvider.get());
        SPApplicationInjector.injectDependency(instance, bitmapImageLoaderProvider.get());
        // Resolving the notification setup here creates it, together with the push registrar the
        // factory asks for; SettingsFragment later receives this same object.
        SPApplicationInjector.injectDependency(instance, notificationSetupProvider.get());
    }

    /**
     * Called first by the SPSplashScreenActivity, SPSignInActivity and ResideMenuActivity
     * injections; it sets just the cached tracker and the cached app configuration.
     */
    @Override
    public void injectBaseActivity(BaseActivity instance) {
        BaseActivityInjector.setTracker(instance, eventTrackerProvider.get());
        BaseActivityInjector.setConfiguration(instance, appConfigurationProvider.get());
    }

    /**
     * Base fields are set before the splash screen's own. The configuration manager, application
     * state and content presenter it receives are the component's cached instances, so their state
     * is shared with PPNativeHomeActivity, SessionTracker and SPAppListFragment.
     */
    @Override
    public void inject(SPSplashScreenActivity instance) {
        injectBaseActivity(instance);
        SplashScreenActivityInjector.injectConfigurationManager(instance, configurationManagerProvider.get());
        SplashScreenActivityInjector.injectAppSettings(instance, applicationStateProvider.get());
        SplashScreenActivityInjector.injectConfigurationReader(instance, appConfigurationProvider.get());
        SplashScreenActivityInjector.injectLaunchPolicy(instance, contentPresenterProvider.get());
    }

    /**
     * Base fields first, then a sign-in presenter from a provider that is not wrapped in single()
     * here.
     */
    @Override
    public void inject(SPSignInActivity instance) {
        injectBaseActivity(instance);
        SignInActivityInjector.injectSignInPresenter(instance, googlePlusLoginPresenterProvider.get());
    }

    /**
     * Base fields first, then the reside menu presenter and the SSO presenter, both from providers
     * that are not wrapped in single() here, and the cached app configuration.
     */
    @Override
    public void injectResideMenuActivity(ResideMenuActivity instance) {
        injectBaseActivity(instance);
        ActivityPresenterInjector.injectPresenter(instance, resideMenuPresenterProvider.get());
        ActivityPresenterInjector.injectDrawerPresenter(instance, ssoPresenterProvider.get());
        ActivityPresenterInjector.injectAppConfiguration(instance, appConfigurationProvider.get());
    }

    @Override
    public void inject(PPNativeHomeActivity instance) {
        // ResideMenuActivity.onCreate has injected the base fields and attached its presenter.
        PPNativeHomeActivityInjector.setDeepLinkHandler(instance, deepLinkHandlerProvider.get());
        PPNativeHomeActivityInjector.setBitmapLoader(instance, bitmapDrawableLoaderProvider.get());
        PPNativeHomeActivityInjector.setLayoutProvider(instance, listLayoutProvider.get());
        PPNativeHomeActivityInjector.setReaderCallbacks(instance, readerCallbacksProvider.get());
        PPNativeHomeActivityInjector.setPublicationRepository(instance, publicationRepositoryProvider.get());
        PPNativeHomeActivityInjector.setPageController(instance, pageControllerProvider.get());
        // The home view comes from the SectionFactory provider, the same source as FeedFragment's
        // fragment navigator and the app navigator's input.
        PPNativeHomeActivityInjector.setHomeView(instance, nativeHomeViewProvider.get());
        PPNativeHomeActivityInjector.setConfigurationManager(instance, configurationManagerProvider.get());
        PPNativeHomeActivityInjector.setConfigItemsView(instance, configItemsViewProvider.get());
        PPNativeHomeActivityInjector.setRegistrable(instance, registrableProvider.get());
        // The startup router is built on the reader callbacks and configuration; the startup
        // presenter on the next statement is built on the shelf interactor and session store.
        PPNativeHomeActivityInjector.setStartupRouter(instance, startupRouterProvider.get());
        PPNativeHomeActivityInjector.setStartupPresenter(instance, startupPresenterProvider.get());
        PPNativeHomeActivityInjector.setConnectivityObserver(instance, connectivityObserverProvider.get());
        // The issue list presenter slot is filled from publicationListPresenterProvider, which
        // makes a fresh providePublicationListPresenter call for each injection.
        PPNativeHomeActivityInjector.setIssueListPresenter(instance, publicationListPresenterProvider.get());
    }

    @Override
    public void injectSessionTracker(SessionTracker instance) {
        // The configuration manager and app configuration are the cached ones shared with the
        // splash screen; the session object is requested from ReaderNavigatorFactory on each
        // injection.
        SessionTrackerInjector.setConfiguration(instance, configurationManagerProvider.get());
        SessionTrackerInjector.setSettings(instance, appConfigurationProvider.get());
        SessionTrackerInjector.setSession(instance, ReaderNavigatorFactory.provideNonNull(appModule));
    }

    // ---- commands ----

    @Override
    public void injectRefreshApiCommand(RefreshApiCommand instance) {
        // RefreshApiCommand and ApiTrackingCommand receive the same three values: the cached task
        // dispatcher, the cached app configuration and a fresh service binding over the cached API
        // object.
        RefreshApiCommandInjector.setThreadExecutor(instance, taskDispatcherProvider.get());
        RefreshApiCommandInjector.setConfiguration(instance, appConfigurationProvider.get());
        RefreshApiCommandInjector.setApi(instance, ralsaviaServiceProvider.get());
    }

    /**
     * LoadPresenterCommand, ShowPresenterCommand and ResetPresenterCommand need only the reader
     * callbacks, which bindDownloader builds around the one cached app navigator.
     */
    @Override
    public void inject(LoadPresenterCommand instance) {
        LoadPresenterCommandInjector.setPresenter(instance, readerCallbacksProvider.get());
    }

    @Override
    public void inject(ShowPresenterCommand instance) {
        ShowPresenterCommandInjector.setPresenter(instance, readerCallbacksProvider.get());
    }

    @Override
    public void inject(ResetPresenterCommand instance) {
        ResetPresenterCommandInjector.setPresenter(instance, readerCallbacksProvider.get());
    }

    /**
     * A new ChannelInteractor is constructed for every SelectChannelCommand injected, so commands
     * do not share interactor state; the service binding, dispatcher and runner inside it are the
     * component's.
     */
    @Override
    public void inject(SelectChannelCommand instance) {
        SelectChannelCommandInjector.setInteractor(instance,
                new ChannelInteractor(ralsaviaServiceProvider.get(), taskDispatcherProvider.get(),
                        taskRunnerProvider.get()));
        SelectChannelCommandInjector.setPresenter(instance, readerCallbacksProvider.get());
    }

    /**
     * Each BuyIssueCommand gets its own PublicationIssueLoader, built from the purchase manager
     * binding, the task dispatcher and runner, the cached issue builder and the cached publication
     * repository; its issue mapper is the purchased issue factory.
     */
    @Override
    public void inject(BuyIssueCommand instance) {
        BuyIssueCommandInjector.setPresenter(instance, readerCallbacksProvider.get());
        BuyIssueCommandInjector.setBillingService(instance, billingManagerProvider.get());
        BuyIssueCommandInjector.setIssueMapper(instance, purchasedIssueFactoryProvider.get());
        BuyIssueCommandInjector.setPurchaseInteractor(instance, new PublicationIssueLoader(
                purchaseManagerProvider.get(), taskDispatcherProvider.get(), taskRunnerProvider.get(),
                issueBuilderProvider.get(), publicationRepositoryProvider.get()));
    }

    @Override
    public void inject(OpenConfigItemCommand instance) {
        OpenConfigItemCommandInjector.setPresenter(instance, readerCallbacksProvider.get());
        OpenConfigItemCommandInjector.setConfiguration(instance, appConfigurationProvider.get());
    }

    /**
     * The coupon view slot receives the cached RedeemManager, the same one wrapped by each
     * CouponFragment's DialogPresenter.
     */
    @Override
    public void inject(RedeemCouponCommand instance) {
        RedeemCouponCommandInjector.setCouponView(instance, redeemManagerProvider.get());
    }

    /**
     * RestorePurchaseCommand is filled through ReadEventCommandInjector with the restore handler
     * and the reader callbacks.
     */
    @Override
    public void inject(RestorePurchaseCommand instance) {
        ReadEventCommandInjector.setContentPresenter(instance, restoreHandlerProvider.get());
        ReadEventCommandInjector.setPresenter(instance, readerCallbacksProvider.get());
    }

    /**
     * SSO commands draw their SSO login presenter from the same provider as SSOFragment; whether
     * they receive the same presenter object is decided by SsoLoginPresenterFactory.
     */
    @Override
    public void inject(SsoCommandBase instance) {
        SsoCommandBaseInjector.setSsoLoginPresenter(instance, ssoLoginPresenterProvider.get());
        SsoCommandBaseInjector.setConfiguration(instance, appConfigurationProvider.get());
        SsoCommandBaseInjector.setApi(instance, ralsaviaServiceProvider.get());
    }

    @Override
    public void inject(TrackEventCommand instance) {
        TrackEventCommandInjector.setAnalytics(instance, eventTrackerProvider.get());
    }

    @Override
    public void inject(ApiTrackingCommand instance) {
        ApiTrackingCommandInjector.setThreadExecutor(instance, taskDispatcherProvider.get());
        ApiTrackingCommandInjector.setConfiguration(instance, appConfigurationProvider.get());
        ApiTrackingCommandInjector.setApi(instance, ralsaviaServiceProvider.get());
    }

    /**
     * Receives the issue interactor and also its own issue list use case, built fresh for this
     * injection by the unscoped provider, so its loading state is not shared with home or
     * OpenLatestIssueCommand.
     */
    @Override
    public void inject(ReadLatestIssueCommand instance) {
        ReadLatestIssueCommandInjector.injectReaderController(instance, readerCallbacksProvider.get());
        ReadLatestIssueCommandInjector.injectConfiguration(instance, appConfigurationProvider.get());
        ReadLatestIssueCommandInjector.injectIssueRepository(instance, issueInteractorProvider.get());
        ReadLatestIssueCommandInjector.injectIssueLoader(instance, issueListUseCaseProvider.get());
    }

    /**
     * Like ReadLatestIssueCommand it gets its own issue list use case; the feed repository slot is
     * filled from the purchase manager binding resolved at injection time.
     */
    @Override
    public void inject(OpenLatestIssueCommand instance) {
        OpenLatestIssueCommandInjector.injectReaderController(instance, readerCallbacksProvider.get());
        OpenLatestIssueCommandInjector.injectIssueLoader(instance, issueListUseCaseProvider.get());
        OpenLatestIssueCommandInjector.injectFeedRepository(instance, purchaseManagerProvider.get());
    }

    @Override
    public void inject(OpenAccountCommand instance) {
        OpenAccountCommandInjector.injectReaderController(instance, readerCallbacksProvider.get());
    }

    /**
     * PublicationListCommand is filled through OpenArchiveCommandInjector with the reader
     * callbacks and the issue interactor.
     */
    @Override
    public void inject(PublicationListCommand instance) {
        OpenArchiveCommandInjector.injectNavigator(instance, readerCallbacksProvider.get());
        OpenArchiveCommandInjector.injectPublicationListUseCase(instance, issueInteractorProvider.get());
    }

    @Override
    public void inject(OpenBookmarksCommand instance) {
        OpenBookmarksCommandInjector.injectReaderController(instance, readerCallbacksProvider.get());
        OpenBookmarksCommandInjector.injectFeedRepository(instance, purchaseManagerProvider.get());
    }

    @Override
    public void inject(OpenContactUsCommand instance) {
        OpenContactUsCommandInjector.injectReaderController(instance, readerCallbacksProvider.get());
    }

    @Override
    public void inject(OpenCreditsCommand instance) {
        OpenCreditsCommandInjector.injectReaderController(instance, readerCallbacksProvider.get());
    }

    /**
     * Besides the reader callbacks, the newsstand command receives the cached event tracker in its
     * navigator slot.
     */
    @Override
    public void inject(OpenNewsstandCommand instance) {
        OpenNewsstandCommandInjector.injectReaderController(instance, readerCallbacksProvider.get());
        OpenNewsstandCommandInjector.injectNewsstandNavigator(instance, eventTrackerProvider.get());
    }

    @Override
    public void inject(OpenNewsstandSearchCommand instance) {
        OpenNewsstandSearchCommandInjector.injectReaderController(instance, readerCallbacksProvider.get());
    }

    // ---- services, receivers and helpers ----

    @Override
    public void injectCoreComponent(PurchaseHandler instance) {
        // The handler's configuration slot receives the cached API object itself rather than a
        // service binding, and its error notifier slot receives the cached task runner.
        PurchaseHandlerFields.setConfiguration(instance, ralsaviaApiProvider.get());
        PurchaseHandlerFields.setNavigator(instance, readerCallbacksProvider.get());
        PurchaseHandlerFields.setErrorNotifier(instance, taskRunnerProvider.get());
    }

    @Override
    public void injectActivityFragment(BillingServiceController instance) {
        // The cached broadcast manager, billing update receiver and app configuration, plus a
        // fresh service binding over the cached API object.
        BillingServiceControllerFields.setLocalBroadcaster(instance, localBroadcastManagerProvider.get());
        BillingServiceControllerFields.setIssueReceiver(instance, billingUpdateReceiverProvider.get());
        BillingServiceControllerFields.setAppConfiguration(instance, appConfigurationProvider.get());
        BillingServiceControllerFields.setBillingCommands(instance, ralsaviaServiceProvider.get());
    }

    @Override
    public void inject(CoverUrlResolver instance) {
        CoverUrlResolverFields.setConfiguration(instance, appConfigurationProvider.get());
    }

    @Override
    public void injectIssueStatusUpdater(IssueStatusUpdater instance) {
        // The status updater receives the cached app configuration, the cached billing update
        // receiver and the cached archive receiver from provideArchiveReceiver.
        IssueStatusUpdaterInjector.setConfiguration(instance, appConfigurationProvider.get());
        IssueStatusUpdaterInjector.setDownloadStateProvider(instance, billingUpdateReceiverProvider.get());
        IssueStatusUpdaterInjector.setArchiveReceiver(instance, archiveReceiverProvider.get());
    }

    @Override
    public void inject(ConnectivityReceiverRegistrar instance) {
        // The registrar receives the same cached connectivity observer as PPNativeHomeActivity.
        ConnectivityReceiverInjector.setMonitor(instance, connectivityObserverProvider.get());
    }

    @Override
    public void inject(ArchiveReceiver instance) {
        ArchiveReceiverInjector.setArchiveStore(instance, issueArchiveProvider.get());
    }

    @Override
    public void injectReaderModelLoader(ReaderModelLoader instance) {
        // The model loader takes the cached issue archive and a service binding over the cached
        // API object.
        ReaderModelLoaderInjector.setModelStore(instance, issueArchiveProvider.get());
        ReaderModelLoaderInjector.setDataHandler(instance, ralsaviaServiceProvider.get());
    }

    @Override
    public void injectReaderMenuBuilder(ReaderMenuBuilder instance) {
        // Reader menus share the cached configuration resolver, bitmap image loader, app
        // configuration and favourite store with the rest of the component.
        ReaderMenuInjector.setPublication(instance, configurationResolverProvider.get());
        ReaderMenuInjector.setImageLoader(instance, bitmapImageLoaderProvider.get());
        ReaderMenuInjector.setConfiguration(instance, appConfigurationProvider.get());
        ReaderMenuInjector.setArchiveManager(instance, favoriteStoreProvider.get());
    }

    @Override
    public void injectModelRepository(BillingRestorer instance) {
        // The billing client is requested from the module on each injection, with no provider in
        // between; the restore callback is the cached transaction store that also sits behind the
        // billing manager.
        BillingRestorerInjector.setBillingClient(instance, appModule.provideBillingClient());
        BillingRestorerInjector.setRestoreCallback(instance, transactionStoreProvider.get());
    }

    @Override
    public void injectApiUrlFetcher(ApiUrlFetcher instance) {
        // Each injection takes a newly built cover interactor from the unscoped provider.
        ApiUrlFetcherInjector.setApiClient(instance, coverInteractorProvider.get());
    }

    @Override
    public void injectPageCache(PageCache instance) {
        // The page cache receives the cached issue builder and storage manager. When the instance
        // passed in is the cached page cache, the two refer to each other, because the
        // IssueDataLoader inside the builder was constructed with that page cache.
        PageCacheInjector.setIssueLoader(instance, issueBuilderProvider.get());
        PageCacheInjector.setStorageHelper(instance, storageManagerProvider.get());
    }

    // ---- presenters ----

    @Override
    public void inject(SearchNewsstandPresenter instance) {
        // The four overloads of SearchPresenterInjector.inject are chosen by each argument's
        // static type; the purchase manager is resolved fresh through its unscoped provider at
        // this moment.
        SearchPresenterInjector.inject(instance, searchIssueFactoryProvider.get());
        SearchPresenterInjector.inject(instance, articleInteractorProvider.get());
        SearchPresenterInjector.inject(instance, billingManagerProvider.get());
        SearchPresenterInjector.inject(instance, purchaseManagerProvider.get());
    }

    @Override
    public void inject(IssueListPresenterImpl instance) {
        // Fills the presenter with the issue interactor and the shared publication mapper, the
        // same pair IssuePresenterFactory receives.
        IssueListPresenterInjector.setStore(instance, issueInteractorProvider.get());
        IssueListPresenterInjector.setMapper(instance, publicationMapperProvider.get());
    }

    @Override
    public void inject(MainPublicationIssueSelectionPresenter instance) {
        // Dependencies for a MainPublicationIssueSelectionPresenter created elsewhere; it gets a
        // fresh issue action launcher and its own issue list use case, like the latest-issue
        // commands.
        IssueSelectionPresenterInjector.injectMapper(instance, purchasedIssueFactoryProvider.get());
        IssueSelectionPresenterInjector.injectIssueLauncher(instance, issueActionLauncherProvider.get());
        IssueSelectionPresenterInjector.injectIssueLoader(instance, issueListUseCaseProvider.get());
        IssueSelectionPresenterInjector.injectBilling(instance, billingManagerProvider.get());
        IssueSelectionPresenterInjector.injectConfiguration(instance, appConfigurationProvider.get());
    }

    @Override
    public void injectDownloadManager(IssuePurchasePresenter instance) {
        // The catalog slot receives the cached billing update receiver; the configuration is the
        // cached app configuration.
        PresenterInjector.injectCatalog(instance, billingUpdateReceiverProvider.get());
        PresenterInjector.injectConfiguration(instance, appConfigurationProvider.get());
    }

    @Override
    public void inject(CreditsModel instance) {
        // The credits model gets the current context plus the cached bitmap drawable loader and
        // app configuration.
        CreditsModelInjector.setContext(instance, contextProvider.get());
        CreditsModelInjector.setReaderConfiguration(instance, bitmapDrawableLoaderProvider.get());
        CreditsModelInjector.setConfiguration(instance, appConfigurationProvider.get());
    }

    @Override
    public void inject(RedeemManager instance) {
        // The fragment manager slot receives the cached local broadcast manager.
        RedeemManagerAccessor.setFragmentManager(instance, localBroadcastManagerProvider.get());
    }

    // ---- views ----

    @Override
    public void inject(NativeHomeSelectionBar instance) {
        // The selection bar receives the cached live configuration view shared across the
        // component.
        NativeHomeSelectionBarInjector.injectLiveConfigurationListener(instance, configItemsViewProvider.get());
    }

    @Override
    public void injectCoverFlowIssueAdapter(CoverFlowIssueAdapter instance) {
        // Cover flow adapters share the cached billing manager and issue status updater with the
        // fragments below.
        CoverFlowIssueAdapterInjector.setBillingService(instance, billingManagerProvider.get());
        CoverFlowIssueAdapterInjector.setIssueStore(instance, issueStatusUpdaterProvider.get());
    }

    @Override
    public void inject(IssueSelectionPagerAdapter instance) {
        PagerAdapterInjector.setPresenter(instance, listLayoutProvider.get());
    }

    /**
     * Sets no fields; calling it leaves the view holder unchanged.
     */
    @Override
    public void inject(LocalIssueViewHolder instance) {
    }

    @Override
    public void inject(StoreIssueViewHolder instance) {
        StoreIssueViewHolderInjector.setFeatureFlags(instance, appConfigurationProvider.get());
        // The purchase status slot is resolved through the unscoped purchase manager binding at
        // the moment of injection, alongside the cached app configuration.
        StoreIssueViewHolderInjector.setPurchaseStatus(instance, purchaseManagerProvider.get());
    }

    @Override
    public void inject(CachedApiUrlImageView instance) {
        // Both cached image view types share the cached bitmap image loader and configuration
        // view; the API variant additionally gets the cached auth info.
        CachedUrlImageViewInjector.setImageLoader(instance, bitmapImageLoaderProvider.get());
        CachedUrlImageViewInjector.setConfiguration(instance, configItemsViewProvider.get());
        CachedApiUrlImageViewInjector.setSession(instance, authInfoProvider.get());
    }

    @Override
    public void inject(CachedUrlImageView instance) {
        CachedUrlImageViewInjector.setImageLoader(instance, bitmapImageLoaderProvider.get());
        CachedUrlImageViewInjector.setConfiguration(instance, configItemsViewProvider.get());
    }

    @Override
    public void inject(CustomToolbar instance) {
        // All five values are single() bindings, so every toolbar shares its image loader,
        // configuration, drawable loader, layout provider and page controller with the rest of the
        // screen.
        CustomToolbarInjector.setImageLoader(instance, bitmapImageLoaderProvider.get());
        CustomToolbarInjector.setConfiguration(instance, configItemsViewProvider.get());
        CustomToolbarInjector.setDrawableFactory(instance, bitmapDrawableLoaderProvider.get());
        CustomToolbarInjector.setHost(instance, listLayoutProvider.get());
        CustomToolbarInjector.setPageController(instance, pageControllerProvider.get());
    }

    @Override
    public void inject(IssuePreviewTextView instance) {
        IssuePreviewTextViewInjector.setInit(instance, readerCallbacksProvider.get());
    }

    @Override
    public void inject(NewsstandBottomBar instance) {
        // The bottom bar receives the cached app configuration, reader callbacks over the cached
        // navigator, the cached publication repository and the cached layout provider.
        NewsstandBottomBarInjector.setToolbarConfig(instance, appConfigurationProvider.get());
        NewsstandBottomBarInjector.setBottomBarListener(instance, readerCallbacksProvider.get());
        NewsstandBottomBarInjector.setNavigator(instance, publicationRepositoryProvider.get());
        NewsstandBottomBarInjector.setHomePresenter(instance, listLayoutProvider.get());
    }

    @Override
    public void inject(ProductPriceTextView instance) {
        // The price view takes the cached publication repository, configuration, broadcast manager
        // and issue status updater.
        ProductPriceTextViewInjector.setDataManager(instance, publicationRepositoryProvider.get());
        ProductPriceTextViewInjector.setConfig(instance, appConfigurationProvider.get());
        ProductPriceTextViewInjector.setLocalBroadcastManager(instance, localBroadcastManagerProvider.get());
        ProductPriceTextViewInjector.setBillingHelper(instance, issueStatusUpdaterProvider.get());
    }

    @Override
    public void inject(SlidingTabLayout instance) {
        SlidingTabLayoutInjector.setConfigItems(instance, configItemsViewProvider.get());
        SlidingTabLayoutInjector.setLayoutProvider(instance, listLayoutProvider.get());
        SlidingTabLayoutInjector.setDrawableLoader(instance, bitmapDrawableLoaderProvider.get());
    }

    @Override
    public void injectBannerWebView(BannerWebView instance) {
        // The banner's link tracker is the cached event tracker.
        BannerWebViewInjector.setLinkTracker(instance, eventTrackerProvider.get());
    }

    @Override
    public void inject(PurchaseButton instance) {
        // The purchase repository slot receives the issue list interactor from HighlightFactory's
        // provider, which is not wrapped in single() here; the billing connector is the cached
        // billing manager.
        PurchaseButtonInjector.setPurchaseRepository(instance, issueListInteractorProvider.get());
        PurchaseButtonInjector.setBillingConnector(instance, billingManagerProvider.get());
    }

    @Override
    public void inject(ArticleTextView instance) {
        ArticleTextViewInjector.setConfigItems(instance, configItemsViewProvider.get());
        // The article view takes the cached configuration view and an SSO presenter from the
        // unscoped provider.
        ArticleTextViewInjector.setPresenter(instance, ssoPresenterProvider.get());
    }

    @Override
    public void inject(LogoImageView instance) {
        LogoImageViewInjector.setConfiguration(instance, appConfigurationProvider.get());
    }

    @Override
    public void injectActivityFragment(SinglePurchaseView instance) {
        // The single-purchase view gets the cached event tracker and live configuration view.
        SinglePurchaseViewInjector.injectAnalytics(instance, eventTrackerProvider.get());
        SinglePurchaseViewInjector.injectLiveConfigurationListener(instance, configItemsViewProvider.get());
    }

    // ---- fragments (BaseFragment members first, then the fragment's own) ----

    @Override
    public void injectBaseFragment(BaseFragment instance) {
        // Called first by the FeedDetailsFragment, FeedFragment, IssueDetailsFragment,
        // NewstandTabbedContainerFragment, PublicationSelectionFragment, SPAppListFragment,
        // SPLoginFragment and WebContentLiveFragment injections; the other fragment methods below
        // do not call it.
        BaseFragmentInjector.setAppStore(instance, readerCallbacksProvider.get());
        BaseFragmentInjector.setEventTracker(instance, eventTrackerProvider.get());
    }

    @Override
    public void inject(ContactUsDialogFragment instance) {
        ContactUsDialogFragmentInjector.setConfiguration(instance, appConfigurationProvider.get());
        // The presenter factory is created and queried once per injection, and its lambda builds a
        // new ContactRepository over the service binding, dispatcher and runner whenever the
        // factory calls it, so nothing is cached between dialogs here.
        ContactUsDialogFragmentInjector.setPresenter(instance, ContactUsPresenterFactory.newInstance(
                () -> new ContactRepository(ralsaviaServiceProvider.get(), taskDispatcherProvider.get(),
                        taskRunnerProvider.get())).get());
        ContactUsDialogFragmentInjector.setTintManager(instance, configItemsViewProvider.get());
    }

    @Override
    public void inject(CouponFragment instance) {
        // A new DialogPresenter per fragment, wrapped around the cached RedeemManager that
        // RedeemCouponCommand also holds.
        CouponFragmentInjector.setCouponPresenter(instance, new DialogPresenter(redeemManagerProvider.get()));
    }

    @Override
    public void inject(CreditsDialogFragment instance) {
        // The credits dialog receives the cached configuration view and app configuration.
        CreditsDialogFragmentInjector.setTintManager(instance, configItemsViewProvider.get());
        CreditsDialogFragmentInjector.setConfiguration(instance, appConfigurationProvider.get());
    }

    @Override
    public void inject(FeedDetailsFragment instance) {
        injectBaseFragment(instance);
        // The font provider is the cached font manager that SPApplication also holds.
        FeedDetailsFragmentInjector.setFontProvider(instance, fontManagerProvider.get());
        FeedDetailsFragmentInjector.setThemeManager(instance, configItemsViewProvider.get());
    }

    @Override
    public void inject(FeedFragment instance) {
        injectBaseFragment(instance);
        // The feed presenter and its FeedRepository are created here for each fragment, so feed
        // state is not shared between FeedFragment instances.
        FeedFragmentInjector.setPresenter(instance, new IssueFeedPresenter(
                new FeedRepository(ralsaviaServiceProvider.get(), taskDispatcherProvider.get(),
                        taskRunnerProvider.get())));
        FeedFragmentInjector.setFragmentNavigator(instance, nativeHomeViewProvider.get());
        FeedFragmentInjector.setAppConfig(instance, appConfigurationProvider.get());
        FeedFragmentInjector.setThemeManager(instance, configItemsViewProvider.get());
        // The refresh controller comes from a fresh provideConfirmationHelper call.
        FeedFragmentInjector.setRefreshController(instance, confirmationHelperProvider.get());
    }

    @Override
    public void inject(IssueDetailsFragment instance) {
        injectBaseFragment(instance);
        IssueDetailsFragmentInjector.setViewColorizer(instance, configItemsViewProvider.get());
        IssueDetailsFragmentInjector.setAnalytics(instance, purchaseManagerProvider.get());
        IssueDetailsFragmentInjector.setConfiguration(instance, appConfigurationProvider.get());
        IssueDetailsFragmentInjector.setBillingService(instance, billingManagerProvider.get());
        IssueDetailsFragmentInjector.setFragmentHelper(instance, listLayoutProvider.get());
        IssueDetailsFragmentInjector.setLocalBroadcaster(instance, localBroadcastManagerProvider.get());
        // The reader launcher comes from getTableOfContentsView(), which asks the module on each
        // injection.
        IssueDetailsFragmentInjector.setReaderLauncher(instance, getTableOfContentsView());
        IssueDetailsFragmentInjector.setReaderCallbacks(instance, readerCallbacksProvider.get());
        IssueDetailsFragmentInjector.setAccessPolicy(instance, appConfigurationProvider.get());
        IssueDetailsFragmentInjector.setPreferences(instance, issueStatusUpdaterProvider.get());
    }

    @Override
    public void inject(MainPublicationIssueSelectionFragment instance) {
        // The selection presenter is created here with its no-argument constructor; its own fields
        // are set by inject(MainPublicationIssueSelectionPresenter) when that is called for it,
        // and this method does not make that call.
        MainPublicationIssueSelectionFragmentInjector.setSelectionPresenter(instance, new MainPublicationIssueSelectionPresenter());
        MainPublicationIssueSelectionFragmentInjector.setLoaderController(instance, configItemsViewProvider.get());
        MainPublicationIssueSelectionFragmentInjector.setTemplateProvider(instance, listLayoutProvider.get());
        MainPublicationIssueSelectionFragmentInjector.setReaderSettings(instance, readerCallbacksProvider.get());
        MainPublicationIssueSelectionFragmentInjector.setBillingService(instance, billingManagerProvider.get());
        MainPublicationIssueSelectionFragmentInjector.setAnalytics(instance, ralsaviaServiceProvider.get());
        MainPublicationIssueSelectionFragmentInjector.setConfirmationHelper(instance, confirmationHelperProvider.get());
        MainPublicationIssueSelectionFragmentInjector.setDownloadManager(instance, issueStatusUpdaterProvider.get());
        MainPublicationIssueSelectionFragmentInjector.setAppConfiguration(instance, appConfigurationProvider.get());
        // The download queue slot receives the cached task dispatcher and the issue data store
        // slot the cached issue archive.
        MainPublicationIssueSelectionFragmentInjector.setDownloadQueue(instance, taskDispatcherProvider.get());
        MainPublicationIssueSelectionFragmentInjector.setIssueDataStore(instance, issueArchiveProvider.get());
        MainPublicationIssueSelectionFragmentInjector.setAppContext(instance, contextProvider.get());
    }

    @Override
    public void inject(NewstandTabbedContainerFragment instance) {
        injectBaseFragment(instance);
        NewstandTabbedContainerFragmentInjector.setLocalBroadcastManager(instance, localBroadcastManagerProvider.get());
        NewstandTabbedContainerFragmentInjector.setLayoutHelper(instance, listLayoutProvider.get());
        // Gets its own result of providePublicationListPresenter, separate from the one made for
        // PPNativeHomeActivity unless the module returns a shared object.
        NewstandTabbedContainerFragmentInjector.setPresenter(instance, publicationListPresenterProvider.get());
        NewstandTabbedContainerFragmentInjector.setThemeManager(instance, configItemsViewProvider.get());
        NewstandTabbedContainerFragmentInjector.setAppConfiguration(instance, appConfigurationProvider.get());
    }

    @Override
    public void inject(PublicationSelectionFragment instance) {
        injectBaseFragment(instance);
        // The publication selection presenter comes from IssuePresenterFactory, combining the
        // issue interactor with the shared publication mapper.
        PublicationSelectionFragmentInjector.setPresenter(instance, issuePresenterProvider.get());
        PublicationSelectionFragmentInjector.setViewHelper(instance, listLayoutProvider.get());
        PublicationSelectionFragmentInjector.setThemeStyler(instance, configItemsViewProvider.get());
    }

    @Override
    public void inject(PurchaseRestoreFragment instance) {
        PurchaseRestoreFragmentInjector.setStore(instance, readerCallbacksProvider.get());
        // The purchase manager slot receives the cached bitmap drawable loader.
        PurchaseRestoreFragmentInjector.setPurchaseManager(instance, bitmapDrawableLoaderProvider.get());
        PurchaseRestoreFragmentInjector.setConfiguration(instance, appConfigurationProvider.get());
    }

    @Override
    public void inject(SPAppListFragment instance) {
        injectBaseFragment(instance);
        // Shares the cached content presenter with the splash screen and the reside menu
        // presenter.
        SPAppListFragmentInjector.setPresenter(instance, contentPresenterProvider.get());
        SPAppListFragmentInjector.setDialogHelper(instance, confirmationHelperProvider.get());
    }

    @Override
    public void inject(SPLoginFragment instance) {
        // Only the base fields; nothing else is set for the login fragment.
        injectBaseFragment(instance);
    }

    @Override
    public void inject(SPTableOfContentsDialogFragment instance) {
        SPTableOfContentsDialogFragmentInjector.setReaderLauncher(instance, readerCallbacksProvider.get());
        // The table of contents presenter comes from IssueListPresenterFactory over the issue
        // detail interactor provider.
        SPTableOfContentsDialogFragmentInjector.setPresenter(instance, issueListPresenterProvider.get());
        SPTableOfContentsDialogFragmentInjector.setCoverUrlBuilder(instance, urlResolverProvider.get());
        SPTableOfContentsDialogFragmentInjector.setThemeManager(instance, configItemsViewProvider.get());
        // The adapter factory is requested from the module on each injection, with no provider
        // field in between.
        SPTableOfContentsDialogFragmentInjector.setTocAdapterFactory(instance, AdapterFactory.provideNonNull(appModule));
    }

    @Override
    public void inject(SearchNewsstandDialogFragment instance) {
        SearchNewsstandDialogFragmentInjector.setSearchPresenter(instance, searchNewsstandPresenterProvider.get());
        // The image loader slot receives a fresh issue action launcher from the unscoped provider.
        SearchNewsstandDialogFragmentInjector.setImageLoader(instance, issueActionLauncherProvider.get());
    }

    @Override
    public void inject(SettingsFragment instance) {
        SettingsFragmentInjector.setImageProvider(instance, bitmapDrawableLoaderProvider.get());
        SettingsFragmentInjector.setConfiguration(instance, appConfigurationProvider.get());
        SettingsFragmentInjector.setThemeManager(instance, configItemsViewProvider.get());
        SettingsFragmentInjector.setBroadcastManager(instance, localBroadcastManagerProvider.get());
        SettingsFragmentInjector.setStorageHelper(instance, storageManagerProvider.get());
        // The push manager slot receives the cached notification setup that SPApplication also
        // holds; the storage helper is the cached storage manager shared with PageCache.
        SettingsFragmentInjector.setPushManager(instance, notificationSetupProvider.get());
    }

    @Override
    public void inject(SubscriptionFragment instance) {
        // The model slot receives a billing presenter from the factory provider; the data store
        // slot receives the cached event tracker.
        SubscriptionFragmentInjector.setModel(instance, billingPresenterProvider.get());
        SubscriptionFragmentInjector.setDataStore(instance, eventTrackerProvider.get());
    }

    @Override
    public void inject(WebContentLiveFragment instance) {
        // Only the base fields.
        injectBaseFragment(instance);
    }

    @Override
    public void injectArchiveIssueSelectionFragmentTablet(ArchiveIssueSelectionFragmentTablet instance) {
        // A new IssueSelectionPresenter per fragment, combining a fresh issue action launcher with
        // the cached app configuration, billing manager and broadcast manager.
        ArchiveFragmentInjector.setSelectionPresenter(instance, new IssueSelectionPresenter(issueActionLauncherProvider.get(),
                appConfigurationProvider.get(), billingManagerProvider.get(), localBroadcastManagerProvider.get()));
        ArchiveFragmentInjector.setIssueRepository(instance, readerCallbacksProvider.get());
        ArchiveFragmentInjector.setConfiguration(instance, configItemsViewProvider.get());
        ArchiveFragmentInjector.setIssueModelFactory(instance, libraryIssueFactoryProvider.get());
        ArchiveFragmentInjector.setPanelPresenter(instance, listLayoutProvider.get());
    }

    @Override
    public void injectArchiveIssueSelectionFragment(ArchiveIssueSelectionFragment instance) {
        ArchiveIssueSelectionFragmentInjector.setConfiguration(instance, configItemsViewProvider.get());
        ArchiveIssueSelectionFragmentInjector.setReaderSettings(instance, readerCallbacksProvider.get());
        ArchiveIssueSelectionFragmentInjector.setContentRepository(instance, publicationRepositoryProvider.get());
        ArchiveIssueSelectionFragmentInjector.setPresenterFactory(instance, libraryIssueFactoryProvider.get());
        ArchiveIssueSelectionFragmentInjector.setStringProvider(instance, listLayoutProvider.get());
        // A new DefaultIssueActionsPresenter per fragment around a fresh issue action launcher.
        ArchiveIssueSelectionFragmentInjector.setIssueSelectionPresenter(instance,
                new DefaultIssueActionsPresenter(issueActionLauncherProvider.get()));
    }

    @Override
    public void inject(NativeHomeNewsstandFragment instance) {
        // The newsstand fragment gets the cached layout provider and live configuration view.
        FragmentConfigInjector.setTemplateManager(instance, listLayoutProvider.get());
        FragmentConfigInjector.setLiveConfigurationListener(instance, configItemsViewProvider.get());
    }

    @Override
    public void inject(PaywallDialogFragment instance) {
        // Every paywall dialog receives the one cached paywall presenter, together with the SSO
        // and billing presenters fixed inside it at its first get().
        PaywallDialogFragmentInjector.setPresenter(instance, paywallPresenterProvider.get());
        PaywallDialogFragmentInjector.setLiveConfiguration(instance, configItemsViewProvider.get());
    }

    @Override
    public void inject(SSOFragment instance) {
        SSOFragmentInjector.injectViewPresenter(instance, listLayoutProvider.get());
        SSOFragmentInjector.injectSessionState(instance, ssoPresenterProvider.get());
        // The SSO presenter and SSO login presenter come from providers not wrapped in single()
        // here; the navigator slot receives the cached event tracker.
        SSOFragmentInjector.injectSsoPresenter(instance, ssoLoginPresenterProvider.get());
        SSOFragmentInjector.injectNavigator(instance, eventTrackerProvider.get());
    }

    @Override
    public void inject(SSOLoginFragment instance) {
        // The SSO login fragment receives only the cached app configuration.
        SSOLoginFragmentInjector.injectConfiguration(instance, appConfigurationProvider.get());
    }

    @Override
    public void inject(SSOProfileFragment instance) {
        // The profile fragment shares the cached bitmap image loader, configuration and drawable
        // loader; its presenter slot receives a billing presenter.
        SSOProfileFragmentInjector.injectImageLoader(instance, bitmapImageLoaderProvider.get());
        SSOProfileFragmentInjector.injectConfiguration(instance, appConfigurationProvider.get());
        SSOProfileFragmentInjector.injectDrawableLoader(instance, bitmapDrawableLoaderProvider.get());
        SSOProfileFragmentInjector.injectPresenter(instance, billingPresenterProvider.get());
    }

    // ---- ComponentInjector: the reader screens and helpers ----

    @Override
    public void injectMainReaderActivity(MainReaderActivity instance) {
        // The reader activity gets only the cached page controller.
        MainReaderActivity_MembersInjector.injectModel(instance, pageControllerProvider.get());
    }

    @Override
    public void injectFragmentWebViewClient(FragmentWebViewClient instance) {
        // Both web view clients get their URL handler factory from getUrlHandlerFactory(), one
        // module call per injection.
        WebViewClientBinder.setUrlHandlerFactory(instance, getUrlHandlerFactory());
    }

    @Override
    public void injectGapViewClient(GapViewClient instance) {
        GapViewClientBinder.setUrlHandlerFactory(instance, getUrlHandlerFactory());
    }

    @Override
    public void injectUrlReceiver(UrlReceiver instance) {
        // From here to the mail platform, the URL receiver and the social and sharing helpers each
        // receive the one cached event tracker.
        UrlReceiverInjector.setActionLogger(instance, eventTrackerProvider.get());
    }

    @Override
    public void injectFacebookPlatform(FacebookPlatform instance) {
        FacebookPlatformInjector.injectTracker(instance, eventTrackerProvider.get());
    }

    @Override
    public void injectTwitterSocialPlatformHelper(TwitterSocialPlatformHelper instance) {
        TwitterSocialPlatformHelperAccessor.setAnalytics(instance, eventTrackerProvider.get());
    }

    @Override
    public void injectShareResultForwarder(ShareResultForwarder instance) {
        ActionLoggerInjector.setActionLogger(instance, eventTrackerProvider.get());
    }

    @Override
    public void injectFacebookFeedListener(FacebookFeedListener instance) {
        FacebookFeedListenerInjector.injectTracker(instance, eventTrackerProvider.get());
    }

    @Override
    public void injectMailPlatform(MailPlatform instance) {
        MailPlatformInjector.injectTracker(instance, eventTrackerProvider.get());
    }

    @Override
    public void injectIssueLoadTask(IssueLoadTask instance) {
        // The issue target slot receives the cached issue builder.
        IssueLoadTaskInjector.setIssueTarget(instance, issueBuilderProvider.get());
    }

    /**
     * No fields are set for the issue archive; the call leaves it as it is.
     */
    @Override
    public void injectIssueArchive(IssueArchive instance) {
    }

    @Override
    public void injectPPConfiguration(PPConfiguration instance) {
        // The content loader is the unscoped image loader binding, so each PPConfiguration
        // injected gets the result of a new provideIssueFrom call over the cached API object.
        com.ralsavia.reader.model.ConfigurationBinder.setContentLoader(instance, imageLoaderProvider.get());
    }

    @Override
    public void injectArchiveViewHolder(ArchiveViewHolder instance) {
        // The path resolver is the cached URL resolver shared with the issue model factories.
        ViewHolderInjector.injectPathResolver(instance, urlResolverProvider.get());
    }

    @Override
    public void injectFolioVideoPlayerActivity(PPFolioVideoPlayerActivity instance) {
        // The video player, tweet task, downloader, gallery screens and ad view classes in the
        // following methods are given the cached event tracker.
        VideoActivityHelper.setAnalytics(instance, eventTrackerProvider.get());
    }

    @Override
    public void injectPostTweetTask(PostTweetTask instance) {
        PostTweetTaskAccessor.setAnalytics(instance, eventTrackerProvider.get());
    }

    @Override
    public void injectIssueDownloader(IssueDownloader instance) {
        DownloaderAccess.bindStatusListener(instance, eventTrackerProvider.get());
    }

    /**
     * Sets nothing on the home web activity.
     */
    @Override
    public void injectHomeWebActivity(HomeWebActivity instance) {
    }

    @Override
    public void injectGalleryActivity(PPGalleryActivity instance) {
        PPGalleryActivityInjector.setAnalyticsTracker(instance, eventTrackerProvider.get());
    }

    @Override
    public void injectImageGalleryActivity(PPImageGalleryActivity instance) {
        GalleryInjector.injectAnalyticsTracker(instance, eventTrackerProvider.get());
    }

    @Override
    public void injectInterstitialAdActivity(PPInterstitialAdActivity instance) {
        // The interstitial's icon loader is the cached bitmap drawable loader.
        InterstitialInjector.injectIconLoader(instance, bitmapDrawableLoaderProvider.get());
    }

    @Override
    public void injectAdView(PPAdView instance) {
        PPAdViewBinder.bindListener(instance, eventTrackerProvider.get());
    }

    @Override
    public void injectAdViewClient(PPAdViewClient instance) {
        PPAdViewClientBinder.bindListener(instance, eventTrackerProvider.get());
    }

    @Override
    public void injectLinkWebViewClient(LinkWebViewClient instance) {
        // The link client gets the cached URL open handler, the same one the deep link handler
        // provider is built around.
        WebClientInjector.setLinkHandler(instance, urlOpenHandlerProvider.get());
    }

    /**
     * Sets nothing on the view component.
     */
    @Override
    public void injectViewComponent(ViewComponent instance) {
    }

    /**
     * Collects the one required module before the component can be created; calling appModule(...)
     * twice keeps the second module.
     */
    public static final class Builder {
        private AppModule appModule;

        private Builder() {
        }

        /**
         * Rejects null at once through checkNotNull, which throws NullPointerException, so a
         * missing module fails here rather than later inside a provider.
         */
        public Builder appModule(AppModule appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        /**
         * checkBuilderRequirement throws IllegalStateException when appModule(...) was never
         * called; otherwise a new component is made, running initialize() with its own fresh set
         * of single() instances.
         */
        public AppComponent build() {
            Preconditions.checkBuilderRequirement(appModule, AppModule.class);
            return new DaggerAppComponent(appModule);
        }
    }
}
