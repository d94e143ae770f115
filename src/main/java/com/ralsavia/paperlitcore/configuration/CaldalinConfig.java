/*
 * Typed view over the Caldalin analytics settings that AnalyticsConfig builds from its "caldalin"
 * key. It adds no parsing of its own: each final getter reads one key of the already parsed JSON
 * through getStringValue, so the values reflect whatever data was last set.
 */
package com.ralsavia.paperlitcore.configuration;

import com.ralsavia.reader.support.JsonDataObject;

public final class CaldalinConfig extends JsonDataObject<CaldalinConfig> {

    public final String getTrackingClient() {
        return getStringValue("trackingClient");
    }

    public final String getCaldalinAnalyticsTypeCode() {
        return getStringValue("caldalinAnalyticsTypeCode ");
    }

    public final String getCaldalinPublicationList() {
        return getStringValue("caldalinAnalyticsPublicationList ");
    }

    public final String getCaldalinPublicationDescription() {
        return getStringValue("caldalinAnalyticsPublicationDescription ");
    }

    public final String getCaldalinPublicationCode() {
        return getStringValue("caldalinAnalyticsPublicationCode ");
    }

    public final String getCaldalinEditor() {
        return getStringValue("caldalinAnalyticsEditor ");
    }

}
