/*
 * onCreate marks the fragment as retained and then passes it to Injector.dispatch; the
 * package-visible appStore and eventTracker fields are written from outside the class, as
 * BaseFragmentInjector does.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.tracking.EventTracker;

/**
 * Retained fragment that gets its dependencies injected on creation
 * and can broadcast its creation locally.
 */
public abstract class BaseFragment extends Fragment {
    ReaderCallbacks appStore;
    EventTracker eventTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        Injector.dispatch(this);
    }

    /**
     * Uses the long toast duration, unlike TabbedFragment's short one.
     */
    protected void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    protected void broadcastFragmentCreated(String fragmentIdentifier) {
        Context ctx = getContext();
        // Without a context the fragment is not attached and nothing is sent; otherwise listeners
        // for "fragment_created" receive the identifier under "fragment_created_identifier".
        if (ctx != null) {
            Intent intent = new Intent("fragment_created");
            intent.putExtra("fragment_created_identifier", fragmentIdentifier);
            LocalBroadcastManager.getInstance(ctx)
                    .sendBroadcast(intent);
        }
    }
}
