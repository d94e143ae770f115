/*
 * Writes the text in the second JavaScript argument to the file path in the first. The string is
 * wrapped in an in-memory stream for RalsaviaUtilities.writeStreamToFile. The reply is an empty
 * string on success, or a distinct error for bad arguments versus a failed write.
 */
package com.ralsavia.gap.file;

import android.content.Context;

import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.webview.JsCommand;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Contains methods to write text to a file.
 *
 */
public class WriteFilePlugin implements JsCommand {

  @Override
  public void run(Context context, JSONArray jsonArray,  JsonResultListener jsonResultListener) {
    try {
      String filename = jsonArray.getString(0);
      String content = jsonArray.getString(1);
      // getBytes without a charset uses the platform default encoding, which is UTF-8 on Android.
      InputStream stream = new ByteArrayInputStream(content.getBytes());
      RalsaviaUtilities.writeStreamToFile(stream, filename);
      jsonResultListener.onStringResult("");
    } catch (JSONException e) {
      ThrowableExtension.printStackTrace(e);
      jsonResultListener.onStringError("Error parsing arguments");
    } catch (IOException e) {
      ThrowableExtension.printStackTrace(e);
      jsonResultListener.onStringError("Error writing file");
    }

  }
  
}
