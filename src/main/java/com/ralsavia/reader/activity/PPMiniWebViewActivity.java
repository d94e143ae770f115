/*
 * A web activity with no header, navigation, logo or close control that works on local content. It
 * opens with no transition animation. Its window is centered and backed by the
 * "ui-panels-darkening-layer" color, defaulting to black at alpha 0x80, about half opaque.
 */
package com.ralsavia.reader.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.ralsavia.reader.model.PPConfiguration;

/**
 * Web view shown as a centered panel over a darkening layer.
 */
public class PPMiniWebViewActivity extends AbstractWebActivity {

    public PPMiniWebViewActivity() {
        // These flags are set in the constructor, so they already hold when AbstractWebActivity's
        // onCreate runs.
        headerVisible = false;
        showNavigation = false;
        showLogo = false;
        showClose = false;
        localContent = true;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        overridePendingTransition(0, 0);

        final PPConfiguration conf = PPConfiguration.getInstance();
        int defaultBackground = Color.parseColor("#80000000");

        int background = conf.getColor("ui-panels-darkening-layer", defaultBackground);
        // The color goes on the content view, so it sits behind the centered panel.
        getWindow().getDecorView().findViewById(android.R.id.content).setBackgroundColor(background);
    }

    @Override
    protected WindowManager.LayoutParams configureWindow(WindowManager.LayoutParams params) {
        // Only the gravity changes; every other window parameter is returned as passed in.
        params.gravity = Gravity.CENTER;
        return params;
    }

}
