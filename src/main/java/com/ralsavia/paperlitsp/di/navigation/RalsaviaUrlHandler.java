/*
 * Hands a url to RalsaviaUriParser and runs the resulting command, returning true only when
 * parsing, navigation and execution all complete; a URISyntaxException or any runtime exception is
 * printed and yields false.
 */
package com.ralsavia.paperlitsp.di.navigation;

import android.support.v4.app.FragmentActivity;

import com.ralsavia.reader.callbacks.UrlOpenHandler;

import java.net.URISyntaxException;

public class RalsaviaUrlHandler implements UrlOpenHandler {

    @Override
    public boolean shouldOpenUrl(FragmentActivity activity, String url) {
        boolean opened = false;
        try {
            RalsaviaUriParser.parse(activity, url).navigate().execute();
            opened = true;
        } catch (URISyntaxException | RuntimeException e) {
            e.printStackTrace();
        }

        return opened;
    }
}
