/*
 * Holds the identity, address, storage path and type of one piece of content, together with its
 * index and count. It builds the Fragment that displays the item by passing itself to
 * FragmentFactory.
 */
package com.ralsavia.reader.model;

import android.support.v4.app.Fragment;

import com.ralsavia.reader.fragment.panel.PanelManager;
import com.ralsavia.reader.fragment.panel.content.FragmentFactory;

public class ContentItem {

    private final PanelManager.PanelKey listener;
    private final String id;
    private final String name;
    private final String url;
    private final String path;
    private final String type;

    private final int index;
    private int count;

    private int firstIndex = 1;
    private int lastIndex = 1;

    public ContentItem(String id, String name, String url, String path, String type, PanelManager.PanelKey listener, int index, int count) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.path = path;
        this.type = type;
        this.listener = listener;
        this.index = index;
        this.count = count;
    }

    /**
     * Path-only form: every other string is empty, there is no PanelKey, and index and count are
     * both -1.
     */
    public ContentItem(String path) {
        this("", "", "", path, "", null, -1, -1);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    /**
     * Passes this item, the key and the file-protection flag straight to FragmentFactory.create;
     * nothing is cached, so each call returns whatever that factory builds.
     */
    public Fragment createFragment(int key, boolean appliesFileProtection){
        return FragmentFactory.create(this, key, appliesFileProtection);

    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }
}
