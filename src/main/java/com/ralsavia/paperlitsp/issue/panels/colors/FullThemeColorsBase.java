package com.ralsavia.paperlitsp.issue.panels.colors;

import com.ralsavia.paperlitsp.templates.common.holder.BookmarkThemeColors;

/**
 * Base of the bookmark themes that colour the holder in full.
 */
public abstract class FullThemeColorsBase extends BookmarkThemeColors {
}
