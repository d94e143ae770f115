/*
 * Opens the app's store page, first through a market URI and, if no activity can handle that,
 * through a web store URL. Both URLs are built from the activity's package name.
 */
package com.ralsavia.paperlitsp.command;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

/**
 * Rate the application
 *
 * @see ActionCommand#execute()
 */
public class RateAppCommand extends ActionCommand {

    RateAppCommand(FragmentActivity activity, String action) {
        super(activity, action);
    }

    @Override
    public void execute() {
        // With no activity there is no package name to use, so nothing is launched.
        if (activity != null) {
            String packageName = activity.getPackageName();
            try {
                activity.startActivity(buildMarketIntent(packageName));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(buildWebStoreIntent(packageName));
            }
        }
    }

    private Intent buildWebStoreIntent(String packageName) {
        String url = "http://play.google.com/store/apps/details?id=" + packageName;
        Uri uri = Uri.parse(url);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    private Intent buildMarketIntent(String packageName) {
        String url = "market://details?id=" + packageName;
        Uri uri = Uri.parse(url);
        @SuppressWarnings("checkstyle:MagicNumber")
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store activity out of the history stack once the user leaves it.
        // The web fallback intent has no flags.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }
}
