/*
 * Supplies per-template resources, flags, colors, layout managers and action objects for the home
 * screen, with most methods switching on a template number (1, 2, 4, 5, 7 or 8). Configuration
 * names become numbers through the templateNumbers map, and the rest of the class works from those
 * numbers. The binding methods first set a resource color on a view and then register that view
 * with ConfigItemsView under a matching string key. hasSelection does the reverse lookup: it turns
 * the menu item ids returned by getViewType back into a template number and a row id, then
 * notifies listeners. The map is the only field, so beyond it the class keeps no state between
 * calls.
 */
package com.ralsavia.paperlitsp.presentation.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.ui.binding.ViewBinding;
import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.presenters.IssueActions;
import com.ralsavia.paperlitsp.presentation.view.adapter.SPViewHolder;
import com.ralsavia.paperlitsp.presentation.view.component.NewsstandBottomBar;
import com.ralsavia.paperlitsp.presentation.view.component.ViewRects;
import com.ralsavia.paperlitsp.presentation.view.component.newsstandbanners.NewsstandBannersContainer;
import com.ralsavia.paperlitsp.presentation.view.fragment.ArchiveIssueSelectionFragment;
import com.ralsavia.paperlitsp.presentation.view.fragment.TabbedFragment;
import com.ralsavia.paperlitsp.archiveactions.ArchiveIssueOpenAction;
import com.ralsavia.paperlitsp.archiveactions.ArchiveIssueOpenAtAction;
import com.ralsavia.paperlitsp.archiveactions.ArchiveIssuePreviewAction;
import com.ralsavia.paperlitsp.panels.archive.ArchiveLayoutBinder;
import com.ralsavia.paperlitsp.panels.archive.DefaultArchiveLayoutStyle;
import com.ralsavia.paperlitsp.panels.bookmarks.BookmarksLayoutBinder;
import com.ralsavia.paperlitsp.panels.bookmarks.DefaultBookmarksLayoutStyle;
import com.ralsavia.paperlitsp.templates.common.holder.ArchiveThemeColors;
import com.ralsavia.paperlitsp.templates.common.holder.BookmarkThemeColors;
import com.ralsavia.paperlitsp.templates.common.holder.IssueThemeColors;
import com.ralsavia.paperlitsp.templates.common.holder.ThemeColorsBinder;
import com.ralsavia.paperlitsp.templates.template1.issues.ClassicIssueActions;
import com.ralsavia.paperlitsp.templates.template1.issues.ClassicThemeColors;
import com.ralsavia.paperlitsp.templates.template2.issues.SplitIssueActions;
import com.ralsavia.paperlitsp.templates.template2.issues.SplitThemeColors;
import com.ralsavia.paperlitsp.issue.actions.indexed.IndexedIssueActions;
import com.ralsavia.paperlitsp.issue.actions.basic.BasicIssueActions;
import com.ralsavia.paperlitsp.issue.actions.basic.BasicThemeColors;
import com.ralsavia.paperlitsp.issue.actions.download.DownloadIssueActions;
import com.ralsavia.paperlitsp.issue.actions.download.DownloadThemeColors;
import com.ralsavia.paperlitsp.templates.template7.archive.SecondaryArchiveThemeColors;
import com.ralsavia.paperlitsp.issue.themes.secondary.SecondaryThemeColors;
import com.ralsavia.paperlitsp.issue.themes.accent.AccentButtonThemeColors;
import com.ralsavia.paperlitsp.issue.themes.accent.AccentThemeColors;
import com.ralsavia.paperlitsp.issue.actions.toggle.ToggleIssueActions;
import com.ralsavia.paperlitsp.issue.actions.toggle.ToggleThemeColors;
import com.ralsavia.reader.callbacks.ReaderCallbacks;
import com.ralsavia.reader.support.CompatUtils;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.view.PPTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Many lookups give unknown numbers (3, 6, or the -1 from getColorIdDefault) the same result as
 * template 1, because their default branch shares its return with case 1.
 */
public class HomeTemplateHelper implements ListLayoutProvider {

    // Maps template configuration names to template numbers
    private final Map<String, Integer> templateNumbers = new HashMap<String, Integer>() {
        {
            put("tablet1", 1);
            put("phone1", 1);
            put("tablet2", 2);
            put("tablet4", 4);
            put("phone4", 4);
            put("phone5", 5);
            put("tablet5", 5);
            put("home7", 7);
            put("home7_grid", 8);
            put("home7_phone", 7);
        }
    };

    @Override
    public Rect getPaddingRect(Activity rootView, int templateNumber) {
        Rect result;

        switch (templateNumber) {
            case 7:
            case 8:
                View toolbarContainer = rootView.findViewById(R.id.native_home_activity_toolbar_newsstand_level);
                result = ViewRects.rectOf(toolbarContainer);
                // Keeps the toolbar's top, right and bottom but moves left so the rect is one menu
                // item wide at the right edge. getDimension returns float pixels, which the cast
                // truncates: right 1080 and a width of 144.5 give left 936.
                result.left = result.right - (int)rootView.getResources().getDimension(R.dimen.menu_item_width);
                break;
            default:
                // Templates other than 7 and 8 use the full bounds of the publication selection
                // button.
                View selectionButton = rootView.findViewById(R.id.fragment_tabbed_container_publication_selection_button);
                result = ViewRects.rectOf(selectionButton);
                break;
        }

        return result;
    }

    @Override
    public int getSpacing(int templateNumber) {
        switch (templateNumber) {
            case 1:
            case 2:
            case 7:
            case 8:
            default:
                return R.string.key_primary_background_color_1;
            case 4:
                return R.string.key_accent_background_color_1;
            case 5:
                return R.string.key_primary_background_color_2;
        }
    }

    @Override
    public boolean isSubscribed(int templateNumber) {
        switch (templateNumber) {
            case 5: return true;
            default: return false;
        }
    }

    @Override
    public void applyTextStyle(int templateNumber, ConfigItemsView mConfigItemsView, PPTextView textView) {
        switch (templateNumber) {
            case 7:
            case 8:
                mConfigItemsView.setItemText(R.string.key_secondary_tint_color_1, textView);
                break;
            default:
                mConfigItemsView.setItemText(R.string.key_primary_tint_color_1, textView);
                break;
        }
    }

    @Override
    public int getColorId(String template) {
        return templateNumbers.get(template);
    }

    @Override
    public int getColorIdDefault(String colorString, int defaultColor) {
        return templateNumbers.containsKey(colorString) ? templateNumbers.get(colorString) : -1;
    }

    @Override
    public int getViewType(int templateNumber) {
        switch (templateNumber) {
            case 1:
            default:
                return R.id.native_home_activity_menu_template_1;
            case 2:
                return R.id.native_home_activity_menu_template_2;
            case 4:
                return R.id.native_home_activity_menu_template_4;
            case 5:
                return R.id.native_home_activity_menu_template_5;
            case 7:
                return R.id.native_home_activity_menu_template_7_A;
            case 8:
                return R.id.native_home_activity_menu_template_7_B;
        }
    }

    @Override
    public int getRowIndex(int templateNumber) {
        switch (templateNumber) {
            case 1:
            default:
                return R.id.native_home_activity_template_1;
            case 2:
                return R.id.native_home_activity_template_2;
            case 4:
                return R.id.native_home_activity_template_4;
            case 5:
                return R.id.native_home_activity_template_5;
            case 7:
                return R.id.native_home_activity_template_7_A;
            case 8:
                return R.id.native_home_activity_template_7_B;
        }
    }

    @Override
    public int getPadding(int templateNumber) {
        switch (templateNumber) {
            case 1:
            default:
                return R.id.native_home_activity_template_1_tabbed_container;
            case 2:
                return R.id.native_home_activity_template_2_tabbed_container;
            case 4:
                return R.id.native_home_activity_template_4_tabbed_container;
            case 5:
                return R.id.native_home_activity_template_5_tabbed_container;
            case 7:
                return R.id.native_home_activity_template_7_A_tabbed_container;
            case 8:
                return R.id.native_home_activity_template_7_B_tabbed_container;
        }
    }

    @Override
    public int getMargin(int templateNumber) {
        switch (templateNumber) {
            case 1:
            default:
                return R.layout.issue_list_element_template_1;
            case 2:
                return R.layout.issue_list_element_template_2;
            case 4:
                return R.layout.issue_list_element_template_4;
            case 5:
                return R.layout.issue_list_element_template_5;
            case 7:
                return R.layout.issue_list_element_template_7_a;
            case 8:
                return R.layout.issue_list_element_template_7_b;
        }
    }

    @Override
    public int getHeight(int templateNumber) {
        switch (templateNumber) {
            case 5:
                return R.layout.publication_list_element_template_5;
            case 7:
            case 8:
                return R.layout.publication_list_element_template_7;
            default:
                return R.layout.row_publication;
        }
    }

    @Override
    public int getWidth(int templateNumber) {
        switch (templateNumber) {
            case 1:
                return R.layout.fragment_issue_details_template_1;
            case 2:
                return R.layout.fragment_issue_details_template_2;
            case 7:
                return R.layout.fragment_issue_details_template_7_a;
            case 8:
            default:
                return R.layout.empty_layout;
        }
    }

    @Override
    public int getElevation(int templateNumber) {
        switch (templateNumber) {
            case 1:
            default:
                return R.layout.fragment_tabbed_container_template_1;
            case 2:
                return R.layout.fragment_tabbed_container_template_2;
            case 4:
                return R.layout.fragment_tabbed_container_template_4;
            case 5:
                return R.layout.fragment_tabbed_container_template_5;
            case 7:
                return R.layout.fragment_tabbed_container_template_7_a;
            case 8:
                return R.layout.fragment_tabbed_container_template_7_b;
        }
    }

    @Override
    public boolean isHeaderVisible(int templateNumber) {
        switch (templateNumber) {
            case 1:
            case 2:
            case 5:
            case 7:
            case 8:
                return true;
            default:
                return false;
        }
    }

    @Override
    public int getDefaultTemplateNumber() {
        return 1;
    }

    @Override
    public int getAlpha(int templateNumber) {
        switch (templateNumber) {
            case 7:
            case 8:
                return R.layout.sliding_tab_view_template_home_7;
            default:
                return -1;
        }
    }

    @Override
    public String getLabel(int templateNumber) {
        switch (templateNumber) {
            case 7:
            case 8:
                return "ui-icon-newsstand";
            default:
                return "";
        }
    }

    @Override
    public String getHint(int templateNumber) {
        switch (templateNumber) {
            case 7:
            case 8:
                return "ui-icon-library";
            default:
                return "";
        }
    }

    @Override
    public String getCaption(int templateNumber) {
        switch (templateNumber) {
            case 7:
            case 8:
                return "ui-icon-bookmarks";
            default:
                return "";
        }
    }

    @Override
    public int getPriority(int templateNumber) {
        switch (templateNumber) {
            case 7:
            case 8:
                return R.color.accent_background_color_1;
            default:
                return -1;
        }
    }

    @Override
    public int getSortOrder(int templateNumber) {
        switch (templateNumber) {
            case 7:
            case 8:
                return R.string.key_accent_background_color_1;
            default:
                return -1;
        }
    }

    @Override
    public int getGroupId(int templateNumber) {
        switch (templateNumber) {
            case 7:
            case 8:
                return R.color.secondary_tint_color_2;
            default:
                return -1;
        }
    }

    @Override
    public int getTheme(int templateNumber) {
        switch (templateNumber) {
            case 7:
            case 8:
                return R.string.key_secondary_tint_color_2;
            default:
                return -1;
        }
    }

    @Override
    public int bindItemView(int templateNumber, ConfigItemsView mConfigItemsView, Context context, View itemView) {
        int id;
        int colorKey;

        switch (templateNumber) {
            case 5:
                id = R.string.key_primary_background_color_3;
                colorKey = R.color.primary_background_color_3;
                break;
            case 7:
            case 8:
                id = R.string.key_secondary_background_color_2;
                colorKey = R.color.secondary_background_color_2;
                break;
            default:
                id = R.string.key_primary_background_color_1;
                colorKey = R.color.primary_background_color_1;
                break;
        }

        // The resource color is applied first, then the view is registered under the key picked in
        // the same case, so the two always refer to the same color slot.
        itemView.setBackgroundColor(CompatUtils.getColor(context, colorKey));
        mConfigItemsView.setItemView(id, itemView);

        // Returns the color resource id, not the resolved ARGB value.
        return colorKey;
    }

    @Override
    public int getRowIndexForItem(int templateNumber, ConfigItemsView mConfigItemsView, Context context, View view) {
        int colorId;
        int colorKey;

        switch (templateNumber) {
            case 4:
                colorId = R.string.key_primary_background_color_2;
                colorKey = R.color.primary_background_color_2;
                break;
            case 7:
            case 8:
                colorId = R.string.key_secondary_background_color_2;
                colorKey = R.color.secondary_background_color_2;
                break;
            default:
                colorId = R.string.key_primary_background_color_3;
                colorKey = R.color.primary_background_color_3;
                break;
        }

        view.setBackgroundColor(CompatUtils.getColor(context, colorKey));
        mConfigItemsView.setItemView(colorId, view);

        return colorKey;
    }

    @Override
    public int bindItemViewSwapped(int templateNumber, ConfigItemsView mConfigItemsView, View view, Context context) {
        int colorId = R.string.key_primary_background_color_1;
        int colorKey = R.color.primary_background_color_1;

        switch (templateNumber) {
            case 7:
            case 8:
                colorKey = R.color.secondary_background_color_1;
                colorId = R.string.key_secondary_background_color_1;
                break;
            case 4:
                break;
            case 1:
            case 2:
                // Templates 1 and 2 read the is_phone boolean resource. On phones, the view turns
                // transparent and colorId becomes -1 so nothing is registered; on tablets, they
                // keep primary color 1.
                boolean isPhone = context.getResources().getBoolean(R.bool.is_phone);
                if (isPhone) { colorKey = R.color.transparent; }
                if (isPhone) { colorId = -1; }
                break;
            default:
                // Template 5 and unknown numbers use primary background color 3.
                colorKey = R.color.primary_background_color_3;
                colorId = R.string.key_primary_background_color_3;
                break;
        }

        view.setBackgroundColor(CompatUtils.getColor(context, colorKey));
        // Registration needs both a real key and a non-null ConfigItemsView. For example, template
        // 1 on a phone returns R.color.transparent and registers nothing.
        if (colorId != -1 && mConfigItemsView != null) {
            mConfigItemsView.setItemView(colorId, view);
        }

        return colorKey;
    }

    @Override
    public void bindItemAlt(int templateNumber, ConfigItemsView configItemsView, View view, Context context) {
        DefaultArchiveLayoutStyle themeColors;

        switch (templateNumber) {
            case 7:
            case 8:
                themeColors = new SecondaryThemeColors();
                break;
            default:
                themeColors = new DefaultArchiveLayoutStyle();
                break;
        }

        new ArchiveLayoutBinder(themeColors).bind(context, view, configItemsView);
    }

    @Override
    public void bindCoverAlt(int templateNumber, ConfigItemsView configItemsView, View view, Context context) {
        DefaultBookmarksLayoutStyle themeColors;

        switch (templateNumber) {
            case 7:
            case 8:
                themeColors = new AccentThemeColors();
                break;
            default:
                themeColors = new DefaultBookmarksLayoutStyle();
                break;
        }

        new BookmarksLayoutBinder(themeColors).bind(context, view, configItemsView);
    }

    @Override
    public void applyDecoration(int templateNumber, ConfigItemsView mConfigItemsView, View view, Context context) {
        switch (templateNumber) {
            case 7:
            case 8:
                break;
            default:
                bindItemViewSwapped(templateNumber, mConfigItemsView, view, context);
                break;
        }
    }

    @Override
    public int getIndex(int templateNumber) {
        return R.layout.issue_list_element_bookmark;
    }

    @Override
    public int getSpanSize(int templateNumber, boolean issueSubscribed) {
        return R.layout.issue_list_element_bookmark;
    }

    @Override
    public int getFontSize(String template) {
        switch (templateNumbers.get(template)) {
            case 1:
            default:
                return R.id.native_home_activity_menu_template_1;
            case 2:
                return R.id.native_home_activity_menu_template_2;
            case 4:
                return R.id.native_home_activity_menu_template_4;
            case 5:
                return R.id.native_home_activity_menu_template_5;
            case 7:
                return R.id.native_home_activity_menu_template_7_A;
            case 8:
                return R.id.native_home_activity_menu_template_7_B;
        }
    }

    @Override
    public int getFontName(String template) {
        switch (templateNumbers.get(template)) {
            case 7:
                return R.drawable.list7_a;
            case 8:
                return R.drawable.list2;
            default:
                return R.drawable.null_icon;
        }
    }

    @Override
    public String getTitleText(String template) {
        switch (templateNumbers.get(template)) {
            case 1:
            default:
                return "Template 1";
            case 2:
                return "Template 2";
            case 4:
                return "Template 4";
            case 5:
                return "Template 5";
            case 7:
                return "Template 7 A";
            case 8:
                return "Template 7 B";
        }
    }

    @Override
    public int getOffset(int templateNumber) {
        switch (templateNumber) {
            case 1:
            default:
                return R.id.native_home_activity_template_1_detail_container;
            case 2:
                return R.id.native_home_activity_template_2_detail_container;
            case 4:
                return -1;
            case 5:
                return -1;
            case 7:
                return R.id.native_home_activity_template_7_A_detail_container;
            case 8:
                return R.id.native_home_activity_template_7_B_detail_container;
        }
    }

    @Override
    public boolean isPinned(int templateNumber) {
        switch (templateNumber) {
            case 7:
            case 8:
                return false;
            default:
                return true;
        }
    }

    @Override
    public int getLimit(int templateNumber) {
        switch (templateNumber) {
            case 1:
            default:
                return R.layout.fragment_issue_list;
            case 4:
                return R.layout.fragment_issue_list_template_4;
            case 5:
                return R.layout.fragment_issue_list_template_5;
            case 7:
                return R.layout.fragment_issue_list_template_7;
        }
    }

    @Override
    public void applyViewStateSwapped(Context context, View itemView, int templateNumber, ConfigItemsView mConfigItemsView) {
        int rootColorId;
        int viewConfigColorKey;

        // Templates 2 and 5 use primary color 2; 7 and 8 get the template-7 background color with
        // no config key; the default branch uses accent color 1 with its key.
        switch (templateNumber) {
            case 2:
            case 5:
                rootColorId = R.color.primary_background_color_2;
                viewConfigColorKey = R.string.key_primary_background_color_2;
                break;
            case 4:
                // -1: template 4's highlight keeps the drawable's own color.
                rootColorId = -1;
                viewConfigColorKey = -1;
                break;
            case 7:
            case 8:
                rootColorId = R.color.native_home_activity_background_color_template_7;
                viewConfigColorKey = -1;
                break;
            default:
                rootColorId = R.color.accent_background_color_1;
                viewConfigColorKey = R.string.key_accent_background_color_1;
                break;
        }

        // A fresh drawable is fetched on each call; the later null checks guard every use of it.
        final Drawable highlight = CompatUtils.getDrawable(context, R.drawable.issue_list_selected_item_highlight);
        // SRC_IN replaces the drawable's colors with the tint while keeping its alpha. Template 4
        // skips this step and shows the drawable's own colors.
        if (highlight != null && rootColorId != -1) {
            highlight.setColorFilter(CompatUtils.getColor(context, rootColorId), PorterDuff.Mode.SRC_IN);
        }

        // The background is set whether or not the drawable was tinted, and even when it is null.
        CompatUtils.setBackground(itemView, highlight);

        // Only cases with a config key reach this registration, so 7 and 8 are tinted once and
        // never rebound.
        if (mConfigItemsView != null && viewConfigColorKey != -1) {
            mConfigItemsView.setItemHolder(viewConfigColorKey, new ViewBinding(itemView) {
                @Override
                public void bind(Object data) {
                    if (highlight != null) {
                        // The bound value's string form is parsed as a color, and Color.BLACK is
                        // used when parsing fails. The captured highlight instance is retinted and
                        // set again as the background.
                        final int colorStr = RalsaviaUtilities.getColorOrDefault(data.toString(), Color.BLACK);
                        highlight.setColorFilter(colorStr, PorterDuff.Mode.SRC_IN);

                        CompatUtils.setBackground(itemView, highlight);
                    }
                }
            });
        }
    }

    @Override
    public boolean isMarked(int templateNumber) {
        switch (templateNumber) {
            case 8:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isRounded(int templateNumber) {
        switch (templateNumber) {
            case 5:
            case 7:
            case 8:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isShadowed(int templateNumber) {
        switch (templateNumber) {
            case 1:
            case 2:
            case 5:
            case 7:
            case 8:
                return true;
            case 4:
            default:
                return false;
        }
    }

    @Override
    public boolean isEnabledFor(int templateNumber, Context screenSize) {
        switch (templateNumber) {
            case 1:
            case 2:
            case 4:
            case 5:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isVisibleFor(int templateNumber, android.support.v4.app.FragmentActivity activity) {
        switch (templateNumber) {
            case 5:
                return false;
            case 7:
            case 8:
                return true;
            default:
                return activity.getResources().getBoolean(R.bool.is_phone);
        }
    }

    @Override
    public boolean shouldShowBanner(Context context, int templateNumber, TabbedFragment category) {
        if (category instanceof ArchiveIssueSelectionFragment) {
            return false;
        }
        switch (templateNumber) {
            case 1: return true;
            case 2: return true;
            case 4: return !context.getResources().getBoolean(R.bool.is_phone);
            default: return false;
        }
    }

    @Override
    public boolean isCoverVisible(int templateNumber) {
        switch (templateNumber) {
            case 5:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isDateVisible(int templateNumber) {
        switch (templateNumber) {
            default: return true;
        }
    }

    @Override
    public boolean isTitleVisible(int templateNumber) {
        switch (templateNumber) {
            case 5: return true;
            default: return false;
        }
    }

    @Override
    public boolean isFreeIssue(int templateNumber) {
        switch (templateNumber) {
            case 7:
            case 8:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isPurchased(int templateNumber) {
        switch (templateNumber) {
            case 7:
            case 8:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isBannerVisible(int templateNumber) {
        switch (templateNumber) {
            case 1:
            case 2:
            case 4:
            case 5:
                return false;
            default:
                return true;
        }
    }

    @Override
    public boolean isCompact(Context context, int templateNumber) {
        switch (templateNumber) {
            case 1:
            case 2:
            case 5:
                return true;
            case 7:
                // With no break or return after this if, a phone running template 7 reaches the
                // default branch and gets false.
                if (!context.getResources().getBoolean(R.bool.is_phone)) {
                    return true;
                }
            default:
                return false;
        }
    }

    @Override
    public boolean isFeatured(int templateNumber) {
        switch (templateNumber) {
            case 7:
            case 8:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isDownloaded(int templateNumber) {
        switch (templateNumber) {
            case 7:
                return false;
            case 8:
                return false;
            default:
                return true;
        }
    }

    @Override
    public boolean isSelectable(int templateNumber) {
        switch (templateNumber) {
            case 7:
                return false;
            case 8:
                return false;
            default:
                return true;
        }
    }

    @Override
    public boolean isRefreshEnabled(int templateNumber) {
        switch (templateNumber) {
            case 5:
                return false;
            default:
                return true;
        }
    }

    @Override
    public void bindViewHolder(int templateNumber, Context context, ConfigItemsView mConfigItemsView, SPViewHolder holder, int position) {
        IssueThemeColors themeColors;

        switch (templateNumber) {
            case 2:
                themeColors = new SplitThemeColors();
                break;
            case 4:
                themeColors = new BasicThemeColors();
                break;
            case 5:
                themeColors = new DownloadThemeColors();
                break;
            case 7:
            case 8:
                themeColors = new ToggleThemeColors();
                break;
            default:
                themeColors = new ClassicThemeColors();
                break;
        }

        new ThemeColorsBinder(themeColors, mConfigItemsView, holder).bind(position);
    }

    @Override
    public void bindViewHolderAlt(int templateNumber, Context context, ConfigItemsView mConfigItemsView, SPViewHolder holder, int position) {
        ArchiveThemeColors themeColors;

        switch (templateNumber) {
            case 7:
            case 8:
                themeColors = new SecondaryArchiveThemeColors();
                break;
            default:
                themeColors = new ArchiveThemeColors();
                break;
        }

        new ThemeColorsBinder(themeColors, mConfigItemsView, holder).bind(position);
    }

    @Override
    public void bindCover(int templateNumber, Context context, ConfigItemsView mConfigItemsView, SPViewHolder holder, int position) {
        BookmarkThemeColors themeColors;

        switch (templateNumber) {
            case 7:
            case 8:
                themeColors = new AccentButtonThemeColors();
                break;
            default:
                themeColors = new BookmarkThemeColors();
                break;
        }

        new ThemeColorsBinder(themeColors, mConfigItemsView, holder).bind(position);
    }

    @Override
    public RecyclerView.LayoutManager createGridLayoutManagerAlt(Activity activity, int templateNumber) {
        RecyclerView.LayoutManager layoutManager;

        switch (templateNumber) {
            case 5:
                layoutManager = new LinearLayoutManager(activity);
                // On phones, template 5 always scrolls horizontally.
                if (activity.getResources().getBoolean(R.bool.is_phone)) {
                    ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
                } else {
                    // On tablets, portrait gives horizontal and landscape gives vertical. Any
                    // other orientation value leaves LinearLayoutManager at its default vertical
                    // orientation.
                    switch (activity.getResources().getConfiguration().orientation) {
                        case Configuration.ORIENTATION_PORTRAIT:
                            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
                            break;
                        case Configuration.ORIENTATION_LANDSCAPE:
                            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
                            break;
                    }
                }
                break;
            case 7:
            case 8:
                // The column count comes from the pub_sel_grid_col integer resource, so it can
                // differ between resource qualifiers.
                int num_col = activity.getResources().getInteger(R.integer.pub_sel_grid_col);
                layoutManager = new GridLayoutManager(activity, num_col);
                ((GridLayoutManager) layoutManager).setOrientation(GridLayoutManager.VERTICAL);
                break;
            default:
                layoutManager = new LinearLayoutManager(activity);
                ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
                break;
        }

        return layoutManager;
    }

    @Override
    public int computeWidth(Activity activity, int templateNumber, int multiplier) {
        switch (templateNumber) {
            case 5:
            case 7:
            case 8:
                return -1;
            default:
                // getDimension already returns pixels as a float. The product is truncated before
                // conversion: a height of 80.5 and a multiplier of 3 pass 241 to dpToPx.
                float rowHeight = activity.getResources().getDimension(R.dimen.row_publication_height);
                return RalsaviaUtilities.dpToPx(activity, (int) (rowHeight * multiplier));
        }
    }

    @Override
    public int getColumnCount(int max_col_width) {
        return R.color.accent_background_color_1;
    }

    @Override
    public int getCardWidth(int selection_availableSpace) {
        return R.color.accent_tint_color_1;
    }

    @Override
    public void applyViewState(Context context, int templateNumber, boolean isSelected, View itemView, ConfigItemsView mConfigItemsView) {
        int rootColorId;
        int viewConfigColorKey;

        switch (templateNumber) {
            case 7:
            case 8:
                rootColorId = R.color.secondary_background_color_1;
                viewConfigColorKey = R.string.key_secondary_background_color_1;
                break;
            default:
                if (isSelected) {
                    rootColorId = R.color.primary_background_color_2;
                    viewConfigColorKey = R.string.key_primary_background_color_2;
                } else {
                    rootColorId = R.color.primary_background_color_3;
                    viewConfigColorKey = R.string.key_primary_background_color_3;
                }
                break;
        }

        // The resource color is always applied. Registration happens only when isCoverVisible is
        // true, that is, for template 5, so mConfigItemsView is dereferenced only for that
        // template.
        itemView.setBackgroundColor(CompatUtils.getColor(context, rootColorId));
        if (isCoverVisible(templateNumber)) {
            mConfigItemsView.setItemView(viewConfigColorKey, itemView);
        }
    }

    @Override
    public boolean isClickable(int templateNumber) {
        switch (templateNumber) {
            case 4:
            case 5:
                return false;
            default:
                return true;
        }
    }

    @Override
    public boolean isSwipeEnabled(int templateNumber) {
        switch (templateNumber) {
            case 4:
            case 5:
                return false;
            default:
                return true;
        }
    }

    @Override
    public boolean isSplitView(int templateNumber) {
        switch (templateNumber) {
            case 1:
            case 2:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isSingleColumn(int templateNumber) {
        switch (templateNumber) {
            case 7:
            case 8:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isToolbarVisible(int templateNumber) {
        switch (templateNumber) {
            case 7:
            case 8:
                return true;
            default:
                return false;
        }
    }

    @Override
    public int getDimension(Context context, int templateNumber) {
        switch (templateNumber) {
            case 7:
            case 8:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(int templateNumber, Activity activity) {
        switch (templateNumber) {
            case 1:
            default:
                return createLayoutManager(templateNumber, activity, R.integer.newsstand_list_cols_template_1);
            case 2:
                return createLayoutManager(templateNumber, activity, R.integer.newsstand_list_cols_template_2);
            case 4:
                return createLayoutManager(templateNumber, activity, R.integer.newsstand_list_cols_template_4);
            case 5:
                return createLayoutManager(templateNumber, activity, R.integer.newsstand_list_cols_template_5);
            case 7:
                return createLayoutManager(templateNumber, activity, R.integer.newsstand_list_cols_template_7a);
            case 8:
                return createLayoutManager(templateNumber, activity, R.integer.newsstand_list_cols_template_7b);
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManagerAlt(int templateNumber, Activity activity) {
        return createLayoutManager(templateNumber, activity, R.integer.bookmarks_archive_list_columns);
    }

    @Override
    public RecyclerView.LayoutManager createGridLayoutManager(int templateNumber, Activity activity) {
        return createLayoutManager(templateNumber, activity, R.integer.bookmarks_archive_list_columns);
    }

    @Override
    public boolean isAnimated(int templateNumber) {
        switch (templateNumber) {
            case 4:
            case 5:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean hasSelection(int templateNumber, ArrayList<SelectionListener> listeners) {
        switch (templateNumber) {
            case R.id.native_home_activity_menu_template_1:
                notifyListeners(listeners, 1, R.id.native_home_activity_template_1);
                return true;
            case R.id.native_home_activity_menu_template_2:
                notifyListeners(listeners, 2, R.id.native_home_activity_template_2);
                return true;
            case R.id.native_home_activity_menu_template_4:
                notifyListeners(listeners, 4, R.id.native_home_activity_template_4);
                return true;
            case R.id.native_home_activity_menu_template_5:
                // The menu item for template 5 passes 5 as the template number together with
                // template 5's own row id.
                notifyListeners(listeners, 5, R.id.native_home_activity_template_5);
                return true;
            case R.id.native_home_activity_menu_template_7_A:
                notifyListeners(listeners, 7, R.id.native_home_activity_template_7_A);
                return true;
            case R.id.native_home_activity_menu_template_7_B:
                notifyListeners(listeners, 8, R.id.native_home_activity_template_7_B);
                return true;
            default:
                return false;
        }
    }

    @Override
    public float getScale(Context context, int templateNumber) {
        Resources resources = context.getResources();
        switch (templateNumber) {
            case 4: return resources.getInteger(R.integer.tab_textsize_template_4);
            default: return resources.getInteger(R.integer.tab_textsize_template_def);
        }
    }

    @Override
    public Rect getBounds(Context context, int templateNumber) {
        Resources resources = context.getResources();

        int left, top, right, bottom;
        switch (templateNumber) {
            case 4:
                left = resources.getDimensionPixelSize(R.dimen.tab_padding_template_4_left);
                top = resources.getDimensionPixelSize(R.dimen.tab_padding_template_4_top);
                right = resources.getDimensionPixelSize(R.dimen.tab_padding_template_4_rigth);
                bottom = resources.getDimensionPixelSize(R.dimen.tab_padding_template_4_bottom);
                break;
            default:
                // All other numbers use one dimension for all four sides.
                left = top = right = bottom = resources.getDimensionPixelSize(R.dimen.tab_padding_template_def);
                break;
        }

        return new Rect(left, top, right, bottom);
    }

    @Override
    public void setTextStyle(int templateNumber, TextView textView) {
        switch (templateNumber) {
            case 4:
                break;
            default:
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                break;
        }
    }

    /**
     * Calls listeners in list order, and a null list is skipped. An exception thrown by one
     * listener stops the loop before the remaining listeners are called.
     */
    private void notifyListeners(ArrayList<SelectionListener> listeners, int templateNumber, int menuItemIndex) {
        if (listeners != null) {
            for (SelectionListener listener : listeners) {
                listener.onSelectionChanged(templateNumber, menuItemIndex);
            }
        }
    }

    // A column count of -1 means a linear list instead of a grid
    private RecyclerView.LayoutManager createLayoutManager(int templateNumber, Activity activity, int columnsResourcesId) {
        RecyclerView.LayoutManager layoutManager;
        // For example, a resource value of 3 gives a three-column grid; -1 gives a linear list
        // with the orientation chosen below.
        int cols = activity.getResources().getInteger(columnsResourcesId);
        if (cols != -1) {
            layoutManager = new GridLayoutManager(activity, cols);
        } else {
            int orientation = activity.getResources().getConfiguration().orientation;
            // Reads the current configuration on each call, so a rebuilt manager follows the new
            // device orientation.
            int gravity = getOrientationFlag(templateNumber, orientation);
            layoutManager = new LinearLayoutManager(activity);
            ((LinearLayoutManager) layoutManager).setOrientation(gravity);
        }

        return layoutManager;
    }

    /**
     * Template 5 is always horizontal. Others are vertical in landscape, and horizontal in
     * portrait or any other orientation value.
     */
    private int getOrientationFlag(int templateNumber, int orientation) {
        switch (templateNumber) {
            case 5: return LinearLayoutManager.HORIZONTAL;
            default: return orientation == Configuration.ORIENTATION_LANDSCAPE ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL;
        }
    }

    @Override
    public com.ralsavia.reader.fragment.archive.adapter.ItemActions createArchiveFragment(int templateNumber, android.support.v4.app.FragmentActivity fragmentActivity, IssueModel issue, ReaderCallbacks readerCallbacks, int type, IssueActions mIssueActions) {
        switch (templateNumber) {
            case 4:
                return new IndexedIssueActions(fragmentActivity, issue, readerCallbacks, type, mIssueActions);
            default:
                return new ArchiveIssueOpenAtAction(fragmentActivity, issue, readerCallbacks, type, mIssueActions);
        }
    }

    @Override
    public com.ralsavia.reader.fragment.archive.adapter.ItemActions createArchiveFragmentAlt(int templateNumber, android.support.v4.app.FragmentActivity fragmentActivity, IssueModel issue, ReaderCallbacks readerCallbacks, IssueActions mIssueActions) {
        return new ArchiveIssueOpenAction(fragmentActivity, issue, readerCallbacks, mIssueActions);
    }

    @Override
    public com.ralsavia.reader.fragment.archive.adapter.ItemActions createArchiveFragmentCompact(int templateNumber, android.support.v4.app.FragmentActivity fragmentActivity, IssueModel issue, ReaderCallbacks readerCallbacks, IssueActions mIssueActions) {
        switch (templateNumber) {
            case 1:
                return new ClassicIssueActions(fragmentActivity, issue, readerCallbacks, mIssueActions);
            case 2:
                return new SplitIssueActions(fragmentActivity, issue, readerCallbacks, mIssueActions);
            case 4:
                return new BasicIssueActions(fragmentActivity, issue, readerCallbacks, mIssueActions);
            case 5:
                return new DownloadIssueActions(fragmentActivity, issue, readerCallbacks, mIssueActions);
            case 7:
            case 8:
                return new ToggleIssueActions(fragmentActivity, issue, readerCallbacks, mIssueActions);
            default:
                return new ArchiveIssuePreviewAction(fragmentActivity, issue, readerCallbacks, mIssueActions);
        }
    }

    @Override
    public NewsstandBannersContainer createBannersContainer(Activity activity, int templateNumber) {
        switch (templateNumber) {
            case 4: return (NewsstandBannersContainer) activity.findViewById(R.id.native_home_activity_template_4_banners_container);
            case 5: return (NewsstandBannersContainer) activity.findViewById(R.id.native_home_activity_template_5_banners_container);
            default: return null;
        }
    }

    @Override
    public NewsstandBottomBar createBottomBar(Activity activity, int templateNumber) {
        switch (templateNumber) {
            case 1: return (NewsstandBottomBar) activity.findViewById(R.id.native_home_activity_template_1_bottombar);
            case 2: return (NewsstandBottomBar) activity.findViewById(R.id.native_home_activity_template_2_bottombar);
            case 4: return (NewsstandBottomBar) activity.findViewById(R.id.native_home_activity_template_4_bottombar);
            case 5: return (NewsstandBottomBar) activity.findViewById(R.id.native_home_activity_template_5_bottombar);
            default: return null;
        }
    }

    @Override
    public int getCardHeight(int templateNumber) {
        switch (templateNumber) {
            case 5:
                return R.layout.fragment_publications_list_template_5;
            case 7:
            case 8:
                return R.layout.fragment_publications_list_template_7;
            default:
                return R.layout.fragment_multi_publication_selection;
        }
    }

    @Override
    public int getRowSpan(int templateNumber) {
        switch (templateNumber) {
            case 7:
                return R.string.empty;
            case 8:
                return R.string.empty;
            default:
                return R.string.sp_buy;
        }
    }

    @Override
    public int bindTextViews(int templateNumber, PPTextView titleView, PPTextView dateView, ConfigItemsView mConfigItemsView, Context context) {
        int colorKey = -1;
        int key = -1;

        switch (templateNumber) {
            case 7:
            case 8:
                key = R.string.key_secondary_tint_color_1;
                colorKey = R.color.secondary_tint_color_1;
                break;
        }

        // A -1 key means no case matched. When a view is non-null, mConfigItemsView must also be
        // non-null, because it is dereferenced for that view.
        if (key != -1) {
            if (titleView != null) {
                titleView.setTextColor(CompatUtils.getColor(context, colorKey));
                mConfigItemsView.setItemText(key, titleView);
            }

            if (dateView != null) {
                dateView.setTextColor(CompatUtils.getColor(context, colorKey));
                mConfigItemsView.setItemText(key, dateView);
            }
        }

        return colorKey;
    }

    @Override
    public int getSizeForState(boolean isSelected, int templateNumber) {
        if (isSelected) {
            return 1;
        } else {
            switch (templateNumber) {
                case 7:
                case 8:
                    return 2;
                default:
                    return 0;
            }
        }
    }
}
