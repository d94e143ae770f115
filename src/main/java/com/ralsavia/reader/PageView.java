/*
 * Declares a page view with View-style invalidate and getParent, access to its page, and
 * recycling.
 */
package com.ralsavia.reader;

import android.view.ViewParent;

import com.ralsavia.reader.model.issue.PPPage;

public interface PageView {

    void invalidate();

    ViewParent getParent();

    PPPage getPage();

    void recycle();

}
