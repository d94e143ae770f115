package com.ralsavia.paperlitsp.issue.panels.colors;

import com.ralsavia.paperlitsp.templates.common.holder.ArchiveThemeColors;

/**
 * Base of the archive themes that extend the default archive colours.
 */
public abstract class ExtendedThemeColorsBase extends ArchiveThemeColors {
}
