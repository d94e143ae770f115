/*
 * Sets the factory FragmentWebViewClient reads only in its constructor, so it counts only if
 * assigned before createUrlHandler runs there.
 */
package com.ralsavia.reader.webview;

public final class WebViewClientBinder {

    /**
     * @param client The client receiving the factory.
     * @param urlHandlerFactory
     *          The instance of {@link UrlHandlerFactory} used to create the URL handler
     *          of the bound {@link FragmentWebViewClient}.
     */
    public static void setUrlHandlerFactory(FragmentWebViewClient client, UrlHandlerFactory urlHandlerFactory) {
        client.urlHandlerFactory = urlHandlerFactory;
    }

}
