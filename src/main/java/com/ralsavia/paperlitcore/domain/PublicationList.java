/*
 * Parses a paged JSON response whose "items" array holds publication objects into a list of
 * PublicationInfo, while the parent class keeps the paging data. Callers then read ids, look up
 * positions and append further pages, and all of these work on the same items list.
 */
package com.ralsavia.paperlitcore.domain;

import java.util.ArrayList;
import java.util.List;

import com.ralsavia.reader.support.JsonDataObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicationList extends PagedResult {

    private List<PublicationInfo> items = new ArrayList<PublicationInfo>();
    
    @Override
    public JsonDataObject setData(String jsonStr) {
        return parse(jsonStr);
    }
    
    /**
     * items is never cleared, so a second parse adds to the entries already held instead of
     * replacing them.
     */
    public PublicationList parse(String jsonStr) {
        // The parent stores the full response first, so paging data is kept even when reading
        // "items" fails below.
        super.setData(jsonStr);
        
        try {
            JSONObject root = new JSONObject(jsonStr);
            JSONArray itemsArray = root.getJSONArray("items");
    
            for (int issueIndex = 0; issueIndex < itemsArray.length(); ++issueIndex) {
                JSONObject issueObj = itemsArray.getJSONObject(issueIndex);
                items.add(new PublicationInfo().setData(issueObj.toString()));
            }
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return this;
    }

    /**
     * Returns "" when the list is empty, never null.
     */
    public String getFirstPublicationId() {
        String publicationId = "";
        
        if (!items.isEmpty()) {
            publicationId = items.get(0).getPublicationId();
        }
        
        return publicationId;
    }

    public List<String> getPublicationIds() {
        List<String> publicationIds = new ArrayList<String>();

        for (int i = 0; i < items.size(); i++) {
            PublicationInfo issue = items.get(i);
            publicationIds.add(issue.getPublicationId());
        }

        return publicationIds;
    }

    public List<PublicationInfo> getItems() {
        return items;
    }
    
    public PublicationInfo getItem(int position) {
        return items.get(position);
    }
    
    public int size() {
        return items.size();
    }
    
    /**
     * Returns the position of the first item whose id matches, or -1 when none does.
     */
    public int indexOfPublicationId(String publicationId) {
        int index = -1;
        
        for (PublicationInfo item : items) {
            if (item.getPublicationId().equals(publicationId)) {
                index = items.indexOf(item);
                break;
            }
        }
        
        return index;
    }

    /**
     * Adds the other list's PublicationInfo objects to this list's items.
     */
    public void append(PublicationList append) {
        items.addAll(append.getItems());
    }

}
