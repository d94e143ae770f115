/*
 * Factory that builds a new ReaderMenuBuilder for each menu prefix and variant it is asked for.
 */
package com.ralsavia.paperlitsp.menu;

import com.ralsavia.reader.n.drawable.MenuBuilder;
import com.ralsavia.reader.n.drawable.MenuBuilderFactory;

public class ReaderMenuFactory implements MenuBuilderFactory {

    @Override
    public MenuBuilder createBuilder(String menuPrefix, String menuVariant) {
        return new ReaderMenuBuilder(menuPrefix, menuVariant);
    }
}
