/*
 * Declares one inject overload per class that the HPUB reader fills in. HpubReaderInjector
 * forwards to whichever implementation is set, and the overload is chosen by the argument's static
 * type.
 */
package com.ralsavia.hpubreader;

import com.ralsavia.hpubreader.hpub.view.component.HpubPageWebViewClient;
import com.ralsavia.hpubreader.parser.adapter.ReaderActivity;
import com.ralsavia.hpubreader.reader.fragments.DownloadFragment;

/**
 * What the HPUB reader's component injects.
 */
public interface HpubReaderInjectionTarget {
    void inject(ReaderActivity readerActivity);

    void inject(DownloadFragment downloadFragment);

    void inject(HpubPageWebViewClient hpubPageWebViewClient);
}
