/*
 * Checked exception for failed API calls that carries a detail string, such as a server error
 * code, beside the message.
 */
package com.ralsavia.paperlitcore.api;

public class ApiException extends Exception {
    private final String detail;

    public ApiException(String message, String detail) {
        super(message);
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
