/*
 * Base class for analytics back ends: each EventTrackerAdapter callback is overridden with an
 * empty body, so a subclass overrides only the events it reports and inherits silent no-ops for
 * the rest. The only inherited behaviour is key filtering and issue-format naming. isTrackingKey
 * filters keys through whatever getPrefixes returns, so a subclass narrows the keys it accepts by
 * overriding that one method. The completedPurchaseEvent label is fixed in the constructor for
 * subclasses to reuse. The enable/disable callbacks are also no-ops here, and isTrackingKey does
 * not consult them.
 */
package ralsavia.com.analytics.caldalin;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitcore.domain.StoreProduct;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.tracking.impl.EventTrackerAdapter;

import java.util.List;
import java.util.Map;

/**
 * This class represents an instance of a AnalyticsListener, i.e. a solution
 * that will receive a given set of events.
 * 
 * Its children can decide to implement only a proper subset of the available events,
 * since every event has an empty default implementation.
 */
public abstract class AnalyticsListener implements EventTrackerAdapter {
	
	/**
	 * Package-private so subclasses in this package can read it; it is assigned once in the
	 * constructor and cannot be reassigned. CustomTracker puts it in its purchase status message.
	 */
	final String completedPurchaseEvent;
	
	public AnalyticsListener() { 
		completedPurchaseEvent = "completedPurchase";
	}
	

	@Override
	public void startActivityTracking(Activity activity) {
	}


	@Override
	public void resumeActivityTracking(Activity activity) {
	}


	@Override
	public void pauseActivityTracking(Activity activity) {
	}


	@Override
	public void stopActivityTracking(Activity activity) {
	}


	@Override
	public void trackScreen(String screenName, String level7) {
	}


	@Override
	public void trackFragment(String pageName, FragmentActivity fragment) {
	}


	@Override
	public void trackIssueOpen(PPIssue issue) {
	}


	@Override
	public void trackPurchase(String productId, String price, String code, String position,
			String arg4, String arg5, String level7) {
	}

	
	@Override
	public void trackOffer(String eventName, String offerId) {
	}
	
	
	@Override
	public void trackIssueProgress(PPIssue issue, int progress) {
	}


	@Override
	public void trackIssuePageAction(PPIssue issue, int page, String pageAction) {
	}


	@Override
	public void trackIssuePage(PPIssue issue, int page) {
	}


	@Override
	public void trackIssueClose(PPIssue issue, int progress) {
	}


	@Override
	public void trackIssueEventDetail(PPIssue issue, String eventName, String eventId,
			String productId) {
	}


	
	@Override
	public void trackUserProperty(String property, String value) {		
	}



	
	@Override
	public void trackUserPropertyValue(String property, String value, int level) {		
	}

	
	@Override
	public void trackIssueDownload(PPIssue issue, int progress) {
	}
	
	
	@Override
	public void trackTiming(String category, String eventName) {		
	}
	
	
	@Override
	public void trackError(String category, String eventName) {
	}
	
	
	@Override
	public void trackException(String category, String eventName) {
	}
	
	@Override
	public void trackAction(String category, String eventName) {
	}
	
	
	@Override
	public void trackNotification(String eventName, String trackNotification) {
	}
	
	
	@Override
	public void trackBanner(String partnerId, String bannerId) {
	}
	
	
	@Override
	public void trackAd(String adId, String operation) {
	}
	

	@Override
	public void trackEvent(String category, String eventName, String parameter) {		
	}


	@Override
	public void trackEventDetail(String eventName, String eventId, String productId,
			String eventType) {
	}
	
	
	@Override
	public void trackIssueProgressDetail(PPIssue issue, int page, String progressDetail) {
	}
	
	
	@Override
	public void trackIssueSkipReason(PPIssue issue, int page, String reason) {
	}


	@Override
	public void trackSearch(String searchQuery, String searchResultsNumber, String eventName) {
	}


	@Override
	public void trackShare(String sharedCode, String pageId, String coverUrl, String guid,
			String eventName, String productId) {
	}
	
	
	@Override
	public void trackIssueSkip(PPIssue issue, int progress) {
	}
	
	
	@Override
	public void trackIssueEvent(PPIssue issue, String eventName, String eventId) {
	}
	
	
	@Override
	public void trackIssueEventValue(PPIssue issue, String eventName,
			String eventId, String productId, int eventType) {
		
	}
	
	@Override
	public void trackEventWithParams(String eventName, Map<String, Object> params) {
		
	}
	
	
	@Override
	public void trackEventMap(String eventName, Map<String, Object> parameters) {
		
	}
	
	@Override
	public void trackTimingDetail(String category, String eventName,
			String eventTime) {
		
	}
	
	@Override
	public void trackErrorDetail(String errorName, String errorMessage, String source) {
		
	}
	
	@Override
	public void trackExceptionDetail(String exceptionName, String exceptionMessage, String source) {
		
	}
	
	@Override
	public void trackProducts(List<StoreProduct> productsDetails) {
		
	}
	
	@Override
	public void trackCampaign(String campaignName, String coverId, String orderId,
			String orderSize, String type, String extra) {
		
	}
	
	@Override
	public void trackEventDetails(String eventName, String eventId, String eventDetails, String eventBelonging, String eventAction) {
		
	}

	

	/**
	 * Returns the accepted key prefixes used by isTrackingKey.
	 * 
	 * Note that the default null behaviour lets all keys pass.
	 */
	public String[] getPrefixes() {
		// A null result makes isTrackingKey accept every key.
		return null;
	}

	@Override
	public boolean isTrackingKey(String key) {
		// The prefixes are fetched on every call, so a subclass may return a different set each
		// time.
		String[] trackingPrefixes = getPrefixes();
		// A null or zero-length array both mean no filtering, and every key passes, even a null
		// one.
		if (trackingPrefixes != null && trackingPrefixes.length > 0) {
			// Only the key is lowercased, so a prefix must be written in lowercase to match. With
			// prefixes {"ga_"}, the key "GA_Page" becomes "ga_page" and is accepted. A prefix
			// "GA_" would never match anything, and a null key throws NullPointerException here.
			String keyLc = key.toLowerCase();
			for (int i=0; i<trackingPrefixes.length; i++) {
				// The first matching prefix is enough; the order of the prefixes does not change
				// the result.
				if (keyLc.startsWith(trackingPrefixes[i])) 
					return true;
			}
			// Filtering is active and no prefix matched, so the key is rejected.
			return false;
		} else 
			return true;
	}

	@Override
	public void setTrackingEnabled(boolean enabled) {
	}


	@Override
	public void setTrackingEnabledFor(boolean enabled, String key) {
	}
	
	/**
	 * Helper function which returns a proper issueType string ('folio', 'hpub', 'pdf') from a {@link PPIssue} input.
	 * 
	 * @param issue {@link PPIssue}.
	 * @return the relevant string.
	 */
	protected String getIssueFormat(PPIssue issue) {
		// Folio is checked first, so an issue that is a folio and also has a tagline is reported
		// as "folio". Only a non-folio issue with a tagline becomes "hpub", and every other issue
		// becomes "pdf".
		return issue.isFolio() ? "folio" : issue.hasTagline() ? "hpub" : "pdf";
	}


	@Override
	public void trackScreenValue(String screenName, String category, int value) {
		
	}

}
