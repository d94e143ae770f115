/*
 * Describes one header channel entry: an id parsed from its url, its title, and an enabled flag
 * that is false when there is no data or no isEnabled key.
 */
package com.ralsavia.paperlitcore.configuration;

import java.net.URI;
import java.util.List;

import kotlin.text.StringsKt;

import com.ralsavia.reader.support.JsonDataObject;

public final class IssueConfiguration extends JsonDataObject<IssueConfiguration> {

    // The issue id is the last segment of the URL path
    public final int getIssueId() {
        URI uri = URI.create(getStringValue("url"));
        String path = uri.getPath();
        String[] delimiters = new String[] { "/" };
        List<String> segments = StringsKt.split(path, delimiters, false, 0);
        // The id is the number after the last slash, so a path /issues/123 splits into "", issues
        // and 123 and gives 123. A trailing slash leaves an empty last segment and parseInt throws
        // NumberFormatException.
        return Integer.parseInt(segments.get(segments.size() - 1));
    }

    public final String getIssueTitle() {
        String title = getStringValue("title");
        return title;
    }

    @Override
    public boolean isEnabled() {
        if (hasData()) {
            Object value = getObject("isEnabled");
            // The value is cast to Boolean, so a non-boolean isEnabled throws ClassCastException.
            if (value != null)
                return ((Boolean)value).booleanValue();
        }
        return false;
    }
}
