/*
 * Shows an issue's cover and download progress, starts the download each time its view is created
 * and tells the host activity when the download finishes. The job lives in downloadJob:
 * beginDownload sets it, and onDestroyView or the cancel action cancels it. Cancelling also
 * reports a skip on a background thread. onCreateView and beginDownload read the executor and
 * tracker fields, so whatever assigns them must have run by then. The host must implement both
 * BaseReaderFragmentListener and DownloadFragmentListener.
 */
package com.ralsavia.hpubreader.reader.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsavia.hpubreader.R;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.executor.SafeTaskExecutor;
import com.ralsavia.reader.model.DownloadListener;
import com.ralsavia.reader.model.DownloadQueue;
import com.ralsavia.reader.model.DownloadTask;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.tracking.EventTracker;

/**
 * Download fragment.
 */
public class DownloadFragment extends BaseReaderFragment {

    /**
     * Set in onAttach from the host activity, and receives the completion callback.
     */
    protected DownloadFragmentListener downloadListener;

    public static final String TAG = DownloadFragment.class.getSimpleName();
    /**
     * Package-private so that DownloadFragmentInjector can assign them, and null until something
     * does.
     */
    SafeTaskExecutor executor;
    EventTracker downloadManager;

    private TextView messageView;
    private TextView cancelView;
    private ImageView coverView;
    private ProgressBar progressBar;

    private String coverUrl;
    private String downloadUrl;
    private DownloadTask downloadJob;

    /**
     * Creates a download fragment for the given issue.
     */
    public static DownloadFragment newInstance(PPIssue issue, String issueDir, String coverUrl) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();

        args.putString("READER_INTENT_PUBLICATION_ID", issue.getPublicationId());
        args.putString("READER_INTENT_ISSUE_ID", issue.getIssueId());
        args.putString("arg_cover_url", coverUrl);
        args.putString("arg_download_url", issue.getTagline());
        args.putString("READER_INTENT_ISSUE_DIR", issueDir);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The executor and downloadManager fields are first read in onCreateView, after this call.
        com.ralsavia.hpubreader.HpubReaderInjector.inject(this);

        // Repeats the base class lookup of the two ids and adds the cover and download URLs, while
        // issueDir comes only from the base class.
        if (savedInstanceState != null) {
            publicationId = savedInstanceState.getString("READER_INTENT_PUBLICATION_ID");
            issueId = savedInstanceState.getString("READER_INTENT_ISSUE_ID");
            coverUrl = savedInstanceState.getString("arg_cover_url");
            downloadUrl = savedInstanceState.getString("arg_download_url");
        } else if (getArguments() != null) {
            publicationId = getArguments().getString("READER_INTENT_PUBLICATION_ID");
            issueId = getArguments().getString("READER_INTENT_ISSUE_ID");
            coverUrl = getArguments().getString("arg_cover_url");
            downloadUrl = getArguments().getString("arg_download_url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_reader_download, container, false);

        coverView = (ImageView) rootView.findViewById(R.id.issueCoverIv);
        messageView = (TextView) rootView.findViewById(R.id.downloadMessageTv);
        cancelView = (TextView) rootView.findViewById(R.id.downloadCancelTv);
        progressBar = (ProgressBar) rootView.findViewById(R.id.downloadProgressBar);

        // Cancelling also leaves the screen through the activity's back handling.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDownload();

                getActivity().onBackPressed();
            }
        });

        // The bitmap is loaded on the executor, off the main thread, and is only set on the view
        // from a runnable posted to the main thread, because views may only be touched there.
        if (!TextUtils.isEmpty(coverUrl)) {
            executor.executeTask(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = PPApplication.getInstance().loadBitmap(coverUrl);

                    PPApplication.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            coverView.setImageBitmap(bitmap);
                        }
                    });
                }
            });
        }

        // Runs on every view creation, matching the cancel in onDestroyView.
        beginDownload();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The job updates this view, so it ends with it; the next view creation starts it again.
        if (downloadJob != null) {
            downloadJob.cancel(true);
            downloadJob = null;
        }
        super.onDestroyView();
    }

    /**
     * Cancels the running download, if any, and reports it.
     */
    public void cancelDownload() {
        // Does nothing when no job exists. downloadJob is not cleared here, so onDestroyView later
        // cancels the same job again.
        if (downloadJob != null) {
            downloadJob.cancel(true);

            startDownload();
        }

	}

    private void startDownload() {

        // Runs the report on a separate thread so the caller returns at once. The report sends the
        // connection type and the content length that PageCache gives for downloadUrl, along with
        // the issue.
        Runnable job = new Runnable() {
            @Override
            public void run() {
                String userid = PPApplication.getInstance().getConnectionType();
                int contentLength = RalsaviaUtilities.getContentLength(PageCache.getInstance(), downloadUrl);
                downloadManager.trackIssueSkipReason(new PPIssue(publicationId, issueId), contentLength, userid);
            }
        };

        (new Thread(job)).start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes the same keys that both onCreate methods read back. The page number is not saved,
        // so on restore the base class reads it as 0.
        outState.putString("READER_INTENT_PUBLICATION_ID", publicationId);
        outState.putString("READER_INTENT_ISSUE_ID", issueId);
        outState.putString("READER_INTENT_ISSUE_DIR", issueDir);
        outState.putString("arg_cover_url", coverUrl);
        outState.putString("arg_download_url", downloadUrl);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // This runs after the base onAttach, so the host must implement both listener
            // interfaces.
            downloadListener = (DownloadFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteraction");
        }

    }


	private void beginDownload() {

        // The open is tracked on each call, so every view recreation counts again.
        downloadManager.trackIssueOpen(new PPIssue(publicationId, issueId));

        // A fresh queue is made per call, and the same parsed URL is passed as both of the first
        // two arguments.
        DownloadQueue downloadQueue = new DownloadQueue();

        downloadJob = downloadQueue.enqueue(Uri.parse(downloadUrl), Uri.parse(downloadUrl), issueDir,
                new DownloadListener() {
                    @Override
                    public void onDownloadFinished(DownloadTask task) {

                        Log.d(TAG, "downloadJobCompleted");
                        downloadListener.onDownloadComplete();
                    }

                    @Override
                    public void onDownloadProgress(int position, int totalSize) {
                        Log.d(TAG, "downloadJobProgressChanged: " + position + ", bytes=" + totalSize);

                        // totalSize is only logged, and the bar is not given it as a maximum here.
                        progressBar.setProgress(position);
                    }
                });

        downloadQueue.promote(downloadJob);

    }

    /**
     * Implemented by the host activity and checked in onAttach.
     */
    public interface DownloadFragmentListener {
        void onDownloadComplete();
    }
}
