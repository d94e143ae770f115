/*
 * Checks a "ralsavia:" deep-link string and turns it into an ActionCommand. parse rejects null or
 * empty input, and the constructor rejects syntax errors, other schemes and authorities that name
 * no DeepLinkAction. navigate then maps the authority to its DeepLinkAction and asks it to build a
 * command for the stored activity and URI, so any parser that exists has already passed every
 * check.
 */
package com.ralsavia.paperlitsp.di.navigation;

import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitcore.manager.StringUtils;
import com.ralsavia.paperlitsp.command.ActionCommand;
import com.ralsavia.paperlitsp.command.DeepLinkAction;
import com.ralsavia.paperlitsp.di.navigation.exception.InvalidUriException;
import com.ralsavia.paperlitsp.di.navigation.exception.UnsupportedAuthorityException;

import java.net.URI;
import java.net.URISyntaxException;

public class RalsaviaUriParser {

    private final FragmentActivity activity;

    private java.net.URI uri;

    private RalsaviaUriParser(FragmentActivity activity, String uri) throws InvalidUriException {
        try {
            this.uri = new java.net.URI(uri);
            this.activity = activity;

            if (!isRalsaviaScheme(this.uri)) {
                throw new InvalidUriException(this.uri);
            }

            if (!isValidAuthority(this.uri.getAuthority())) {
                throw new UnsupportedAuthorityException(this.uri);
            }

        } catch (URISyntaxException e) {
            throw new InvalidUriException(uri);
        }
    }

    private boolean isValidAuthority(String authority) {
        boolean isValid = true;

        try {
            // Any exception from the lookup counts as invalid, including a null authority from a
            // URI without "//", such as "ralsavia:foo".
            toNavigationType(authority);
        } catch (Exception e) {
            isValid = false;
        }

        return isValid;
    }

    private DeepLinkAction toNavigationType(String authority) {
        // Upper-cases the authority and drops hyphens, so "open-issue" looks up OPENISSUE; valueOf
        // throws for an unknown name, and a null authority throws before that.
        return DeepLinkAction.valueOf(authority.toUpperCase().replace("-", ""));
    }

    public static RalsaviaUriParser parse(FragmentActivity activity, String uri) throws InvalidUriException {
        if (uri == null || StringUtils.isEmpty(uri)) {
            throw new InvalidUriException(uri);
        }

        return new RalsaviaUriParser(activity, uri);
    }

    public ActionCommand navigate() {
        // The constructor has already shown that this lookup succeeds, so it is repeated here
        // without a guard.
        return toNavigationType(uri.getAuthority()).createCommand(activity, uri);
    }

    private static boolean isRalsaviaScheme(URI uri) {
        // The scheme comparison is case-sensitive, so "Ralsavia:" is rejected.
        return "ralsavia".equals(uri.getScheme());
    }
}
