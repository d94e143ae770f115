/*
 * Abstract reader fragment that also requires its host activity to implement PageSliderListener,
 * so that subclasses can pass a selected page number to it through sliderListener.
 */
package com.ralsavia.hpubreader.reader.fragments;

import android.app.Activity;

public abstract class PageSliderFragment extends BaseReaderFragment {

    public static final String TAG = PageSliderFragment.class.getSimpleName();
    protected PageSliderListener sliderListener;

    public interface PageSliderListener {
        void onSliderPageSelected(int pageNumber);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Runs after the base onAttach, so the host needs both this interface and
            // BaseReaderFragmentListener.
            sliderListener = (PageSliderListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteraction");
        }
    }

}
