// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services, not rebuilt): tells the
// errors a user could fix; there is no Play Store here, so no error dialog is shown.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /** Missing, outdated, disabled or invalid Play services can be fixed by the user. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }

    /** Returns whether a dialog was shown: never, without a Play Store. */
    public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        return false;
    }
}
