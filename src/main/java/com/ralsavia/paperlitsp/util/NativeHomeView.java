/*
 * Contract for the native home screen. An activity is attached first. State is restored from and
 * saved to Bundles. The newsstand and first-level toolbars get menus and listeners. Fragments are
 * added, opened as a second level, or shown as dialogs, and handleBack lets the view consume a
 * back press.
 */
package com.ralsavia.paperlitsp.util;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ralsavia.paperlitsp.presentation.view.activity.NavigationCallbacks;

import java.util.List;

public interface NativeHomeView {

    enum SecondLevelType {FEED, WEBCONTENT, BOOKMARKS, SETTINGS}

    void attach(FragmentActivity activity, NavigationCallbacks callbacks);

    void onStart();

    void setLogo(Uri logoUri);

    void setFirstLevel(SecondLevelType type, String title, List<MenuItem> optionsMenu, Toolbar.OnMenuItemClickListener listener);

    void setNewsstandListener(Toolbar.OnMenuItemClickListener listener);

    void setNewsstandMenu(List<MenuItem> options);

    void setNewsstandMenuItems(List<MenuItem> options, Toolbar.OnMenuItemClickListener listener);

    void onStop();

    void addFragment(Fragment fragment, String tag);

    void openSecondLevel(Fragment fragment, String title, String tag);

    void showDialog(DialogFragment dialog, String tag);

    boolean hasFragment(String tag);

    void withFragment(String tag, FragmentCallback callback);

    /**
     * Returns true when the view handled the back press itself, false to let the caller's default
     * handling run.
     */
    boolean handleBack();

    void restoreState(Bundle savedInstanceState);

    void saveState(Bundle outState);

    /**
     * SecondLevelHandler's withFragment casts the found fragment to JsonCallback before calling
     * this, so fragments looked up that way must implement it.
     */
    interface FragmentCallback {
        void onFragment(JsonCallback fragment);
    }
}
