/*
 * Represents one page of an issue: its owning issue, bounds, index and source text, plus mutable
 * annotation and overlay lists. Search hits, highlights and notes are all stored as annotations
 * tagged by media type. Removal matches a freshly built annotation by equals, so add and remove
 * must build identical arguments. Parceling writes the whole owning issue, then bounds, index and
 * source text, and reads them back in that order; annotations and overlays are not parceled.
 */
package com.ralsavia.reader.model.issue;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralsavia.reader.model.Alignment;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of an issue.
 */ 
public final class PPPage implements Parcelable {

    private final PPIssue issue;
    private final Rect bounds;
    private final int index;
    private final String sourceText;

    /*****************
     * Parcelable 
     ****************/
    public static final Parcelable.Creator<PPPage> CREATOR = new Parcelable.Creator<PPPage>() {
        public PPPage createFromParcel(Parcel p) {
            return new PPPage(p);
        }

        public PPPage[] newArray(int size) {
            return new PPPage[size];
        }
    };
    
    public PPPage(Parcel parcel) {
        // Reads in the same order writeToParcel writes: issue, bounds, index array, string array.
        issue = PPIssue.CREATOR.createFromParcel(parcel);
        bounds = Rect.CREATOR.createFromParcel(parcel);

        int[] props = new int[1];
        parcel.readIntArray(props);
        index = props[0];

        String[] strs = new String[1];
        parcel.readStringArray(strs);
        sourceText = strs[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PPPage(PPIssue issue, int index, Rect bounds, String sourceText) {
        // Issue and bounds are asserted non-null; index and sourceText are not checked.
        debug.assertion.Assertions.assertNotNull(issue);
        debug.assertion.Assertions.assertNotNull(bounds);
        this.issue = issue;
        this.index = index;
        this.bounds = bounds;
        this.sourceText = sourceText;
    }
    
    public PPIssue getIssue() { return issue; }
    
    public int getIndex() { return index; }
    
    public Rect getBounds() { return bounds; }
    
	@Override
	public String toString() {
		return "PPPage I='" + index + "' B='" + bounds.toString() + "' S='" + sourceText + "'";
	}

	// Removes the given number of annotations from the end of the list.
	public void trimAnnotations(int numLiveAnnotations) {
		// For example, with 5 annotations and a count of 2, indices 4 and 3 are removed. A count
		// of 0 or less removes nothing, and a count above the size removes all.
		int startPos = annotations.size() - 1;
		int endPos = (annotations.size() - numLiveAnnotations) - 1;
		for (int a = startPos; a > endPos; a--) {
			annotations.remove(a);
		}
	}
	
	public void addAnnotations(ArrayList<PPAnnotation> a) {
		annotations.addAll(a);
	}
	
	public ArrayList<PPAnnotation> getAnnotations() {
		return annotations;
	}

	// Search

    public void addSearchHit(Rect bounds) {
        // Tagged "search" so clearSearchHits can find every hit.
        annotations.add(new PPAnnotation(bounds, null, null, null, "search", null, 1, true, false, Alignment.CENTER));
    }
    
	/**
	 * Public, and getAnnotations returns this same list, so changes made by callers show up here.
	 */
	public final ArrayList<PPAnnotation> annotations = new ArrayList<PPAnnotation>(); 

	private final ArrayList<PPAnnotation> overlays = new ArrayList<PPAnnotation>();
	
	public ArrayList<PPAnnotation> getOverlays() {
		return overlays;
	}

    public void addHighlight(Rect bounds) {
        annotations.add(new PPAnnotation(bounds, null, null, null, "highlight", null, 1, true, false, Alignment.CENTER));
    }	

    /**
     * Add note to annotation list
     */
    public void addNote(Rect bounds, String sourceText) {
        // The text is prefixed with PPNOTE: in two fields; removeNote must rebuild exactly these
        // values to match.
        annotations.add(new PPAnnotation(bounds, "PPNOTE:" + sourceText, "PPNOTE:" + sourceText, null, "note", "", 1, true, false, Alignment.CENTER));
    }

    /**
     * Remove a PPNote from annotation list
     */
    public void removeNote(Rect bounds, String sourceText) {
        // Removes the first annotation equal to one rebuilt from the same bounds and text; nothing
        // changes when none matches.
        annotations.remove(new PPAnnotation(bounds, "PPNOTE:" + sourceText, "PPNOTE:" + sourceText, null, "note", "", 1, true, false, Alignment.CENTER));
    }

    public void clearSearchHits() {
        if (annotations != null) {
            // Matches are collected first and removed afterwards, so the list is not modified
            // while it is being iterated.
            List<PPAnnotation> mergedList = new ArrayList<PPAnnotation>();
            for (PPAnnotation annotation : annotations)
                if((annotation.getMediaType().equals("search")))
                    mergedList.add(annotation);
            annotations.removeAll(mergedList);
        }
    }

    /**
     * Remove highlights from page annotations
     * @param copyBounds Bounds used to create the highlights
     */
    public void removeHighlights(ArrayList<Rect> copyBounds) {
        if (annotations != null) {
            for (Rect bounds : copyBounds) {
                // Each rect removes at most one equal highlight.
                annotations.remove(new PPAnnotation(bounds, null, null, null, "highlight", null, 1, true, false, Alignment.CENTER));
            }
        }
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The issue is written whole before the page's own fields, matching the read order in the
		// Parcel constructor.
		issue.writeToParcel(dest, flags);
		bounds.writeToParcel(dest, flags);
		dest.writeIntArray(new int[]{ index});
		dest.writeStringArray(new String[] { sourceText });
	}
}
