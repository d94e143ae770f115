/*
 * One search hit: the page id, the highlight text and the bounding boxes of the matched words,
 * each box parsed from one entry of the words array.
 */
package com.ralsavia.paperlitcore.domain;

import android.text.TextUtils;

import com.ralsavia.reader.support.JsonDataObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchHit extends JsonDataObject {

    @Override
    public JsonDataObject setData(String json) {
        return parse(json);
    }

    public SearchHit parse(String jsonString) {
        return (SearchHit) super.setData(jsonString);
    }


    public List<IssueBounds> getWords() {
        List<IssueBounds> words = new ArrayList<>();

        // Returns an empty list when words is absent or JSON null; otherwise it builds one
        // IssueBounds per array element, in array order.
        if (getWordsArray() != null) {

            JSONArray array = getWordsArray();
            JSONObject jsonObject;
            for (int index = 0; index < array.length(); index++) {
                jsonObject = array.optJSONObject(index);
                IssueBounds bound = new IssueBounds()
                        .setData(jsonObject.toString());
                words.add(bound);
            }
        }

        return words;
    }

    private JSONArray getWordsArray() {
        Object words = getObject("words");
        // A JSON null has the text "null" and counts as absent; any other value is cast to
        // JSONArray.
        return words != null && !TextUtils.equals("null", words.toString()) ? (JSONArray) words
                : null;
    }

    public int getPageId() {
        // 0 is passed as the fallback for a missing page id.
        return getInt("pageId", 0);
    }

    public String getHighlight() {
        return getStringValue("highlight");
    }
}
