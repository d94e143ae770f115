/*
 * Holds a catalog's title, subtitle, cover name, description, language and base URL, plus
 * annotations grouped into numbered sections. addItem creates a section's list the first time that
 * section is used. getItems returns that list, or null for an unused section, which hasItems
 * treats as empty. The section count is stored separately, defaults to 1 and is not changed by
 * addItem.
 */
package com.ralsavia.reader.model;

import android.util.SparseArray;

import com.ralsavia.reader.model.issue.PPAnnotation;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

public class IssueCatalog {

    /**
     * SparseArray keeps its keys sorted ascending, which getFirstSection relies on.
     */
    private final SparseArray<List<PPAnnotation>> issuesBySection = new SparseArray<>();
    private int sectionCount = 1;
    private String title;
    private String subtitle;
    private String coverName;
    private String rawDescription;
    private String language;
    private String baseUrl;

    /**
     * Adds the specified issue to the section map
     */
    public void addItem(PPAnnotation issue, int section) {
        List<PPAnnotation> issues = issuesBySection.get(section);
        if (issues == null) {
            issues = new ArrayList<PPAnnotation>();
            issuesBySection.put(section, issues);
        }
        issues.add(issue);
    }

    public void setSectionCount(int count) {
        sectionCount = count;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public List<PPAnnotation> getItems(int section) {
        return issuesBySection.get(section);
    }

    public boolean hasItems(int section) {
        List<PPAnnotation> items = getItems(section);

        return items != null && !items.isEmpty();
    }

    /**
     * Returns the lowest section number that holds a list, or -1 when nothing was added.
     */
    public int getFirstSection() {
        return (issuesBySection.size() > 0) ? issuesBySection.keyAt(0) : -1;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCoverName(String coverName) {
        this.coverName = coverName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCoverName() {
        return coverName;
    }

    public void setRawDescription(String desc) {
        rawDescription = desc;
    }

    /**
     * Strips HTML with Jsoup on each call and returns only the text. Returns null when no
     * description was set.
     */
    public String getDescription() {
        return rawDescription != null ? Jsoup.parse(rawDescription).text() : null;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
