/*
 * Gathers the click callbacks for a row's parts. The factory returns them from bindIssueItem, and
 * they are passed into bind.
 */
package com.ralsavia.reader.fragment.archive.adapter;

import android.view.View;

public interface ItemActions {

    void onItemClick(View view);
    void onItemLongClick(View view);
    void onCheckClick(View target);
    void onDownloadClick(View target);
    void onInfoClick(View target);
}
