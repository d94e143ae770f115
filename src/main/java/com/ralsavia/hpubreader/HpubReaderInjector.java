/*
 * A static holder for one injection target shared by the whole process; each inject overload
 * forwards to the matching method of the stored component.
 */
package com.ralsavia.hpubreader;

import com.ralsavia.hpubreader.hpub.view.component.HpubPageWebViewClient;
import com.ralsavia.hpubreader.parser.adapter.ReaderActivity;
import com.ralsavia.hpubreader.reader.fragments.DownloadFragment;

/**
 * Holds the HPUB reader's component, which the application sets at start, and injects the
 * reader's objects through it.
 */
public final class HpubReaderInjector {

    /**
     * Null until setComponent runs, so any inject call made before then throws a
     * NullPointerException.
     */
    private static HpubReaderInjectionTarget component;

    /**
     * A later call replaces the component for every injection that follows.
     */
    public static void setComponent(HpubReaderInjectionTarget hpubReaderComponent) {
        component = hpubReaderComponent;
    }

    public static void inject(ReaderActivity readerActivity) {
        component.inject(readerActivity);
    }

    public static void inject(DownloadFragment downloadFragment) {
        component.inject(downloadFragment);
    }

    public static void inject(HpubPageWebViewClient client) {
        component.inject(client);
    }
}
