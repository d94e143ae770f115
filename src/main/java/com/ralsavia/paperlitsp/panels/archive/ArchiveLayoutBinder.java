/*
 * Applies the archive panel's colors and list sizing to an inflated layout, taking every value
 * from an ArchiveLayoutStyle. bind looks up the panel's views once and keeps them in fields, sizes
 * the issue list, paints the content background and tints the empty text and toolbar buttons from
 * the style's resources, then registers with the ConfigItemsView so configuration values can later
 * recolor the same views. The registered callback reads those fields when it runs, so the lookups
 * must happen before it is registered.
 */
package com.ralsavia.paperlitsp.panels.archive;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsavia.paperlitcore.configuration.ConfigHolder;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.colors.ColorResourceMap;
import com.ralsavia.paperlitsp.ui.binding.ViewBinding;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.support.RalsaviaUtilities;

import kotlin.jvm.internal.Intrinsics;

/**
 * Binds the archive panel layout element styles
 */

public final class ArchiveLayoutBinder {

    private final @NonNull ArchiveLayoutStyle style;
    private View contentView;
    private TextView emptyText;
    private ImageButton deleteButton;
    private TextView selectAllButton;
    private TextView modifyButton;
    /**
     * Turns the style's color resource ids into configuration keys for bindConfiguration.
     */
    private final ColorResourceMap colorMap;

    public ArchiveLayoutBinder(ArchiveLayoutStyle archiveLayoutStyle) {
        Intrinsics.checkParameterIsNotNull(archiveLayoutStyle, "archiveLayoutStyle");
        style = archiveLayoutStyle;
        colorMap = new ColorResourceMap();
    }

    /**
     * With a null context nothing is looked up or styled, and the view fields keep whatever they
     * held before. Any view missing from mainLayout stays null and is skipped by each later step.
     */
    public final void bind(Context context, View mainLayout, ConfigItemsView configItemsView) {

        Intrinsics.checkParameterIsNotNull(mainLayout, "mainLayout");

        if (context != null) {

            contentView = mainLayout.findViewById(R.id.ll_archivepanel_content);
            emptyText = (TextView) mainLayout.findViewById(R.id.tv_archivepanel_no_issue);
            deleteButton = (ImageButton) mainLayout.findViewById(R.id.ib_archivepanel_delete);
            selectAllButton = (TextView) mainLayout.findViewById(R.id.btn_archivepanel_select_all);
            modifyButton = (TextView) mainLayout.findViewById(R.id.btn_archivepanel_modify);

            bindRecyclerView(mainLayout, context);

            applyBackground(context);
            applyTint(context);

            bindConfiguration(configItemsView, mainLayout);
        }
    }

    /**
     * The recycler view is looked up locally and not kept in a field; if it is missing, both
     * settings are skipped.
     */
    private final void bindRecyclerView(View viewGroup, Context context) {
        //use this setting to improve performance if you know that changes in content
        //do not change the layout size of the RecyclerView
        RecyclerView issuesRecyclerView = (RecyclerView) viewGroup.findViewById(R.id.rv_archivepanel_issues);
        if (issuesRecyclerView != null) {
            issuesRecyclerView.setHasFixedSize(true);
        }

        // the list layout params come from the style, depending on the device type
        boolean isPhone = context.getResources().getBoolean(R.bool.is_phone);
        // The style decides sizing from is_phone, and these params replace whatever the layout XML
        // gave the list.
        LinearLayout.LayoutParams listParams = style.getListLayoutParams(isPhone);

        if (issuesRecyclerView != null) {
            issuesRecyclerView.setLayoutParams(listParams);
        }
    }

    /**
     * Resolves the style's background color resource and paints the content container with it.
     */
    private final void applyBackground(Context context) {
        int bgColor = CompatUtils.getColor(context, style.getBackgroundColorRes());
        if (contentView != null) {
            contentView.setBackgroundColor(bgColor);
        }
    }

    /**
     * One tint is used as text color on the three text views and as an SRC_IN color filter on the
     * delete button, which recolors the icon's drawn pixels while keeping its shape.
     */
    private final void applyTint(Context context) {
        int tintColor = CompatUtils.getColor(context, style.getTintColorRes());
        if (emptyText != null) {
            emptyText.setTextColor(tintColor);
        }
        if (selectAllButton != null) {
            selectAllButton.setTextColor(tintColor);
        }
        if (modifyButton != null) {
            modifyButton.setTextColor(tintColor);
        }
        if (deleteButton != null) {
            deleteButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    }

    private final void bindConfiguration(ConfigItemsView configItemsView, View parent) {
        if (configItemsView != null) {
            // If the style returns a color missing from ColorResourceMap, the key passed here is
            // 0.
            configItemsView.setItemView(colorMap.getColorKey(style.getBackgroundColorRes()), contentView);
            configItemsView.setItemHolder(colorMap.getColorKey(style.getTintColorRes()), (ConfigHolder) new ViewBinding(parent) {
                @Override
                public void bind(Object value) {
                    Intrinsics.checkParameterIsNotNull(value, "value");
                    // Any config value is turned into a string before parsing, with 0xFF000000
                    // passed to getColorOrDefault as its default.
                    int configTint = RalsaviaUtilities.getColorOrDefault(String.valueOf(value), 0xFF000000);
                    // Repaints the same four views as applyTint, so a config value overrides the
                    // resource tint set during bind.
                    if (emptyText != null) {
                        emptyText.setTextColor(configTint);
                    }
                    if (selectAllButton != null) {
                        selectAllButton.setTextColor(configTint);
                    }
                    if (modifyButton != null) {
                        modifyButton.setTextColor(configTint);
                    }
                    if (deleteButton != null) {
                        deleteButton.setColorFilter(configTint, PorterDuff.Mode.SRC_IN);
                    }
                }
            });
        }
    }
}
