package com.ralsavia.paperlitcore.api;

import com.ralsavia.reader.support.JsonDataObject;

import java.io.IOException;

/**
 * A single API call whose url may hold placeholders to fill before executing.
 */
public interface ApiRequest {

    /**
     * Executes the request
     *
     * @return the parsed response
     */
    JsonDataObject execute() throws ApiException, IOException;

    /**
     * Replaces parameters in the url
     */
    void prepareUrl();

    /**
     * Get the url
     *
     * @return the url
     */
    String getUrl();
}
