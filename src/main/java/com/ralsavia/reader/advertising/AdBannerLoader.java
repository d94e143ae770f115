/*
 * Returns a new banner object on every call.
 */
package com.ralsavia.reader.advertising;

/**
 * Picks the banner for the scheme of a banner URL: http and https banners are served over the
 * web; other schemes show nothing.
 */
public class AdBannerLoader {

    public AdvertisingBanner forScheme(String scheme) {
        // equalsIgnoreCase also matches HTTP and HTTPS, and it returns false for a null scheme, so
        // a null scheme falls through to EmptyAdvertisingListener.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return new WebAdvertisingBanner();
        }
        return new EmptyAdvertisingListener();
    }
}
