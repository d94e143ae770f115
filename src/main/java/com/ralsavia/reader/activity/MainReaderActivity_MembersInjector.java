/*
 * Static helper that writes the protected model field of a MainReaderActivity; the private
 * constructor prevents instances.
 */
package com.ralsavia.reader.activity;

import com.ralsavia.reader.model.PageController;

public final class MainReaderActivity_MembersInjector {

    private MainReaderActivity_MembersInjector() {
    }

    public static void injectModel(MainReaderActivity instance, PageController pageController) {
        instance.model = pageController;
    }
}
