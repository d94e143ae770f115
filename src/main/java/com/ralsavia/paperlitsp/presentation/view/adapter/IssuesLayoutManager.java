/*
 * LinearLayoutManager with the default vertical orientation and no behavior of its own.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class IssuesLayoutManager extends LinearLayoutManager {

    public IssuesLayoutManager(Context context) {
        super(context);
    }
}
