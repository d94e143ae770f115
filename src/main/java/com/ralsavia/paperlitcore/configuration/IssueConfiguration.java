package com.ralsavia.paperlitcore.configuration;

import java.net.URI;
import java.util.List;

import kotlin.text.StringsKt;

import com.ralsavia.reader.support.JsonDataObject;

public final class IssueConfiguration extends JsonDataObject<IssueConfiguration> {

    // The issue id is the last segment of the URL path
    public final int getIssueId() {
        URI uri = URI.create(getStringValue("url"));
        String str = uri.getPath();
        String[] arrayOfString = new String[] { "/" };
        List<String> segments = StringsKt.split(str, arrayOfString, false, 0);
        return Integer.parseInt(segments.get(segments.size() - 1));
    }

    public final String getIssueTitle() {
        String str = getStringValue("title");
        return str;
    }

    @Override
    public boolean isEnabled() {
        if (hasData()) {
            Object object = getObject("isEnabled");
            if (object != null)
                return ((Boolean)object).booleanValue();
        }
        return false;
    }
}
