/*
 * Opens URLs through an override of UrlReceiver's openUrl hook. Non-web schemes go out as an
 * ACTION_VIEW intent, and only if some activity resolves it. http, https and file URLs are
 * dispatched by view type to one of four targets: an in-app browser or custom tab, a mini web
 * view, an external viewer, or a header activity. The browser-activity and header paths also log a
 * screen name of the form web/URL through actionLogger.
 */
package com.ralsavia.paperlitsp.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.view.fragment.WebDialogFragment;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.activity.PPBrowserActivity;
import com.ralsavia.reader.activity.PPHeaderActivity;
import com.ralsavia.reader.activity.PPMiniWebViewActivity;
import com.ralsavia.reader.receiver.UrlReceiver;

import java.util.List;

/**
 * Receiver to route {@link Intent}#ACTION_VIEW with some specific data urls.
 *
 */
public class UrlRouter extends UrlReceiver {

    public UrlRouter() {
        Injector.dispatch(this);
    }

    @Override
    protected void openUrl(Context context, String viewType, String url) {
        // The scheme test is case-insensitive; for example, a tel: URL takes this branch, while
        // HTTPS takes route.
        if (!isWebUrl(url)) {
            final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse(url));
            // NEW_TASK is required when the context is not an Activity, as in a broadcast
            // receiver.
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Without this check startActivity would throw ActivityNotFoundException; an
            // unresolvable URL is dropped silently instead.
            if (hasActivityFor(context, viewIntent)) {
                context.startActivity(viewIntent);
            }
        } else {
            route(context, viewType, url);
        }
    }

    private static boolean hasActivityFor(final Context context, final Intent intent) {
        final PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities with CATEGORY_DEFAULT, which is what
        // startActivity can reach for an implicit intent.
        final List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    private boolean isWebUrl(final String url) {
        final Uri uri = Uri.parse(url);
        // A string without a scheme, such as page.html, gives null and counts as non-web.
        final String protocol = uri.getScheme();
        return protocol != null && (protocol.equalsIgnoreCase("HTTP") ||
               protocol.equalsIgnoreCase("HTTPS") ||
               protocol.equalsIgnoreCase("FILE"));
    }

    private void route(Context context, String viewType, String url) {
        // A view type matching no case opens nothing.
        switch (viewType) {
            case "browser":
                openInBrowser(context, url);
                break;
            case "mini":
                openMiniWebView(context, url);
                break;
            case "safari":
                openExternal(context, url);
                break;
            case "header":
                openInHeaderActivity(context, url);
                break;
        }
    }

    private void openInHeaderActivity(Context context, String url) {
        final Intent intent = new Intent(context, PPHeaderActivity.class);
        intent.setData(Uri.parse(url));
        // SENDER carries the canonical class name of the calling context.
        intent.putExtra("SENDER", context.getClass().getCanonicalName());
        PPApplication.startIntentFromContext(context, intent);
        // For a URL U the tracked name is web/U.
        final String openURL = "web/{url}".replace("{url}", url);
        actionLogger.trackFragment(openURL, PPApplication.getCurrentActivity());
    }

    private void openInBrowser(Context context, String url) {
        // Prefers the passed context when it is an Activity, then the application's current
        // activity; it stays null if neither is available.
        Activity currentActivity = null;
        // Try to use the activity context
        if (context instanceof Activity) {
            currentActivity = (Activity)context;
        } else if (PPApplication.getCurrentActivity() != null) {
            currentActivity = PPApplication.getCurrentActivity();
        }

        // Custom tabs need an Activity to launch from and the service to be present. File URLs
        // always go to PPBrowserActivity.
        final boolean useCustomTabs = currentActivity != null &&
                                      isCustomTabsAvailable(currentActivity) &&
                                      !isFileUrl(url);
        if (useCustomTabs) {
            openCustomTab(currentActivity, url);
        } else {
            // Custom tabs not available or file url
            Intent intent = new Intent(context, PPBrowserActivity.class);
            intent.setData(Uri.parse(url));
            intent.putExtra("SENDER", context.getClass().getCanonicalName());
            PPApplication.startIntentFromContext(context, intent);
            String openURL = "web/{url}".replace("{url}", url);
            actionLogger.trackFragment(openURL, PPApplication.getCurrentActivity());
        }
    }

    private boolean isFileUrl(String url) {
        return url.startsWith("file");
    }

    private static boolean isCustomTabsAvailable(Context context) {
        // Use chrome custom tabs only if Chrome is installed
        final String CHROME_PACKAGE = "com.android.chrome";
        final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";
        // Looks for a service handling the custom-tabs connection action inside the one hard-coded
        // package; a non-empty result means that package offers it.
        final Intent serviceIntent = new Intent(ACTION_CUSTOM_TABS_CONNECTION);
        serviceIntent.setPackage(CHROME_PACKAGE);
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> resolvedServices = packageManager.queryIntentServices(serviceIntent, 0);
        return resolvedServices != null && !resolvedServices.isEmpty();
    }

    private void openCustomTab(Activity activity, final String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // set the color before invoking build()
        builder.setToolbarColor(activity.getResources().getColor(R.color.primary_background_color_1));
        // The toolbar color is fixed by build(). The launch is then pinned to the same package
        // checked in isCustomTabsAvailable, so the URL opens there and not in the default browser.
        CustomTabsIntent customTabsIntent = builder.build();
        // and launch the desired Url with CustomTabsIntent
        customTabsIntent.intent.setPackage("com.android.chrome");
        customTabsIntent.launchUrl(activity, Uri.parse(url));
    }

    private void openMiniWebView(Context context, String url) {
        if (context != null) {
            // A FragmentActivity gets an in-place dialog; any other non-null context starts
            // PPMiniWebViewActivity. A null context does nothing.
            if (context instanceof FragmentActivity) {
                // open in a dialog fragment
                final FragmentActivity fragmentManager = (FragmentActivity)context;
                // The home screen is told the URL through a local broadcast before the dialog
                // fragment is shown.
                final Intent intent = new Intent("PPNativeHomeActivity.openWebContent");
                // put the url (local or remote) where open the page
                intent.putExtra("PPNativeHomeActivity.webContentUrl", url);
                // notify the home
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                // open the web view in fragment
                WebDialogFragment.newInstance(url, false, false)
                        .show(fragmentManager.getSupportFragmentManager(),
                                 "SPBrowserUrlBroadcastReceiver.dialogFragment");
            } else {
                // open in an activity
                final Intent intent = new Intent(context, PPMiniWebViewActivity.class);
                intent.setData(Uri.parse(url));
                PPApplication.startIntentFromContext(context, intent);
            }
        }
    }

    /**
     * Hands the web URL to whichever activity the system resolves for ACTION_VIEW, outside the
     * app, in a new task.
     */
    private void openExternal(Context context, String url) {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }

}
