/*
 * Shows a play icon over a video thumbnail and opens the video on tap. The constructor takes the
 * video id from the configured URL and starts a background task that fetches the thumbnail. That
 * task uses readerView as a cache and sets the image as the background when done. A confirmed
 * single tap reports a click and launches an embed URL, in the YouTube app if installed, otherwise
 * in any app that handles it.
 */
package com.ralsavia.folioreader.view.overlay.widgets;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.folioreader.action.Container;
import com.ralsavia.folioreader.widgetdata.YouTubeOverlayData;
import com.ralsavia.folioreader.view.LockableScrollView;
import com.ralsavia.folioreader.view.PPFolioViewPager;
import com.ralsavia.folioreader.view.overlay.AnalyticsTracker;
import com.ralsavia.folioreader.view.overlay.FolioOverlayView;
import com.ralsavia.reader.view.ReaderView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class YouTubeWidgetView extends FolioOverlayView {

    private final YouTubeOverlayData source;
    /**
     * Last path segment of the configured URL, used for both the thumbnail and the embed link.
     */
    private final String videoId;

    public YouTubeWidgetView(Context context, Container action, boolean even, float density, ReaderView reader, LockableScrollView scrollView, PPFolioViewPager splitScrollView, YouTubeOverlayData data) {
        super(context, data, action, density, reader, scrollView, splitScrollView, even);

        source = data;
        readerView = reader;

        // The icon is centred without scaling, over whatever background the thumbnail download
        // sets later.
        ImageView play = new ImageView(getContext());
        play.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        play.setScaleType(ImageView.ScaleType.CENTER);
        play.setImageResource(android.R.drawable.ic_media_play);
        addView(play);


        String videoUrl = source.getUrl();
        Uri videoUri = Uri.parse(videoUrl);
        videoId = extractVideoId(videoUri);

        // The thumbnail loads asynchronously; until it arrives, only the play icon shows.
        new YouTubePreviewDownloader(videoId).execute();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    /**
     * Only a confirmed single tap plays, so the first tap of a double tap does not launch the
     * video.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        playInYouTube(source.getUrl());
        return true;
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    private void playInYouTube(String videoURL) {
        final String youTubeURL = "http://www.youtube.com/embed/%s";
        final String videoToPlay = String.format(youTubeURL, videoId);

        Map<String, String> linkProperties = overlayData.getTrackingProperties();
        String linkName = overlayData.getTrackingInfo().getName();
        AnalyticsTracker.trackClick(linkName, "webview", null, linkProperties);

        Intent intent = null;
        final PackageManager packageManager = getContext().getPackageManager();

        Log.d("FolioReader", String.format("YouTubeWidgetView.playVideoInYouTubeApplication - opening youtube video: %s", videoToPlay));

        if (URLUtil.isValidUrl(videoToPlay)) {
            try {
                // getPackageInfo throws NameNotFoundException when the YouTube app is absent. That
                // path opens the same URL with no target package, so any handler, such as a
                // browser, can take it.
                packageManager.getPackageInfo("com.google.android.youtube", PackageManager.GET_ACTIVITIES);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoToPlay));
                intent.setPackage("com.google.android.youtube");
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.d("FolioReader", "WebViewOverlayView.playVideoInYouTubeApplication - unable to start activity", e);
            } catch (PackageManager.NameNotFoundException e) {
                // YouTube not installed, use normal application
                Log.d("FolioReader", "WebViewOverlayView.playVideoInYouTubeApplication - unable to load youtube application", e);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoToPlay));
                getContext().startActivity(intent);
            }
        }
    }

    private String extractVideoId(Uri videoUri) {
        String videoId = "";

        try {
            videoId = videoUri.getLastPathSegment();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }


        return videoId;
    }


    /**
     * Fetches the high-quality thumbnail for a video id off the UI thread and shows it as this
     * view's background.
     */
    private class YouTubePreviewDownloader extends AsyncTask<Void, Void, Void> {
        private final String previewUrlTemplate = "http://img.youtube.com/vi/%s/hqdefault.jpg";
        private final String videoId;
        private Bitmap preview;

        private YouTubePreviewDownloader(String videoId) {
            this.videoId = videoId;
        }

        @Override
        protected Void doInBackground(Void... params) {

            String previewUrl = String.format(previewUrlTemplate, videoId);

            try {
                // readerView is checked first as a cache; a missing or recycled bitmap is
                // downloaded, decoded and stored back under the same URL.
                preview = readerView.getBitmap(previewUrl);

                if (preview == null || preview.isRecycled()) {
                    URL url = new URL(previewUrl);

                    // Decode the bitmap stream
                    URLConnection urlConnection = url.openConnection();
                    InputStream inputStream = urlConnection.getInputStream();
                    preview = BitmapFactory.decodeStream(inputStream);

                    // Cache the result
                    readerView.putBitmap(previewUrl, preview);
                }
            } catch (Exception e) {

                ThrowableExtension.printStackTrace(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (preview != null && !preview.isRecycled()) {
                BitmapDrawable drawable = new BitmapDrawable(preview);
                setBackgroundDrawable(drawable);
            } else {
                Log.d("FolioReader", String.format("YouTubeWidgetView.YouTubePreviewDownloader.onPostExecute - bitmap %s recycled. aborting", videoId));
            }
        }
    }
}
