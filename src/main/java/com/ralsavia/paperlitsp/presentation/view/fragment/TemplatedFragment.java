/*
 * Keeps a selected template number for a BaseFragment. It is restored in onCreate, saved in
 * onSaveInstanceState and updated from a local broadcast. The broadcast receiver is registered
 * only between onResume and onPause, on the application context's LocalBroadcastManager.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public abstract class TemplatedFragment extends BaseFragment {

    private int selectedTemplate = 0;

    public int getSelectedTemplate() { return selectedTemplate; }

    public void setSelectedTemplate(int t) {
        this.selectedTemplate = t;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle restored = getArguments();
        // Saved state takes precedence over the fragment arguments, and the chosen bundle must be
        // non-null.
        this.restoreSelectedTemplate(
                (savedInstanceState == null) ? restored : savedInstanceState);
    }

    private void restoreSelectedTemplate(Bundle bundle) {

        int selectedTemplate = bundle.getInt("TemplatedFragment.selectedTemplate");
        // Only fills a value still at 0: if setSelectedTemplate(3) ran before onCreate, a bundle
        // holding 2 is ignored; a missing key reads as 0.
        if (this.selectedTemplate == 0) {
            this.setSelectedTemplate(selectedTemplate);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                .registerReceiver(templateReceiver, new IntentFilter("PPNativeHomeActivity.templateSelection"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(templateReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("TemplatedFragment.selectedTemplate", selectedTemplate);
    }


    private BroadcastReceiver templateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Defaults to 1 when the broadcast lacks the extra, unlike the 0 read from a bundle
            // that lacks the key.
            int selectedTemplate = intent.getIntExtra("TemplatedFragment.selectedTemplate", 1);
            TemplatedFragment.this.setSelectedTemplate(selectedTemplate);
        }
    };
}
