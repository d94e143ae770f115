/*
 * Type returned by HpubReaderComponentImpl's builder, adding nothing to HpubReaderInjectionTarget.
 */
package com.ralsavia.paperlitsp.di;

import com.ralsavia.hpubreader.HpubReaderInjectionTarget;

public interface HpubReaderComponent extends HpubReaderInjectionTarget {
}
