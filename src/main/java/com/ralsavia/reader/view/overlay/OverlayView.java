/*
 * Base for views shown in a system overlay window, with an AdService as their context. The
 * constructor runs setup, which inflates the layout, adds the view to the window manager hidden,
 * then shows it if shouldShow allows and calls onShow. Because these hooks run from the
 * constructor, subclass fields are not yet initialised when they are called.
 */
package com.ralsavia.reader.view.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralsavia.reader.service.AdService;

public abstract class OverlayView extends LinearLayout {

    protected android.view.WindowManager.LayoutParams layoutParams;

    private final int layoutResId;

    public OverlayView(AdService adService, int layoutResId) {
        super(adService);

        this.layoutResId = layoutResId;

        setup();
    }

    public int getLayoutGravity() {
        return Gravity.CENTER;
    }

    private void createLayoutParams() {
        // The window wraps its content, sits above other windows and does not take key focus, so
        // key input stays with whatever is focused below it.
        layoutParams = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                      LayoutParams.WRAP_CONTENT,
                                                      WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                                                      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                                      PixelFormat.TRANSLUCENT);
        layoutParams.gravity = getLayoutGravity();
    }

    private void inflateLayout() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutInflater.inflate(layoutResId, this);

        onViewInflated();
    }

    protected void onViewInflated() {
    }

    public boolean shouldShow() {
        return true;
    }

    protected void addToWindow() {
        createLayoutParams();

        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .addView(this, layoutParams);

        // Calls super so any subclass override of setVisibility is bypassed; updateVisibility then
        // decides whether the view shows.
        super.setVisibility(GONE);
    }

    protected void setup() {
        inflateLayout();

        addToWindow();

        updateVisibility();
    }

    /**
     * The window manager keeps the view attached until this is called.
     */
    public void removeFromWindow() {
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
    }

    public void updateVisibility() {
        if (!shouldShow()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            onShow();
        }
    }

    protected void onShow() {
    }
}
