/*
 * Names the app's folio component type, adding nothing beyond FolioInjectionTarget.
 */
package com.ralsavia.paperlitsp.di;

import com.ralsavia.folioreader.FolioInjectionTarget;

public interface FolioComponent extends FolioInjectionTarget {
}
