/*
 * Holds all notes of one page of one issue, grouped by display orientation, and converts them to
 * and from JSON shaped like {"1": {"notes": [{"rect": ..., "text": ...}]}}. Orientation numbers
 * are kept as string map keys, so getNotes and setNotes turn the int into its decimal string.
 * fromJson reverses toJson, rebuilding each Note with this page's key.
 */
package com.ralsavia.reader.model.notes;

import android.graphics.Rect;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PageNotes{

	private String 							issueId;
	private String							pageId;
	private String							key;

	/*
     * the list of notes, for every display orientation in a map, keys are
     * like: "1", "2"...
     */
	private ConcurrentHashMap<String, ArrayList<Note>> notesByPage; 

	public static String buildKey(String issueId, String pageId) {
		// Produces "issueId-pageId"; the hyphen is what the key-based constructors split on.
		return String.format("%s-%s", issueId, pageId);
	}
	
	public PageNotes(String issueId, String pageId, ConcurrentHashMap<String, ArrayList<Note>> pageNotes) {
		this.issueId = issueId;
		this.pageId = pageId;
		this.key =buildKey(issueId, pageId);
		// The given map is kept, not copied, so the caller still shares it.
		if( pageNotes == null ) 
			this.notesByPage = new ConcurrentHashMap<String, ArrayList<Note>>();
		else
			this.notesByPage = pageNotes;
	}

	public PageNotes(String key, ConcurrentHashMap<String, ArrayList<Note>> pageNotes) {
		super();
		this.key = key;
		// Only the first two hyphen-separated parts are used; a key with no hyphen throws
		// ArrayIndexOutOfBoundsException.
		String[] parts = this.key.split("-");
		this.issueId = parts[0];
		this.pageId = parts[1];
		if( pageNotes == null ) 
			this.notesByPage = new ConcurrentHashMap<String, ArrayList<Note>>();
		else
			this.notesByPage = pageNotes;
	}

	public String getKey() {
		return this.key;
	}
	
	/**
	 * Returns the live map; changes made through it affect this object and later serialization.
	 */
	public ConcurrentHashMap<String, ArrayList<Note>> getNotesByPage() {
		return notesByPage;
	}

	public void setNotesByPage(ConcurrentHashMap<String, ArrayList<Note>> notesByPage) {
		this.notesByPage = notesByPage;
	}

	public ArrayList<Note> getNotes(int orientation) {
		// Returns null when no notes were set for that orientation.
		return notesByPage.get(String.valueOf(orientation));
	}
	
	public void setNotes(ArrayList<Note> notes, int orientation) {
		notesByPage.put(String.valueOf(orientation), notes);		
	}

// ---- serialization
	public static JsonObject toJson(PageNotes pn) {
		JsonObject orientationsJson = new JsonObject();
		for( Map.Entry<String, ArrayList<Note>> entry : pn.notesByPage.entrySet() ) {
			JsonArray array = new JsonArray();
			for(Note note : entry.getValue() ) {
				array.add(Note.toJson(note));
			}
			JsonObject pageJson = new JsonObject();
			pageJson.add("notes", array);
			orientationsJson.add(entry.getKey(), pageJson);
		}
		return orientationsJson;
	}


	public static PageNotes fromJson(String key, JsonObject json) {
		String[] parts = null;
		// This starts with an empty map, which setNotesByPage replaces once parsing ends.
		PageNotes pageNotes = new PageNotes(key, null);
		ConcurrentHashMap<String, ArrayList<Note>> notesMap = new ConcurrentHashMap<String, ArrayList<Note>>();
		for( Map.Entry<String, JsonElement> entry : json.entrySet() ) {
			ArrayList<Note> notes = new ArrayList<Note>();
			JsonArray array = entry.getValue().getAsJsonObject().getAsJsonArray("notes");
			for( JsonElement notePojo : array ) {
				JsonObject line = notePojo.getAsJsonObject();
				// Turns "{{10, 20}, {100, 50}}" into "10, 20,100, 50"; origin plus size then gives
				// Rect(10, 20, 110, 70).
				parts = line.get("rect").getAsString().replace("{{","").replace("}}","").replace("}, {", ",").split(",");
				// Orientation keys must be numeric, or parseInt throws NumberFormatException.
				int ori = Integer.parseInt(entry.getKey());
				int left = Integer.parseInt(parts[0].trim());
				int top = Integer.parseInt(parts[1].trim());
				int right = Integer.parseInt(parts[0].trim()) + Integer.parseInt(parts[2].trim());
				int bottom = Integer.parseInt(parts[1].trim()) + Integer.parseInt(parts[3].trim());
				Rect rect = new Rect(left, top, right, bottom);
				String text = line.get("text").getAsString();
				Note note = new Note(key, ori, rect, text);
				notes.add(note);
			}
			notesMap.put(entry.getKey(), notes);
		}
		pageNotes.setNotesByPage(notesMap);
		return pageNotes;
	}

}
