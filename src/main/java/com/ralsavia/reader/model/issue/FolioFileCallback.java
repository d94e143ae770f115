/*
 * Wraps another CacheCallback for one folio issue: when the cache delivers the downloaded file,
 * the file is copied to a Folio.xml path derived from the folio's serialized form. The folio then
 * becomes the application's current issue, and the wrapped callback is told it is ready. Cache
 * errors and copy failures both end in the wrapped callback's onFailure.
 */
package com.ralsavia.reader.model.issue;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.folio.PPIssueFolio;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.download.cache.CacheCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class FolioFileCallback extends CacheCallback {

    /**
     * Receives the final onIssueReady or onFailure for this folio.
     */
    private final CacheCallback callback;
    private final PPIssueFolio folio;

    public FolioFileCallback(CacheCallback callback, PPIssueFolio folio) {
        this.callback = callback;
        this.folio = folio;
    }

    @Override
    public void onProgress(int progress, int max) {
        int percents = (int) (((float) progress / max) * 100);
    }
    
    @Override
    public void onFile(String resourceUrl, File cachedFile) {
        try {            
            // The serialized folio is used as a directory, with Folio.xml appended; for example,
            // serialize() returning "f1" gives "f1/Folio.xml".
            String fileName = String.format("%s/Folio.xml", folio.serialize());
            FileInputStream fileStream = new FileInputStream(cachedFile);
            
            // The copy runs before setIssue and onIssueReady, so both happen only after Folio.xml
            // is written; if the copy throws, neither runs.
            RalsaviaUtilities.writeStreamToFile(fileStream, fileName);
            
            PPApplication.getInstance().setIssue(folio);
            callback.onIssueReady(folio);
            
        } catch (FileNotFoundException fnf) {
            ThrowableExtension.printStackTrace(fnf);
            callback.onFailure(fnf);
        } catch (IOException ioe) {
            ThrowableExtension.printStackTrace(ioe);
            callback.onFailure(ioe);
        }
    }
    
    @Override
    public void onError(Exception e) {
        callback.onFailure(e);
    }
}
