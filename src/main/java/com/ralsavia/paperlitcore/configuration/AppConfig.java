/*
 * Top-level app configuration. load parses the JSON, then builds a typed sub-configuration for
 * each of five optional sections that is present, and most getters delegate to those. The register
 * and restore transaction URLs are read straight from the top-level JSON. Sections whose key is
 * absent stay null, and only isServerProcessingEnabled and getProcessUrl check for that, so the
 * other delegating getters expect their section to have been loaded.
 */
package com.ralsavia.paperlitcore.configuration;

import java.util.List;

import com.ralsavia.reader.support.JsonDataObject;

public class AppConfig extends JsonDataObject {

    private SubscriptionConfiguration inAppPurchase;
    private AccountConfig accountConfig;
    private AccountConfiguration deviceConfig;
    private RedeemConfiguration couponsConfig;
    private DatabaseConfiguration serverProcessing;

    @Override public JsonDataObject setData(String data) {
        return load(data);
    }

    /**
     * Each hasKey check leaves a missing section null instead of building it from an absent value.
     * "appAccountLogin" goes through AccountConfig.load, which for AccountConfig is the same as
     * setData.
     */
    public AppConfig load(String data) {
        AppConfig result = (AppConfig)super.setData(data);
        if (hasKey("device")) {
            deviceConfig = new AccountConfiguration().setData(getStringValue("device"));
        }
        if (hasKey("inappPurchase")) {
            inAppPurchase = new SubscriptionConfiguration().setData(getStringValue("inappPurchase"));
        }
        if (hasKey("appAccountLogin")) {
            accountConfig = new AccountConfig().load(getStringValue("appAccountLogin"));
        }
        if (hasKey("coupons")) {
            couponsConfig = new RedeemConfiguration().setData(getStringValue("coupons"));
        }
        if (hasKey("serverSideProcessing")) {
            serverProcessing = new DatabaseConfiguration().setData(getStringValue("serverSideProcessing"));
        }

        return result;
    }

    /**
     * Returns the verifyReceiptUrl of the in-app purchase section.
     */
    public String getInAppPurchaseKey() {
        return inAppPurchase.getVerifyReceiptUrl();
    }

    public boolean isInAppPurchaseEnabled() {
        return inAppPurchase.isEnabled();
    }

    public boolean isAccountLoginEnabled() {
        return accountConfig.isEnabled();
    }

    public String getRegisterTransactionUrl() {
        return getStringValue("registerTransactionUrl");
    }

    public String getRestoreTransactionUrl() {
        return getStringValue("restoreTransactionUrl");
    }

    public String getInAppPurchaseUrl() {
        return inAppPurchase.getSubscriptionsUrl();
    }

    public String getAccountLoginUrl() {
        return accountConfig.getLoginUrl();
    }

    public String getAccountLogoutUrl() {
        return accountConfig.getLogoutUrl();
    }

    public String getAccountSyncUrl() {
        return accountConfig.getSyncUrl();
    }

    /**
     * The register and unregister URLs come from the "device" section's app-account URL and
     * transactions URL.
     */
    public String getDeviceRegisterUrl() {
        return deviceConfig.getAppAccountUrl();
    }

    public String getDeviceUnregisterUrl() {
        return deviceConfig.getTransactionsUrl();
    }

    public String getAccountTransactionsUrl() {
        return accountConfig.getTransactionsUrl();
    }

    public String getCouponsUrl() { return couponsConfig.getRedeemUrl(); }

    public boolean isCouponsEnabled() { return couponsConfig.isEnabled(); }

    public List<String> getEnabledTypes() {
        return accountConfig.getEnabledTypes();
    }

    public LoginConfiguration getForm(String type) {
        return accountConfig.getForm(type);
    }

    public String getFormValue(String type) {
        return accountConfig.getFormValue(type);
    }

    public String getInAppReceiptUrl() {
        return inAppPurchase.getRegisterConsumptionsUrl();
    }

    public String getServerProcessingUrl() {
        return serverProcessing.getDatabaseUrl();
    }

    /**
     * Null-safe: gives false when "serverSideProcessing" was absent from the data.
     */
    public boolean isServerProcessingEnabled() {
        return serverProcessing!=null && serverProcessing.isEnabled();
    }

    /**
     * Returns "" unless server processing is enabled and its section has "processUrl". For
     * example, an enabled section without that key still gives "".
     */
    public String getProcessUrl() {
        String url = "";
        if(isServerProcessingEnabled() && serverProcessing.hasKey("processUrl")) {
            url = serverProcessing.getStringValue("processUrl");
        }
        return url;
    }
}
