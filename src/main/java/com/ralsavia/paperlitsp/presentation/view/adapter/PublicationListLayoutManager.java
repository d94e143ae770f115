/*
 * Plain LinearLayoutManager for publication lists with no added behavior; both constructors pass
 * context, and optionally orientation and reverse order, to the superclass.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class PublicationListLayoutManager extends LinearLayoutManager {
    public PublicationListLayoutManager(Context context) {
        super(context);
    }

    public PublicationListLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
