/*
 * Gives its subclasses a fixed start-up sequence and shared helpers. onCreate has the model
 * injected, locks the orientation and inflates main_reader_activity, then lets the subclass reset
 * state and build its navigation; onResume and onPause report to PPApplication. Subclasses keep
 * the navigation they build through setNavigationPresenter and read theme values through the model
 * getters.
 */
package com.ralsavia.reader.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.PageController;
import com.ralsavia.reader.navigation.FullScreenHomeNavigation;
import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.support.RalsaviaUtilities;

import java.io.File;

/**
 * Base of the full-screen browser activities: a header image over a content area that a
 * {@link FullScreenHomeNavigation} fills. The theme colours come from the injected model.
 */
public abstract class MainReaderActivity extends AppCompatActivity {

    /** Theme colours, set through Dispatcher before the content is set up. */
    protected PageController model;

    private FullScreenHomeNavigation navigationPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must stay before the subclass hooks below, because those hooks and the model getters
        // read model, which is null until it is injected.
        Dispatcher.dispatch(this);
        lockOrientation();
        setContentView(R.layout.main_reader_activity);
        resetApplicationState();
        // Runs after setContentView so the subclass can find the views of main_reader_activity,
        // and after resetApplicationState so it builds on the reset state.
        setupSidebarFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PPApplication.activityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PPApplication.scheduleBackgroundPause(this);
    }

    /** Keeps the orientation the activity starts in. */
    protected void lockOrientation() {
        // SCREEN_ORIENTATION_LOCKED keeps whichever orientation is current at that moment; a
        // subclass can override this method to allow rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /** Builds the navigation and the page it shows. */
    protected abstract void setupSidebarFragment();

    protected abstract void resetApplicationState();

    protected abstract int getFallbackColor();

    protected void setNavigationPresenter(FullScreenHomeNavigation presenter) {
        this.navigationPresenter = presenter;
    }

    protected FullScreenHomeNavigation getNavigationPresenter() {
        return navigationPresenter;
    }

    /** The primary background colour of the theme. */
    protected int getSidebarColor() {
        return model.getPageCount();
    }

    /** The tint colour of the theme. */
    protected int getModelAccentColor() {
        return model.getFirstPage();
    }

    /** The secondary background colour of the theme, used for text on secondary navigation. */
    protected int getModelTextColor() {
        return model.getCurrentPage();
    }

    /** The browser header image of the theme folder, as the web activities use it. */
    protected Uri getBackgroundImageUri() {
        return Uri.fromFile(new File(RalsaviaUtilities.getHomeFolderPath() + "/assets/ui-browser-header-background.png"));
    }

    protected int getDensityDpi() {
        return getResources().getDisplayMetrics().densityDpi;
    }
}
