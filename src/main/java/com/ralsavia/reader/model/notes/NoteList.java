/*
 * Thread-safe list of per-page note sets: callers look up a page's notes by issue and page, edit
 * them, then put them back, which hands the whole list to the storage object.
 */
package com.ralsavia.reader.model.notes;

import com.google.gson.JsonObject;
import com.ralsavia.reader.model.notes2.NotesStorage;

import java.util.concurrent.CopyOnWriteArrayList;

public class NoteList extends CopyOnWriteArrayList<PageNotes> {

	NotesStorage storage = new NotesStorage();
	
	public PageNotes findOrCreate(String issueId, String pageId) {
		String key = PageNotes.buildKey(issueId, pageId);

        PageNotes target = null;
        for (PageNotes pn : this) {
            if(pn.getKey().equals(key)) {
            	target = pn;
            	break;
            }
        }
        if( target == null ) {
        	// The new instance is not added to the list; replaceAndSave does that.
        	target = new PageNotes(issueId, pageId, null);
        }
        return target;
	}
	
	public void replaceAndSave(PageNotes pn) {
	    int targetIndex = -1;
	    for (int i = 0, targetsCount = this.size(); i < targetsCount; i++) {
	        PageNotes target = this.get(i);
	        // Case-insensitive match, unlike the exact match in findOrCreate; only the first match
	        // is replaced, and the new entry is appended at the end.
	        if (target.getKey().equalsIgnoreCase(pn.getKey())) {
	        	targetIndex = i;
	        	break;
	        }
	    }
	    if( targetIndex != -1 ) {
	    	this.remove(targetIndex);
	    }
	    this.add(pn);
		storage.save(this);
	}

	@Override
	public String toString() {
		JsonObject json = new JsonObject();
		if( !isEmpty() ) {
			for( PageNotes pn : this ) {
				json.add(pn.getKey(), PageNotes.toJson(pn));
			}
		}
		return json.toString();
	}
}
