package com.ralsavia.readers.ui.scrubber;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.ralsavia.readers.BaseReaderActivity;
import com.ralsavia.readers.ui.ReaderPanelListener;

/**
 * The scrubber toolbar: shows the scrubber at the current page, and when the user lets go of it
 * moves the reader to the chosen page through the activity's ReaderPanelListener.
 */
public class ScrubberFragment extends Fragment {

    private FrameLayout toolbar;
    private ScrubberController scrubber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        toolbar = new FrameLayout(getActivity());
        toolbar.setVisibility(View.GONE);
        return toolbar;
    }

    public void setScrubber(ScrubberController scrubber) {
        this.scrubber = scrubber;
        // The slider is shown in this toolbar, so it moves here from the panel that made it.
        if (toolbar != null && scrubber.getParent() != toolbar) {
            if (scrubber.getParent() instanceof ViewGroup) {
                ((ViewGroup) scrubber.getParent()).removeView(scrubber);
            }
            toolbar.addView(scrubber, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        scrubber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (getActivity() instanceof ReaderPanelListener) {
                    ((ReaderPanelListener) getActivity()).onPositionChanged(seekBar.getProgress(), false);
                }
            }
        });
    }

    /** Shows the toolbar with the scrubber at the given 0-based page. */
    public void show(int position) {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
        if (scrubber != null) {
            scrubber.show(position, getPageCount());
        }
    }

    public void hide() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
        if (scrubber != null) {
            scrubber.hide();
        }
    }

    public boolean isShowing() {
        return toolbar != null && toolbar.getVisibility() == View.VISIBLE;
    }

    /** Fits the scrubber to the page count again, keeping its position. */
    public void refresh() {
        if (scrubber != null && isShowing()) {
            scrubber.show(scrubber.getProgress(), getPageCount());
        }
    }

    private int getPageCount() {
        BaseReaderActivity activity = (BaseReaderActivity) getActivity();
        return activity != null && activity.getReaderState() != null ? activity.getReaderState().getPageCount() : 0;
    }
}
