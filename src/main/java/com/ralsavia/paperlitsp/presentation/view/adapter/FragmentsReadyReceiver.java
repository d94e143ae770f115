/*
 * Counts broadcasts saying a fragment was created and calls back once the expected number has
 * arrived. Callers register identifiers first; onReceive reads the fragment_created_identifier
 * extra and counts it only when registered. The callback fires on the arrival that makes the count
 * equal expectedCount; later arrivals keep counting without firing it again.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralsavia.reader.logging.Logger;

import java.util.ArrayList;

public final class FragmentsReadyReceiver extends BroadcastReceiver {

    private final int expectedCount;
    private final FragmentsReadyCallback callback;
    private final ArrayList<String> registeredTypes;
    private int readyCount;

    public FragmentsReadyReceiver(int expectedReadyCount, FragmentsReadyCallback fragmentsReadyCallback) {
        super();
        expectedCount = expectedReadyCount;
        callback = fragmentsReadyCallback;
        registeredTypes = new ArrayList<>();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String identifier = null;
        if (intent != null && intent.getExtras() != null) {
            identifier = intent.getExtras().getString("fragment_created_identifier");
        }

        // String.valueOf turns a missing identifier into the text null, so it counts only if that
        // text was registered; repeated broadcasts with one identifier each count again.
        if (registeredTypes.contains(String.valueOf(identifier))) {
            Logger.debug("FragmentsReadyReceiver.onReceive() on with identifier " + identifier);
            incrementReadyCount();
        }
    }

    public final void register(String type) {
        // Duplicates are ignored, so registering a type twice still needs only matching broadcasts
        // to count.
        if (!registeredTypes.contains(type)) {
            registeredTypes.add(type);
        }
    }

    private void incrementReadyCount() {
        Logger.debug("FragmentsReadyReceiver.updateFragmentReadyCount() with count " + readyCount);
        readyCount += 1;
        if (readyCount == expectedCount) {
            Logger.debug("FragmentsReadyReceiver.onAllFragmentsReady() on " + this.callback + " with count " + readyCount);
            callback.onAllFragmentsReady();
        }
    }

    public interface FragmentsReadyCallback {
        void onAllFragmentsReady();
    }
}
