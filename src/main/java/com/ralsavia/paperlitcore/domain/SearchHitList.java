/*
 * Parses the hits array of a search response into SearchHit objects, then stores the whole
 * response through the base class.
 */
package com.ralsavia.paperlitcore.domain;

import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.support.JsonDataObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHitList extends JsonDataObject {

    /**
     * Appended to by parse and never cleared, so a second parse on one instance adds to the
     * earlier hits.
     */
    private List<SearchHit> hits;

    @Override
    public JsonDataObject setData(String jsonString) {
        return parse(jsonString);
    }

    public SearchHitList() {
        this(new ArrayList<SearchHit>());
    }

    private SearchHitList(ArrayList<SearchHit> hits) {
        this.hits = hits;
    }

    public SearchHitList parse(String jsonString) {
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            // A missing hits key or a non-object element stops the loop with a logged error. Hits
            // already parsed remain, and the base setData still runs.
            JSONArray array = mainObject.getJSONArray("hits");
            for (int i = 0; i < array.length(); i++) {
                SearchHit hit = (new SearchHit())
                        .parse(array.getJSONObject(i).toString());
                hits.add(hit);
            }
        } catch (JSONException e) {
            Logger.error("Error parsing the Purchased Transaction list");
        }
        return (SearchHitList) super.setData(jsonString);
    }

    public List<SearchHit> getHits() {
        return hits;
    }
}
