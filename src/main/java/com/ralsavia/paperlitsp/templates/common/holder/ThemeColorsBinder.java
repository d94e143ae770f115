/*
 * Reads every slot of an IssueThemeColors and pushes the resolved colours onto the matching views
 * of one SPViewHolder. bind has to run each time the holder is bound, because the background slot
 * depends on the row position. Each slot goes through one of four helpers, which resolve the
 * resource id with ContextCompat.getColor against the holder view's context and skip null views
 * and 0 ids.
 */
package com.ralsavia.paperlitsp.templates.common.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.presentation.view.adapter.SPViewHolder;

/**
 * Applies a theme's colour slots to the views of one holder. Slots left at 0 and views the holder
 * does not have are skipped.
 */
public class ThemeColorsBinder {

    private final IssueThemeColors colors;
    private final ConfigItemsView configItemsView;
    private final SPViewHolder<?> holder;

    public ThemeColorsBinder(IssueThemeColors colors, ConfigItemsView configItemsView, SPViewHolder<?> holder) {
        this.colors = colors;
        this.configItemsView = configItemsView;
        this.holder = holder;
    }

    /**
     * Example: with SplitThemeColors, position 3 gives 3 % 2 = 1 and the row gets
     * secondary_background_color_2, while position 4 gets secondary_background_color_1. The price
     * text and the action button each take two slots, one for the text colour and one for a
     * background tint; the preview button takes a colour filter and a plain background colour.
     */
    public void bind(int position) {
        Context context = holder.getView().getContext();
        background(context, holder.getElementBackground(), colors.getBackgroundColorRes(position));
        background(context, holder.getElementDetailBackground(), colors.getColorSlotARes());
        text(context, holder.getIssueNameTextView(), colors.getColorSlotCRes());
        text(context, holder.getPublicationNameTextView(), colors.getColorSlotDRes());
        text(context, holder.getElementDescriptionTextView(), colors.getColorSlotERes());
        text(context, holder.getElementPageNumberTextView(), colors.getColorSlotFRes());
        text(context, holder.getElementPriceTextView(), colors.getColorSlotGRes());
        tintBackground(context, holder.getElementPriceTextView(), colors.getColorSlotHRes());
        text(context, holder.getProductActionButton(), colors.getColorSlotIRes());
        tintBackground(context, holder.getProductActionButton(), colors.getColorSlotJRes());
        tint(context, holder.getElementDeleteSelectionOverlayIcon(), colors.getColorSlotKRes());
        tint(context, holder.getTocButton(), colors.getColorSlotLRes());
        tint(context, holder.getPreviewButton(), colors.getColorSlotMRes());
        background(context, holder.getPreviewButton(), colors.getColorSlotNRes());
    }

    /**
     * setBackgroundColor gives the view a flat colour background, so any shape of its old
     * background is lost, whereas tintBackground keeps the drawable and only tints it.
     */
    private static void background(Context context, View view, int colorRes) {
        if (view != null && colorRes != 0) {
            view.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        }
    }

    private static void tintBackground(Context context, View view, int colorRes) {
        if (view != null && colorRes != 0) {
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(ContextCompat.getColor(context, colorRes)));
        }
    }

    private static void text(Context context, TextView view, int colorRes) {
        if (view != null && colorRes != 0) {
            view.setTextColor(ContextCompat.getColor(context, colorRes));
        }
    }

    /**
     * setColorFilter tints the image the ImageView draws, not its background.
     */
    private static void tint(Context context, ImageView view, int colorRes) {
        if (view != null && colorRes != 0) {
            view.setColorFilter(ContextCompat.getColor(context, colorRes));
        }
    }
}
