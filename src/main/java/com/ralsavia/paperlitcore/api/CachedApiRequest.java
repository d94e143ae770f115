/*
 * Runs an API request whose response envelope is parsed into a template object by ApiResponse.
 * When networkFirst is set, the body comes through a page cache, which falls back to any cached
 * copy if the network call throws IOException. Otherwise it comes straight from fetchUrl with no
 * cache at all. execute uses the url as it stands, so parameter replacement applies only if
 * prepareUrl was called earlier.
 */
package com.ralsavia.paperlitcore.api;

import android.text.TextUtils;

import com.ralsavia.reader.support.JsonDataObject;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.download.cache.ConnectionOpener;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.logging.Logger;

import java.io.File;
import java.io.IOException;

class CachedApiRequest implements ApiRequest {

    private final JsonDataObject template;
    /**
     * Chooses the path in fetch: true reads through the page cache, false fetches directly.
     */
    private final boolean networkFirst;
    private String url;
    private PageCache cache;
    private ConnectionOpener requestParams;
    /**
     * When true, the cache lookup is made with an age of 0 instead of 3600.
     */
    private boolean fresh;

    public CachedApiRequest(JsonDataObject template, String url, PageCache cache, boolean networkFirst, ConnectionOpener requestParams) {
        this(template, url, cache, networkFirst, requestParams, false);
    }

    public CachedApiRequest(JsonDataObject template, String url, PageCache cache, boolean networkFirst, ConnectionOpener requestParams, boolean fresh) {
        this.template = template;
        this.url = url;
        this.cache = cache;
        this.networkFirst = networkFirst;
        this.requestParams = requestParams;
        this.fresh = fresh;
    }

    @Override
    public JsonDataObject execute() throws ApiException, IOException {
        return fetch(template, url, networkFirst);
    }

    /**
     * Replaces parameters in the url
     */
    public void prepareUrl() {
        this.url = RalsaviaUtilities.replaceParameters(this.url);
    }

    public String getUrl() {
        return url;
    }

    /**
     * networkFirst picks the page cache path, while the other path
     * always calls fetchUrl directly.
     */
    private JsonDataObject fetch(JsonDataObject template, String url, boolean networkFirst) throws IOException, ApiException {
        JsonDataObject cast;
        if (networkFirst)
            cast = this.fetchThroughPageCache(template, url);
        else
            cast = this.fetchDirectly(template, url);

        return cast;
    }

    private JsonDataObject fetchThroughPageCache(JsonDataObject template, String url) throws IOException, ApiException {
        File page;
        try {
            // The age argument is 0 when fresh is set and 3600 otherwise. The two booleans are
            // passed as true and false on every call.
            page = this.cache.getCachedFileWithAgeAndOpener(url, fresh ? 0 : 3600, true, false, this.requestParams);
        } catch (IOException e) {
            Logger.debug("Exception trying to executing a network call to api url: " + url + " - Returning cached content");
            // Falls back to the copy already in the cache, whatever its age.
            page = this.cache.getCachedFile(url);
        }

        // A null or missing file, as when the network call failed and nothing was cached, becomes
        // an ApiException with the no-response code.
        if (page != null && page.exists())
            return ApiResponse.parseFile(template, page);
        else
            throw new ApiException("The server returned no response", ApiResponse.ERROR_NO_RESPONSE);
    }

    private JsonDataObject fetchDirectly(JsonDataObject template, String url) throws IOException, ApiException {
        // On this path an IOException from fetchUrl goes straight to the caller, since there is no
        // cached copy to fall back on.
        String content = RalsaviaUtilities.fetchUrl(url, this.requestParams);
        // TextUtils.isEmpty treats both null and an empty string as no response.
        if (TextUtils.isEmpty(content)) {
            throw new ApiException("The server returned no response", ApiResponse.ERROR_NO_RESPONSE);
        } else {
            return ApiResponse.parse(template, content);
        }
    }
}
