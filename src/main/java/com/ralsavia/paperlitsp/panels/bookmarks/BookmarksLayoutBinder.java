/*
 * Applies bookmark panel colors to an inflated layout in the same way as the archive panel binder,
 * but without any list sizing. bind stores the looked-up views in fields, paints the bookmarks
 * container and tints the empty text and buttons from the BookmarksLayoutStyle resources, then
 * registers with the ConfigItemsView, whose callback later recolors those stored views. The
 * lookups therefore have to come before registration.
 */
package com.ralsavia.paperlitsp.panels.bookmarks;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralsavia.paperlitcore.configuration.ConfigHolder;
import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.colors.ColorResourceMap;
import com.ralsavia.paperlitsp.ui.binding.ViewBinding;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.support.RalsaviaUtilities;

import kotlin.jvm.internal.Intrinsics;

public final class BookmarksLayoutBinder {

    /**
     * Supplies only the background and tint color resources used below.
     */
    private final @NonNull BookmarksLayoutStyle style;
    private View contentView;
    private TextView emptyText;
    private ImageButton deleteButton;
    private TextView selectAllButton;
    private TextView modifyButton;
    private final ColorResourceMap colorMap;

    public BookmarksLayoutBinder(BookmarksLayoutStyle bookmarksLayoutStyle) {
        Intrinsics.checkParameterIsNotNull(bookmarksLayoutStyle, "bookmarksLayoutStyle");
        style = bookmarksLayoutStyle;
        colorMap = new ColorResourceMap();
    }

    public final void bind(Context context, View mainLayout, ConfigItemsView configItemsView) {

        Intrinsics.checkParameterIsNotNull(mainLayout, "mainLayout");

        // A null context skips the whole binding; views absent from mainLayout stay null, and
        // every later step checks for that.
        if (context != null) {

            // Only the container id is bookmark-specific; the empty text and button ids are the
            // archive panel's, so the bookmarks layout must use those ids for these views to be
            // styled.
            contentView = mainLayout.findViewById(R.id.sp_native_panel_bookmarks);
            emptyText = (TextView) mainLayout.findViewById(R.id.tv_archivepanel_no_issue);
            deleteButton = (ImageButton) mainLayout.findViewById(R.id.ib_archivepanel_delete);
            selectAllButton = (TextView) mainLayout.findViewById(R.id.btn_archivepanel_select_all);
            modifyButton = (TextView) mainLayout.findViewById(R.id.btn_archivepanel_modify);

            applyBackground(context);
            applyTint(context);

            bindConfiguration(configItemsView, mainLayout);
        }
    }

    private final void applyBackground(Context context) {
        int bgColor = CompatUtils.getColor(context, style.getBackgroundColorRes());
        if (contentView != null) {
            contentView.setBackgroundColor(bgColor);
        }
    }

    /**
     * The SRC_IN filter tints the delete icon's drawn pixels with the same color given to the
     * three text views.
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
            // The keys come from ColorResourceMap; a style color outside that table gives key 0.
            configItemsView.setItemView(colorMap.getColorKey(style.getBackgroundColorRes()), contentView);
            configItemsView.setItemHolder(colorMap.getColorKey(style.getTintColorRes()), (ConfigHolder) new ViewBinding(parent) {
                @Override
                public void bind(Object value) {
                    Intrinsics.checkParameterIsNotNull(value, "value");
                    // The value is turned into a string, so any config type is accepted, with
                    // 0xFF000000 passed as the default color.
                    int configTint = RalsaviaUtilities.getColorOrDefault(String.valueOf(value), 0xFF000000);
                    // Overrides the resource tint from applyTint on the same four views whenever
                    // the configuration supplies a value.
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
