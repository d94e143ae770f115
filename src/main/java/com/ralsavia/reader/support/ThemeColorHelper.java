/*
 * Applies theme colors to views. Each color is looked up by string id in the PPConfiguration
 * singleton, with a color resource used when none is configured. setProgressColor instead builds
 * the progress bar's drawables directly from a given color, drawn over a fixed background color
 * resource.
 */
package com.ralsavia.reader.support;

import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.model.PPConfiguration;

public class ThemeColorHelper {
    /**
     * Captured once per helper, so every lookup uses the instance that existed at construction.
     */
    private final PPConfiguration themeProvider = PPConfiguration.getInstance();

    public void setProgressColor(Resources res, int color, ProgressBar progressBar) {
        ShapeDrawable progressDrawable = new ShapeDrawable(new RectShape());
        progressDrawable.getPaint().setColor(color);

        // The clip shows the colored rectangle from the left in proportion to the drawable's
        // level, which ProgressBar sets from its progress.
        ClipDrawable progress = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        ShapeDrawable bckDrawable = new ShapeDrawable(new RectShape());
        bckDrawable.getPaint().setColor(res.getColor(R.color.panels_secondary_opaque_background));

        progressBar.setProgressDrawable(progress);
        progressBar.setBackgroundDrawable(bckDrawable);
    }

    public int applyBackgroundColor(Resources res, String colorId, int fallback, View view) {
        int color = resolveColor(res, colorId, fallback);
        view.setBackgroundColor(color);
        // Returns the resolved color so the caller can reuse it.
        return color;
    }

    public void applyTextColor(Resources res, String colorId, int fallback, View view) {
        int color = resolveColor(res, colorId, fallback);
        // Views that are not TextViews are left unchanged, although the color is still resolved.
        if(view instanceof TextView)
            ((TextView)view).setTextColor(color);
    }

    public int resolveColor(Resources res, String colorId, int fallback) {
        // The fallback is a resource id, and it is read before the lookup even when the
        // configuration supplies a value.
        return themeProvider.getColor(colorId, res.getColor(fallback));
    }
}
