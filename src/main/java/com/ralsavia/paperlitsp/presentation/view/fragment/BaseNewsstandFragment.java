/*
 * Base for feed fragments: each subclass supplies a layout, a feed type and a way to register a
 * readiness callback. On every resume it registers a callback. When all fragments report ready,
 * that callback sends a local "fragment_created" broadcast carrying the feed type name, so
 * listeners can tell the feeds apart. It also wraps the child fragment manager to replace, remove
 * and look up nested fragments by container and tag.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.ralsavia.paperlitsp.presentation.view.adapter.FragmentsReadyReceiver;

public abstract class BaseNewsstandFragment extends Fragment {
    public enum FeedType {NEWSSTAND, HOME_FEED}

    @LayoutRes
    public abstract int getLayoutId();

    public abstract FeedType getFeedType();

    public abstract void registerResumeListener(FragmentsReadyReceiver.FragmentsReadyCallback resumeReadyListener);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With retention off, the instance is destroyed and rebuilt on configuration changes, so
        // subclass fields do not survive rotation.
        setRetainInstance(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh callback is registered on each resume, and getFeedType is read when the callback
        // fires, not when it is registered.
        registerResumeListener(new FragmentsReadyReceiver.FragmentsReadyCallback() {
            @Override
            public void onAllFragmentsReady() {
                broadcastFragmentCreated(getFeedType().toString());
            }
        });
    }

    /**
     * Broadcast an event when the fragment is created/resumed
     *
     * @param extra to differentiate one fragment from another
     */
    final protected void broadcastFragmentCreated(final String extra) {
        FragmentActivity activity = getActivity();
        // A detached fragment sends nothing because LocalBroadcastManager needs a context; the
        // extra goes under fragment_created_identifier, e.g. "HOME_FEED" for that feed type.
        if (activity != null) {
            Intent intent = new Intent("fragment_created");
            intent.putExtra("fragment_created_identifier", extra);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * Helper function to add children fragments with app compatibility
     */
    final protected Integer addChildFragment(final @IdRes int containerView,
                                             final @NonNull Fragment fragment,
                                             final @NonNull String tag) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (transaction != null) {
            // replace removes whatever fragment currently sits in containerView, then adds this
            // one under tag.
            transaction.replace(containerView, fragment, tag);
        }
        // commit returns a negative number here since addToBackStack is never called, and null
        // only if no transaction was obtained; it throws if the host has already saved its state.
        return (transaction != null) ? transaction.commit() : null;
    }

    /**
     * Helper function to remove a fragment from children stack
     */
    final protected void removeChildFragment(final @NonNull Fragment fragment) {
        FragmentTransaction transaction = null;
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            transaction = fragmentManager.beginTransaction();
        }

        if (transaction != null) {
            transaction.remove(fragment);
        }

        if (transaction != null) {
            transaction.commit();
        }
    }

    /**
     * Helper function to find a fragment in children stack
     */
    final protected Fragment findChildFragment(final @NonNull String tag) {
        // Returns null when no child fragment carries the tag.
        return getChildFragmentManager().findFragmentByTag(tag);
    }
}
