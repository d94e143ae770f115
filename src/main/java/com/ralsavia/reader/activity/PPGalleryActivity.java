/*
 * Shows a native image gallery for the intent URL. It first tries images already cached for the
 * current issue and otherwise asks the PPGallery singleton to load them. That load uses
 * publicationId and issueId, or the whole URL when it is a pubsgallery-post.php address. Titles
 * and descriptions for the selected item come from gallery.json for cached galleries, or from
 * PPGallery once GalleryLoadCallback reports success on the main thread. Any exception during
 * onCreate logs the error, shows the offline loading toast and closes the activity. The selected
 * position is kept so it can be restored after rotation.
 */
package com.ralsavia.reader.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.tracking.EventTracker;
import com.ralsavia.reader.model.FileGalleryAdapter;
import com.ralsavia.reader.model.ImageLoadingAdapter;
import com.ralsavia.reader.model.PPGallery;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.support.Dispatcher;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPGalleryActivity extends FragmentActivity {

    /**
     * Not assigned in this class, yet onResume uses it, so it must be set before the activity
     * resumes.
     */
    EventTracker analyticsTracker;

    // Layout vars
    Gallery gallery;
    private TextView titleView;
    private TextView descriptionView;

    ArrayList<PPGallery.GalleryImage> pageList = null;
    /**
     * Indexed by gallery position. They are filled by applyGalleryJson or replaced wholesale by
     * GalleryLoadCallback.onSuccess.
     */
    private List<String> titles = new ArrayList<String>();
    private List<String> descriptions = new ArrayList<String>();
    private int selectedPosition = 0;
    private String galleryUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Dispatcher.dispatch(this);
        setContentView(R.layout.native_gallery);

        // recupera i parametri
        try {
            ProgressBar progress = (ProgressBar) findViewById(R.id.native_gallery_progress_bar);
            progress.setVisibility(View.VISIBLE);

            // 0 loads by publication and issue ids; 1 requests the gallery by its post URL.
            int mode = 0;

            // A missing data URI or extras bundle throws a NullPointerException here, which the
            // catch below handles.
            galleryUrl = getIntent().getData().toString();
            String originalUrl = getIntent().getExtras().getString("original_url");
            String pubId = RalsaviaUtilities.getQueryParameter(galleryUrl, "publicationId");
            String issueId = RalsaviaUtilities.getQueryParameter(galleryUrl, "issueId");

            if (pubId == null || issueId == null) {
                if (galleryUrl.contains("pubsgallery-post.php"))
                    mode = 1;
                else {
                    // finish() does not return from onCreate, so the code below still runs with
                    // mode 0.
                    finish();
                }
            }

            String backgroundColor = RalsaviaUtilities.getQueryParameter(galleryUrl, "backgroundcolor");

            int backColorRed = 0;
            int backColorGreen = 0;
            int backColorBlue = 0;
            // Expects at least six hex digits, e.g. "1A2B3C" gives red 26, green 43, blue 60; three
            // digits such as "fff" are read as "ffffff". Any other shorter or non-hex value throws
            // and ends in the catch below.
            if (backgroundColor != null && backgroundColor.length() == 3) {
                backgroundColor = "" + backgroundColor.charAt(0) + backgroundColor.charAt(0) + backgroundColor.charAt(1) + backgroundColor.charAt(1) + backgroundColor.charAt(2) + backgroundColor.charAt(2);
            }
            if (backgroundColor != null && backgroundColor.length() > 0) {
                backColorRed = Integer.parseInt(backgroundColor.substring(0, 2), 16);
                backColorGreen = Integer.parseInt(backgroundColor.substring(2, 4), 16);
                backColorBlue = Integer.parseInt(backgroundColor.substring(4, 6), 16);
            }

            // A parsed background is fully opaque; without one the background stays transparent.
            int FIXED_ALPHA = (backgroundColor != null && backgroundColor.length() > 0) ? 255 : 0;

            int bgColor = Color.argb(FIXED_ALPHA, backColorRed, backColorGreen, backColorBlue);

            gallery = (Gallery) findViewById(R.id.native_gallery_gallery);
            titleView = (TextView) findViewById(R.id.native_gallery_title);
            descriptionView = (TextView) findViewById(R.id.native_gallery_description);

            // colore di sfondo
            gallery.setBackgroundColor(bgColor);
            gallery.setOnItemSelectedListener(itemSelectedListener);

            // il layout
            View background = findViewById(R.id.native_gallery_layout);
            background.setBackgroundColor(bgColor);

            // longest screen side
            Display d = getWindowManager().getDefaultDisplay();
            // A 800x1280 display gives 1280 here, whatever the orientation. This longest side is
            // what the loaders receive as the image width.
            int width = d.getWidth() > d.getHeight() ? d.getWidth() : d.getHeight();

            // A cached copy wins: when it loads, no PPGallery request is made.
            boolean localGalleryExists = loadLocalGallery(originalUrl);

            if (!localGalleryExists) {
                // recupera i file della gallery
                if (mode == 0) {
                    pageList = PPGallery.getInstance().loadImages(pubId, issueId, new GalleryLoadCallback(), width);
                } else {
                    pageList = PPGallery.getInstance().requestGallery(galleryUrl, new GalleryLoadCallback(), width);
                }

                // An adapter is set at once only when the loader returns a list.
                // GalleryLoadCallback.onSuccess sets a fresh one when the load completes.
                if (pageList != null) {
                    ImageLoadingAdapter icfa = new ImageLoadingAdapter(this, progress, pageList);
                    setGalleryAdapter(icfa);
                }
            }

        } catch (Exception e) {
            Log.e("Ralsavia", "PPGalleryActivity.onCreate - ", e);
            RalsaviaUtilities.showToast(R.string.reader_loadingErrorWhileOffline, Toast.LENGTH_LONG);
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        PPApplication.activityResumed(this);
        // Each resume logs a "gallery" event for the current issue with this gallery's URL.
        analyticsTracker.trackIssueEventDetail(PPApplication.getInstance().getCurrentIssue(), "gallery", galleryUrl, null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        PPApplication.scheduleBackgroundPause(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // se e' stato girato il device riassegno la posizione attuale
        if (gallery != null)
            gallery.setSelection(selectedPosition);
    }

    /**
     * Looks up the cache folder for the issue extra keyed by originalUrl. Only an existing "res"
     * directory counts as a local gallery. Any exception, such as from a missing current issue, is
     * swallowed and yields false, so onCreate falls back to PPGallery.
     */
    private boolean loadLocalGallery(String originalUrl) {
        boolean loaded = false;

        try {
            PPIssue issue = PPApplication.getInstance().getCurrentIssue();
            String requestUrl = issue.getExtra(originalUrl);
            String path = PageCache.getInstance().getIssueCacheFilePath(issue, requestUrl);

            String resFolderPath = path + "/res";
            File resFolder = new File(resFolderPath);
            if (resFolder.exists() && resFolder.isDirectory()) {
                // Arrays.asList gives a fixed-size list backed by the array. Swapping items works,
                // but adding or removing would throw. listFiles has no defined order, which is why
                // gallery.json is applied.
                List<File> files = Arrays.asList(resFolder.listFiles());

                // test if gallery.json is available
                // to extract image order and captions
                String jsonFilePath = path + "/gallery.json";
                files = applyGalleryJson(jsonFilePath, files);
                final FileGalleryAdapter galleryAdapter = new FileGalleryAdapter(this, files);
                setGalleryAdapter(galleryAdapter);

                ProgressBar progress = (ProgressBar) findViewById(R.id.native_gallery_progress_bar);
                progress.setVisibility(View.GONE);
                loaded = true;
            } else {
                loaded = false;
            }
        } catch (Exception e) {
        }

        return loaded;
    }

    /**
     * For each attachment i, the first file whose name contains the attachment id is swapped into
     * slot i. Its title and description are appended, so index i of files, titles and descriptions
     * line up. Example: files [b_12.jpg, a_7.jpg] with ids 7 then 12. Id 7 is found at 1 and
     * swapped to [a_7.jpg, b_12.jpg]; id 12 is then found at 1, so nothing changes. A
     * JSONException partway through keeps the swaps and texts added so far. Other exceptions reach
     * loadLocalGallery's catch.
     */
    private List<File> applyGalleryJson(String jsonFilePath, List<File> files) {
        List<File> sortedFiles = files;
        try {
            String jsonText = RalsaviaUtilities.readFileUtf8(jsonFilePath);
            JSONObject json = new JSONObject(jsonText);

            JSONObject post = json.getJSONObject("post");
            JSONArray attachments = post.getJSONArray("attachments");

            for (int i = 0; i < attachments.length(); i++) {
                JSONObject attachment = attachments.getJSONObject(i);
                String description = attachment.getString("description");
                String title = attachment.getString("title");
                String idWl = attachment.getString("id");
                int index = indexOfFileNamed(idWl, sortedFiles);

                // Moves the file for attachment i into slot i. If no file matched, index equals
                // the list size and the order is left as it is.
                if (index < sortedFiles.size())
                    Collections.swap(sortedFiles, i, index);
                descriptions.add(description);
                titles.add(title);
            }

        } catch (JSONException e) {
            //Do nothing here we just don't apply new order.
        }
        return sortedFiles;
    }

    private int indexOfFileNamed(final String filename, List<File> files) {
        int index = 0;

        // Matching is by substring, so id "1" also matches "b_12.jpg". When nothing matches, the
        // result is files.size().
        for (; index < files.size(); index++)
            if (files.get(index).getName().contains(filename))
                break;
        return index;
    }

    private final AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // When either list is shorter than the position, the previous texts stay on screen.
            // The position is still recorded for rotation.
            if (position < titles.size() && position < descriptions.size()) {
                titleView.setText(titles.get(position));
                descriptionView.setText(descriptions.get(position));
            }

            selectedPosition = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            titleView.setText("");
            descriptionView.setText("");
        }
    };

    // Callback invoked by the PPGallery instance
    // after images and text have loaded
    private class GalleryLoadCallback extends CacheCallback {

        @Override
        public void onError(Exception error) {
            Log.e("Ralsavia", "PPGalleryActivity.GalleryLoadCallback.onError - ", error);
            // The progress bar and toast are changed through postToMain, so they run on the main
            // thread.
            PPApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    ProgressBar progress = (ProgressBar) findViewById(R.id.native_gallery_progress_bar);
                    progress.setVisibility(View.GONE);
                    RalsaviaUtilities.showToast(R.string.reader_loadingErrorWhileOffline, Toast.LENGTH_LONG);
                }
            });
        }

        @Override
        public void onSuccess(String path) {

            PPApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    // reload images if not cached
                    PPGallery pup = PPGallery.getInstance();

                    // These lists replace any titles and descriptions read earlier from
                    // gallery.json.
                    pageList = pup.getImages();
                    titles = pup.getTitles();
                    descriptions = pup.getDescriptions();

                    // cerco il progress bar
                    ProgressBar progress = (ProgressBar) findViewById(R.id.native_gallery_progress_bar);
                    ImageLoadingAdapter icfa = new ImageLoadingAdapter(PPGalleryActivity.this, progress, pageList);
                    setGalleryAdapter(icfa);
                }
            });
        }
    }

    private void setGalleryAdapter(BaseAdapter galleryAdapter) {
        gallery.setAdapter(galleryAdapter);
    }

}
