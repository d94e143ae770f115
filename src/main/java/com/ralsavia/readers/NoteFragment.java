/*
 * Note tool for the reader: a tap, not a drag, opens a dialog for writing a note, prefilled when
 * the tap falls inside an existing note. Saving an empty note shows an error and keeps the dialog
 * open. Otherwise the note is edited or created in the page model and in the per-issue note store,
 * which is then saved. The note list is kept in a field, and the Save listener, which runs later,
 * works on the list loaded for that request.
 */
package com.ralsavia.readers;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.model.issue.PPIssue;
import com.ralsavia.reader.model.notes.Note;
import com.ralsavia.reader.model.notes.NoteList;
import com.ralsavia.reader.model.notes.PageNotes;

import java.util.ArrayList;

public class NoteFragment extends BaseSelectionFragment {

    /* FIELDS */

    private PageNotes noteStore;
    private NoteList noteManager;
    private ArrayList<Note> notes;

    /* OVERRIDDEN METHODS */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the inherited selection drawing for this tool, since a note needs only the tap
        // point.
        drawSelection = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isHighlightVisible() && menu != null) {
            BitmapDrawable noteDrawable = assetLoader.loadWithFallback("toolbar_icon_add_note_tool",24, issueModel.getFirstPage());
            if (noteDrawable != null) {
                MenuItem noteMenuItem = menu.findItem(R.id.edit_option_menu);
                noteMenuItem.setIcon(createHighlightDrawable(noteDrawable, issueModel.getFirstPage()));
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

    private void addNote(String note, Rect extractedRect, int currentPage) {
        // currentPage here is the 1-based page, and the same value is passed to tracking as the
        // page number.
        readerActivity.getIssue().getPage(currentPage).addNote(extractedRect, note);

        PPIssue currentIssue = PPApplication.getInstance().getCurrentIssue();
        pageModel.trackIssuePageAction(currentIssue, currentPage, "note");
    }

    private void removeNoteFromPage(String note, Rect extractedRect, int currentPage){
        readerActivity.getIssue().getPage(currentPage).removeNote(extractedRect, note);
    }

    /* METHODS */

    private void loadNotes() {
        noteManager = PPApplication.getInstance().getReaderSettings();
        noteStore = noteManager.findOrCreate(readerActivity.getIssue().getPublicationId(),readerActivity.getIssue().getIssueId());
    }

    /* OVERRIDDEN METHODS */

    @Override
    void onExtractionRequested(
            Rect extractedRect,
            final RectF rect,
            final BaseSelectionFragment.SelectionCallback callback
    ) {

        // Only a tap, not a drag, opens the note dialog.
        if ((extractedRect.right - extractedRect.left) > 4 && (extractedRect.bottom - extractedRect.top) > 4) {
            // Both sides above 4 px means a drag, so the request completes without loading notes
            // or showing a dialog.
            callback.onComplete();
            return;
        }

        final int _currentPage = getCurrentPage();
        // The top-left corner of the selection is taken as the tap point.
        final float touchX = rect.left;
        final float touchY = rect.top;

        loadNotes();
        boolean noteFound = false;
        // The store is keyed by the 0-based page; when no list exists, an empty one is used and
        // later saved.
        notes = noteStore.getNotes(_currentPage);
        if (notes == null) {
            notes = new ArrayList<>();
        }
        int i = 0;
        // The first note whose box contains the tap wins; if none does, i ends at notes.size() and
        // noteFound stays false.
        for (i = 0; i < notes.size(); i++) {
            if (notes.get(i).getRect().contains((int) touchX, (int) touchY)) {
                noteFound = true;
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder((Context) readerActivity, R.style.note_fragment_style)
                .setCancelable(true);

        // inflate layout
        View contentView = View.inflate((Context) readerActivity, R.layout.enter_note_dialog_layout, null);

        // apply content
        AppCompatEditText et_note = (AppCompatEditText) contentView.findViewById(R.id.et_dialog_enter_note);
        if (noteFound) {
            et_note.setText(notes.get(i).getText());
        }

        builder.setView(contentView);

        // bind events
        builder.setPositiveButton(R.string.sp_save, null);
        // The null listeners still show both buttons. The positive button gets its real listener
        // only after show(), because the button does not exist before then.
        builder.setNegativeButton(R.string.sp_cancel, null);

        // show dialog
        final AlertDialog dialog = builder.show();

        // override the positive button behavior to keep it from closing
        // in case of an error
        final int finalI = i;
        // Final copies are needed because the loop variable i cannot be captured by the listener.
        final boolean finalNoteFound = noteFound;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input that is only whitespace counts as empty once trimmed.
                final String note = et_note.getText().toString().trim();
                if (note.isEmpty()) {
                    et_note.setError(getString(R.string.sp_cannot_save_empty_note));
                } else {
                    dialog.dismiss();

                    if (finalNoteFound) {
                        Note n = notes.get(finalI);
                        // The old text is passed to removeNoteFromPage first, then the new text to
                        // addNote, on the 1-based page.
                        removeNoteFromPage(n.getText(), n.getRect(), getCurrentPage() + 1);
                        n.setText(note);
                        addNote(n.getText(), n.getRect(), getCurrentPage() + 1);
                        // n is the same object that was just edited, so this set leaves the list's
                        // contents unchanged.
                        notes.set(finalI, n);
                    } else {
                        // A new note gets a 24x24 box centred on the tap; a tap at (100, 200)
                        // gives (88, 188, 112, 212).
                        final Rect tempRect = new Rect((int) touchX - 12, (int) touchY - 12, (int) touchX + 12, (int) touchY + 12);
                        addNote(note, tempRect, getCurrentPage() + 1);
                        readerActivity.refreshViewer();
                        // The Note records the 1-based page, while the store below is keyed by the
                        // 0-based page. getCurrentPage is read when Save is tapped, not when the
                        // dialog opened.
                        notes.add(new Note(readerActivity.getIssue().getPublicationId(), readerActivity.getIssue().getIssueId(), getCurrentPage() + 1, tempRect, note));
                    }
                    noteStore.setNotes(notes, getCurrentPage());
                    noteManager.replaceAndSave(noteStore);
                }
            }
        });
        // Completes as soon as the dialog is shown, before the user saves or cancels.
        callback.onComplete();
    }

}
