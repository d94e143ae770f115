/*
 * Reads the shared envelope of API responses: a JSON object with an error flag, an error message
 * and code, and a payload under either data or result. parse builds an envelope from the raw text
 * and checks for the error key and then the flag. It then passes the payload string to the
 * caller's template through setData and returns what setData returns. parseFile does the same with
 * the text of a UTF-8 file.
 */
package com.ralsavia.paperlitcore.api;

import com.ralsavia.reader.support.JsonDataObject;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.logging.Logger;

import java.io.File;

public class ApiResponse extends JsonDataObject<ApiResponse> {

    public static String ERROR_UNAUTHORIZED = "error.unauthorized";
    public static String ERROR_NO_RESPONSE = "error.noResponse";
    public static String ERROR_LOGIN_CREDENTIALS = "error.login.credentials";


    public String getData() {
        return getStringValue("data");
    }


    public String getResult() {
        return getStringValue("result");
    }

    /**
     * Return true if the call returned an error
     */
    public boolean isError() {
        // The cast and unboxing throw if the stored value is null or not a Boolean, which is why
        // parse checks hasKey before calling this.
        return (Boolean) getObject("error");
    }

    /**
     * Get the error message
     */
    public String getErrorMessage() {
        return getStringValue("errorMessage");
    }

    public String getErrorCode() {
        return getStringValue("errorCode");
    }


    public static JsonDataObject parse(JsonDataObject template, String content) throws ApiException {
        Logger.debug("Received response string: " + content);
        ApiResponse response = new ApiResponse().setData(content);
        // A body with no error key counts as malformed, not as success, and is reported with the
        // fixed detail "json not correct".
        if (!response.hasKey("error"))
            throw new ApiException("Unable to load data: ", "json not correct");
        else if (response.isError()) {
            // With error true, the server's message and code are carried up. With error false, the
            // payload comes from data if that key exists and from result otherwise.
            throw new ApiException("Unable to load data: " + response.getErrorMessage(), response.getErrorCode());
        } else
            return response.hasKey("data") ? template.setData(response.getData()) : template.setData(response.getResult());
    }

    public static JsonDataObject parseFile(JsonDataObject template, File file) throws ApiException {
        return parse(template, RalsaviaUtilities.readFileUtf8(file.getAbsolutePath()));
    }
}
