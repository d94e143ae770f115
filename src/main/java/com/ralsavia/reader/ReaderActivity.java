/*
 * Extends BaseReader with the issue, page layout, session, PDF engine and message access a reader
 * screen exposes.
 */
package com.ralsavia.reader;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.ralsavia.pdf.PdfEngine;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.interfaces.ReaderSession;

public interface ReaderActivity extends BaseReader {

   ReaderSession getViewerDelegate();

   PPIssue getIssue();

   PagedView getPageLayout();

   /**
    * invalidateOptionsMenu, getSystemService, getResources and getAssets match Activity
    * signatures, so an Activity subclass already provides them.
    */
   void invalidateOptionsMenu();

   Object getSystemService(String str);

   Resources getResources();

   AssetManager getAssets();

   void showMessage(String str);

   PdfEngine getTracker();

   void onViewerReady();

   void refreshViewer();
}
