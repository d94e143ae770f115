// Stand-in for com.facebook.stetho.urlconnection.StethoURLConnectionManager (the Stetho debug bridge, not served):
// reports a connection to the inspector; with no inspector there is nothing to report.
package com.facebook.stetho.urlconnection;

import java.io.IOException;

public class StethoURLConnectionManager {

    public void postConnect() throws IOException {
    }
}
