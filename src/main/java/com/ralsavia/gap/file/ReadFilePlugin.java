/*
 * Reads a file named by the first JavaScript argument as UTF-8 text and returns its contents
 * through the listener. It sends an error string instead when the file does not exist or the
 * argument is missing.
 */
package com.ralsavia.gap.file;

import android.content.Context;

import com.ralsavia.reader.support.JsonResultListener;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.webview.JsCommand;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Contains methods to read a textual file.
 *
 */
public class ReadFilePlugin implements JsCommand {

  @Override
  public void run(Context context, JSONArray jsonArray, JsonResultListener jsonResultListener) {
    try {
      String filename = jsonArray.getString(0);
      File f = new File(filename);
      // Existence is tested first, so a missing file yields "File not found" rather than reaching
      // readFileUtf8.
      if (f.exists()) {
        jsonResultListener.onStringResult(RalsaviaUtilities.readFileUtf8(filename));
      } else {
        jsonResultListener.onStringError("File not found");
      }
    } catch (JSONException e) {
      ThrowableExtension.printStackTrace(e);
      jsonResultListener.onStringError("Error parsing arguments");
    }
  }
  
}
