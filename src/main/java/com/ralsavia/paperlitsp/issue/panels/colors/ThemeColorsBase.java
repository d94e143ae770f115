package com.ralsavia.paperlitsp.issue.panels.colors;

import com.ralsavia.paperlitsp.templates.common.holder.IssueThemeColors;

/**
 * Base of the issue list themes: each theme overrides the slots it colours.
 */
public abstract class ThemeColorsBase extends IssueThemeColors {
}
