/*
 * Declares a callback that receives a request code, a result code and a result Intent.
 */
package com.ralsavia.reader;

import android.content.Intent;

public interface ActivityResultListener {

   void onActivityResult(int requestCode, int resultCode, Intent data);
}
