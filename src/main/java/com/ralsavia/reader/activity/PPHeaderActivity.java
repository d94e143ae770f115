/*
 * Shows the intent's URI in a FullScreenHomeNavigation with the background image URI and no
 * options menu. onPause and onDestroy forward to that navigation, so they rely on
 * setupSidebarFragment having run. The orientation and tint-color rules match PPBrowserActivity's:
 * a non-home SENDER lets the sensor rotate, and ppnav=secondary picks the model text color over
 * the accent color.
 */
package com.ralsavia.reader.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsavia.reader.fragment.panel.PanelManager;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.navigation.FullScreenHomeNavigation;

public class PPHeaderActivity extends MainReaderActivity {

    private FullScreenHomeNavigation browserController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void lockOrientation() {
        final String sender = getIntent().getStringExtra("SENDER");
        if(sender != null && !sender.endsWith("PPHomeActivity")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            super.lockOrientation();
        }
    }

    @Override
    protected void setupSidebarFragment() {
        final Uri data = getIntent().getData();

        browserController = new FullScreenHomeNavigation(data);
        // The presenter is registered before setup here, the reverse of PPBrowserActivity's order.
        setNavigationPresenter(browserController);

        browserController.setup(this, new PanelManager(PPConfiguration.getInstance()), -1, getSidebarColor(),
                                getFallbackColor(), resolveTintColor(), getBackgroundImageUri(), getDensityDpi());
    }

    @Override
    protected void resetApplicationState() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        browserController.onPause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        browserController.onDestroy();

        super.onDestroy();
    }

    @Override
    protected int getFallbackColor() {
        final Uri data = getIntent().getData();
        // Supplies model.getPageIndex for the intent URI as the fallback color given to setup.
        return model.getPageIndex(data);
    }

    /**
     * The text color for ppnav=secondary, otherwise the accent color.
     */
    private int resolveTintColor() {
        final int fallbackColor = getModelAccentColor();

        final Uri data = getIntent().getData();
        // For example, "?ppnav=secondary" gives the text color; any other value, or no URI, gives
        // the accent color.
        return (data != null && TextUtils.equals(data.getQueryParameter("ppnav"), "secondary"))
               ? getModelTextColor() : fallbackColor;
    }

}
