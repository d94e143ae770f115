/*
 * Holds the highlight rectangles of one page of one issue, grouped by display orientation under
 * string keys such as "1", and converts them to and from JSON shaped like {"1": {"rect": ["{{x,
 * y}, {w, h}}", ...]}}. Rectangles are written as origin and size and read back as corner
 * coordinates, so formatRect and parseRect must stay inverse. The key-based constructor and
 * fromJson derive issue and page from an "issueId-pageId" key.
 */
package com.ralsavia.reader.model.rects;

import android.graphics.Rect;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PageRects{

	private String 							issueId;
	private String							pageId;
	private String							key;

	private ConcurrentHashMap<String, ArrayList<Rect>> rectsByPage; // the list of rects, for every display orientation

	public static String buildKey(String issueId, String pageId) {
		return String.format("%s-%s", issueId, pageId);
	}
	
	public PageRects(String issueId, String pageId, ConcurrentHashMap<String, ArrayList<Rect>> rectsByPage) {
		this.issueId = issueId;
		this.pageId = pageId;
		this.key = String.format("%s-%s", this.issueId, this.pageId);

		// Copies the entries into a fresh map, so adding orientations later does not touch the
		// caller's map; the lists themselves are shared.
		this.rectsByPage = new ConcurrentHashMap<String, ArrayList<Rect>>();
		if( rectsByPage != null && rectsByPage.size() > 0 )
			this.rectsByPage.putAll(rectsByPage);
	}

	public PageRects(PageRects pr) {
		this.issueId = pr.getIssueId();
		this.pageId = pr.getPageId();
		this.key = pr.getKey();
		// Shares the source's map instead of copying it, so edits through either object show in
		// both.
		this.rectsByPage = pr.getRectsByPage();
	}

	public PageRects(String key, ConcurrentHashMap<String, ArrayList<Rect>> pageRects) {
		this.key = key;
		// A key without a hyphen throws ArrayIndexOutOfBoundsException; parts after the second
		// hyphen are dropped.
		String[] parts = this.key.split("-");
		this.issueId = parts[0];
		this.pageId = parts[1];
		
		rectsByPage = new ConcurrentHashMap<String, ArrayList<Rect>>();
		if( pageRects != null && pageRects.size() > 0 )
			rectsByPage.putAll(pageRects);
	}
	
	public String getIssueId() {
		return issueId;
	}
	
	public String getPageId() {
		return pageId;
	}

	public String getKey() {
		// Rebuilds the key from the ids if it is null.
		if (key == null) 
			key = String.format("%s-%s", issueId, pageId);
		return key;
	}
	
	public ArrayList<Rect> getRects(int orientation) {
		// Returns null when the orientation has no entry.
		return rectsByPage.get(String.valueOf(orientation));
	}

	public void setRects(ArrayList<Rect> rects, int orientation) {
		rectsByPage.put(String.valueOf(orientation), rects);
	}

	public ConcurrentHashMap<String, ArrayList<Rect>> getRectsByPage() {
		return rectsByPage;
	}

// ---- serialization
	
	public static JsonObject toJson(PageRects pr) {
		JsonObject json = new JsonObject();
		for( Map.Entry<String, ArrayList<Rect>> entry : pr.getRectsByPage().entrySet() ) {
			JsonObject rectJson = new JsonObject();
			rectJson.add("rect", rectsToJson(entry.getValue()));
			json.add(entry.getKey(), rectJson);
		}
		return json;
	}

	public static PageRects fromJson(String key, JsonObject json) {
		ConcurrentHashMap<String, ArrayList<Rect>> pageRects = new ConcurrentHashMap<String, ArrayList<Rect>>();
		for( Map.Entry<String, JsonElement> entry : json.entrySet() ) {
			// Each orientation value must be an object holding a "rect" array of strings.
			JsonArray array = entry.getValue().getAsJsonObject().getAsJsonArray("rect");
			ArrayList<Rect> rects = rectsFromJson(array);
			pageRects.put(entry.getKey(), rects);
		}
		return new PageRects(key, pageRects);
	}

	private static Rect parseRect(String raw) {
		// With "{{10, 20}, {100, 50}}" this yields "10, 20, 100, 50", which splits into four
		// numbers.
		String trimmedString = raw
			.replace("{{", "")
			.replace("}}", "")
			.replace("}, {", ", ");
		String rectParts[] = trimmedString.split(",");
		int left = Integer.parseInt(rectParts[0].trim());
		int top = Integer.parseInt(rectParts[1].trim());
		// Right and bottom are origin plus width and height: 10 + 100 = 110 and 20 + 50 = 70.
		int right = Integer.parseInt(rectParts[0].trim()) + Integer.parseInt(rectParts[2].trim());
		int bottom = Integer.parseInt(rectParts[1].trim()) + Integer.parseInt(rectParts[3].trim());
		return new Rect(left, top, right, bottom);
	}
	
	private static String formatRect(Rect rect) {
        // Inverse of parseRect: Rect(10, 20, 110, 70) is written as "{{10, 20}, {100, 50}}".
        return String.format(Locale.getDefault(), "{{%1$d, %2$d}, {%3$d, %4$d}}", rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
    }

	private static JsonArray rectsToJson(ArrayList<Rect> rects) {
		JsonArray gson = new JsonArray();
		for (Rect rect: rects) {			
			gson.add(formatRect(rect));
		}
		return gson;
	}
	
	private static ArrayList<Rect> rectsFromJson(JsonArray array) {
		ArrayList<Rect> rects = new ArrayList<Rect>(array.size());
		for (int i = 0; i < array.size(); i++) {
			String rawRect = array.get(i).getAsString();
            rects.add(parseRect(rawRect));
		}
		return rects;
	}
}
