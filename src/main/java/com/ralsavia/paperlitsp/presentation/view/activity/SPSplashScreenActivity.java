/*
 * Startup screen that decides when to open PPNativeHomeActivity. If the launching intent carries a
 * dev-tools flag it shows a dialog instead; otherwise it prepares a fullscreen layout and chooses
 * one of two flows from configurationManager.isBillingEnabled(). In the ordinary flow the
 * configuration-loaded hook sets up an optional sponsor logo and posts splashRunnable after 0 or
 * 2000 ms. In the previewer flow onResume stores a bundle's Firebase URL, token, project id and
 * bundle id, taken from launchPolicy or from SPSignInActivity's result, and asks for configuration
 * updates; the configuration-updated hook then schedules the splash. The runnable asks for storage
 * permissions on a first launch, then initialises the DeviceIdManager, records the version code
 * and launches home.
 */
package com.ralsavia.paperlitsp.presentation.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsavia.devtools.DevToolsDialog;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigurationManager;
import com.ralsavia.paperlitcore.domain.BundleInfo;
import com.ralsavia.paperlitcore.manager.DeviceIdManager;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.presentation.presenters.ContentPresenter;
import com.ralsavia.paperlitsp.presentation.view.component.CachedUrlImageView;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.ApplicationState;
import com.ralsavia.reader.PPApplication.DisplayType;
import com.ralsavia.reader.activity.PPSignInActivity;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.support.RalsaviaUtilities;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class SPSplashScreenActivity extends BaseActivity {

    AppConfiguration configurationReader;
    ApplicationState appSettings;
    ContentPresenter launchPolicy;
    ConfigurationManager configurationManager;
    /**
     * Milliseconds before splashRunnable runs: 2000 when a sponsor logo is shown, 0 otherwise;
     * setupSponsorLogo must set it before scheduleSplash posts the runnable.
     */
    private int splashDelay = 0;
    private String sponsorLogUri;
    private DeviceIdManager sessionTracker = DeviceIdManager.getInstance();
    private boolean isPreviewer;
    Handler handler = new Handler();
    /**
     * Saved in the instance state so a recreated activity does not start SPSignInActivity a second
     * time while a sign-in is pending; launchHome resets it.
     */
    private boolean loginActivityLaunched;
    /**
     * Set by scheduleSplash and never cleared, so every later onResume posts the runnable again;
     * permissionsRequested keeps those extra runs from doing anything.
     */
    private boolean splashScheduled = false;
    private boolean devToolsShown = false;
    private boolean permissionsRequested = false;
    @BindView(R.id.sp_splash_sponsor_logo) CachedUrlImageView sponsorLogoImageView;

    private Runnable splashRunnable = new Runnable() {
        @Override
        public void run() {
            runSplash();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: when it shows the dev-tools dialog, the rest of onCreate is skipped,
        // which leaves no layout bound and isPreviewer false, and later steps check devToolsShown.
        handleDevTools();

        if (!devToolsShown) {
            PlayServicesErrorHandler.getInstance(this).resolveError();
            hideNavigation();
            setContentView(R.layout.sp_splash_screen);

            Injector.inject(this);
            ButterKnife.bind(this);

            lockPhoneOrientation();
            checkNotificationLaunch();
            restoreState(savedInstanceState);

            // The billing flag alone chooses the previewer flow that onResume and onActivityResult
            // handle.
            isPreviewer = configurationManager.isBillingEnabled();
        }
    }

    private void handleDevTools() {
        Intent requestingIntent = getIntent();
        if (requestingIntent != null && requestingIntent.hasExtra("devTools.Flag")) {
            DevToolsDialog dialog = DevToolsDialog.newInstance(requestingIntent);
            getSupportFragmentManager().beginTransaction().add(dialog, "devToolsDialog").commit();
            devToolsShown = true;
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            loginActivityLaunched = savedInstanceState.getBoolean("SPSplashScreenActivity.loginActivityAlreadyLaunched");
            // setupSponsorLogo re-reads the URL from configurationReader, so the restored string
            // is replaced by the current configuration value.
            sponsorLogUri = savedInstanceState.getString("SPSplashScreenActivity.sponsorLogUriStr");
            setupSponsorLogo();
        } else {
            loginActivityLaunched = false;
            sponsorLogUri = null;
        }
    }

    private void hideNavigation() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // SYSTEM_UI_FLAG_FULLSCREEN exists from API 16 (JELLY_BEAN), so older devices only
            // hide the navigation bar.
            getWindow().getDecorView().setSystemUiVisibility(  View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void lockPhoneOrientation() {
        if(RalsaviaUtilities.getDisplayType(this).equals(DisplayType.DISPLAY_PHONE))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void launchLogin() {
        // Set before starting sign-in so the onResume that follows the return does not launch it
        // again; request code 8080 is what onActivityResult matches.
        loginActivityLaunched = true;
        Intent i = new Intent(this, SPSignInActivity.class);
        // removing the firebase url and the auth token from the stored preferences
        getSharedPreferences("Ralsavia", Context.MODE_PRIVATE).edit().remove("FirebaseService.firebaseUrl")
                .remove(PPSignInActivity.authTokenKey).apply();
        startActivityForResult(i, 8080);
    }

    private void checkNotificationLaunch() {
        //check if the app is launched from push notification
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            boolean launchFromPush = extras.getBoolean("PPApplication.launchAppFromNotification",
                    false);
            if (launchFromPush) {
                tracker.trackScreen("launchFromPush", "");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(isFinishing()) {
            // Only a real finish drops the pending splash; an ordinary pause leaves it posted, and
            // onResume may post it again.
            handler.removeCallbacks(splashRunnable);
            sponsorLogUri = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isPreviewer) {
            // Example: a previewer with no sign-in yet and no application from launchPolicy opens
            // SPSignInActivity; with an application it stores that bundle's settings, reusing the
            // saved auth token, without signing in.
            if (!loginActivityLaunched) {
                BundleInfo application = launchPolicy.getApplication();
                if (application != null) {
                    SharedPreferences sharedPreferences = getSharedPreferences("Ralsavia", Context.MODE_PRIVATE);

                    String authToken = sharedPreferences.getString(PPSignInActivity.authTokenKey, null);

                    storeBundleSettings(application.getFirebaseUrl(), authToken, application.getProjectId(),
                            application.getBundleId());
                } else {
                    launchLogin();
                }
            } else if(splashScheduled) {
                scheduleSplash();
            }
        } else if(splashScheduled) {
            scheduleSplash();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 8080) {
            // Any result other than RESULT_OK, such as a cancelled sign-in, finishes the splash
            // screen without reaching home.
            if (resultCode == Activity.RESULT_OK) {
                // These extras come from SPSignInActivity, which copies its applicationSelected
                // broadcast's extras into the result unchanged.
                storeBundleSettings(data.getStringExtra("FirebaseService.firebaseUrl"), 
                					data.getStringExtra(PPSignInActivity.authTokenKey), 
                					data.getStringExtra("projectId"), 
                					data.getStringExtra("bundleId"));
                
            } else {
                finish();
            }
        }
    }

    private void storeBundleSettings(String firebaseUrl, String authToken, String projectId, String bundleId) {
        getSharedPreferences("Ralsavia", Context.MODE_PRIVATE).edit()
                .putString("FirebaseService.firebaseUrl", firebaseUrl)
                .putString(PPSignInActivity.authTokenKey, authToken)
                .putString("projectId", projectId)
                .putString("bundleId", bundleId)
                .apply();

        appSettings.setBundleId(bundleId);

        configurationManager.checkForUpdates(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("SPSplashScreenActivity.loginActivityAlreadyLaunched", loginActivityLaunched);
        outState.putString("SPSplashScreenActivity.sponsorLogUriStr", sponsorLogUri);
    }

    @Override
    protected void onConfigurationLoaded(Bundle extras) {
        Logger.debug("Configuration Loaded, the app is previewer: " + isPreviewer);
        // Only the ordinary flow starts the splash here; in the previewer flow
        // onConfigurationUpdated does it.
        if(!isPreviewer && !devToolsShown) {
            setupSponsorLogo();
            scheduleSplash();
        }
    }

    @Override
    protected void onConfigurationUpdated(Bundle extras) {
        Logger.debug("Configuration Updated");
        setupSponsorLogo();
        scheduleSplash();
    }

    private void setupSponsorLogo() {
        Logger.debug("Setup sponsorLogo");
        sponsorLogUri = configurationReader.getSponsorCustomerUrl();
        // Example: with advertising enabled and a non-empty URL the logo is shown with a 2000 ms
        // delay; with advertising off or an empty URL it is hidden and the delay stays 0.
        if(hasSponsorLogo()) {
            showSponsorLogo();
        } else {
            hideSponsorLogo();
        }
    }

    private void showSponsorLogo() {
        Logger.debug("Sponsor logo enabled, setting url on imageView: " + sponsorLogUri);
        sponsorLogoImageView.setImageURI(Uri.parse(sponsorLogUri));
        sponsorLogoImageView.setVisibility(View.VISIBLE);
        splashDelay = 2000;
    }

    private void hideSponsorLogo() {
        Logger.debug("Sponsor logo not available, setting null on the imageview");
        sponsorLogoImageView.setImageURI(null);
        sponsorLogoImageView.setVisibility(View.GONE);
        splashDelay = 0;
    }

    private boolean hasSponsorLogo() {
        return configurationReader.isAdvertisingEnabled() && !TextUtils.isEmpty(sponsorLogUri);
    }

    private void scheduleSplash() {
        Logger.debug("Initializing splash splashScreenHandlerRunnable: " + splashRunnable);
        if(!devToolsShown) {
            handler.removeCallbacks(null);
            handler.postDelayed(splashRunnable, splashDelay);
        }
        // Recorded even while the dev-tools dialog stops the posting, so the flag reflects a
        // request, not a posted runnable.
        splashScheduled = true;
    }

    private boolean hasStoragePermissions() {
        int writeExternalStoragePermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readExternalStoragePermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        return writeExternalStoragePermission == PackageManager.PERMISSION_GRANTED
                && readExternalStoragePermission == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                1234);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Home is launched whatever the user chose, and the request code is not checked.
        finishSplash();
    }

    private void launchHome() {
        Logger.debug("Launching home");
        Intent startApp = new Intent(this, PPNativeHomeActivity.class);
        // Passing the launch intent's data Uri along lets the home activity receive the link this
        // activity was opened with.
        startApp.setData(getIntent().getData());
        startActivity(startApp);
        finish();
        loginActivityLaunched = false;
    }

    private synchronized void runSplash() {
        // One-shot: the first run sets the flag, and later posts of the runnable do nothing.
        if(!permissionsRequested) {
            permissionsRequested = true;
            // Example: no saved version code (read as -1) plus a missing read or write permission
            // triggers the request; an installation that has run before goes straight to
            // finishSplash even without permissions.
            if (!hasStoragePermissions() && isFirstLaunch()) {
                requestStoragePermissions();
            } else {
                finishSplash();
            }
        }
    }

    private void finishSplash() {
        if(!devToolsShown){
            sessionTracker.initialize(appSettings, this, tracker);
            saveVersionCode();
            launchHome();
        }
    }

    private boolean isFirstLaunch() {
        return hasNoVersionRecord();
    }

    private boolean hasNoVersionRecord() {
        // getPreferences uses this activity's own preference file, separate from the "Ralsavia"
        // file used for bundle settings.
        int lastVersion = getPreferences(Context.MODE_PRIVATE).getInt("SPSplashScreenActivity.lastVersionCode", -1);
        return lastVersion == -1;
    }

    private void saveVersionCode() {
        try {
            Context context = getApplicationContext();
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
            editor.putInt("SPSplashScreenActivity.lastVersionCode", packageInfo.versionCode);
            editor.apply();
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
