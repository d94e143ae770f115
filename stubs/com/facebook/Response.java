// Stand-in for com.facebook.Response (the Facebook SDK 3, not served): the answer to a Graph API request.
package com.facebook;

public class Response {

    Response() {
    }
}
