/*
 * Type returned by ReadersComponentImpl's builder, adding nothing to ReaderInjectionTarget.
 */
package com.ralsavia.paperlitsp.di;

import com.ralsavia.readers.ReaderInjectionTarget;

public interface ReadersComponent extends ReaderInjectionTarget {
}
