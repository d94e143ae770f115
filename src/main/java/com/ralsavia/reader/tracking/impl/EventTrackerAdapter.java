/*
 * Declares tracking operations whose names and parameter types match EventTracker's, so an
 * implementation of one can forward each call to an implementation of the other, method by method.
 * There are two differences: this interface has no trackLogin, and in place of resolveKey it
 * offers isTrackingKey to test a String key. Neither interface extends the other, and a class
 * implementing both satisfies each shared method with a single implementation.
 */
package com.ralsavia.reader.tracking.impl;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitcore.domain.StoreProduct;
import com.ralsavia.reader.model.issue.PPIssue;

import java.util.List;
import java.util.Map;

public interface EventTrackerAdapter {

    void startActivityTracking(Activity activity);

    void resumeActivityTracking(Activity activity);

    void pauseActivityTracking(Activity activity);

    void stopActivityTracking(Activity activity);

    /**
     * Fragment type FragmentActivity is taken as it stands from the support library import.
     */
    void trackFragment(String screen, FragmentActivity fragment);

    void trackScreen(String screen, String value);

    void trackScreenValue(String screen, String adUnitId, int value);

    /**
     * Six String campaign fields in the same order as EventTracker.trackCampaign: medium, source,
     * name, store name, term and version.
     */
    void trackCampaign(String campaignmedium, String campaignsource, String campaignname, String storename, String campaignterm, String version);

    void trackIssueOpen(PPIssue issue);

    void trackIssuePage(PPIssue issue, int page);

    void trackIssuePageAction(PPIssue issue, int page, String action);

    void trackIssueEvent(PPIssue issue, String category, String action);

    void trackIssueEventDetail(PPIssue issue, String category, String action, String value);

    void trackIssueEventValue(PPIssue issue, String category, String action, String detail, int value);

    void trackEvent(String category, String action, String detail);

    void trackIssueProgress(PPIssue issue, int maxPage);

    void trackIssueProgressDetail(PPIssue issue, int maxPage, String issueProgress);

    void trackIssueSkip(PPIssue issue, int page);

    void trackIssueSkipReason(PPIssue issue, int page, String skipReason);

    void trackIssueClose(PPIssue issue, int page);

    void trackIssueDownload(PPIssue issue, int progress);

    void trackEventDetail(String screen, String action, String type, String value);

    void trackEventDetails(String tag, String section, String manganize, String action, String type);

    /**
     * Price and recurrencies arrive as Strings, as they do in EventTracker.
     */
    void trackPurchase(String id, String productName, String productCategory, String price, String currency,
                       String recurrencies, String storename);

    void trackEventMap(String type, Map<String, Object> paramsData);

    /**
     * Same shape as trackEventMap: a String name and a map from String keys to Object values.
     */
    void trackEventWithParams(String event, Map<String, Object> params);

    void trackProducts(List<StoreProduct> productList);

    void trackTiming(String sectionName, String operationName);

    void trackTimingDetail(String sectionName, String operationName, String additionalDetail);

    void trackException(String userDescription, String technicalDescription);

    void trackExceptionDetail(String userDescription, String technicalDescription, String detail);

    void trackUserProperty(String feature, String settings);

    void trackUserPropertyValue(String feature, String settings, int value);

    void trackError(String screen, String action);

    void trackErrorDetail(String screen, String action, String value);

    void trackSearch(String mode, String query, String resultCount);

    void trackShare(String campaignsource, String campaignmedium, String campaignname, String productName, String productCategory, String price);

    void trackAction(String from, String fromAction);

    void trackNotification(String type, String product);

    void trackBanner(String from, String fromAction);

    void trackAd(String type, String product);

    void trackOffer(String type, String product);

    void setTrackingEnabled(boolean enabled);

    /**
     * Takes a String key alongside the flag, the same argument type that isTrackingKey tests.
     */
    void setTrackingEnabledFor(boolean enabled, String trackingKey);

    /**
     * The only method here that returns a value: a boolean answer about a String, where
     * EventTracker's resolveKey returns a String instead.
     */
    boolean isTrackingKey(String key);

}
