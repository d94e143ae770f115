/*
 * Shows a horizontal gallery of images whose URLs come from a JSON file fetched through PageCache.
 * The intent URI is rewritten from json.html to content.json and fetched asynchronously. The
 * "image" fields in the first element's "media" array feed an ImageGalleryAdapter. A parse error
 * or fetch failure logs the problem and finishes the activity. On a configuration change the
 * window is resized to the display and the adapter refreshed.
 */
package com.ralsavia.reader.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Gallery;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.reader.model.ImageGalleryAdapter;
import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PPImageGalleryActivity extends FragmentActivity {

    /**
     * Not assigned in this class; onResume calls it, so it must be set before the activity
     * resumes.
     */
    EventTracker analyticsTracker;
    private ImageGalleryAdapter imageAdapter;
    private Gallery gallery;
    private String contentUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_gallery);
        Dispatcher.dispatch(this);


        gallery = (Gallery) findViewById(R.id.image_gallery);

        final ArrayList<String> imageUrls = new ArrayList<String>();

        contentUrl = getIntent().getData().toString();

        if (contentUrl.endsWith("json.html")) {
            // For example, ".../story/json.html" becomes ".../story/content.json". String.replace
            // rewrites every occurrence in the URL, not only the suffix.
            contentUrl = contentUrl.replace("json.html", "content.json");
        }

        final PPImageGalleryActivity activity = this;
        // Get JSON with images
        PageCache.getInstance().getCachedUrlAsync(contentUrl, new CacheCallback() {
            @Override
            public void onFile(String url, File file) {
                try {
                    String text = RalsaviaUtilities.readFileAsString(file.getAbsolutePath(), "UTF-8");
                    // Expects a top-level array whose first object holds a "media" array of
                    // objects, each with an "image" string. Only JSONException is caught, so a
                    // top-level value that is not an array ends in a ClassCastException instead.
                    JSONArray json = (JSONArray) new JSONTokener(text).nextValue();
                    JSONObject pages = json.getJSONObject(0);
                    JSONArray images = pages.getJSONArray("media");

                    for (int i = 0; i < images.length(); i++) {
                        imageUrls.add(images.getJSONObject(i).getString("image"));
                    }

                    // The adapter is only created after every URL has been collected, so it never
                    // sees a partial list.
                    imageAdapter = new ImageGalleryAdapter(activity, imageUrls);
                    PPImageGalleryActivity.this.gallery.setAdapter(imageAdapter);
                } catch (JSONException e) {
                    Log.e("Ralsavia", "PPImageGalleryActivity.onCreate", e);
                    PPImageGalleryActivity.this.finish();
                }
            }

            @Override
            public void onFileError(String url, Exception ex) {
                Log.e("Ralsavia", "PPImageGalleryActivity.onCreate", ex);
                PPImageGalleryActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        PPApplication.activityResumed(this);
        analyticsTracker.trackScreen("gallery", contentUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();

        PPApplication.scheduleBackgroundPause(this);
    }

    /**
     * Resizes the window to the display and refreshes the adapter
     * when the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        int w = getWindowManager().getDefaultDisplay().getWidth();
        int h = getWindowManager().getDefaultDisplay().getHeight();

        getWindow().setLayout(w, h);

        // Stays null until the JSON arrives, so a rotation before that only resizes the window.
        if (imageAdapter != null)
            imageAdapter.notifyDataSetChanged();
    }

}
