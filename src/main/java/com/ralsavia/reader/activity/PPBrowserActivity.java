/*
 * Shows the intent's URI inside a FullScreenHomeNavigation and adds a menu with back, forward and
 * open-in-browser items that call that navigation object. setupSidebarFragment builds the
 * navigation from the intent data and makes it the presenter. onPause and onDestroy forward to it,
 * so they rely on setup having run. Menu icons come from a file in the home folder when one
 * exists, otherwise from BitmapDrawableLoader's fallback, and are tinted with resolveTintColor. A
 * FirebaseConfigWatcher registered with the menu later re-tints every icon and is unregistered in
 * onDestroy.
 */
package com.ralsavia.reader.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.fragment.panel.PanelManager;
import com.ralsavia.reader.model.PPConfiguration;
import com.ralsavia.reader.service.firebase.FirebaseCallback;
import com.ralsavia.reader.service.firebase.FirebaseConfigWatcher;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.n.drawable.BitmapDrawableLoader;
import com.ralsavia.reader.navigation.FullScreenHomeNavigation;

import java.io.File;

public class PPBrowserActivity extends MainReaderActivity {

    private FullScreenHomeNavigation browserController;

    private FirebaseConfigWatcher tintColorWatcher;

    /**
     * Maps each menu item id to the token used in its icon name, so the back item looks for
     * "ui-browser-back-icon". An id not in this map gives null, and String.format then writes
     * "null" into the name.
     */
    private final SparseArray<String> menuActionLabels = new SparseArray<String>() {
        {
            put(R.id.action_browser_back, "back");
            put(R.id.action_browser_forward, "forward");
            put(R.id.action_browser_open_external_browser, "open-in-browser");
        }
    };

    @Override
    protected void lockOrientation() {
        final String sender = getIntent().getStringExtra("SENDER");
        // Free sensor rotation only applies when a SENDER extra exists and does not end with
        // "PPHomeActivity". A missing SENDER, or one from the home activity, keeps the parent's
        // locked orientation.
        if(sender != null && !sender.endsWith("PPHomeActivity")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            super.lockOrientation();
        }
    }

    @Override
    protected void setupSidebarFragment() {
        final Intent intent = getIntent();
        final Uri data = intent.getData();
        browserController = new FullScreenHomeNavigation(data);

        // Uri.EMPTY is passed where PPHeaderActivity passes getBackgroundImageUri(), so this
        // screen gets no background image.
        browserController.setup(this, new PanelManager(PPConfiguration.getInstance()), -1, getSidebarColor(),
                                getFallbackColor(), resolveTintColor(), Uri.EMPTY, getDensityDpi());
        setNavigationPresenter(browserController);
    }

    @Override
    protected void resetApplicationState() {
    }

    /**
     * The text color when the URI has ppnav=secondary, otherwise the accent color.
     */
    private int resolveTintColor() {
        final int fallbackColor = getModelAccentColor();

        final Uri data = getIntent().getData();
        // For example, a URI ending in "?ppnav=secondary" gets the model text color. A URI with
        // "ppnav=primary", with no ppnav, or no URI at all gets the accent color.
        return (data != null && TextUtils.equals(data.getQueryParameter("ppnav"), "secondary"))
               ? getModelTextColor() : fallbackColor;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final BitmapDrawableLoader loader = new BitmapDrawableLoader(getResources(), getAssets());
        final int SCALED_ICONS_SIZE = 24;

        getMenuInflater().inflate(R.menu.browser_menu, menu);

        // Removing an item shifts every later item down by one, so i-- makes the loop read the
        // same index again. Without it, the item after a removed one would be skipped.
        for(int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            final String labelPart = menuActionLabels.get(item.getItemId());

            // A user-supplied icon takes priority, for example
            // <home>/assets/ui-browser-forward-icon.png, and is loaded from disk with the same
            // size and tint.
            final String overridenIcon = RalsaviaUtilities.getHomeFolderPath()
                                         + String.format("/assets/ui-browser-%s-icon.png", labelPart);
            final BitmapDrawable icon;
            if(new File(overridenIcon).exists()) {
                icon = loader.loadFromPathScaled(overridenIcon, SCALED_ICONS_SIZE, resolveTintColor());
            } else {
                icon = loader.loadWithFallback(String.format("ui-browser-%s-icon", labelPart),
                                               SCALED_ICONS_SIZE, resolveTintColor());
            }

            // An item with no icon from either source is removed rather than shown without one.
            if(icon != null) {
                item.setIcon(icon);
                MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            } else {
                menu.removeItem(item.getItemId());
                i--;
            }
        }

        // Runs after the initial tint. Each config change turns the value into a color through
        // getColorOrDefault, with opaque white as the default, and applies it to every item still
        // in the menu.
        tintColorWatcher = new FirebaseConfigWatcher(
            "ui-application-navigation-tint-color", this,
        new FirebaseCallback() {
            @Override
            public void onValueChanged(final Object value) {
                final int tintColor = Color.parseColor(RalsaviaUtilities.getColorOrDefault(value.toString(),
                                                       "#FFFFFFFF"));
                for(int i = 0; i < menu.size(); i++) {
                    // SRC_IN keeps each icon's alpha shape but replaces its pixels with the tint
                    // color.
                    menu.getItem(i).getIcon().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                }
            }
        });
        tintColorWatcher.register();

        return true;
    }

    @Override
    protected void onPause() {
        browserController.onPause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The watcher is only created in onCreateOptionsMenu, so it is still null if the menu was
        // never built.
        if(tintColorWatcher != null) {
            tintColorWatcher.unregister();
        }
        browserController.onDestroy();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        final int id = item.getItemId();
        if(id == R.id.action_browser_back) {
            goBack();
        } else if(id == R.id.action_browser_forward) {
            goForward();
        } else if(id == R.id.action_browser_open_external_browser) {
            openExternal();
        } else {
            // Only ids not listed above reach the parent; the three browser actions always report
            // the event as handled.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected int getFallbackColor() {
        final Uri data = getIntent().getData();
        // The value from model.getPageIndex for the intent URI is what setup receives as its
        // fallback color argument.
        return model.getPageIndex(data);
    }

    private void openExternal() {
        // The open-in-browser item triggers refreshFragment on the navigation object.
        browserController.refreshFragment();
    }

    private void goForward() {
        browserController.navigateForward();
    }

    private void goBack() {
        browserController.navigateBack();
    }

}
