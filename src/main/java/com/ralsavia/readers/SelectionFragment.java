/*
 * Text selection tool: a selection is extracted asynchronously, and when text comes back, each
 * returned rectangle becomes a selection annotation drawn on the page. A dialog then offers copy,
 * web search or cancel. However the dialog closes, its dismiss listener trims the page's
 * annotations by the count just added, refreshes the viewer and completes the request callback, so
 * the selection marks show only while the dialog is open. An extraction with no text just clears
 * the selection and completes.
 */
package com.ralsavia.readers;

import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.paperlitcore.R;
import com.ralsavia.pdf.ExtractionCallback;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.model.Alignment;
import com.ralsavia.reader.model.issue.PPAnnotation;
import com.ralsavia.reader.model.issue.PPIssue;

import java.util.ArrayList;

public class SelectionFragment extends BaseSelectionFragment {

    /* OVERRIDDEN METHODS */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The toolbar icon is replaced only when highlighting is visible and the icon asset loads.
        if (isHighlightVisible() && menu != null) {
            BitmapDrawable selDrawable = assetLoader.loadWithFallback("toolbar_icon_select_tool", 24, issueModel.getFirstPage());
            if (selDrawable != null) {
                MenuItem selMenuItem = menu.findItem(R.id.edit_option_menu);
                selMenuItem.setIcon(createHighlightDrawable(selDrawable, issueModel.getFirstPage()));
            }
        }
    }

    /* OVERRIDDEN METHODS */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /* METHODS */

    private void addAnnotations(ArrayList<PPAnnotation> annotations, int currentPage) {
        Logger.logMethodEntry();
        // currentPage is the 1-based page number, the same one later passed to trimAnnotations.
        getReaderActivity().getIssue().getPage(currentPage).addAnnotations(annotations);
    }

    private void updateAnnotationCount(ArrayList<PPAnnotation> annotations, int currentPage) {
        Logger.logMethodEntry();
        // Only the count of annotations added is passed, paired with addAnnotations on the same
        // page.
        getReaderActivity().getIssue().getPage(currentPage).trimAnnotations(annotations.size());
    }

    /* OVERRIDDEN METHODS */

    @Override
    void onExtractionRequested(
            Rect roundedRect,
            RectF rect,
            final BaseSelectionFragment.SelectionCallback callback
    ) {
        applySelectionAsync(rect, new ExtractionCallback() {

            @Override
            public void onExtracted(String text, ArrayList<Rect> extractedRects, int pageNumber) {

                Logger.log("Extraction completed. Rect extracted: " + extractedRects.size() + " Text: " + text);

                // Empty or null text means nothing was selected, so no annotations are created or
                // shown.
                if (!TextUtils.isEmpty(text)) {
                    ArrayList<PPAnnotation> annotations = createAnnotations(extractedRects);
                    // Annotations go onto the page before the dialog opens, so the selection stays
                    // visible while the user chooses.
                    addAnnotations(annotations, getCurrentPage() + 1);

                    getReaderActivity().refreshViewer();
                    clearSelectionRect();
                    showSelectionDialog(text, annotations, callback, pageNumber);
                } else {
                    clearSelectionRect();
                    getReaderActivity().refreshViewer();
                    callback.onComplete();
                }
            }
        });
    }

    /* METHODS */

    private ArrayList<PPAnnotation> createAnnotations(ArrayList<Rect> extractedRects) {
        Logger.logMethodEntry();
        Logger.log("Creating annotations from " + extractedRects.size() + " rects");

        // Builds one annotation per rectangle, in the same order.
        ArrayList<PPAnnotation> annotations = new ArrayList<>(extractedRects.size());
        for (int indexR = 0; indexR < extractedRects.size(); indexR++) {
            // Each annotation is tagged "selection" with centred alignment, and all other
            // arguments are the same for every annotation.
            PPAnnotation annotation = new PPAnnotation(
                    extractedRects.get(indexR),
                    null,
                    null,
                    null,
                    "selection",
                    null,
                    1,
                    true,
                    false,
                    Alignment.CENTER
            );
            annotations.add(annotation);
        }
        return annotations;
    }

    private void showSelectionDialog(
            final String text,
            final ArrayList<PPAnnotation> annotations,
            final BaseSelectionFragment.SelectionCallback callback,
            final int pageNumber
    ) {
        View contentView = View.inflate((Context) getReaderActivity(), R.layout.copy_share_search_layout, null);

        final AlertDialog dialog = new AlertDialog.Builder((Context) getReaderActivity())
                .setCancelable(true)
                .setView(contentView).show();

        // Every way of closing ends here: the three buttons, or a back press or outside tap, since
        // the dialog is cancelable. This listener is where the added annotations are removed and
        // the request completes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                updateAnnotationCount(annotations, getCurrentPage() + 1);
                getReaderActivity().refreshViewer();
                callback.onComplete();
            }
        });

        contentView.findViewById(R.id.tv_dialog_copy).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing triggers the shared cleanup, and the copy and page-action tracking
                // follow.
                dialog.dismiss();
                copyToClipboard(text);
                PPIssue currentIssue = PPApplication.getInstance().getCurrentIssue();
                pageModel.trackIssuePageAction(currentIssue, pageNumber, "copy");
            }
        });

        contentView.findViewById(R.id.tv_dialog_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                try {
                    // Starts a web search for the selected text. A failure, such as no app
                    // handling the intent, is caught and only printed.
                    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                    intent.putExtra(SearchManager.QUERY, text);
                    startActivity(intent);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });

        contentView.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Copy the given text to the device clipboard.
     *
     * @param selectedText The selected text.
     */
    @SuppressWarnings("deprecation")
    private void copyToClipboard(String selectedText) {
        ClipboardManager clipboard = (ClipboardManager) getReaderActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is labelled with the app name, and a short toast confirms the copy.
        ClipData clip = ClipData.newPlainText(getString(R.string.app_name), selectedText);
        clipboard.setPrimaryClip(clip);
        Toast.makeText((Context) getReaderActivity(), R.string.sp_text_copied, Toast.LENGTH_SHORT).show();
    }

}
