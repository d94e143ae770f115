/*
 * API request that posts its own JSON content as the body to the url and parses the response
 * envelope into a template.
 */
package com.ralsavia.paperlitcore.api;

import com.ralsavia.reader.support.JsonDataObject;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.download.cache.ConnectionOpener;

import java.io.IOException;

class JsonApiRequest extends JsonDataObject<JsonApiRequest> implements ApiRequest {
    private JsonDataObject template;
    private String url;
    private ConnectionOpener cacheStore;

    public JsonApiRequest(JsonDataObject template, String url, ConnectionOpener cacheStore) {
        this.template = template;
        this.url = url;
        this.cacheStore = cacheStore;

        // Starts as an empty JSON object so fields can be put on the request before execute sends
        // toString as the body.
        this.setData("{}");
    }

    public JsonApiRequest(String url, ConnectionOpener cacheStore) {
        // With no template given, the response payload is handed to this request object's own
        // setData.
        this.template = this;
        this.url = url;
        this.cacheStore = cacheStore;

        this.setData("{}");
    }

    @Override
    public JsonDataObject execute() throws ApiException, IOException {
        // The request's JSON text is posted as is. A failed post surfaces as IOException, and an
        // error envelope surfaces as ApiException from parse.
        String content = RalsaviaUtilities.postContent(this.url, this.toString(), this.cacheStore);
        return ApiResponse.parse(this.template, content);
    }

    @Override
    public void prepareUrl() {
        this.url = RalsaviaUtilities.replaceParameters(this.url);
    }

    @Override
    public String getUrl() {
        return this.url;
    }
}
