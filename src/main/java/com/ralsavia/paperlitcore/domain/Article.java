/*
 * Read-only view of one article record. itemId and sourceName sit at the top level, while title,
 * abstract, content, image, author, url and date come from the nested "data" object returned by
 * getData. Text getters treat an empty value or the literal "null" as absent and return null, or
 * "" for content. Title and abstract are stripped of HTML. Equality compares itemId ignoring case,
 * and getDisplayText joins title and url.
 */
package com.ralsavia.paperlitcore.domain;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.ralsavia.reader.support.JsonDataObject;

import java.nio.charset.Charset;

import org.json.JSONObject;

public class Article extends JsonDataObject {

    @Override
    public JsonDataObject setData(String data) {
        return parse(data);
    }

    public Article parse(String data) {
        return (Article) super.setData(data);
    }

    public String getItemId() {
        return getStringValue("itemId");
    }

    public String getTitle() {
        return extractText(getData(), "title");
    }

    public String getAbstract() {
        return extractText(getData(), "abstract");
    }

    public String getContent() {
        String content = "";
        JSONObject data = getData();
        if (data != null) {
            String rawContent = data.optString("content");
            if (!isEmptyText(rawContent)) {
                // Encodes and decodes with UTF-8, so the result matches rawContent except for
                // malformed surrogate characters, which are replaced.
                content  = new String(rawContent.getBytes(Charset.forName("UTF-8")), Charset.forName("UTF-8"));
            }
        }

        return content;
    }

    private String extractText(JSONObject data, String key) {
        String extracted = null;
        if (data != null) {
            String token = data.optString(key);
            if (!isEmptyText(token)) {
                // Html.fromHtml drops tags and decodes entities, e.g. "A &amp; <b>B</b>" becomes
                // "A & B".
                extracted = Html.fromHtml(token).toString();
            }
        }

        return extracted;
    }

    private boolean isEmptyText(String text) {
        // The "null" check exists because optString turns a JSON null into the text "null".
        return TextUtils.isEmpty(text) || text.equals("null");
    }

    public Uri getImageUri() {
        Uri imageUrl = null;
        JSONObject data = getData();
        if (data != null) {
            String token = data.optString("imageUrl");
            // Only the literal "null" is rejected. optString returns "" for a missing key, and
            // Uri.parse("") gives a non-null, empty Uri.
            if ((token != null) && !TextUtils.equals("null", token)) {
                imageUrl = Uri.parse(token);
            }
        }
        return imageUrl;
    }

    public String getSourceName() {
        return getStringValue("sourceName");
    }

    private JSONObject getData() {
        JSONObject data = null;
        Object value = getObject("data");
        // A JSON null under "data" prints as "null" and is treated as missing. The cast expects
        // any other value to be a JSONObject.
        if (value != null && !TextUtils.equals("null", value.toString())) {
            data = (JSONObject) value;
        }
        return data;
    }

    public String getAuthor() {
        String author = null;

        JSONObject data = getData();
        // isNull catches both a missing key and a JSON null before optString could turn them into
        // "null".
        if (data != null && !data.isNull("author")) {
            String value = data.optString("author");
            if (!TextUtils.isEmpty(value)) {
                author = value;
            }
        }

        return author;
    }

    public Uri getUrl() {
        Uri uri  = null;
        JSONObject data = getData();
        if (data != null) {
            String urlToken = data.optString("url");
            if (!isEmptyText(urlToken)) {
                uri = Uri.parse(urlToken);
            }
        }
        return uri ;
    }

    public String getDate() {
        String date = null;
        JSONObject data = getData();
        if (data != null) {
            String strDate = data.optString("date");
            if (!isEmptyText(strDate)) {
                date = strDate;
            }
        }
        return date  ;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }

        Article other = (Article) o;
        // Throws NullPointerException if this article's getItemId returns null.
        return getItemId().equalsIgnoreCase(other.getItemId());
    }

    public String getHeadline() {
        return getTitle();
    }

    public String getDisplayText() {
        String title = getTitle();
        String displayText = null;
        Uri url = getUrl();

        if ((!isEmptyText(title)) || (url != null && !TextUtils.isEmpty(url.toString()))) {
            displayText = String.format("%s - %s", title, url);
        }

        return displayText;
    }

    public boolean hasUrl() {
        return getUrl() != null;
    }
}
