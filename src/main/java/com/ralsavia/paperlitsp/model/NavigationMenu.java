/*
 * Serves the app configuration's navigation menu items. Items tagged "profile" are removed unless
 * the configuration reports a billing option. hasNewsstand looks for a "newsstand" item in that
 * same filtered list.
 */
package com.ralsavia.paperlitsp.model;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ConfigItem;
import com.ralsavia.paperlitcore.configuration.ConfigItemList;

import java.util.ArrayList;
import java.util.Iterator;

public class NavigationMenu {
    private AppConfiguration configuration;
    private ConfigItemList menuSource;

    public NavigationMenu(AppConfiguration conf) {
        this.configuration = conf;
        this.menuSource = this.configuration.getMenuConfig();
    }

    public ArrayList<ConfigItem> getItems() {
        // The profile items are removed from this list in place.
        ArrayList<ConfigItem> items = menuSource.getItems();
        // Profile items stay only when hasBillingOption is true.
        if (!shouldHideProfile()) {
            items = removeProfileItems(items);
        }
        return items;
    }

    private boolean shouldHideProfile() {
        return configuration.hasBillingOption();
    }

    private ArrayList<ConfigItem> removeProfileItems(ArrayList<ConfigItem> items) {
        Iterator<ConfigItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            ConfigItem item = iterator.next();
            // Every item must have a non-null tag.
            if (item.getTag().equals("profile")) {
                iterator.remove();
            }
        }
        return items;
    }

    public boolean hasNewsstand() {
        return findItem("newsstand") != null;
    }

    /**
     * Returns the first item with the tag, or null if none has it. Because it searches getItems,
     * the list is filtered again on each lookup.
     */
    private ConfigItem findItem(String tag) {
        ConfigItem found = null;
        for(ConfigItem item :getItems()) {
            if(item.getTag().equals(tag)) {
                found = item;
                break;
            }
        }

        return found;
    }
}
