/*
 * Reads the ad part of the app configuration and reports, for the sponsor, interstitial, banner
 * and newsstand-banner blocks, their URLs and whether each one is on. Calling setData or parse
 * stores the whole JSON and then wraps each block's JSON in its own AdSection, and every getter
 * reads from those wrappers. The sections exist only after a parse, so the getters need setData to
 * have run first.
 */
package com.ralsavia.paperlitcore.configuration;

import android.text.TextUtils;
import android.util.Patterns;

import com.ralsavia.reader.support.JsonDataObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app configuration is organized in a Json structure that contains configuration for specific
 * blocks as 'sponsor', 'interstitial', 'banner' and 'newsstandBanners'.
 */
public class AdsConfiguration extends JsonDataObject {

    /**
     * Rebuilt from the value under "sponsor" on every parse and null until the first one.
     */
    private AdSection sponsorSection;
    private AdSection interstitialSection;
    private AdSection bannerSection;
    private AdSection newsstandBannerSection;


    /**
     * Routed through parse so that setting data always refreshes the four sections.
     */
    @Override
    public JsonDataObject setData(String data) {
        return parse(data);
    }

    public AdsConfiguration parse(String data) {
        // Calling super.setData, not setData, keeps this from looping back into the override.
        AdsConfiguration configuration = (AdsConfiguration) super.setData(data);
        sponsorSection = createSection(getStringValue("sponsor"));
        interstitialSection = createSection(getStringValue("interstitial"));
        bannerSection = createSection(getStringValue("banner"));
        newsstandBannerSection = createSection(getStringValue("newsstandBanners"));
        return configuration;
    }

    private AdSection createSection(String data) {
        return new AdSection().setData(data);
    }

    public String getSponsorCustomerUrl() {
        return sponsorSection.getStringValue("customerUrl");
    }

    /**
     * Both conditions must hold: a non-empty customerUrl, and "enabled" stored as a real JSON
     * boolean true; a string such as "true" does not count.
     */
    public boolean isSponsorEnabled() {
        return !TextUtils.isEmpty(getSponsorCustomerUrl())
                && Boolean.TRUE.equals(sponsorSection.getObject("enabled"));
    }

    public String getInterstitialCustomerUrl() {
        return interstitialSection.getStringValue("customerUrl");
    }

    public boolean isInterstitialEnabled() {
        return !TextUtils.isEmpty(getInterstitialCustomerUrl())
                && Boolean.TRUE.equals(interstitialSection.getObject("enabled"));
    }

    public String getInterstitialRefresh() {
        return interstitialSection.getStringValue("refresh");
    }

    public String getBannerCustomerUrl() {
        return bannerSection.getStringValue("customerUrl");
    }

    public boolean isBannerEnabled() {
        return !TextUtils.isEmpty(getBannerCustomerUrl())
                && Boolean.TRUE.equals(bannerSection.getObject("enabled"));
    }

    /**
     * Needs section data, an "enabled" flag that is boolean true, and at least one entry that
     * passes the URL filter.
     */
    public boolean hasNewsstandBanners() {
        return newsstandBannerSection.hasData()
                && Boolean.TRUE.equals(newsstandBannerSection.getObject("enabled"))
                && getNewsstandBannerUrls().size() > 0;
    }

    /**
     * Builds a new list on each call; a missing or non-array "customerUrls" gives an empty list.
     */
    public ArrayList<String> getNewsstandBannerUrls() {
        ArrayList<String> newsstandBannerUrls = new ArrayList<>();
        Object customerUrlsObj = newsstandBannerSection.getObject("customerUrls");

        if (customerUrlsObj != null && customerUrlsObj instanceof JSONArray) {
            JSONArray customerUrls = (JSONArray) customerUrlsObj;
            int length = customerUrls.length();
            for (int i = 0; i < length; i++) {
                try {
                    // A non-string entry throws ClassCastException here, and the catch skips it,
                    // so one bad element does not stop the loop.
                    String urlString = (String) customerUrls.get(i);
                    // Empty entries and entries made only of spaces are dropped before trimming.
                    if (!TextUtils.isEmpty(urlString) && urlString.replace(" ", "").length() > 0) {
                        urlString = urlString.trim();
                        // Only trimmed strings that match the platform web-URL pattern are kept,
                        // in array order.
                        if (Patterns.WEB_URL.matcher(urlString).matches()) {
                            newsstandBannerUrls.add(urlString);
                        }
                    }
                } catch (JSONException | ClassCastException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }

        return newsstandBannerUrls ;
    }

    /**
     * A single ad block of the configuration.
     */
    private class AdSection extends JsonDataObject<AdSection> {
    }
}
