package com.ralsavia.paperlitsp.command;

import android.support.v4.app.FragmentActivity;

import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.configuration.ItemConfig;
import com.ralsavia.paperlitsp.util.Injector;
import com.ralsavia.reader.callbacks.ReaderCallbacks;

import java.util.List;

/**
 * This command opens a web contents item defined in app configuration.
 */
public class OpenConfigItemCommand extends ActionCommand {

    AppConfiguration configuration;

    ReaderCallbacks presenter;

    OpenConfigItemCommand(FragmentActivity activity, String action) {
        super(activity, action);
        Injector.inject(this);
    }

    @Override
    public void execute() {
        presenter.onSearchRequested(activity);

        // Needs at least the form "name/item"; otherwise only the search callback runs.
        if (hasSecondArg()) {
            openConfigItem();
        }
    }

    /**
     * Check second arguments, to understand if they are valid or not.
     *
     * @return false if there is no [pathSegments] to deal with
     */
    private boolean hasSecondArg() {
        try {
            // The catch turns a null action, which makes getPathSegments throw, into false.
            return getPathSegments().size() > 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Open web contents item
     */
    private void openConfigItem() {
        ItemConfig item = findConfigItem();
        // No item is opened when no configured entry has a matching id.
        if (item != null) {
            presenter.onArticleOpened(activity, item.getTitle(), item.getUrl());
        }
    }

    /**
     * Find the config item
     */
    private ItemConfig findConfigItem() {
        List<ItemConfig> entries = configuration.getWebContentsEntries();
        for (int i = 0; i < entries.size(); i++) {
            ItemConfig c = entries.get(i);
            String id = c.getId();
            // The item name is parsed again on every pass through the loop. Entries with a null id
            // are skipped.
            if (id != null && id.equals(readItemName())) {
                return c;
            }
        }
        return null;
    }

    /**
     * Return the item name
     */
    private String readItemName() {
        return getPathSegments().get(1);
    }
}
