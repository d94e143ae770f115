/*
 * Assigns the factory a GapViewClient reads in its constructor; it only has an effect if set
 * before that constructor creates the UrlHandler.
 */
package com.ralsavia.reader.webview;

public final class GapViewClientBinder {

    /**
     * @param client The client receiving the factory.
     * @param urlHandlerFactory
     *          The instance of {@link UrlHandlerFactory} used to create the URL handler
     *          of the bound {@link GapViewClient}.
     */
    public static void setUrlHandlerFactory(GapViewClient client, UrlHandlerFactory urlHandlerFactory) {
        client.urlHandlerFactory = urlHandlerFactory;
    }

}
