/*
 * One lazily created instance holds the device's billing state. reset puts it into the no-purchase
 * state, the setters replace whole fields or maps, and the query methods read them. Maps passed to
 * setters are stored as given, and the getters return those live maps, so changes on either side
 * show through.
 */
package com.ralsavia.paperlitcore.value;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide billing state for this device, as parsed by BillingParser from the billing JSON:
 * whitelist and active digital subscription flags, billed issues keyed by issue number, unlocked
 * publications and active subscriptions keyed by publication code.
 */
public class PurchaseData {

    private static PurchaseData instance;

    private String refreshedOn;
    private boolean whitelisted;
    private boolean hasActiveDigital;
    private Map<String, UnlockedPublication> unlockedPublications;
    private Map<String, BilledIssue> billedIssues;
    private Map<String, NamedValue> activeSubscriptions;

    /**
     * Synchronized so that two threads calling for the first time get the same instance.
     */
    public static synchronized PurchaseData getInstance() {
        if (instance == null) {
            instance = new PurchaseData();
        }
        return instance;
    }

    private PurchaseData() {
        // Running reset here makes every map non-null from the start, so hasIssueDownloads works
        // before any billing data arrives.
        reset();
    }

    /**
     * Back to the state of a device with no billing data: nothing whitelisted, billed or unlocked.
     */
    public void reset() {
        // Also rewinds refreshedOn to its fixed initial value.
        refreshedOn = "01-01-1970 00:00:00";
        whitelisted = false;
        hasActiveDigital = false;
        // New maps are created instead of clearing the old ones, so maps handed out earlier keep
        // their old contents.
        unlockedPublications = new HashMap<>();
        billedIssues = new HashMap<>();
        activeSubscriptions = new HashMap<>();
    }

    public void setRefreshedOn(String refreshedOn) {
        this.refreshedOn = refreshedOn;
    }

    public void setWhitelisted(boolean whitelisted) {
        this.whitelisted = whitelisted;
    }

    public void setHasActiveDigital(boolean hasActiveDigital) {
        this.hasActiveDigital = hasActiveDigital;
    }

    public void setUnlockedPublications(Map<String, UnlockedPublication> unlockedPublications) {
        this.unlockedPublications = unlockedPublications;
    }

    public void setBilledIssues(Map<String, BilledIssue> billedIssues) {
        this.billedIssues = billedIssues;
    }

    public void setActiveSubscriptions(Map<String, NamedValue> activeSubscriptions) {
        this.activeSubscriptions = activeSubscriptions;
    }

    /**
     * A whitelisted device or an active digital subscription opens every issue.
     */
    public boolean isAllDownloadable() {
        // For example, whitelisted false with hasActiveDigital true gives true; only both false
        // gives false.
        return whitelisted || hasActiveDigital;
    }

    public boolean hasIssueDownloads() {
        // True as soon as one billed issue is stored, whatever the two flags say.
        return !billedIssues.isEmpty();
    }

    /**
     * The getter names differ from the field names: issue downloads are billedIssues, bundle
     * downloads are unlockedPublications, and product values are activeSubscriptions.
     */
    public Map<String, BilledIssue> getIssueDownloads() {
        return billedIssues;
    }

    public Map<String, UnlockedPublication> getBundleDownloads() {
        return unlockedPublications;
    }

    public Map<String, NamedValue> getProductValues() {
        return activeSubscriptions;
    }
}
