/*
 * Static setter that stores the given ReaderCallbacks in an IssuePreviewTextView's package-visible
 * init field.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import com.ralsavia.reader.callbacks.ReaderCallbacks;

public final class IssuePreviewTextViewInjector {
  public static void setInit(IssuePreviewTextView injectable, ReaderCallbacks callbacks) {
    injectable.init = callbacks;
  }
}
