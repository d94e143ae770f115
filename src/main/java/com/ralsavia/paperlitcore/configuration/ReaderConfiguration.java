/*
 * Parses the reader part of the configuration: which paywall screens to offer, whether
 * subscription expiry dates are shown, and the login and registration texts. Each parse stores the
 * JSON and builds a PaywallStrings object from its "strings" value, and the four text getters read
 * from that object. The text getters therefore need a parse to have run first.
 */
package com.ralsavia.paperlitcore.configuration;

import com.ralsavia.reader.support.JsonDataObject;

import java.util.ArrayList;

public class ReaderConfiguration extends JsonDataObject {

    private PaywallStrings strings;

    @Override
    public JsonDataObject setData(String data) {
        return parse(data);
    }

    /**
     * Uses super.setData so it does not loop back through the setData override.
     */
    public ReaderConfiguration parse(String data) {
        ReaderConfiguration configuration = (ReaderConfiguration) super.setData(data);
        strings = new PaywallStrings().setData(configuration.getStringValue("strings"));
        return configuration;
    }

    boolean isSubscriptionsExpirationDateShown() {
        // Defaults to true; the flag changes only when the key is present and holds a boolean.
        boolean result = true;
        if (hasKey("showsSubscriptionsExpirationDate")) {
            try {
                result = (boolean) getObject("showsSubscriptionsExpirationDate");
            } catch (ClassCastException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return result;
    }

    /**
     * Maps each item string to a PaywallType, keeps their order and drops unknown keys:
     * ["sp_paywall_buy", "other", "sp_paywall_login"] gives [BUY, LOGIN]. Returns null, not an
     * empty list, when there are no item strings.
     */
    public ArrayList<PaywallType> getPaywalls() {
        ArrayList<PaywallType> paywalls = null;
        String[] items = getItemStrings();
        if (items != null) {
            paywalls = new ArrayList<>(items.length);
            for (String item : items) {
                PaywallType type = PaywallType.fromKey(item);
                if (type != null) paywalls.add(type);
            }
        }
        return paywalls;
    }

    public String getLoginTitle() {
        return strings.getLoginTitle();
    }

    public String getLoginDescription() {
        return strings.getLoginDescription();
    }

    public String getRegistrationTitle() {
        return strings.getRegistrationTitle();
    }

    public String getRegistrationDescription() {
        return strings.getRegistrationDescription();
    }

    public enum PaywallType {
        LOGIN, REGISTRATION, SUBSCRIPTIONS, BUY;

        /**
         * Matches the four known paywall keys exactly and case-sensitively; any other key gives
         * null.
         */
        public static PaywallType fromKey(String value) {
            PaywallType type;
            switch (value) {
                case "sp_paywall_login":
                    type = LOGIN;
                    break;
                case "sp_paywall_registration":
                    type = REGISTRATION;
                    break;
                case "sp_paywall_subscription":
                    type = SUBSCRIPTIONS;
                    break;
                case "sp_paywall_buy":
                    type = BUY;
                    break;
                default:
                    type = null;
            }
            return type;
        }
    }

    /**
     * The getters read through the outer strings field, which parse sets to this same object.
     */
    private class PaywallStrings extends JsonDataObject<PaywallStrings> {

        private String loginTitleKey = "loginTitle";
        private String loginDescriptionKey = "loginDescription";
        private String registrationTitleKey = "registrationTitle";
        private String registrationDescriptionKey = "registrationDescription";

        public String getLoginTitle() {
            return strings.getStringValue(loginTitleKey);
        }

        public String getLoginDescription() {
            return strings.getStringValue(loginDescriptionKey);
        }

        public String getRegistrationTitle() {
            return strings.getStringValue(registrationTitleKey);
        }

        public String getRegistrationDescription() {
            return strings.getStringValue(registrationDescriptionKey);
        }
    }
}
