/*
 * Highlight tool for the reader. In ADD mode a selection is sent for text extraction, and the
 * returned rectangles are merged, drawn on the page and appended to the stored highlights. In
 * REMOVE mode a drag deletes each stored highlight it overlaps, while a tap on a note shows a
 * popup button that deletes it. Each request first reloads the highlight and note stores for the
 * open issue, so those fields are usable only after onExtractionRequested. Page models are
 * addressed by the 1-based page (current page plus one), while the stores are keyed by the 0-based
 * current page.
 */
package com.ralsavia.readers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.pdf.ExtractionCallback;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.model.notes.Note;
import com.ralsavia.reader.model.notes.NoteList;
import com.ralsavia.reader.model.notes.PageNotes;
import com.ralsavia.reader.model.rects.PageRects;
import com.ralsavia.reader.model.rects.PageRectsList;

import java.util.ArrayList;
import java.util.ListIterator;

public class HighlightFragment extends BaseSelectionFragment {

    /**
     * Picks both the branch taken in onExtractionRequested and the toolbar icon shown in
     * onCreateOptionsMenu.
     */
    public enum HighlightMode {
        ADD, REMOVE
    }

    /* FIELDS */

    private HighlightMode mode;
    /**
     * Highlight rectangles for the open issue, reloaded on every extraction request by
     * loadHighlights.
     */
    private PageRects highlightStore;
    private PageRectsList highlightManager;
    /**
     * Notes for the open issue, reloaded on every request by loadNotes and used by the
     * tap-to-delete path.
     */
    private PageNotes noteStore;
    private NoteList noteManager;

    /* GETTERS AND SETTERS */

    public HighlightMode getMode() {
        return mode;
    }

    public void setMode(HighlightMode mode) {
        this.mode = mode;
    }

    /* OVERRIDDEN METHODS */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isHighlightVisible() && menu != null) {
            BitmapDrawable hlDrawable;
            // The icon follows the current mode, showing the add-highlight tool or the
            // delete-highlight tool.
            if(mode == HighlightMode.ADD){
                hlDrawable=assetLoader.loadWithFallback("toolbar_icon_highlight_tool",24, issueModel.getFirstPage());
            }else{
                hlDrawable=assetLoader.loadWithFallback("toolbar_icon_delete_hl_tool",24, issueModel.getFirstPage());
            }
            if (hlDrawable != null) {
                MenuItem hlMenuItem = menu.findItem(R.id.edit_option_menu);
                hlMenuItem.setIcon(createHighlightDrawable(hlDrawable, issueModel.getFirstPage()));
            }
        }
    }

    /* METHODS */

    private void addRect(Rect rect, int _currentPage){
        getReaderActivity().getIssue().getPage(_currentPage).addHighlight(rect);
    }

    private void removeHighlightsFromPage(ArrayList<Rect> rect, int _currentPage){
        getReaderActivity().getIssue().getPage(_currentPage).removeHighlights(rect);
    }

    private void removeNoteFromPage(Rect rect, String text, int _currentPage){
        getReaderActivity().getIssue().getPage(_currentPage).removeNote(rect, text);
    }


    /* OVERRIDDEN METHODS */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /* METHODS */

    private void loadHighlights() {
        if (highlightManager == null) {
            // The manager is looked up once and cached, but the per-issue store below is fetched
            // again on every call.
            highlightManager = PPApplication.getInstance().getDownloadQueue();
        }
        highlightStore = highlightManager.findOrCreate(getReaderActivity().getIssue().getPublicationId(),getReaderActivity().getIssue().getIssueId());
    }

    private void loadNotes() {
        noteManager = PPApplication.getInstance().getReaderSettings();
        noteStore = noteManager.findOrCreate(getReaderActivity().getIssue().getPublicationId(),getReaderActivity().getIssue().getIssueId());
    }

    /**
     * Merges rectangles that overlap on the same line into one, in place, on a list of at least
     * two entries; with one entry the second next() would throw. The first rectangle becomes the
     * running merge. Each later one is tested against it stretched right to orig.right: on overlap
     * it grows the running rectangle's right, bottom and top and is removed; otherwise the running
     * rectangle is written into its slot and it becomes the new running one. The last running
     * rectangle is appended, so [A, B] with overlap gives [A grown], and without overlap stays [A,
     * B].
     */
    private void mergeRects(Rect orig, ArrayList<Rect> extractedRectsList) {
        Rect old_rect, newRect;

        ListIterator<Rect> e = extractedRectsList.listIterator();
        newRect = e.next();
        e.remove();
        do {
            old_rect = e.next();
            if (old_rect.intersects(newRect.left, newRect.top, orig.right, newRect.bottom)) {
                if (old_rect.right > newRect.right) {
                    newRect.right = old_rect.right;
                }
                if (old_rect.bottom > newRect.bottom) {
                    newRect.bottom = old_rect.bottom;
                }
                if (old_rect.top < newRect.top) {
                    newRect.top = old_rect.top;
                }
                e.remove();
            } else {
                // A copy is stored because newRect is reused as the running rectangle for the next
                // line.
                e.set(new Rect(newRect));
                newRect.set(old_rect);
            }
        } while (e.hasNext());
        e.add(new Rect(newRect));
    }

    /**
     * Merges the new selection's rectangles with those already highlighted,
     * then save it
     *
     * @param extractedRects
     */
    private void saveHighlights(ArrayList<Rect> extractedRects, int _currentPage) {
        // Stored rectangles are keyed by the 0-based page, and the new ones are appended after
        // whatever is already there.
        ArrayList<Rect> myRects = highlightStore.getRects(_currentPage);
        if (myRects == null) {
            myRects = new ArrayList<>();
        }
        myRects.addAll(extractedRects);

        highlightStore.setRects(myRects, _currentPage);
        // What gets saved is a new PageRects built from the updated store.
        highlightManager.replaceAndSave(new PageRects(highlightStore));
    }

    /* OVERRIDDEN METHODS */

    @Override
    void onExtractionRequested(final Rect roundedRect, RectF rect, final BaseSelectionFragment.SelectionCallback callback) {
        loadHighlights();
        loadNotes();

        // tempRect is the float selection rounded to integers; REMOVE mode also receives the
        // already rounded rectangle for its size check.
        final Rect tempRect = new Rect();
        rect.round(tempRect);
        final int _currentPage = getCurrentPage();

        if (mode == HighlightMode.ADD) {
            selectHighlight(rect, tempRect, _currentPage, callback);
        } else {
            applyHighlight(roundedRect, tempRect, _currentPage, callback);
        }
    }

    private void selectHighlight(
            RectF rect,
            final Rect tempRect,
            final int _currentPage,
            final BaseSelectionFragment.SelectionCallback callback
    ) {
        ExtractionCallback extractionCallback = new ExtractionCallback() {

            @Override
            public void onExtracted(String text, ArrayList<Rect> extractedRects, int pageNumber) {
                // A null or empty result skips all saving but still clears the selection and
                // completes the callback.
                if (extractedRects != null && extractedRects.size() > 0) {

                    if (extractedRects.size() > 1) {
                        // Only called with two or more rectangles, which mergeRects requires.
                        mergeRects(tempRect, extractedRects);
                    }
                    for (Rect mrect : extractedRects) {
                        addRect(mrect, _currentPage + 1);
                    }

                    // Tracking uses the page number reported by the extraction, not the current
                    // page.
                    saveIssue(pageNumber);
                    getReaderActivity().refreshViewer();
                    // The store is updated after the page model and viewer, using the 0-based
                    // page.
                    saveHighlights(extractedRects, _currentPage);
                }
                clearSelectionRect();
                callback.onComplete();
            }
        };
        applySelection(rect, extractionCallback);
    }



    private void saveIssue(int pageNumber) {
        PPIssue currentIssue = PPApplication.getInstance().getCurrentIssue();
        pageModel.trackIssuePageAction(currentIssue, pageNumber, "highlight");
    }

    /**
     * Both sides of extractedRect must exceed 4 px for a drag that removes highlights. Anything
     * smaller counts as a tap that looks for a note to delete; for example a 3x10 rectangle is a
     * tap.
     */
    private void applyHighlight(Rect extractedRect, final Rect tempRect, final int _currentPage, BaseSelectionFragment.SelectionCallback callback) {

        // Compute swipe movement.
        if ((extractedRect.right - extractedRect.left) > 4 && (extractedRect.bottom - extractedRect.top) > 4) {
            ArrayList<Rect> myRects = highlightStore.getRects(_currentPage);
            if (myRects != null && !myRects.isEmpty()) {
                ArrayList<Rect> removedRects = new ArrayList<>();
                ListIterator<Rect> e = myRects.listIterator();
                Rect r;
                while (e.hasNext()) {
                    r = e.next();
                    // Any overlap with the selection counts. Copies of the hit rectangles are
                    // collected so the page model can clear them too.
                    if (r.intersects(tempRect.left, tempRect.top, tempRect.right, tempRect.bottom)) {
                        removedRects.add(new Rect(r));
                        e.remove();
                    }
                }
                // When no highlight was hit, nothing is redrawn or saved.
                if (removedRects.size() > 0) {
                    removeHighlightsFromPage(removedRects, _currentPage + 1);

                    getReaderActivity().refreshViewer();
                    highlightStore.setRects(myRects, _currentPage);
                    highlightManager.replaceAndSave(new PageRects(highlightStore));
                }
            }
            clearSelectionRect();
        } else {
            ArrayList<Note> myNotes = noteStore.getNotes(_currentPage);
            if (myNotes != null && myNotes.size() > 0) {
                int i = 0;
                // Stops at the first note overlapping the tap; if none does, i ends equal to the
                // list size.
                do {
                    if (myNotes.get(i).getRect().
                            intersects(tempRect.left, tempRect.top, tempRect.right, tempRect.bottom)) {
                        break;
                    }
                    i++;
                } while (i < myNotes.size());
                if (i < myNotes.size()) {
                    final Note n = myNotes.get(i);
                    Button clickHere = (Button) LayoutInflater.from((Context) getReaderActivity())
                            .inflate(R.layout.delete_note_button_layout, null);

                    final PopupWindow pw = new PopupWindow((Context) getReaderActivity());
                    pw.setContentView(clickHere);
                    pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    pw.setTouchable(true);
                    pw.setOutsideTouchable(true);
                    // The popup is anchored at the tap's top-left corner on the page layout.
                    pw.showAtLocation((View) getReaderActivity().getPageLayout(), Gravity.TOP | Gravity.LEFT, extractedRect.left, extractedRect.top);
                    clickHere.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeNote(myNotes, n, _currentPage);
                            pw.dismiss();
                        }
                    });
                }
            }
        }
        // Runs at once in every branch, without waiting for the user to use the delete popup.
        callback.onComplete();
    }

    private void removeNote(ArrayList<Note> myNotes, Note n, int _currentPage) {
        // The page's removeNote is called with the note's own rect and text to clear it from the
        // view, using the 1-based page.
        removeNoteFromPage(n.getRect(), n.getText(), _currentPage + 1);

        // The note is removed from the same list the popup came from, and the list is saved under
        // the 0-based page; unlike highlights, the store itself is passed to replaceAndSave.
        getReaderActivity().refreshViewer();
        myNotes.remove(n);
        noteStore.setNotes(myNotes, _currentPage);
        noteManager.replaceAndSave(noteStore);
    }

}
