/*
 * Command that acts on its activity according to the activity's type, then reports a "newsstand"
 * fragment through the injected EventTracker. On the home activity it calls two ReaderCallbacks
 * methods. On a reader activity it removes two fragments by tag and finishes the activity.
 */
package com.ralsavia.paperlitsp.command;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.paperlitsp.presentation.view.activity.PPNativeHomeActivity;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.readers.BaseReaderActivity;

public class OpenNewsstandCommand extends ActionCommand {

    ReaderCallbacks readerController;
    EventTracker newsstandNavigator;

    public OpenNewsstandCommand(FragmentActivity activity, String action) {
        super(activity, action);
        Injector.inject(this);
    }

    @Override
    public void execute() {
        // The home check runs first, so an activity of both types takes only this branch. An
        // activity of neither type gets only the tracking call.
        if (activity instanceof PPNativeHomeActivity) {
            readerController.onSearchRequested(activity);
            readerController.onFragmentCreated(activity);
        } else if (activity instanceof BaseReaderActivity) {
            removeFeedFragments();
            activity.finish();
        }
        // This runs in every branch, even after finish, because finish only schedules the
        // activity's end.
        newsstandNavigator.trackFragment("newsstand", activity);
    }

    private void removeFeedFragments() {
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        removeFragment(supportFragmentManager, "FeedFragment.FragmentContainer");
        removeFragment(supportFragmentManager, "WebContentLiveFragment.TAG");
    }

    private void removeFragment(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            // commitAllowingStateLoss avoids the IllegalStateException that commit throws once the
            // activity has saved its state; the removal can then be lost on restore.
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
