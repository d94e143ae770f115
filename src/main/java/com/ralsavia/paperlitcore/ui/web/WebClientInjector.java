/*
 * Lets code outside the package set the link handler that a LinkWebViewClient consults first.
 */
package com.ralsavia.paperlitcore.ui.web;

import com.ralsavia.reader.callbacks.UrlOpenHandler;

public final class WebClientInjector {

    public static void setLinkHandler(LinkWebViewClient webClient, UrlOpenHandler handler){
        webClient.linkHandler = handler;
    }

}
