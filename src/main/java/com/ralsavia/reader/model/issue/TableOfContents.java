/*
 * Holds a table of contents read from JSON. parse unwraps the object under "post" and hands it to
 * the JsonDataObject base. It then turns each element of its "attachments" array into a TocItem
 * appended to items, which getItem and getCount expose.
 */
package com.ralsavia.reader.model.issue;

import com.ralsavia.reader.support.JsonDataObject;
import com.ralsavia.reader.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableOfContents extends JsonDataObject {
	
	private List<TocItem> items;

	@Override
	public JsonDataObject setData(String content) {
		// Routes the base-class entry point through parse, so the "post" unwrapping always
		// applies.
		return parse(content);
	}
	
	public TableOfContents() {
		this(new ArrayList<TocItem>());
	}
	
	private TableOfContents(List<TocItem> items) {
		this.items = items;
	}

	/**
	 * Malformed JSON or a missing "post" is logged and returns this unchanged. Items are appended,
	 * never cleared, so parsing twice accumulates them.
	 */
	public TableOfContents parse(String content) {
		TableOfContents result = this;
		try {
			JSONObject json = new JSONObject(content).getJSONObject("post");
			result = (TableOfContents) super.setData(json.toString());
			addAttachments(json);
		} catch (JSONException e) {
			Logger.error("Not valid TOC data");
		}
		return result;
	}
	
	public TocItem getItem(int index) {
		return items.get(index);
	}
	
	public int getCount() {
		return items.size();
	}
	
	private void addAttachments(JSONObject json) {
		try {
			// A missing "attachments" array is logged, and items keeps whatever was already added.
			JSONArray jsonArray = json.getJSONArray("attachments");
			for (int i=0; i < jsonArray.length(); i++) {
				addAttachment(jsonArray, i);
			}
		} catch (JSONException e) {
			Logger.error("The table of contents has not valid elements");
		}
	}

	private void addAttachment(JSONArray jsonArray, int index) {
		try {
			// A bad element is skipped with a warning, and the loop in addAttachments continues
			// with the next one.
			JSONObject jsonObject = jsonArray.getJSONObject(index);
			TocItem tocItem = new TocItem().setData(jsonObject.toString());
			items.add(tocItem);
		} catch (JSONException e) {
			Logger.warn("Failed to add toc element at position " + index);
		}
	}
	
}
