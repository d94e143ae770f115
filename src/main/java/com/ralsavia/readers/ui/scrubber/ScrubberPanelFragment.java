/*
 * Builds a FrameLayout holding a new ScrubberController, both hidden, and exposes the controller
 * so another fragment can take it over; show and hide toggle only the panel, never the slider
 * itself.
 */
package com.ralsavia.readers.ui.scrubber;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The panel that holds the page scrubber; hidden until shown.
 */
public class ScrubberPanelFragment extends Fragment {

    private FrameLayout panel;
    private ScrubberController scrubber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        panel = new FrameLayout(getActivity());
        scrubber = new ScrubberController(getActivity());
        // Hidden at two levels: the slider stays GONE even after show makes the panel visible,
        // until the slider's own show is called.
        scrubber.hide();
        panel.addView(scrubber, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        panel.setVisibility(View.GONE);
        return panel;
    }

    /** The panel's scrubber, or null before the panel's view is made. */
    public ScrubberController getScrubber() {
        return scrubber;
    }

    public void show() {
        if (panel != null) {
            panel.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }
}
