/*
 * Notifies that some work has finished; adapters pass it to their pager delegate.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

public interface Callback {
    void onDone();
}
