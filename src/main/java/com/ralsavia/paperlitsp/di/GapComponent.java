/*
 * Names the app's component type for GapDispatcher, adding no members of its own.
 */
package com.ralsavia.paperlitsp.di;

import com.ralsavia.gap.GapDispatcher;

public interface GapComponent extends GapDispatcher {
}
