/*
 * Chooses a MenuBuilder for a given theme and platform string.
 */
package com.ralsavia.reader.n.drawable;

public interface MenuBuilderFactory {

	public MenuBuilder createBuilder(final String theme, final String platform);
}
