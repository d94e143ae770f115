/*
 * Paged list of articles parsed from an "items" array. Each element becomes an Article appended to
 * a list that persists across parse calls, and addAll merges a further page into that list.
 */
package com.ralsavia.paperlitcore.domain;

import java.util.ArrayList;
import java.util.List;

import com.ralsavia.reader.support.JsonDataObject;
import com.ralsavia.reader.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleList extends PagedResult {

    /**
     * Never cleared, so parsing twice on the same instance appends the second batch after the
     * first.
     */
    private List<Article> articles;

    public ArticleList() {
        this(new ArrayList<Article>());
    }

    private ArticleList(ArrayList<Article> articles) {
        this.articles = articles;
    }

    @Override
    public JsonDataObject setData(String data) {
        return parse(data);
    }

    public ArticleList parse(String data) {
        try {
            JSONArray items = new JSONObject(data).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                String article = items.getJSONObject(i).toString();
                Article newArticle = new Article().parse(article);
                articles.add(newArticle);
            }
        } catch (JSONException e) {
            // Articles parsed before a malformed entry stay in the list, and the remaining entries
            // are skipped.
            Logger.error("Error parsing the feed list");
        }
        return (ArticleList) super.setData(data);
    }

    public List<Article> getArticles() {
        return articles;
    }

    public void addAll(final ArticleList morePaged) {
        // Appends the other page's articles in order and keeps duplicates, even though
        // Article.equals compares itemId.
        articles.addAll(morePaged.getArticles());
    }

    public int getCount() {
        return articles.size();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }

        ArticleList other = (ArticleList) o;
        // The list comparison depends on order and uses Article.equals, so the same itemIds in a
        // different order are unequal.
        return articles.equals(other.articles);
    }
}
