/*
 * Receives the result of the asynchronous cache lookup started by
 * AnnotationUrlHandler.openArticleIndex. A cached directory has its index.html opened with the
 * stored query string, while a plain file or a failed lookup is only logged.
 */
package com.ralsavia.reader.pdf.annotations

import android.content.Context
import com.ralsavia.reader.PPApplication
import com.ralsavia.reader.download.cache.CacheCallback
import com.ralsavia.reader.logging.Logger
import java.io.File

internal class ZipCheckCallback(private val context: Context, private val query: String?) : CacheCallback() {
    override fun onFile(url: String, file: File) {
        if (file.isDirectory()) {
            // The query is appended unchanged after "?".
            PPApplication.openUrl(context, "file://" + file.absolutePath + "/index.html?" + query)
        } else {
            Logger.warn("HandGestureDetector - onSingleTapConfirmed: the file is not a directory. There was an error, please check it.")
        }
    }

    override fun onFileError(url: String, e: Exception) {
        Logger.debug(TAG + ": there was an error, please check it: " + e.message)
    }

    companion object {
        private val TAG = "HandGestureDetector - onSingleTapConfirmed/onUrlError"
    }
}
