/*
 * Callback that reports which of three sections the user selected.
 */
package com.ralsavia.paperlitsp.presentation.view.activity;

public interface SectionSelectionListener {
  enum Section {
    MAIN_PUBLICATION,
    ARCHIVE,
    BOOKMARK
  }

  void onSectionSelected(Section quale);
}
