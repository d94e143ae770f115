/*
 * Declares the app's analytics API. It covers activity lifecycle hooks, screen and fragment views,
 * and per-issue reading events keyed by a PPIssue plus a page or progress value. It also covers
 * generic events with String or map parameters, purchases, products, timings, exceptions, user
 * properties, campaigns and shares, and switches that turn tracking on globally or for one String
 * target. Many groups come as widening overloads, where each variant adds one more detail
 * argument.
 */
package com.ralsavia.reader.tracking;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitcore.domain.StoreProduct;
import com.ralsavia.reader.model.issue.PPIssue;

import java.util.List;
import java.util.Map;

public interface EventTracker {

    void startActivityTracking(Activity activity);

    void resumeActivityTracking(Activity activity);

    void stopActivityTracking(Activity activity);

    void pauseActivityTracking(Activity activity);

    void trackFragment(String screen, FragmentActivity fragment);

    void trackIssueOpen(PPIssue issue);

    void trackIssuePage(PPIssue issue, int page);

    void trackIssuePageAction(PPIssue issue, int page, String action);

    void trackIssueEvent(PPIssue issue, String category, String action);

    void trackIssueEventDetail(PPIssue issue, String category, String action, String value);

    /**
     * Counts here are ints, while the price in trackPurchase and trackShare and the resultCount in
     * trackSearch are Strings, so formatting those is left to the caller.
     */
    void trackIssueEventValue(PPIssue issue, String category, String action, String detail, int value);

    void trackIssueProgress(PPIssue issue, int maxPage);

    void trackIssueProgressDetail(PPIssue issue, int maxPage, String issueProgress);

    void trackIssueSkip(PPIssue issue, int page);

    void trackIssueSkipReason(PPIssue issue, int page, String skipReason);

    void trackIssueClose(PPIssue issue, int page);

    void trackIssueDownload(PPIssue issue, int progress);

    void trackScreen(String screen, String value);

    void trackScreenValue(String screen, String adUnitId, int value);

    void trackEvent(String category, String action, String detail);

    void trackEventDetail(String screen, String action, String type, String value);

    void trackEventDetails(String tag, String section, String manganize, String action, String type);

    void trackCampaign(String campaignmedium, String campaignsource, String campaignname, String storename, String campaignterm, String version);

    void trackPurchase(String id, String productName, String productCategory, String price, String currency,
                       String recurrencies, String storename);

    void trackEventMap(String type, Map<String, Object> paramsData);

    void trackProducts(List<StoreProduct> productList);

    void trackTiming(String sectionName, String operationName);

    void trackTimingDetail(String sectionName, String operationName, String additionalDetail);

    /**
     * trackLogin has no counterpart in EventTrackerAdapter. Apart from this method and resolveKey,
     * that interface matches this one by name and parameter types.
     */
    void trackLogin(String userIdentification);

    void trackException(String userDescription, String technicalDescription);

    void trackExceptionDetail(String userDescription, String technicalDescription, String detail);

    void trackUserProperty(String feature, String settings);

    void trackUserPropertyValue(String feature, String settings, int value);

    void trackEventWithParams(String event, Map<String, Object> params);

    void trackError(String screen, String action);

    void trackErrorDetail(String screen, String action, String value);

    void trackSearch(String mode, String query, String resultCount);

    void trackShare(String campaignsource, String campaignmedium, String campaignname, String productName, String productCategory, String price);

    void trackAction(String from, String fromAction);

    void trackNotification(String type, String product);

    void trackBanner(String from, String fromAction);

    void trackAd(String type, String product);

    void trackOffer(String type, String product);

    /**
     * The only method here that returns a value: it takes a String and returns a String.
     */
    String resolveKey(String codeBlock);

    void setTrackingEnabled(boolean trackingEnabled);

    /**
     * Takes a String alongside the flag, whereas setTrackingEnabled takes the flag alone.
     */
    void setTrackingEnabledFor(boolean enabled, String transformer);

}
