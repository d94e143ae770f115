/*
 * Turns the app's analytics listener callbacks into Caldalin tracking calls. Most callbacks build
 * a map of event values and hand it to trackEvent. trackEvent asks A4S for a device id, then
 * resets the tracker's shared customParameter map through applyDefaultParams, overlays the event
 * values and sends. Product events and screen views skip the A4S callback and reset and send at
 * once. Page reads and advert impressions are sent in two steps: one call stores a pending
 * ReadingEvent or AdvertEvent, and a later matching call removes it and sends the event.
 */
package ralsavia.com.analytics.caldalin

import android.app.Application
import android.content.Context
import android.support.v4.app.FragmentActivity
import com.ad4screen.sdk.A4S
import com.google.common.base.Strings
import com.ralsavia.paperlitcore.configuration.AppConfiguration
import com.ralsavia.paperlitcore.domain.StoreProduct
import com.ralsavia.reader.PPApplication
import com.ralsavia.reader.logging.Logger
import com.ralsavia.reader.model.issue.PPIssue
import com.caldalin.webtrekksdk.Caldalin
import com.caldalin.webtrekksdk.TrackingParameter
import ralsavia.com.analytics.AnalyticsHub
import ralsavia.com.analytics.events.AdvertEvent
import ralsavia.com.analytics.google.ReadingEvent
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Sends reading, download, advert, article, product, coupon, login and screen events to Caldalin.
 * Every event first resets the shared custom parameters, so values from one event never carry over
 * to the next.
 */
class CaldalinTracker(context: Context, appConfig: AppConfiguration) : AnalyticsListener() {
    /**
     * Pending page-read start events from trackIssuePageAction, each waiting for a matching
     * trackIssuePage call.
     */
    private val readingEvents: MutableList<ReadingEvent>
    /**
     * Pending adverts recorded by trackError, each waiting for a matching trackAction call that
     * turns it into an impression.
     */
    private val advertEvents: MutableList<AdvertEvent>
    private val tracker: Caldalin
    private val appContext: Context
    /**
     * Common start of every screen-view page name built in trackFragment, for example
     * "app.android.<client>.<app id>".
     */
    private val trackingPrefix: String
    /**
     * Defaults written to the tracker before every event: two fixed platform keys plus the config
     * values added in loadConfigParams. None of these keys is in resetParamNames.
     */
    private val customParams: MutableMap<String, String>
    /**
     * Event-specific keys that are blanked before every event, so a key one event sets does not
     * leak into a later event that leaves it unset.
     */
    private val resetParamNames: List<String>

    init {
        readingEvents = ArrayList()
        advertEvents = ArrayList()
        appContext = context

        tracker = Caldalin.getInstance()
        customParams = mutableMapOf(
                "cat_piattaforma" to "app",
                "cat_app" to "android"
        )

        resetParamNames = listOf(
                "cat_section",
                "par_publicationId",
                "par_issueId",
                "par_issueType",
                "par_url",
                "par_userId",
                "par_title",
                "par_productId",
                "par_type",
                "par_publicationName",
                "par_issueName",
                "par_pageId",
                "par_productName",
                "par_productCost",
                "par_productQty",
                "par_orderId",
                "par_orderValue",
                "par_tipoPagamento",
                "par_cartStatus")

        AnalyticsHub.dispatchConfig(this)

        // The identifier is lowercased and its spaces become underscores, so "Foo Bar" becomes
        // "foo_bar". It is used both as cat_individualApp and in trackingPrefix.
        val appPlatformIdentifier = appConfig.getPlatformSecret()
                .lowercase()
                .replace(" ", "_")
        loadConfigParams(appConfig, appPlatformIdentifier)

        val trackingClient = appConfig.analyticsConfig.caldalin.trackingClient
        trackingPrefix = "app.android.$trackingClient.$appPlatformIdentifier"

        tracker.initWebtrekk(PPApplication.getInstance() as Application)
    }

    /**
     * Missing Caldalin config values are stored as "" so that every key is still present on each
     * event.
     */
    private fun loadConfigParams(appConfig: AppConfiguration, appPlatformIdentifier: String) {
        val caldalin = appConfig.analyticsConfig.caldalin

        // The elvis fallback keeps a null config field from putting a null into a map typed for
        // non-null strings.
        customParams["cat_aggregato"] = caldalin.trackingClient ?: ""

        customParams["par_codiceGenere"] = caldalin.caldalinAnalyticsTypeCode ?: ""
        customParams["par_listaTestate"] = caldalin.caldalinPublicationList ?: ""
        customParams["par_descrTestata"] = caldalin.caldalinPublicationDescription ?: ""
        customParams["par_CodiceTestata"] = caldalin.caldalinPublicationCode ?: ""
        customParams["par_editore"] = caldalin.caldalinEditor ?: ""

        // Added last, so this value replaces any earlier one under the same key.
        customParams["cat_individualApp"] = appPlatformIdentifier
    }

    /**
     * Writes every default from customParams, then sets each reset key to "". The two key sets are
     * disjoint, so the order of the two loops does not change the result.
     */
    private fun applyDefaultParams() {
        for (key in customParams.keys) {
            tracker.customParameter[key] = customParams[key]
        }

        for (param in resetParamNames) {
            tracker.customParameter[param] = ""
        }
    }

    /**
     * Event values are written after the reset, so an event key that is also a default or reset
     * key overrides it for this send. A null or empty map leaves only the defaults.
     */
    private fun setCustomParams(customParams: Map<String, String>?) {
        applyDefaultParams()

        if (customParams?.isNotEmpty() == true) {
            for (key in customParams.keys) {
                tracker.customParameter[key] = customParams[key]
            }
        }
    }

    private fun putIssueParams(issue: PPIssue, params: MutableMap<String, String>) {
        val publicationId = issue.publicationId
        val issueId = issue.issueId
        // PPIssue keeps the issue and publication names in these fields (see reader.model.Issue).
        val issueName = issue.downloadUrl
        val publicationName = issue.thumbnailUrl
        val issueType = getIssueFormat(issue)

        params["par_issueId"] = issueId
        params["par_publicationId"] = publicationId
        params["par_issueName"] = issueName
        params["par_publicationName"] = publicationName
        params["par_type"] = issueType
    }

    private fun trackEvent(eventName: String?, params: MutableMap<String, String>) {
        // A null name, for example from trackScreen or trackEventMap, is only logged and nothing
        // is sent.
        if (eventName == null) {
            Logger.debug("WebTrek event null")
            return
        }

        // Parameters are applied to the shared tracker in the callback, right before the event is
        // sent.
        val wtrEvent = TrackingParameter()
        wtrEvent.add(TrackingParameter.Parameter.ACTION_NAME, eventName)

        // attach the A4S device id to the action when it is available
        A4S.get(appContext).getA4SId(object : A4S.Callback<String> {

            override fun onResult(deviceId: String) {
                // The device id goes into action parameter "11" only on success. The error path
                // below sends the same event without it.
                wtrEvent.add(TrackingParameter.Parameter.ACTION, "11", deviceId)
                setCustomParams(params)
                tracker.track(wtrEvent)
            }

            override fun onError(code: Int, error: String) {
                setCustomParams(params)
                tracker.track(wtrEvent)
            }
        })
    }

    /**
     * Uses a fresh map, so only the issue fields from putIssueParams go out with the event.
     */
    private fun trackIssueEvent(eventName: String, issue: PPIssue) {
        val params = HashMap<String, String>()

        putIssueParams(issue, params)
        trackEvent(eventName, params)
    }

    /**
     * The caller's map is changed in place: issue fields overwrite any keys it shares with them,
     * such as par_type.
     */
    private fun trackIssueEventWithParams(eventName: String, issue: PPIssue, params: MutableMap<String, String>) {

        putIssueParams(issue, params)
        trackEvent(eventName, params)
    }

    /**
     * The param argument is ignored; only the event name is sent.
     */
    override fun trackScreen(event: String?, param: String?) {
        trackEvent(event, mutableMapOf())
    }

    /**
     * Stores the start of a page read with the current time. Nothing is sent until trackIssuePage
     * finds this entry.
     */
    override fun trackIssuePageAction(issue: PPIssue?, id: Int, title: String?) {
        val time = Calendar.getInstance()

        readingEvents.add(ReadingEvent(issue, id, title, time.timeInMillis))
    }

    override fun trackIssuePage(issue: PPIssue?, id: Int) {
        val endEvent = ReadingEvent(issue, id, null, 0)
        // The lookup finds the first stored start event equal to this probe under ReadingEvent's
        // equality. The probe's title and timestamp are null and 0.
        val pos = readingEvents.indexOf(endEvent)

        if (pos != -1) {
            val endTime = Calendar.getInstance()
            // Only positive page ids lead to a send. When no match is found, or the id is 0 or
            // less, the stored entry stays in the list.
            if (endTime.timeInMillis - endEvent.timestamp > 0 && id > 0) {
                val event = readingEvents.removeAt(pos)
                val readingIssue = event.issue

                val params = HashMap<String, String>()
                // Takes the title and issue from the stored start event, not from this call. A
                // null title is sent as "".
                params["par_title"] = Strings.nullToEmpty(event.tag)
                params["par_pageId"] = id.toString()
                params["par_type"] = getIssueFormat(readingIssue)

                trackIssueEventWithParams("issueRead", readingIssue, params)
            }
        }
    }

    override fun trackIssueProgressDetail(issue: PPIssue?, id: Int, title: String?) {
        if (issue != null) {
            // A null issue sends nothing.
            trackIssueEvent("issueDownloadCompleted", issue)
        }
    }

    /**
     * Records the advert with the current time. trackAction later consumes it as an impression.
     */
    override fun trackError(type: String?, location: String?) {
        val time = Calendar.getInstance()
        advertEvents.add(AdvertEvent(location, type, time.timeInMillis))
    }

    override fun trackAction(type: String?, location: String?) {
        if (type != null && location != null) {

            val ev = AdvertEvent(location, type, 0)
            // One pending advert is consumed per call, so two trackError calls with the same
            // values allow two impressions. When nothing matches, nothing is sent.
            val pos = advertEvents.indexOf(ev)
            if (pos != -1) {
                advertEvents.removeAt(pos)
                trackAdvert(type, location, "advImpression")
            }
        }
    }

    override fun trackNotification(type: String?, location: String?){
        if (type != null && location != null) {
            // Clicks need no earlier trackError and are sent straight away.
            trackAdvert(type, location,"advClick")
        }
    }

    private fun trackAdvert(type: String, location: String, action: String) {
        val params = HashMap<String, String>()
        // Only the type "newsstandBanner" maps to the "newsstand" section. Every other advert type
        // is reported under "reader".
        params["cat_section"] = if (type == "newsstandBanner") "newsstand" else "reader"
        params["par_type"] = type
        params["par_url"] = location

        trackEvent(action, params)
    }

    override fun trackIssueEventDetail(issue: PPIssue?, type: String?, location: String?, title: String?) {
        if (issue != null && type != null) {
            // Issue events whose type does not start with "article" are dropped, as are calls with
            // a null issue or type.
            if (type.startsWith("article")) {
                val params = HashMap<String, String>()
                params["par_title"] = title ?: ""
                params["par_type"] = type
                params["par_url"] = location ?: ""

                trackIssueEventWithParams("articleOpen", issue, params)
            }
        }
    }

    /* Trackpoint format:
    * - app.android.<trackingClient>.<individualApp>.<root>.<path>
    * */
    override fun trackFragment(screenView: String, activity: FragmentActivity) {
        // Screen views send through tracker.track() with only the defaults set, so earlier event keys
        // are blanked.
        applyDefaultParams()

        //extracting the screen view's root
        var splits = screenView.split("/")
        // split always returns at least one element, so index 0 exists even when screenView has no
        // "/".
        val root = splits[0]

        //extracting the full path, removing the root, encoding the content
        val pos = screenView.indexOf("/")
        var path = ""

        //check if the path has actually something to track
        if (pos > 0) {
            // When pos is -1 (no slash) or 0 (leading slash), path stays "". The page name then
            // ends in a dot, for example "<prefix>.home.".
            path = screenView.substring(pos + 1)
            if (isTrackedContentType(root)) {
                //for content pages the path is url-encoded
                val encoded = URLEncoder.encode(path, "UTF-8")
                // URLEncoder leaves "." unencoded, so it is replaced by hand to keep the
                // dot-separated trackpoint levels intact. For example "a.b c" encodes to "a.b+c"
                // and then to "a%2Eb+c".
                path = encoded.replace(".", "%2E")
            }
        }

        //building the final screen view path
        val trackingPath = "$trackingPrefix.${root}.${path}"
        // Sent with track() and no parameters, so the page name and the defaults just written are
        // the only custom data on this send.
        tracker.setCustomPageName(trackingPath)
        tracker.track()
    }

    private fun isTrackedContentType(root: String) = when (root) {
        "article", "web", "webContent" -> true
        else -> false
    }

    override fun trackEventDetail(productId: String, issueName: String, productType: String, fileName: String) {
        // Sent as a single "view" product with count "1", no cost and no order id. The issue name
        // is used as the product category value.
        trackProductEvent("view", productId, "", issueName, "", "1", fileName)
    }

    override fun trackProducts(viewedProducts: List<StoreProduct>) {
        val productIds = ArrayList<String>(viewedProducts.size)
        val productNames = ArrayList<String>(viewedProducts.size)

        for (product in viewedProducts) {
            productIds.add(product.storeProductId)
            productNames.add(product.title)
        }

        // For products with ids "a" and "b", joinedProductIds is "a;b" and the count sent is "2".
        // An empty list sends "" with count "0".
        val joinedProductIds = productIds.joinToString(";")
        val joinedProductNames = productNames.joinToString(";")

        trackProductEvent("view", joinedProductIds, "", joinedProductNames, "", viewedProducts.size.toString(), "subscription")
    }

    override fun trackCampaign(productId: String, productTitle: String, productType: String, price: String, currency: String, filename: String) {
        trackProductEvent("add", productId, price, productTitle, "", "1", filename)
    }

    override fun trackEventDetails(productId: String, productTitle: String, productType: String, price: String, currency: String) {
        trackProductEvent("add", productId, price, productTitle, "", "1", "subscription")
    }

    /**
     * Product events go out at once through the shared tracker, not through trackEvent's A4S
     * callback. productStatus is "view", "add" or "conf" among the callers in this class.
     */
    private fun trackProductEvent(productStatus: String, productId: String?, productCost: String?, productTitle: String?, orderId: String?, productAmount: String, type: String?) {
        applyDefaultParams()

        val productEvent = TrackingParameter()
        productEvent.add(TrackingParameter.Parameter.PRODUCT_STATUS, productStatus)
        productEvent.add(TrackingParameter.Parameter.PRODUCT, productId)
        productEvent.add(TrackingParameter.Parameter.PRODUCT_COUNT, productAmount)

        productEvent.add(TrackingParameter.Parameter.PRODUCT_COST, productCost)
        // The product title is sent under product category index "1".
        productEvent.add(TrackingParameter.Parameter.PRODUCT_CAT, "1", productTitle)

        // Every product event sends an order total of "1", whatever the price or count.
        productEvent.add(TrackingParameter.Parameter.ORDER_TOTAL, "1")

        //ecom is the parameter used to identify subscription or product purchase
        productEvent.add(TrackingParameter.Parameter.ECOM, type)

        // A null or empty orderId omits the order number. Otherwise it is prefixed, so "T42" is
        // sent as "APP_T42".
        if (!Strings.isNullOrEmpty(orderId)) {
            productEvent.add(TrackingParameter.Parameter.ORDER_NUMBER, "APP_$orderId")
        }

        tracker.track(productEvent)
    }

    /**
     * The success flag is not sent, so successful and failed redemptions produce the same event.
     */
    override fun setTrackingEnabledFor(success: Boolean, couponCode: String) {
        val params = HashMap<String, String>()
        params["cat_section"] = "couponForm"
        params["par_productId"] = couponCode

        trackEvent("redeemCoupon", params)
    }

    /**
     * Sent as the same "login" event whatever the value of success.
     */
    override fun setTrackingEnabled(success: Boolean) {
        val params = HashMap<String, String>()
        params["cat_section"] = "login"

        trackEvent("login", params)
    }

    override fun trackPurchase(productId: String, productTitle: String, productType: String, price: String, currency: String, transactionId: String, filename: String) {
        trackProductEvent("conf", productId, price, productTitle, transactionId, "1", filename)
    }

    override fun trackShare(productId: String, productTitle: String, productType: String, price: String, currency: String, transactionId: String) {
        trackProductEvent("conf", productId, price, productTitle, transactionId, "1", "subscription")
    }

    /**
     * articleId is ignored. A null issue sends nothing.
     */
    override fun trackIssueProgress(issue: PPIssue?, articleId: Int) {
        if (issue != null) {
            val params = HashMap<String, String>()
            params["cat_section"] = "reader"

            trackIssueEventWithParams("tts", issue, params)
        }
    }

    /**
     * copy, note and highlight all go out as "pdfEdit" and differ only in par_type. A null issue
     * sends nothing.
     */
    private fun trackReaderAction(issue: PPIssue?, type: String) {

        if (issue != null) {
            val params = HashMap<String, String>()
            params["cat_section"] = "reader"
            params["par_type"] = type

            trackIssueEventWithParams("pdfEdit", issue, params)
        }
    }

    override fun trackIssueSkip(issue: PPIssue?, articleId: Int) {
        trackReaderAction(issue, "copy")
    }

    override fun trackIssueClose(issue: PPIssue?, articleId: Int) {
        trackReaderAction(issue, "note")
    }

    override fun trackIssueDownload(issue: PPIssue?, articleId: Int) {
        trackReaderAction(issue, "highlight")
    }

    /**
     * LinkedHashMap keeps the caller's key order. A null paramsMap sends the event with only the
     * defaults.
     */
    override fun trackEventMap(eventKey: String?, paramsMap: Map<String, Any?>?) {
        val params = LinkedHashMap<String, String>()

        if (paramsMap != null) {
            for (key in paramsMap.keys) {
                // A null value becomes the string "null", because Kotlin's toString on a nullable
                // receiver returns that text.
                params[key] = paramsMap[key].toString()
            }
        }

        trackEvent(eventKey, params)
    }
}
