package com.ralsavia.paperlitsp.presentation.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

/**
 * Play Services error handler
 */
public class PlayServicesErrorHandler implements ProviderInstaller.ProviderInstallListener {

  private Activity activity;
  /**
   * One instance for the whole process; it keeps the activity from the most recent call, so later
   * calls with a different activity replace the earlier one.
   */
  private static PlayServicesErrorHandler instance;

  private PlayServicesErrorHandler(Activity activity) {
    this.activity = activity;
  }

  public static PlayServicesErrorHandler getInstance(Activity activity) {
    if (instance == null) {
      instance = new PlayServicesErrorHandler(activity);
    } else {
      instance.activity = activity;
    }

    return instance;
  }

  public void resolveError() {
    // Runs asynchronously; the result comes back through one of the two listener methods below.
    ProviderInstaller.installIfNeededAsync(this.activity, this);
  }

  @Override
  public void onProviderInstalled() {
  }

  /**
   * Shows the Play Services error dialog when the error is recoverable by the user,
   * otherwise a toast.
   */
  @Override
  public void onProviderInstallFailed(int aStatusCode, Intent activityResultIntent) {
    if(GooglePlayServicesUtil.isUserRecoverableError(aStatusCode)) {
      // 0x1234 is the request code for the dialog's result. The cancel listener does nothing, so
      // cancelling just closes the dialog.
      GooglePlayServicesUtil.showErrorDialogFragment(aStatusCode, activity, 0x1234, new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface aDialog) {
        }
      });
    } else {
      Toast.makeText(activity, "Google Play Services results not available, the app may not works properly", Toast.LENGTH_LONG).show();
    }
  }


}
