/*
 * Serves colours read from the app's colour resources through the PageController interface, with
 * each getter returning a colour rather than a page value. The primary and secondary background
 * colours and the tint colour are read once, in the constructor. setPage is the only method that
 * changes state: it replaces the tint colour and notifies every registered listener.
 */
package com.ralsavia.paperlitsp.ui.binding;

import android.content.Context;
import android.net.Uri;

import com.ralsavia.paperlitsp.R;
import com.ralsavia.reader.model.PageController;

import java.util.ArrayList;
import java.util.List;

public class ThemeColors implements PageController {

    private int primaryBackground;
    private int secondaryBackground;
    private int tintColor;
    private Context context;
    /**
     * A plain list: adding the same listener twice makes it notified twice, and each remove drops
     * one occurrence.
     */
    private List<PageListener> listeners;

    public ThemeColors(Context context) {
        super();
        listeners = new ArrayList<>();
        this.context = context;
        primaryBackground = context.getResources().getColor(R.color.primary_background_color_1);
        secondaryBackground = context.getResources().getColor(R.color.primary_background_color_3);
        tintColor = context.getResources().getColor(R.color.primary_tint_color_1);
    }

    @Override
    public void addPageListener(PageListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removePageListener(PageListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPageCount() {
        // Returns the primary background colour read in the constructor; getPageIndex returns the
        // same value whatever Uri it is given.
        return primaryBackground;
    }

    @Override
    public int getCurrentPage() {
        return secondaryBackground;
    }

    @Override
    public int getFirstPage() {
        // Returns the tint colour, as do getLastPage and getViewCount, so all three reflect the
        // value last passed to setPage.
        return tintColor;
    }

    @Override
    public void setPage(int page) {
        // Updates the tint colour before notifying, so a listener that reads a getter during
        // onPageChanged already sees the new value.
        tintColor = page;
        if(null != listeners) {
            for(PageListener l : listeners) {
                l.onPageChanged(page);
            }
        }
    }

    @Override
    public int getPageIndex(Uri uri) {
        return primaryBackground;
    }

    @Override
    public int getLastPage() {
        return tintColor;
    }

    @Override
    public int getViewCount() {
        return tintColor;
    }
}
