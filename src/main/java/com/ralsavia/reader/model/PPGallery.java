/*
 * Keeps one process-wide gallery for a publication issue: image choices, titles and descriptions
 * parsed from a JSON post fetched through PageCache. loadImages returns the held images when the
 * ids match the last successful load; otherwise it starts a fetch and returns null. fetchGallery
 * reads the cached file and parseResponse rebuilds the lists. Only a successful parse records the
 * ids before the caller gets onSuccess(null), and results are then read through the getters.
 */
package com.ralsavia.reader.model;

import android.util.Log;

import com.ralsavia.reader.download.cache.CacheCallback;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.support.RalsaviaUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PPGallery {

    /*********************************************************************
     * Inner classes
     *********************************************************************/
    public class GalleryImage {
        final String size;
        final String url;

        public GalleryImage(final String size, final String url) {
            this.size = size;
            this.url = url;
        }

        public String getSize() {
            return size;
        }

        public String getUrl() {
            return url;
        }
    }

    /*********************************************************************
     * Class properties
     *********************************************************************/
    static final PPGallery instance = new PPGallery();

    /**
     * Replaced with new lists on every fresh parse, so a reference taken earlier keeps the old
     * contents.
     */
    private List<String> titles = new ArrayList<String>();
    private List<String> descriptions = new ArrayList<String>();

    /**
     * Ids of the last successfully parsed gallery; they stay null until the first success.
     */
    String publicationId = null;
    String issueId = null;
    ArrayList<GalleryImage> images = null;
    /**
     * Raw text of the last parsed response, used to skip parsing an identical one again.
     */
    String lastResponse = null;

    /*********************************************************************
     * Constructor.
     *********************************************************************/
    private PPGallery() {
    }

    /*********************************************************************
     * Get the titles
     *********************************************************************/
    public List<String> getTitles() {
        return titles;
    }

    /*********************************************************************
     * Get the descriptions
     *********************************************************************/
    public List<String> getDescriptions() {
        return descriptions;
    }

    public static PPGallery getInstance() {
        return instance;
    }

    public ArrayList<GalleryImage> loadImages(final String publicationId, final String issueId, final CacheCallback listener, final int targetWidth) {
        // Ids compare case-insensitively, so "ABC" and "abc" count as the same publication. A
        // mismatch, a first call or a failed earlier parse (images null) discards the current
        // images and fetches again.
        if (this.publicationId == null || this.publicationId.compareToIgnoreCase(publicationId) != 0 || this.issueId == null || this.issueId.compareToIgnoreCase(issueId) != 0 || images == null) {
            images = null;
            // Both ids are inserted into the fixed endpoint with encoding on.
            String url = "http://www.publisher.example/site/pubsgallery-post.php?publicationId={publicationId}&galleryId={issueId}";
            url = RalsaviaUtilities.replaceToken(url, "{publicationId}", publicationId, true);
            url = RalsaviaUtilities.replaceToken(url, "{issueId}", issueId, true);
            fetchGallery(url, publicationId, issueId, listener, targetWidth);

            //not yet ready, will deliver the images through the listener once loaded
            return null;
        } else {
            return images;
        }
    }

    public ArrayList<GalleryImage> requestGallery(final String url, final CacheCallback listener, final int targetWidth) {
        // Reuses the stored ids, so a success writes the same ids back; images arrive only through
        // the listener, and the return value is always null.
        fetchGallery(url, publicationId, issueId, listener, targetWidth);
        return null;
    }

    private void fetchGallery(final String url, final String publicationId, final String issueId, final CacheCallback callback, final int targetWidth) {
        PageCache.getInstance().getCachedUrlAsync(url, new CacheCallback() {

            @Override
            public void onFileError(String url, Exception ex) {
                // The caller's callback is told about URL errors.
                Log.e("Ralsavia", "PPGallery.load - Url error: " + url);
                // The callback gets null rather than the exception, so callers cannot tell fetch
                // errors from parse errors.
                callback.onError(null);
            }

            @Override
            public void onFile(String url, File file) {
                final String fileContent = RalsaviaUtilities.readFileUtf8(file.getAbsolutePath());

                if (parseResponse(fileContent, targetWidth)) {
                    // Ids are recorded only after a successful parse, so a failure makes the next
                    // loadImages call fetch again.
                    PPGallery.this.publicationId = publicationId;
                    PPGallery.this.issueId = issueId;

                    // The callback carries no data; images, titles and descriptions are read from
                    // the getters afterwards.
                    callback.onSuccess(null);

                } else {
                    callback.onError(null);
                }
            }
        });
    }

    /*********************************************************************
     * Get the images
     *********************************************************************/
    public ArrayList<GalleryImage> getImages() {
        return images;
    }

    /*********************************************************************
     * Parse the response
     *
     * @return false if the response could not be parsed
     *********************************************************************/
    private boolean parseResponse(final String response, final int targetWidth) {
        boolean result = true;

        // An identical response is not parsed again while images are held, so the existing lists are kept.
        if (lastResponse == null || images == null || lastResponse.compareTo(response) != 0) {
            // Fresh lists are installed before parsing, so a failure still leaves titles and
            // descriptions replaced.
            titles = new ArrayList<String>();
            descriptions = new ArrayList<String>();
            images = new ArrayList<GalleryImage>();

            try {
                // Get the json response
                JSONObject jObject = new JSONObject(response);
                // Galleries
                JSONObject post = jObject.getJSONObject("post");
                // Attachments
                JSONArray attachments = post.getJSONArray("attachments");
                // Parse data
                for (int j = 0; j < attachments.length(); j++) {
                    JSONObject attachment = attachments.getJSONObject(j);

                    // If there is anything missing from the attachment ignore it.
                    try {
                        // Images
                        JSONObject images = attachment.getJSONObject("images");
                        addClosestImage(images, targetWidth);

                        // Descriptions and titles
                        String description = attachment.getString("description");
                        String title = attachment.getString("title");

                        descriptions.add(description);
                        titles.add(title);
                    } catch (Exception e) {
                        // Impossible to parse the attachment, go on with the others
                    }
                }
            } catch (Exception e) {
                Log.e("exception", "Exception", e);
                // A malformed post or a missing attachments array discards the images and leaves
                // lastResponse unchanged, so the same text is parsed again next time.
                images = null;
                return false;
            }

            lastResponse = response;
        }

        return result;
    }

    /*********************************************************************
     * Add the closest image to the requested width
     *********************************************************************/
    private void addClosestImage(final JSONObject images, final int requestedWidth) {
        String url = "";
        String size = "";
        final String[] sizes = new String[]{"large", "medium", "small", "thumbnail"};
        int minimumDiff = Integer.MAX_VALUE;
        String currentUrl = "";

        for (int i = 0; i < sizes.length; i++) {
            try {
                final JSONObject image = images.getJSONObject(sizes[i]);
                final int width = image.getInt("width");
                currentUrl = image.getString("url");

                if (Math.abs(width - requestedWidth) < minimumDiff) {
                    minimumDiff = Math.abs(width - requestedWidth);
                    url = currentUrl;
                    size = sizes[i];
                }
            } catch (Exception e) {
                // Size not available, go to the next one.
            }
        }

        // When no variant parses, an entry with empty size and url is still added.
        this.images.add(new GalleryImage(size, url));
    }
}
