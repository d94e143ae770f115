/*
 * Single page annotation: a rectangle and text tied to an issue, page and display orientation,
 * with a JSON form used both for saving and for equality.
 */
package com.ralsavia.reader.model.notes;

import android.graphics.Rect;

import com.google.gson.JsonObject;

import java.util.Locale;

public class Note {
	
	private String issueId;
	private String pageId;
	private int page; 
	private Rect rect;
	private String text;
	
	public Note() {}
	
	public Note(String issueId, String pageId, int pageOrientation, Rect rect, String text) {
		this.issueId = issueId;
		this.pageId = pageId;
		// The orientation number is stored in the page field.
		this.page = pageOrientation;
		this.rect = rect;
		this.text = text;
	}

	public Note(String key, int pageOrientation, Rect rect, String text) {
		// The key is "issue-page", so "12-7" gives issueId "12" and pageId "7"; a key without a
		// hyphen throws ArrayIndexOutOfBoundsException.
		String[] parts = key.split("-");
		this.issueId = parts[0];
		this.pageId = parts[1];
		this.page = pageOrientation;
		this.rect = rect;
		this.text = text;
	}

	public Rect getRect() {
		return rect;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public static JsonObject toJson(Note note) {
		JsonObject noteJson = new JsonObject();
		// Stores origin and size, not corners: Rect(10, 20, 110, 70) becomes "{{10, 20}, {100,
		// 50}}".
		noteJson.addProperty("rect", String.format(Locale.getDefault(), "{{%1$d, %2$d}, {%3$d, %4$d}}", note.getRect().left, note.getRect().top, note.getRect().right-note.getRect().left, note.getRect().bottom-note.getRect().top));
		noteJson.addProperty("text", note.text);
		return noteJson;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Only the rectangle and text enter the comparison.
		return super.equals(obj) || ( (obj instanceof Note) 
				&& toJson((Note) obj).toString().equals(toJson(this).toString()));
	}
	
	@Override
	public int hashCode() {
		// constant, since equals compares the JSON form
		return 1;
	}
}
