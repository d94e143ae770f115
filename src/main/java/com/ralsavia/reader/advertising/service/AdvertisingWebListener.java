/*
 * Marks the JsCommand types that AdvertisingService queues until loading finishes.
 */
package com.ralsavia.reader.advertising.service;

import com.ralsavia.reader.webview.JsCommand;

public interface AdvertisingWebListener extends JsCommand {

}
