/*
 * Keeps a history of visited pages for a reader fragment whose subclass draws pages in showPage.
 * goToPage records a page and then shows it, while goBackInHistory pops the last entry and shows
 * the one before without recording it.
 */
package com.ralsavia.hpubreader.reader.fragments;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

public abstract class PageNavigationFragment extends BaseReaderFragment {

    public static final String TAG = PageNavigationFragment.class.getSimpleName();
    protected PageNavigationListener pageListener;
    private final ArrayList<Integer> pageHistory = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            pageListener = (PageNavigationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    public abstract void showPage(int pageNumber);

    public void goToPage(int pageNumber) {
        Log.d(TAG, "goToPage: " + pageNumber);

        recordPage(pageNumber);
        showPage(pageNumber);
    }

    public void recordPage(int pageNum) {
        int pos = pageHistory.size();

        // A page equal to the last entry is skipped, so history [3, 5] stays [3, 5] on
        // recordPage(5) and becomes [3, 5, 7] on recordPage(7).
        if (pos == 0 || pageHistory.get(pos - 1) != pageNum) {
            pageHistory.add(pageNum);
        }
    }

    public boolean canGoBack() {
        // The answer comes from the host activity, and pageHistory is not consulted.
        return pageListener.canNavigateBack();
    }

    public void goBackInHistory() {
        int pos = pageHistory.size();

        // With one entry or none nothing happens, and from [3, 5, 7] it removes 7 and shows 5.
        if (pos > 1) {
            pageHistory.remove(pos - 1);
            showPage(pageHistory.get(pos - 2));
        }
    }

    public interface PageNavigationListener {
        void onPageChanged(int pageNumber, String anchor);

        boolean canNavigateBack();
    }
}
