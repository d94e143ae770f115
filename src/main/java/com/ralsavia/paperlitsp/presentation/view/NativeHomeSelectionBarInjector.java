/*
 * Writes the configuration listener into a NativeHomeSelectionBar's public field, which the bar
 * needs before it wires its arrow buttons.
 */
package com.ralsavia.paperlitsp.presentation.view;

import com.ralsavia.paperlitcore.configuration.ConfigItemsView;

public final class NativeHomeSelectionBarInjector {
    public static void injectLiveConfigurationListener(NativeHomeSelectionBar target, ConfigItemsView configItemsView) {
        target.liveConfigurationListener = configItemsView;
    }
}
