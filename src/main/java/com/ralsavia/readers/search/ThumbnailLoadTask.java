/*
 * Loads a page thumbnail bitmap from a content URI on a background thread and hands it to a
 * SearchResultHolder on the UI thread.
 */
package com.ralsavia.readers.search;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.IOException;

public final class ThumbnailLoadTask extends AsyncTask {
   private final int position;
   private final SearchResultHolder holder;
   private final ContentResolver cr;

   public ThumbnailLoadTask(int position, SearchResultHolder holder, ContentResolver cr) {
      super();
      this.position = position;
      this.holder = holder;
      this.cr = cr;
   }

   /**
    * Only the first URI is used; an IOException yields null.
    */
   protected Bitmap loadBitmap(Uri... params) {
      try {
         return MediaStore.Images.Media.getBitmap(this.cr, params[0]);
      } catch (IOException e) {
         return null;
      }
   }

   @Override
   public Object doInBackground(Object[] params) {
      // The cast works because execute is passed a Uri array, which the raw varargs call forwards
      // as the params array itself.
      return this.loadBitmap((Uri[])params);
   }

   @Override
   public void onPostExecute(Object result) {
      this.deliverBitmap((Bitmap) result);
   }

   /**
    * The bitmap is applied only while the holder's boundPosition still equals this task's
    * position, so a holder recycled to another row does not receive it.
    */
   protected void deliverBitmap(Bitmap bitmap) {
      super.onPostExecute(bitmap);
      int pos = this.position;
      SearchResultHolder holder = this.holder;
      if(holder != null && pos == holder.boundPosition) {
         this.holder.setPageImage(bitmap);
      }

   }
}
