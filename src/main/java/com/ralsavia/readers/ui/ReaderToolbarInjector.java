/*
 * Static helper that writes the table-of-contents view straight into the controller's field, with
 * no other logic.
 */
package com.ralsavia.readers.ui;

import com.ralsavia.readers.toc.TableOfContentsView;

/**
 * Field setter used by the injection target, since the toolbar controller's injected field is
 * package-private and cannot be set from outside this package.
 */
public final class ReaderToolbarInjector {

    public static void setTocFragment(ReaderToolbarController controller, TableOfContentsView tableOfContents) {
        // Overwrites any earlier value, and a null argument is stored as given.
        controller.tocFragment = tableOfContents;
    }
}
