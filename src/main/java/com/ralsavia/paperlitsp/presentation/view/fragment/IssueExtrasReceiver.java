/*
 * Forwards the extras of each broadcast it receives to the fragment, which restores its selected
 * template from them. The extras are null if the intent carries none.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IssueExtrasReceiver extends BroadcastReceiver {

    private final IssueDetailsFragment fragment;

    public IssueExtrasReceiver(IssueDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onReceive(Context context, Intent intent) {
        fragment.restoreSelectedTemplate(intent.getExtras());
    }
}
