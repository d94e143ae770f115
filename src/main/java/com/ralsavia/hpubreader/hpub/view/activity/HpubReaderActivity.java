/*
 * Runs the HPUB reader on top of ReaderActivity. loadIssueContent parses book.json from the
 * issue's cache directory, keeps the result in bookJson and tells the callback it has loaded.
 * createPagesFragment, createReaderFragment and getReaderState all read bookJson, so they rely on
 * a successful load having happened first. They hand the same parsed book, together with the issue
 * directory, to a page pager and a thumbnail grid. saveSettings asks the user whether to republish
 * the issue; a yes removes the issue through the issue archive and then reloads it.
 */
package com.ralsavia.hpubreader.hpub.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.hpubreader.R;
import com.ralsavia.hpubreader.hpub.BookJson;
import com.ralsavia.hpubreader.hpub.BookJsonLoader;
import com.ralsavia.hpubreader.hpub.view.fragment.ReaderPagesFragment;
import com.ralsavia.hpubreader.hpub.view.fragment.ThumbnailsFragment;
import com.ralsavia.hpubreader.parser.BaseParser;
import com.ralsavia.hpubreader.parser.exception.ParseFailedException;
import com.ralsavia.hpubreader.parser.adapter.IssuePageSource;
import com.ralsavia.hpubreader.parser.adapter.ReaderActivity;
import com.ralsavia.hpubreader.reader.fragments.DownloadFragment;
import com.ralsavia.hpubreader.reader.fragments.PageNavigationFragment;
import com.ralsavia.hpubreader.reader.fragments.PageSliderFragment;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.interfaces.IssueContent;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.model.remotearchive.IssueArchive;
import com.ralsavia.reader.support.IssueListener;
import com.ralsavia.reader.download.cache.PageCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HpubReaderActivity extends ReaderActivity {
    public static final String TAG = HpubReaderActivity.class.getSimpleName();

    /**
     * This field is null until onParsed stores the parsed book. Both fragments and the reader
     * state are built from it.
     */
    private BookJson bookJson;
    /**
     * Holds the republish dialog while it is on screen, and null otherwise. saveSettings checks it
     * so that repeated calls never stack a second dialog.
     */
    private Dialog dialog;

    public static Intent createIntent(Context startingContext, String publicationId, String issue, int page, String href, int[] highlightedPagesIds) {
        return ReaderActivity.createIntent(startingContext, HpubReaderActivity.class, publicationId, issue, page, href, highlightedPagesIds);
    }

    @Override
    public void loadIssueContent(final LoadCallback callback) throws ParseFailedException {
        String issueDir;
        PageCache pageCache = PageCache.getInstance();
        // "book.json" is appended to this path with no separator. The directory string from the
        // page cache must therefore end with one, or the file will not be found.
        issueDir = pageCache.getIssueFilesDir(issue);

        try {
            // The result arrives through onParsed; if parsing throws IOException the callback
            // is told through onFallback, unless the cover is already shown: the cover downloads
            // again and comes back here, so a download that leaves no book.json keeps the cover.
            new BookJsonLoader().parseFile(issueDir + "book.json", new BaseParser.ParseListener<BookJson>() {

                @Override
                public void onParsed(BookJson parsed) {

                    Log.d(TAG, "onMetadataParsed: " + parsed.getTitle());

                    try {

                        Log.d(TAG, "THE RAW BOOK.JSON IS: " + parsed.toJSON().toString());
                        bookJson = parsed;

                        // The parsed book is labelled with this activity's issueId as the magazine
                        // name and with the book's own title as the issue name. Only after that is
                        // the load reported.
                        bookJson.setMagazineName(issueId);
                        bookJson.setIssueName(parsed.getTitle());

                        if (callback != null) {
                            callback.onLoaded();
                        }

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        // Any failure while handling the parsed book shows a toast and reports
                        // onFallback, so the caller is never left waiting.
                        Toast.makeText(HpubReaderActivity.this, "Not valid book.json found!", Toast.LENGTH_LONG).show();
                        if (callback != null) {
                            callback.onFallback();
                        }
                    }
                }
            });
        } catch (IOException ex) {
            ThrowableExtension.printStackTrace(ex);
            if (callback != null && getSupportFragmentManager().findFragmentByTag(DownloadFragment.TAG) == null) {
                callback.onFallback();
            }
        }
    }

    @Override
    public String getPublicationName() {
        return "hpub";
    }

    @Override
    public PageNavigationFragment createPagesFragment() {

        PageCache pageCache = PageCache.getInstance();
        // In preview mode the book is switched to preview and given the allowed pages, which
        // become the only ones the preview can show.
        if (issuePreview) {
            bookJson.enablePreview(true);
            // preview pages start at 0
            List<Integer> transformedList = new ArrayList<Integer>();
            // The issue's highlighted pages are numbered from 1, while the book counts from 0. For
            // example, [1, 3] becomes [0, 2].
            for (Integer previewPageNumber : issue.getHighlightedPages()) {
                transformedList.add(previewPageNumber - 1);
            }
            bookJson.setPreviewPages(transformedList);
        }

        // The pages fragment receives a copy of the state it needs in its arguments: ids, start
        // page, issue directory and the parsed book.
        return ReaderPagesFragment.newInstance(publicationId, issueId, issue, pageNumber, pageCache.getIssueFilesDir(issue), bookJson);
    }

    @Override
    public PageSliderFragment createReaderFragment() {
        PageCache pageCache = PageCache.getInstance();
        // The thumbnail grid is built from the same issue directory and parsed book as the pager,
        // so thumbnails and pages line up index by index.
        return ThumbnailsFragment.newInstance(publicationId, issueId, pageCache.getIssueFilesDir(issue), bookJson);
    }

    @Override
    public void saveSettings(final String key, final String value, final SharedPreferences prefs, final String publicationId, final String issueId, final Boolean replace, final int[] oldPages) {

        // ask whether to re-publish the issue
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                // A fresh editor is created for each click. Whichever button is pressed, its
                // change is written with apply(), which saves in the background.
                SharedPreferences.Editor editor = prefs.edit();
                switch (button) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // "Yes" removes the stored preference and republishes the issue.
                        editor.remove(key);
                        republish(publicationId, issueId, replace);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // "No" stores the given value under the key.
                        editor.putString(key, value);
                        break;
                }
                editor.apply();
                // Clearing the field lets a later saveSettings call show the dialog again.
                // Cancelling the dialog clears it the same way.
                HpubReaderActivity.this.dialog = null;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sp_republish_title));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                HpubReaderActivity.this.dialog = null;
            }
        });

        // While a dialog is already showing, the call does nothing: no prompt appears and no
        // preference changes.
        if (HpubReaderActivity.this.dialog == null) {
            HpubReaderActivity.this.dialog = builder.setMessage(getString(R.string.sp_republish_message)).setPositiveButton(getString(R.string.sp_yes), onClickListener)
                    .setNegativeButton(getString(R.string.sp_no), onClickListener).show();
        }
    }

    /**
     * Removes an issue and reloads it
     */
    private void republish(final String publicationId, final String issueId, Boolean replace) {
        IssueArchive issueModel = PPApplication.getInstance().getIssueModel();
        // When the archive reports the issue through onIssueSelected, the reload is posted through
        // PPApplication.postToMain instead of running on the spot.
        IssueListener _listener = new IssueListener() {

            @Override
            public void onIssueSelected(PPIssue issue) {
                PPApplication.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        reloadIssue(publicationId, issueId, 0);
                    }
                });
            }
        };

        // The downloader is dismissed before the issue is removed, and the archive is then asked
        // to remove the issue and notify the listener.
        downloader.onDismiss();
        issueModel.removeIssueAndNotify(publicationId, issueId, replace, _listener, false);
    }

    private void reloadIssue(String publicationId, String issueId, int pageNumber) {
        // The reload goes through loadIssue, the same path used to open the issue originally,
        // which in turn reaches loadIssueContent.
        this.loadIssue();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public IssueContent getReaderState() {
        // Each call builds a new IssuePageSource around the current bookJson.
        return new IssuePageSource(this, bookJson);
    }
}
