/*
 * Parses the items array of a search response into SearchResult objects, then stores the whole
 * response through the base class.
 */
package com.ralsavia.paperlitcore.domain;

import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.support.JsonDataObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultList extends JsonDataObject {

    private List<SearchResult> results;

    @Override
    public JsonDataObject setData(String jsonString) {
        return parse(jsonString);
    }

    public SearchResultList() {
        this(new ArrayList<SearchResult>());
    }

    private SearchResultList(ArrayList<SearchResult> results) {
        this.results = results;
    }

    public SearchResultList parse(String jsonString) {
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            // A missing items key or a non-object element stops the loop with a logged error.
            // Earlier results remain, parse appends to the list without clearing it, and the base
            // setData still runs.
            JSONArray array = mainObject.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                // Each result is built with the current display metrics and display type taken
                // from PPApplication, so the application instance must exist before parsing.
                SearchResult result = new SearchResult(
                        PPApplication.getInstance().getDisplayMetrics(), PPApplication.getDisplayType())
                        .parse(array.getJSONObject(i).toString());
                results.add(result);
            }
        } catch (JSONException e) {
            Logger.error("Error parsing the Purchased Transaction list");
        }
        return (SearchResultList) super.setData(jsonString);
    }

    public List<SearchResult> getResults() {
        return results;
    }
}
