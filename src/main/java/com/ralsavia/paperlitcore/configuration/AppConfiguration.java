/*
 * Holds the app's whole configuration as one JSON object and splits it into typed section objects
 * that nearly all getters delegate to. The constructor loads the phone or tablet settings asset
 * and merges any configuration saved for the installed app version. It then builds the sections
 * and loads a legacy configuration from merged.json into PPConfiguration. Later changes come
 * through updateConfiguration, which merges, rebuilds and saves to preferences, or through
 * applyConfigurationJson, which parses, merges and rebuilds without saving. Most getters use their
 * section object without a null check, so they need that section's key to have been present in the
 * data.
 */
package com.ralsavia.paperlitcore.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.paperlitcore.R;
import com.ralsavia.paperlitcore.domain.ConfigEditor;
import com.ralsavia.paperlitcore.domain.Issue;
import com.ralsavia.reader.PPApplication.DisplayType;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.support.JsonDataObject;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Central configuration object for the application.
 *
 */
public class AppConfiguration extends JsonDataObject<AppConfiguration> {

    /**
     * Set by pause() and cleared by resume(); isPaused() only reports it.
     */
    private boolean paused;
    /**
     * Both endpoints come from string resources once, in the constructor, and configuration merges
     * never change them.
     */
    private String appViewerListEndpoint;
    private String appViewerFilterEndpoint;
    /**
     * Holds the credential check result that ConfigurationManager stores through setFlagValue
     * after an update; false until that first happens.
     */
    private boolean flagValue;
    /**
     * Used by readSavedConfiguration for the package version, by every new UserConfiguration and
     * by the bottom toolbar commands.
     */
    private Context context;

    /**
     * Private preferences file named Ralsavia, also opened by ConfigurationManager; here it keeps
     * the saved configuration JSON and the app version code that JSON belongs to.
     */
    private SharedPreferences preferences;

    /**
     * buildSections creates these section objects from the top-level keys; apart from the four it
     * builds once, a section whose key is missing keeps its earlier object, or stays null if the
     * key never appeared.
     */
    private ProjectConfiguration platformConfig;
    private AppConfig billingConfig;
    private PublicationConfig newsstandConfig;
    /**
     * Created alongside newsstandConfig whenever a newsstand key is present; it saves and returns
     * the last opened issue.
     */
    private UserConfiguration newsstandLauncher;
    private ViewerConfiguration readerConfig;
    private UrlConfig whitelistConfig;
    private PrivacyPolicyConfiguration supportConfig;
    private NotifyConfiguration reportsConfig;
    private TokenConfiguration pushConfig;
    private AdsConfiguration advertisingConfig;
    private ChannelsConfiguration feedConfig;
    private ChannelList headersConfig;
    private ItemListConfig webContentsConfig;
    private StartupConfig behavioursConfig;
    private ConfigItemList menuConfig;
    private GalleryConfiguration galleryConfig;
    private CustomBehavioursConfiguration customBehavioursConfig;
    private FeatureConfiguration uiConfig;
    private ModalConfiguration startupConfig;
    private AnalyticsConfig analyticsConfig;
    private ReaderConfiguration paywallConfig;

    /**
     * Create a new instance of {@link AppConfiguration} object.
     *
     * @param aContext The application context.
     */
    public AppConfiguration(Context aContext, DisplayType aDisplayType) {
        // Stored first because readSavedConfiguration and buildSections below both use it.
        context = aContext;

        // The phone or tablet settings asset is the base data that saved and remote configurations
        // are later merged over.
        setData(readSettingsFile(aContext.getAssets(), aDisplayType));

        appViewerListEndpoint = aContext.getString(R.string.appviewer_list_endpoint);
        appViewerFilterEndpoint = aContext.getString(R.string.appviewer_list_filter_endpoint);

        // Must be set before readSavedConfiguration, which reads and may remove entries in it.
        preferences = aContext.getSharedPreferences("Ralsavia", Context.MODE_PRIVATE);

        // Saved data is merged before buildSections so the sections reflect the last persisted
        // configuration rather than the bare asset.
        applySavedConfiguration(readSavedConfiguration());

        buildSections();

        // Runs last because it reads billingConfig and the advertising getters; if either section
        // is missing, the exception is caught in loadLegacyConfiguration and only a warning is
        // logged.
        loadLegacyConfiguration(aContext);
    }

    /**
     * Returns the JSON written by saveConfiguration, or an empty string when nothing is stored or
     * the version code has changed. Example: with stored version 41 and installed 42, it stores
     * 42, removes the saved entry and returns an empty string.
     */
    private String readSavedConfiguration() {
        String savedJson = preferences.getString("SPConfiguration.savedConfiguration", "");
        int savedVersion = getSavedAppVersion();
        // Stays 0 if the package lookup fails; against a stored nonzero code this counts as a
        // version change and discards the saved data.
        int currentVersion = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            currentVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // The saved configuration is discarded when the app version changes
        if (currentVersion != savedVersion) {
            saveAppVersion(currentVersion);
            preferences.edit().remove("SPConfiguration.savedConfiguration").apply();
            savedJson = "";
        }

        return savedJson;
    }

    /**
     * An empty string skips the merge. If merge rejects the saved JSON with
     * IllegalArgumentException, the entry is removed, so the next launch starts from the asset
     * settings alone.
     */
    private void applySavedConfiguration(String savedConfiguration) {
        try {
            if (!TextUtils.isEmpty(savedConfiguration)) {
                merge(savedConfiguration);
            }
        } catch (IllegalArgumentException e) {
            Logger.warn("Exception applying the saved configuration. Removing it for safety");
            preferences.edit().remove("SPConfiguration.savedConfiguration").apply();
        }
    }

    /**
     * Reads the merged.json asset and adds the billing transaction URLs. When the matching flags
     * are on, it also adds the advertising URLs and refresh value, then loads the result into the
     * PPConfiguration singleton. Any failure is logged as a warning and not rethrown, for example
     * a missing asset, invalid JSON or a section that was never built.
     */
    private void loadLegacyConfiguration(Context aContext) {
        AssetManager assetManager = aContext.getAssets();

        try {
            String mergedJson = RalsaviaUtilities.streamToString(assetManager.open("merged.json"), "UTF-8");
            JSONObject mergedData = new JSONObject(mergedJson);
            mergedData.put("billing-inapp-transactions-url", billingConfig.getRegisterTransactionUrl());
            mergedData.put("billing-restore-transactions-url", billingConfig.getRestoreTransactionUrl());
            putIfEnabled(mergedData, isBannerEnabled(), "advertising-banner-url", getBannerUrl());
            putIfEnabled(mergedData, isInterstitialEnabled(), "advertising-interstitial-url", getInterstitialUrl());
            // The refresh value depends on the interstitial flag; it has no flag of its own.
            putIfEnabled(mergedData, isInterstitialEnabled(), "advertising-interstitial-refresh", getInterstitialRefresh());
            PPConfiguration.getInstance().loadFromJson(mergedData.toString());
        } catch (Exception e) {
            Logger.warn("Failed to load the legacy configuration file: " + e.getMessage());
        }
    }

    /**
     * When the flag is false, any value merged.json already holds for the key is left in place.
     */
    private void putIfEnabled(JSONObject data, boolean isEnabled, String key, String value) throws JSONException {
        if (isEnabled) {
            data.put(key, value);
        }
    }

    /**
     * Picks settings.phone for a phone display and settings.tablet for every other display type.
     * An unreadable asset logs an error and returns an empty string, which the constructor still
     * passes to setData.
     */
    private String readSettingsFile(AssetManager aAssetManager, DisplayType aDisplayType) {
        String model = ".tablet";
        if (aDisplayType == DisplayType.DISPLAY_PHONE) {
            model = ".phone";
        }
        try {
            return RalsaviaUtilities.streamToString(aAssetManager.open("settings" + model), "UTF-8");
        } catch (IOException e) {
            Logger.error("Failed to load settings from assets");
            return "";
        }
    }

    /**
     * Stores toString() of the merged data under the key that readSavedConfiguration reads on the
     * next launch, as long as the version code is unchanged.
     */
    private void saveConfiguration() {
        preferences.edit().putString("SPConfiguration.savedConfiguration", toString()).apply();
    }

    /**
     * Applies a remote update in this order: strip billing when platform billing is on, merge,
     * rebuild the sections, then save. A null update, or one that merge rejects, throws before the
     * later steps, which are then skipped and the error is only logged.
     */
    void updateConfiguration(ConfigEditor newJson) {
        try {
            addBillingSection(newJson);
            merge(newJson.toString());
            buildSections();
            saveConfiguration();
        } catch (NullPointerException | IllegalArgumentException e) {
            Logger.error("Error parsing configuration data: " + e.getMessage());
        }
    }

    /**
     * Applies JSON delivered by ConfigurationUpdateReceiver. Unlike updateConfiguration, it
     * neither strips billing nor writes to preferences. Invalid JSON prints a stack trace and
     * skips the merge, but buildSections still runs.
     */
    void applyConfigurationJson(String newJson) {
        JSONObject configuration = null;
        try {
            configuration = new JSONObject(newJson);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (configuration != null) {
            new ConfigJsonParser().parse(configuration);
            merge(configuration.toString());
        }
        buildSections();
    }

    // Drops the billing section from the new configuration when the platform billing is enabled
    private void addBillingSection(ConfigEditor newJson) {
        // Removing the field means the merge below receives no billing data from this update.
        if (isPlatformBillingEnabled()) {
            newJson.removeField("billing");
        }
    }

    /**
     * Called after every merge. Each key that is present gets a fresh section object parsed from
     * its current JSON string, and sections for absent keys keep their previous object.
     */
    private void buildSections() {
        if (hasKey("newsstand")) {
            // The launcher is built from the context alone, not from the section's content, and is
            // recreated on every rebuild while newsstand is present.
            newsstandLauncher = new UserConfiguration(context);
        }

        if (hasKey("behaviours")) {
            behavioursConfig = new StartupConfig().setData(getStringValue("behaviours"));
        }

        if (hasKey("billing")) {
            billingConfig = new AppConfig().load(getStringValue("billing"));
        }

        if (hasKey("advertising")) {
            advertisingConfig = new AdsConfiguration().parse(getStringValue("advertising"));
        }

        if (hasKey("analytics")) {
            analyticsConfig = new AnalyticsConfig().load(getStringValue("analytics"));
        }

        if (hasKey("support")) {
            supportConfig = new PrivacyPolicyConfiguration().setData(getStringValue("support"));
        }

        if (hasKey("whitelist")) {
            whitelistConfig = new UrlConfig().setData(getStringValue("whitelist"));
        }

        if (hasKey("push")) {
            pushConfig = new TokenConfiguration().setData(getStringValue("push"));
        }

        if (hasKey("newsstand")) {
            newsstandConfig = new PublicationConfig().parse(getStringValue("newsstand"));
        }

        if (hasKey("menu")) {
            menuConfig = new ConfigItemList().parse(getStringValue("menu"));
        }

        if (hasKey("feed")) {
            feedConfig = new ChannelsConfiguration().setData(getStringValue("feed"));
        }

        if (hasKey("reader")) {
            readerConfig = new ViewerConfiguration().setData(getStringValue("reader"));
        }

        if (hasKey("webContents")) {
            webContentsConfig = new ItemListConfig().load(getStringValue("webContents"));
        }

        if (hasKey("ui")) {
            uiConfig = new FeatureConfiguration().parse(getStringValue("ui"));
        }

        if (hasKey("gallery")) {
            galleryConfig = new GalleryConfiguration().setData(getStringValue("gallery"));
        }

        if (hasKey("startup")) {
            startupConfig = new ModalConfiguration().setData(getStringValue("startup"));
        }

        // The following sections are built only once
        if (platformConfig == null) {
            // These four are built without a hasKey check, and because later rebuilds never
            // replace them, changes made through setPlatformBundleId and setPlatformUrl stay in
            // effect.
            platformConfig = new ProjectConfiguration().setData(getStringValue("platform"));
        }

        if (reportsConfig == null) {
            reportsConfig = new NotifyConfiguration().parse(getStringValue("reports"));
        }

        if (paywallConfig == null) {
            paywallConfig = new ReaderConfiguration().parse(getStringValue("paywall"));
        }

        if (customBehavioursConfig == null) {
            customBehavioursConfig = new CustomBehavioursConfiguration().loadCustomBehaviours(getStringValue("customBehaviours"));
        }

        if (hasKey("headers")) {
            headersConfig = new ChannelList().setData(getStringValue("headers"));
        }
    }

    public boolean isNewsstandAvailable() {
        return newsstandConfig.isIssuePreviewEnabled();
    }

    public boolean isNewsstandInactive() {
        return !newsstandConfig.isHidesIssuePrice();
    }

    /**
     * Returns the DPM update token of the custom behaviours configuration.
     *
     * @return DPM update token.
     */
    public String getCustomBehaviours() {
        return customBehavioursConfig.getDpmUpdateToken();
    }

    public String getStartupImageUrl() {
        return startupConfig.getSetupUrl();
    }

    public String getStartupTextUrl() {
        return startupConfig.getShouldShowModalUrl();
    }

    public String getStartupLogoUrl() {
        return startupConfig.getModalDismissUrl();
    }

    /**
     * Returns the application startup behaviour.
     *
     * @return URL to open.
     */
    public String getBehaviourUrl() {
        return behavioursConfig.getStartUrl();
    }

    public boolean isBehaviourEnabled() {
        return behavioursConfig.isShowPublicationListAtStartup();
    }

    /**
     * Returns the URL of the feed channels.
     *
     * @return URL of the feed channels.
     */
    public String getFeedChannelsUrl() {
        return feedConfig.getChannelsUrl();
    }

    /**
     * Returns the URL of the feed channel items.
     *
     * @return URL of the feed channel items.
     */
    public String getFeedItemsUrl() {
        return feedConfig.getChannelItemsUrl();
    }

    public List<ToolbarCommand> getFeedCommands() {
        return toCommands(feedConfig);
    }

    public List<ToolbarCommand> getNewsstandCommands() {
        return toCommandsWithContext(newsstandConfig);
    }

    public List<ToolbarCommand> getNewsstandToolbarCommands() {
        return toCommands(newsstandConfig);
    }

    public List<ToolbarCommand> getWebContentsCommands() {
        return toCommands(webContentsConfig);
    }

    public List<ToolbarCommand> getReaderCommands() {
        return toCommands(readerConfig);
    }

    public String getReaderUrl() {
        return readerConfig.getPdfSearchUrl();
    }

    /**
     * Returns an empty list when the section holds no data and the shared toolbar commands
     * otherwise; the section object itself must be non-null.
     */
    private List<ToolbarCommand> toCommands(JsonDataObject dataObject) {
        if (!dataObject.hasData()) {
            return Collections.emptyList();
        }

        return ToolbarCommands.getToolbarCommands(dataObject);
    }

    /**
     * Same empty-data rule, but it builds the bottom toolbar commands, which also receive the
     * context and this configuration.
     */
    private List<ToolbarCommand> toCommandsWithContext(JsonDataObject dataObject) {
        if (!dataObject.hasData()) {
            return Collections.emptyList();
        }

        return ToolbarCommands.getBottomToolbarCommands(context, this, dataObject);
    }

    /***
     * Returns the list of web content entries.
     *
     * @return a list of {@link ItemConfig} representing web content entries.
     */
    public List<ItemConfig> getWebContentsEntries() {
        // A disabled web contents section yields an empty list whatever items it holds.
        return webContentsConfig.isEnabled() ? webContentsConfig.getItems() : Collections.<ItemConfig>emptyList();
    }

    /***
     * Returns the configuration for the main application Menu.
     *
     * @return a list of menu items.
     */
    public ConfigItemList getMenuConfig() {
        return menuConfig;
    }

    /**
     * Checks if the application configuration is currently paused.
     *
     * @return {@code true} if it is, {@code false} otherwise.
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * Pauses the application configuration.
     */
    public void pause() {
        paused = true;
    }

    /**
     * Resume the application configuration after a {@link #pause()} invocation.
     */
    public void resume() {
        paused = false;
    }

    public String getNewsstandProductId() {
        return newsstandConfig.getIssuesUrl();
    }

    public String getNewsstandSubscriptionUrl() {
        return newsstandConfig.getSearchUrl();
    }

    public String getBillingKey() {
        return billingConfig.getAccountLoginUrl();
    }

    /**
     * Joins the billing server processing URL and the platform project id with a slash, so base
     * and p7 give base/p7; a null part appears as the text null.
     */
    public String getBillingEndpoint() {
        return billingConfig.getServerProcessingUrl() + "/" + getPlatformBundleId();
    }

    public boolean isBillingTestMode() {
        return billingConfig.isServerProcessingEnabled();
    }

    public String getBillingMerchantId() {
        return billingConfig.getProcessUrl();
    }

    /**
     * Returns the billing value associated to the given key.
     *
     * @return The billing value.
     */
    public String getBillingValueForKey(String key) {
        return billingConfig.getFormValue(key);
    }

    public String getBillingPublicKey() {
        return billingConfig.getAccountLogoutUrl();
    }

    public String getNewsstandAppId() {
        return newsstandConfig.getIssuesPagesUrl();
    }

    public String getNewsstandSecret() {
        return newsstandConfig.getIssueVariantPagesUrl();
    }

    public String getNewsstandLanguage() {
        return newsstandConfig.getPublicationsUrl();
    }

    public String getNewsstandRegistrationUrl() {
        return newsstandConfig.getVariantAssetsUrl();
    }

    public boolean isSupportEnabled() {
        return supportConfig.isPrivacyPolicyAvailable();
    }

    public String getSupportUrl() {
        return supportConfig.getPrivacyPolicyUrl();
    }

    public String getPlatformTrackingId() {
        return platformConfig.getConfigurationUrl();
    }

    public String getPlatformApiKey() {
        return platformConfig.getSessionTokenRequestUrl();
    }

    public boolean isPlatformBillingEnabled() {
        return platformConfig.isAppPreviewer();
    }

    public String getPlatformUrl() {
        return platformConfig.getApiTokens();
    }

    public String getPlatformBundleId() {
        return platformConfig.getProjectId();
    }

    public String getPlatformSecret() {
        return platformConfig.getBundleDisplayName();
    }

    public String getPlatformName() {
        return platformConfig.getSessionTokenRevokeUrl();
    }

    public List<String> getNewsstandProductIds() {
        return newsstandConfig.getTemplates();
    }

    public String getSponsorCustomerUrl() {
        return advertisingConfig.getSponsorCustomerUrl();
    }

    public boolean isAdvertisingEnabled() {
        return advertisingConfig.isSponsorEnabled();
    }

    private String getInterstitialUrl() {
        return advertisingConfig.getInterstitialCustomerUrl();
    }

    private String getInterstitialRefresh() {
        return advertisingConfig.getInterstitialRefresh();
    }

    private boolean isInterstitialEnabled() {
        return advertisingConfig.isInterstitialEnabled();
    }

    public String getBannerUrl() {
        return advertisingConfig.getBannerCustomerUrl();
    }

    private boolean isBannerEnabled() {
        return advertisingConfig.isBannerEnabled();
    }

    public boolean isAdvertisingTestMode() {
        return advertisingConfig.hasNewsstandBanners();
    }

    public ArrayList<String> getAdvertisingWhitelist() {
        return advertisingConfig.getNewsstandBannerUrls();
    }

    public String getAppViewerListEndpoint() {
        return appViewerListEndpoint;
    }

    public String getAppViewerFilterEndpoint() {
        return appViewerFilterEndpoint;
    }

    public String getBillingProductUrl() {
        return billingConfig.getInAppPurchaseKey();
    }

    public String getBillingInAppTransactionsUrl() {
        return billingConfig.getAccountTransactionsUrl();
    }

    public String getBillingRestoreTransactionsUrl() {
        return billingConfig.getCouponsUrl();
    }

    public List<String> getBillingSkus() {
        return billingConfig.getEnabledTypes();
    }

    public String getBillingPurchaseUrl() {
        return billingConfig.getInAppReceiptUrl();
    }

    public LoginConfiguration getLoginConfig(String name) {
        return billingConfig.getForm(name);
    }

    public String getBillingSubscriptionUrl() {
        return billingConfig.getAccountSyncUrl();
    }

    public String getBillingSubscriptionTerms() {
        return billingConfig.getDeviceRegisterUrl();
    }

    public String getBillingRegistrationUrl() {
        return billingConfig.getDeviceUnregisterUrl();
    }

    public String getBillingRedeemUrl() {
        return billingConfig.getInAppPurchaseUrl();
    }

    public boolean isBillingAvailable() {
        return billingConfig.isInAppPurchaseEnabled();
    }

    /**
     * True only when platform billing is off and the billing section reports account login
     * enabled.
     */
    public boolean isBillingAlternative() {
        return !isPlatformBillingEnabled() && billingConfig.isAccountLoginEnabled();
    }

    public String getPushSenderId() {
        return pushConfig.getTokenUrl();
    }

    /**
     * Always returns the empty string; no configuration value is read.
     */
    public String getDefaultPushToken() {
        return "";
    }

    public String getSupportContactUrl() {
        return supportConfig.getUrl();
    }

    public boolean isFlagSet() {
        return flagValue;
    }

    public String getWhitelistUrl() {
        return whitelistConfig.getUrl();
    }

    void setFlagValue(boolean toggle) {
        flagValue = toggle;
    }

    /**
     * ConfigurationManager calls this and setPlatformUrl with the ids stored in preferences before
     * it fetches that project's configuration.
     */
    public void setPlatformBundleId(String aProjectId) {
        platformConfig.setProjectId(aProjectId);
    }

    /**
     * Stores the bundle id read from preferences as the platform session token.
     */
    void setPlatformUrl(String aBundleId) {
        platformConfig.setSessionToken(aBundleId);
    }

    /**
     * Defaults to -1 when no version was ever stored, so the first launch always counts as a
     * version change.
     */
    private int getSavedAppVersion() {
        return preferences.getInt("SPConfiguration.appVersion", -1);
    }

    private void saveAppVersion(int version) {
        preferences.edit().putInt("SPConfiguration.appVersion", version).apply();
    }

    public boolean isUiMenuEnabled() {
        return uiConfig.isPaywall();
    }

    public ArrayList<ReaderConfiguration.PaywallType> getPaywallPlans() {
        return paywallConfig.getPaywalls();
    }

    public String getPaywallTitle() {
        return paywallConfig.getLoginTitle();
    }

    public String getPaywallSubtitle() {
        return paywallConfig.getLoginDescription();
    }

    public String getPaywallButtonText() {
        return paywallConfig.getRegistrationTitle();
    }

    public String getPaywallTermsUrl() {
        return paywallConfig.getRegistrationDescription();
    }

    public boolean isUiTabletMode() {
        return uiConfig.isPoweredByLogo();
    }

    public boolean isBillingSandbox() {
        return billingConfig.isCouponsEnabled();
    }

    public String getGalleryUrl() {
        return galleryConfig.getGalleryUrl();
    }

    /**
     * Records the issue and display details in the newsstand launcher and saves them; a newsstand
     * section must have been present.
     */
    public void openReader(String aIssueId, String aIssueUrl, DisplayMetrics metrics, DisplayType displayType) {
        newsstandLauncher.setLastIssue(aIssueId, aIssueUrl, metrics, displayType).save();
    }

    public Issue getLastIssue(DisplayMetrics aMetrics, DisplayType aDisplayType) {
        return newsstandLauncher.getLastIssue(aMetrics, aDisplayType);
    }

    public String getReportsUrl() {
        return reportsConfig.getNotifyDownloadUrl();
    }

    /**
     * True if in-app purchase is enabled or the account-login billing of isBillingAlternative
     * applies.
     */
    public boolean hasBillingOption() {
        return isBillingAvailable() || isBillingAlternative();
    }

    public boolean isReaderAutoOpen() {
        return readerConfig.isFolioZoomForced();
    }

    public boolean isPaywallBlocking() {
        return paywallConfig != null && !paywallConfig.isSubscriptionsExpirationDateShown();
    }

    /**
     * Needs the analytics section to exist, while the other analytics getters below return false
     * or null when it never appeared.
     */
    public boolean isAnalyticsTracking() {
        return analyticsConfig.isAccengageEnabled();
    }

    public String getAnalyticsKey() {
        // Returns the Google tracking id only when the analytics section exists and Google
        // tracking is enabled, otherwise null.
        return analyticsConfig != null && isAnalyticsReady() ? analyticsConfig.getGoogleTrackingId() : null;
    }

    private boolean isAnalyticsReady() {
        return analyticsConfig != null && analyticsConfig.isGoogleEnabled();
    }

    public boolean isAnalyticsActive() {
        return analyticsConfig != null && analyticsConfig.isFlurryEnabled();
    }

    public String getAnalyticsId() {
        return isAnalyticsActive() ? analyticsConfig.getFlurryApiKey() : null;
    }

    public boolean isAnalyticsDebug() {
        return analyticsConfig != null && analyticsConfig.isNetMetrixEnabled();
    }

    public String getAnalyticsSecret() {
        return analyticsConfig != null ? analyticsConfig.getNetMetrixLanguage() : null;
    }

    public String getAnalyticsWebUrl() {
        return analyticsConfig != null ? analyticsConfig.getNetMetrixOfferName() : null;
    }

    public boolean isAnalyticsSampling() {
        return analyticsConfig != null && analyticsConfig.isCaldalinEnabled();
    }

    public AnalyticsConfig getAnalyticsConfig() {
        return analyticsConfig;
    }

    public boolean isNewsstandAutoRenew() {
        // Both auto-renew getters accept a missing newsstand section, returning false and null.
        return newsstandConfig != null && newsstandConfig.hasIssueDownloadAuthorization();
    }

    public String getNewsstandAutoRenewUrl() {
        return newsstandConfig != null ? newsstandConfig.getIssueDownloadAuthorization() : null;
    }

    public boolean isHeaderEnabled() {
        return headersConfig != null && headersConfig.isEnabled();
    }

    /**
     * Scans the header channels in order and stops at the first enabled one; no headers section,
     * no channels or none enabled all give false.
     */
    public boolean hasEnabledHeader() {
        if (headersConfig != null && headersConfig.hasChannels()) {
            ArrayList<IssueConfiguration> headers = headersConfig.getChannels();
            for (int i = 0; i < headers.size(); i++) {
                if (headers.get(i).isEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasHeaderList() {
        return headersConfig != null && headersConfig.hasChannels();
    }

    public ArrayList<IssueConfiguration> getHeaders() {
        // Returns a new empty list when no headers section exists, so callers can iterate without
        // a null check.
        return headersConfig != null ? headersConfig.getChannels() : new ArrayList<IssueConfiguration>();
    }
}
