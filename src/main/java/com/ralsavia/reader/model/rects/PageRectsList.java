/*
 * Thread-safe list of per-page highlight sets: callers fetch a page with findOrCreate, change it,
 * then hand it to replaceAndSave, which swaps it in and writes the whole list as the JSON from
 * toString.
 */
package com.ralsavia.reader.model.rects;

import com.google.gson.JsonObject;
import com.ralsavia.reader.model.rects.store.RectStore;

import java.util.concurrent.CopyOnWriteArrayList;

public class PageRectsList extends CopyOnWriteArrayList<PageRects> {

	/**
	 * Creating a RectStore needs the application instance, so every new list depends on it.
	 */
	RectStore store = new RectStore();
	
	public PageRects findOrCreate(String issueId, String pageId) {
		String key = PageRects.buildKey(issueId, pageId);
        PageRects target = null;
        for (PageRects pr : this) {
            if (pr.getKey().equals(key)) {
            	target = pr;
            	break;
            }
        }
        if( target == null ) {
        	// Not added to the list until it is passed to replaceAndSave.
        	target = new PageRects(issueId, pageId, null);
        }
        return target;
	}
	
	public void replaceAndSave(PageRects pr) {
	    int targetIndex = -1;
	    for (int i = 0, targetsCount = size(); i < targetsCount; i++) {
	        PageRects pn = get(i);
	        if (pn.getKey().equalsIgnoreCase(pr.getKey())) {
	        	targetIndex = i;
	        	break;
	        }
	    }
	    if( targetIndex != -1 ) {
	    	this.remove(targetIndex);
	    }
	    this.add(pr);
		store.save(this);
	}

	@Override
	public String toString() {
		JsonObject json = new JsonObject();
		if( !isEmpty() ) {
			for( PageRects pr : this ) {
				json.add(pr.getKey(), PageRects.toJson(pr));
			}
		}
		return json.toString();
	}
}
