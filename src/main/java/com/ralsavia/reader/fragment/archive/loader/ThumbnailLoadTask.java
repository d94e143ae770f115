/*
 * Loads one cover thumbnail off the main thread and fades it into a holder. onPreExecute hides the
 * selection overlay. doInBackground fetches the cached file for the URL synchronously and decodes
 * it. onPostExecute then shows the bitmap and puts the overlay back to the selection state
 * captured at construction. The overlay is restored even when decoding yields nothing.
 */
package com.ralsavia.reader.fragment.archive.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.fragment.archive.adapter.ArchiveViewHolder;

import java.io.IOException;

public class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {

    private final String path;
    private final int width;
    ArchiveViewHolder holder;
    private final boolean visibleAfterLoad;

    public ThumbnailLoadTask(String path, ArchiveViewHolder holder, int width, boolean visibleAfterLoad) {
        this.path = path;
        this.width = width;
        this.holder = holder;
        this.visibleAfterLoad = visibleAfterLoad;
    }

    @Override
    protected void onPreExecute() {
        // The overlay is hidden while loading; it is restored once the load finishes.
        holder.setSelectionVisible(false);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // A task cancelled before it starts returns null without touching the cache.
        if (!isCancelled()) {
            try {
                // decodeFile returns null when the file cannot be decoded, and that null takes the
                // same path as an IOException.
                return BitmapFactory.decodeFile(PageCache.getInstance().getCachedFileSync(this.path, true).getPath());
            } catch (IOException ex) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showBitmap(bitmap);
        // showBitmap does nothing for a null bitmap, so the overlay is restored here instead.
        if (bitmap == null) {
            holder.setSelectionVisible(visibleAfterLoad);
        }
    }

    protected void showBitmap(Bitmap bitmap) {
        // A cancelled task leaves the holder alone, because the holder may already belong to
        // another item.
        if (!isCancelled() && bitmap != null) {
            final ImageView cover = holder.getCover();
            TextView title = holder.getTitle();
            cover.setImageBitmap(bitmap);
            cover.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(cover.getContext(), R.anim.fade_in);
            // A fixed 150 ms fade, starting at once, overrides whatever the animation resource
            // sets.
            anim.setDuration(150);
            anim.setStartOffset(0);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) { /* empty */ }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cover.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) { /* empty */ }

            });

            cover.startAnimation(anim);
            // The overlay comes back only after the image is in place, matching the selection
            // captured when the task was created.
            holder.setSelectionVisible(visibleAfterLoad);
        }
    }


}
