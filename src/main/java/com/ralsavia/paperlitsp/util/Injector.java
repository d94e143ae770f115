/*
 * Keeps one AppComponent in a static field and exposes a static overload for each target type,
 * which hands the object to the matching member-injection method on that component.
 * inject(AppComponent) has to run before any other call. It registers the component as
 * Dispatcher's delegate and stores it. Every forwarding method except the TrackEventCommand one
 * dereferences the field without a check, so calling one earlier throws NullPointerException. Java
 * picks the overload from the argument's declared type at compile time. A few entry points are
 * named dispatch or setDelegate, and several route to component methods with their own names
 * instead of the overloaded inject.
 */
package com.ralsavia.paperlitsp.util;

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
import com.ralsavia.paperlitsp.di.AppComponent;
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
import com.ralsavia.paperlitsp.app.services.ApiUrlFetcher;
import com.ralsavia.paperlitsp.app.services.BillingRestorer;
import com.ralsavia.paperlitsp.app.services.ReaderModelLoader;
import com.ralsavia.paperlitsp.menu.ReaderMenuBuilder;
import com.ralsavia.reader.support.Dispatcher;

public class Injector extends Dispatcher {

    /**
     * Shared by every method. It is null until inject(AppComponent) runs, and a second call with
     * another component replaces it outright.
     */
    private static AppComponent component;

    /**
     * Sets Dispatcher's delegate before storing the field, so from here on the superclass delegate
     * and these forwarding methods point at the same component.
     */
    public static void inject(AppComponent component){
        Dispatcher.setDelegate(component);
        Injector.component = component;
    }

    /**
     * Uses the component's dedicated injectReaderMenuBuilder method instead of an overloaded
     * inject.
     */
    public static void inject(ReaderMenuBuilder builder) {
        component.injectReaderMenuBuilder(builder);
    }

    /**
     * Plain forwarding. The component's inject overload is chosen by the declared type, so an
     * instance passed through a variable of this type gets this type's injection, whatever its
     * runtime class.
     */
    public static void inject(PublicationSelectionFragment fragment) {
        component.inject(fragment);
    }

    /**
     * BillingServiceController is handed to injectActivityFragment, the same component method used
     * for SinglePurchaseView at the end of the class.
     */
    public static void inject(BillingServiceController controller) {
        component.injectActivityFragment(controller);
    }

    public static void inject(MainPublicationIssueSelectionFragment fragment) {
        component.inject(fragment);
    }

    /**
     * Named dispatch rather than inject, and forwards the tracker to injectSessionTracker.
     */
    public static void dispatch(SessionTracker sessionTracker) {
        component.injectSessionTracker(sessionTracker);
    }

    public static void inject(IssueDetailsFragment fragment) {
        component.inject(fragment);
    }

    /**
     * An argument declared as BaseActivity lands here and goes to injectBaseActivity, not to the
     * component's overloaded inject.
     */
    public static void inject(BaseActivity activity) {
        component.injectBaseActivity(activity);
    }

    public static void inject(SPSignInActivity activity) {
        component.inject(activity);
    }

    public static void inject(SPSplashScreenActivity splashScreenActivity) {
        component.inject(splashScreenActivity);
    }

    /**
     * ResideMenuActivity uses injectResideMenuActivity instead of the overloaded inject.
     */
    public static void inject(ResideMenuActivity resideMenuActivity) {
        component.injectResideMenuActivity(resideMenuActivity);
    }

    public static void inject(PPNativeHomeActivity activity) {
        component.inject(activity);
    }

    public static void inject(NewstandTabbedContainerFragment fragment) {
        component.inject(fragment);
    }

    /**
     * The two cached image views have separate overloads. If one type extends the other, Java
     * still picks the more specific overload for an argument declared as that type.
     */
    public static void inject(CachedUrlImageView imageView) {
        component.inject(imageView);
    }

    public static void inject(CachedApiUrlImageView imageView) {
        component.inject(imageView);
    }


    public static void inject(SPTableOfContentsDialogFragment fragment) {
        component.inject(fragment);
    }

    public static void inject(PaywallDialogFragment fragment) {
        component.inject(fragment);
    }

    public static void inject(SPLoginFragment fragment) {
        component.inject(fragment);
    }

    public static void inject(SPAppListFragment spAppListFragment) {
        component.inject(spAppListFragment);
    }

    /**
     * The tablet and non-tablet archive fragments each go to their own differently named component
     * method; this one calls injectArchiveIssueSelectionFragmentTablet.
     */
    public static void inject(ArchiveIssueSelectionFragmentTablet fragment) {
        component.injectArchiveIssueSelectionFragmentTablet(fragment);
    }

    public static void inject(CreditsDialogFragment creditsDialogFragment) {
        component.inject(creditsDialogFragment);
    }

    public static void inject(ContactUsDialogFragment contactUsDialogFragment) {
        component.inject(contactUsDialogFragment);
    }

    public static void inject(ProductPriceTextView productPriceTextView) {
        component.inject(productPriceTextView);
    }

    public static void inject(ArchiveIssueSelectionFragment fragment) {
        component.injectArchiveIssueSelectionFragment(fragment);
    }

    public static void inject(WebContentLiveFragment webContentLiveFragment) {
        component.inject(webContentLiveFragment);
    }

    /**
     * Takes the BaseFragment type, so any fragment subclass can pass here and reach
     * injectBaseFragment.
     */
    public static void dispatch(BaseFragment fragment) {
        // Because this is named dispatch, it is not part of the inject overload set. A fragment
        // subclass calling inject(this) never falls back here and must call dispatch explicitly to
        // reach injectBaseFragment.
        component.injectBaseFragment(fragment);
    }

    public static void inject(FeedDetailsFragment fragment) {
        component.inject(fragment);
    }

    public static void inject(FeedFragment fragment) {
        component.inject(fragment);
    }

    public static void inject(CouponFragment fragment) {
        component.inject(fragment);
    }

    public static void inject(SSOFragment fragment) {
        component.inject(fragment);
    }

    public static void inject(SubscriptionFragment fragment) {
        component.inject(fragment);
    }

    public static void inject(SSOLoginFragment fragment) {
        component.inject(fragment);
    }

    public static void inject(SSOProfileFragment fragment) {
        component.inject(fragment);
    }

    /**
     * Adapters and view holders are forwarded like the fragments, by their exact declared type.
     */
    public static void inject(IssueSelectionPagerAdapter issueSelectionPagerAdapter) {
        component.inject(issueSelectionPagerAdapter);
    }

    public static void inject(LocalIssueViewHolder localIssueViewHolder) {
        component.inject(localIssueViewHolder);
    }

    public static void inject(SlidingTabLayout slidingTabLayout) {
        component.inject(slidingTabLayout);
    }


    /**
     * CoverUrlResolver is not imported, so it resolves to a type in this same package.
     */
    public static void inject(CoverUrlResolver coverUrlResolver) {
        component.inject(coverUrlResolver);
    }

    public static void inject(IssuePreviewTextView issuePreviewTextView) {
        component.inject(issuePreviewTextView);
    }

    public static void inject(StoreIssueViewHolder storeIssueViewHolder) {
        component.inject(storeIssueViewHolder);
    }

    public static void inject(NewsstandBottomBar newsstandBottomBar) {
        component.inject(newsstandBottomBar);
    }

    /**
     * Each command type from here on has its own overload. A command must be passed with its exact
     * declared type for that overload to be chosen.
     */
    public static void inject(BuyIssueCommand buyIssueCommand) {
        component.inject(buyIssueCommand);
    }

    public static void inject(SelectChannelCommand selectChannelCommand) {
        component.inject(selectChannelCommand);
    }

    public static void inject(OpenConfigItemCommand openConfigItemCommand) {
        component.inject(openConfigItemCommand);
    }

    public static void inject(ReadLatestIssueCommand readLatestIssueCommand) {
        component.inject(readLatestIssueCommand);
    }

    public static void inject(CustomToolbar customToolbar) {
        component.inject(customToolbar);
    }

    public static void inject(OpenNewsstandCommand openNewsstandCommand) {
        component.inject(openNewsstandCommand);
    }

    public static void inject(OpenLatestIssueCommand latestIssueCommand) {
        component.inject(latestIssueCommand);
    }

    public static void inject(OpenAccountCommand openAccountCommand) {
        component.inject(openAccountCommand);
    }

    public static void inject(OpenContactUsCommand openContactUsCommand) {
        component.inject(openContactUsCommand);
    }

    public static void inject(OpenCreditsCommand openCreditsCommand) {
        component.inject(openCreditsCommand);
    }

    public static void inject(RedeemCouponCommand redeemCouponCommand) {
        component.inject(redeemCouponCommand);
    }

    public static void inject(RedeemManager redeemManager) {
        component.inject(redeemManager);
    }

    /**
     * Despite its name, this changes neither Dispatcher's delegate nor the stored component. It
     * only passes the PurchaseHandler to injectCoreComponent.
     */
    public static void setDelegate(PurchaseHandler purchaseHandler) {
        component.injectCoreComponent(purchaseHandler);
    }

    /**
     * Routed to injectCoverFlowIssueAdapter rather than inject.
     */
    public static void inject(CoverFlowIssueAdapter coverFlowIssueAdapter) {
        component.injectCoverFlowIssueAdapter(coverFlowIssueAdapter);
    }

    public static void inject(ConnectivityReceiverRegistrar registrar){
        component.inject(registrar);
    }

    /**
     * BillingRestorer goes through injectModelRepository. The component method's name does not
     * follow the argument type, so check the component before renaming either one.
     */
    public static void inject(BillingRestorer billingRestorer) {
        component.injectModelRepository(billingRestorer);
    }


    /**
     * Routed to injectBannerWebView rather than inject.
     */
    public static void inject(BannerWebView bannerWebView){
        component.injectBannerWebView(bannerWebView);
    }

    /**
     * Presenters are forwarded to the overloaded inject by their concrete class, such as
     * IssueListPresenterImpl.
     */
    public static void inject(IssueListPresenterImpl issueListPresenter){
        component.inject(issueListPresenter);
    }

    public static void inject(OpenBookmarksCommand openBookmarksCommand) {
        component.inject(openBookmarksCommand);
    }

    public static void inject(MainPublicationIssueSelectionPresenter mainPublicationIssueSelectionPresenter) {
        component.inject(mainPublicationIssueSelectionPresenter);
    }

    public static void inject(CreditsModel creditsModel) {
        component.inject(creditsModel);
    }

    public static void inject(PurchaseRestoreFragment purchaseRestoreFragment) {
        component.inject(purchaseRestoreFragment);
    }

    public static void inject(LoadPresenterCommand loadPresenterCommand) {
        component.inject(loadPresenterCommand);
    }

    public static void inject(ResetPresenterCommand resetPresenterCommand) {
        component.inject(resetPresenterCommand);
    }


    public static void inject(PurchaseButton purchaseButton) {
        component.inject(purchaseButton);
    }

    public static void inject(ArticleTextView articleTextView) {
        component.inject(articleTextView);
    }

    public static void inject(LogoImageView logoImageView) {
        component.inject(logoImageView);
    }

    /**
     * One of the dispatch-named entry points; it forwards to injectApiUrlFetcher.
     */
    public static void dispatch(ApiUrlFetcher apiUrlFetcher) {
        component.injectApiUrlFetcher(apiUrlFetcher);
    }

    public static void inject(ShowPresenterCommand showPresenterCommand) {
        component.inject(showPresenterCommand);
    }

    public static void inject(SettingsFragment settingsFragment) {
        component.inject(settingsFragment);
    }

    /**
     * Routed to injectReaderModelLoader.
     */
    public static void inject(ReaderModelLoader readerModelLoader) {
        component.injectReaderModelLoader(readerModelLoader);
    }

    /**
     * The only method that tolerates a missing component. Before inject(AppComponent) runs, the
     * command is left untouched instead of causing a NullPointerException, so whatever the
     * component would set stays unset.
     */
    public static void inject(TrackEventCommand command) {
        if (component != null)
            component.inject(command);
    }

    /**
     * Dispatch-named entry point that forwards to injectIssueStatusUpdater.
     */
    public static void dispatch(IssueStatusUpdater issueStatusUpdater) {
        component.injectIssueStatusUpdater(issueStatusUpdater);
    }

    public static void inject(ArchiveReceiver archiveReceiver){
        component.inject(archiveReceiver);
    }

    public static void inject(OpenNewsstandSearchCommand openNewsstandSearchCommand) {
        component.inject(openNewsstandSearchCommand);
    }

    /**
     * The purchase presenter is passed to injectDownloadManager, another component method whose
     * name differs from the argument type.
     */
    public static void dispatch(IssuePurchasePresenter presenter){
        component.injectDownloadManager(presenter);
    }

    public static void inject(SearchNewsstandPresenter searchNewsstandPresenter) {
        component.inject(searchNewsstandPresenter);
    }

    public static void inject(SearchNewsstandDialogFragment searchNewsstandDialogFragment) {
        component.inject(searchNewsstandDialogFragment);
    }

    /**
     * Takes the SsoCommandBase type, so any command held in a variable of that type lands here.
     */
    public static void inject(SsoCommandBase ssoCommandBase) {
        component.inject(ssoCommandBase);
    }

    public static void inject(ApiTrackingCommand apiTrackingCommand) {
        component.inject(apiTrackingCommand);
    }

    /**
     * RefreshApiCommand uses its own injectRefreshApiCommand method, unlike most commands here.
     */
    public static void inject(RefreshApiCommand refreshApiCommand) {
        component.injectRefreshApiCommand(refreshApiCommand);
    }

    public static void inject(PublicationListCommand publicationListCommand) {
        component.inject(publicationListCommand);
    }

    public static void inject(RestorePurchaseCommand restorePurchaseCommand) {
        component.inject(restorePurchaseCommand);
    }

    public static void inject(NativeHomeSelectionBar view){
        component.inject(view);
    }

    public static void inject(NativeHomeNewsstandFragment fragment){
        component.inject(fragment);
    }

    /**
     * The purchase view is injected via injectActivityFragment.
     */
    public static void inject(SinglePurchaseView purchaseView) {
        component.injectActivityFragment(purchaseView);
    }
}
