/*
 * Holds the analytics section of the configuration. load parses the JSON, then builds one
 * sub-object per provider key from that key's string value, with Caldalin held in its own
 * CaldalinConfig. The package-private checks and getters read these sub-objects, so they rely on
 * load having run; before that the provider fields are null.
 */
package com.ralsavia.paperlitcore.configuration;

import com.ralsavia.reader.support.JsonDataObject;

public class AnalyticsConfig extends JsonDataObject {

    private AnalyticsProvider googleAnalytics;
    private AnalyticsProvider flurryAnalytics;
    private AnalyticsProvider adobeAnalytics;
    private AnalyticsProvider netMetrixAnalytics;
    private AnalyticsProvider accengageAnalytics;
    private CaldalinConfig caldalinAnalytics;

    /**
     * Redirects base parsing through load, so the provider sub-objects are rebuilt each time data
     * is set.
     */
    @Override
    public JsonDataObject setData(String data) {
        return this.load(data);
    }

    public AnalyticsConfig load(String data) {
        AnalyticsConfig result = (AnalyticsConfig)super.setData(data);
        // Each provider is created from the raw string stored under its key. Whether an absent key
        // yields a disabled provider depends on JsonDataObject.
        this.googleAnalytics = new AnalyticsProvider().setData(this.getStringValue("google"));
        this.flurryAnalytics = new AnalyticsProvider().setData(this.getStringValue("flurry"));
        this.adobeAnalytics = new AnalyticsProvider().setData(this.getStringValue("adobe"));
        this.netMetrixAnalytics = new AnalyticsProvider().setData(this.getStringValue("netMetrix"));
        // Caldalin gets its own typed config because it exposes more fields than the generic
        // providers.
        this.caldalinAnalytics = new CaldalinConfig().setData(this.getStringValue("caldalin"));
        this.accengageAnalytics = new AnalyticsProvider().setData(this.getStringValue("accengage"));
        return result;
    }

    boolean isFlurryEnabled() {
        return this.flurryAnalytics.isEnabled();
    }

    boolean isGoogleEnabled() {
        return this.googleAnalytics.isEnabled();
    }

    boolean isNetMetrixEnabled() {
        return this.netMetrixAnalytics.isEnabled();
    }

    boolean isAccengageEnabled() {
        return this.accengageAnalytics.isEnabled();
    }

    /**
     * Reads "apiKey" from the flurry sub-object, not from the top-level JSON.
     */
    String getFlurryApiKey() {
        return this.flurryAnalytics.getStringValue("apiKey");
    }

    String getGoogleTrackingId() {
        return this.googleAnalytics.getStringValue("trackingId");
    }

    /**
     * The language and offerName both come from the netMetrix sub-object.
     */
    String getNetMetrixLanguage() {
        return this.netMetrixAnalytics.getStringValue("language");
    }

    String getNetMetrixOfferName() {
        return this.netMetrixAnalytics.getStringValue("offerName");
    }


    /**
     * Unlike the other checks, this one tolerates a missing Caldalin config.
     */
    boolean isCaldalinEnabled() {
        return this.caldalinAnalytics != null && this.caldalinAnalytics.isEnabled();
    }

    public CaldalinConfig getCaldalin() {
        return this.caldalinAnalytics;
    }

    /**
     * Its only constructor is private, so instances are created only inside AnalyticsConfig. It
     * adds nothing to JsonDataObject and holds one provider's settings.
     */
    private class AnalyticsProvider extends JsonDataObject<AnalyticsProvider> {
        private AnalyticsProvider() { }
    }
}
