/*
 * Holds a publication's configuration JSON: service URLs, display flags, an optional download
 * authorization, and the template names copied out of the templates array when data is set.
 * setData routes to parse, which stores the JSON through the base class before reading templates,
 * so getTemplates reflects only data set through these two methods.
 */
package com.ralsavia.paperlitcore.configuration;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.paperlitcore.manager.StringUtils;
import com.ralsavia.reader.support.JsonDataObject;

public class PublicationConfig extends JsonDataObject {

	/**
	 * Filled by parse and appended to on each call; never cleared.
	 */
	private ArrayList<String> templates = new ArrayList<>();

	@Override
	public JsonDataObject setData(String jsonString) {
		return parse(jsonString);
	}

	public PublicationConfig parse(String jsonString) {
		PublicationConfig result = (PublicationConfig) super.setData(jsonString);
		Object array = getObject("templates");
        // Only a real JSONArray is copied. A templates value still in the bracketed string form
        // that ConfigJsonParser rewrites is skipped and adds nothing.
        if(array != null && !TextUtils.isEmpty(array.toString())) {
            if( array instanceof JSONArray ){
                JSONArray jsonArray = (JSONArray) array;
                for (int index = 0; index < jsonArray.length(); index++) {
                    try {
                        // An element that cannot be read as a string is logged and skipped; the
                        // rest are still added.
                        templates.add(jsonArray.getString(index));
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
		return result;
	}

	public List<String> getTemplates() {
		return templates;
	}

    /**
     * Defaults to true when the key is absent or not a boolean, so previews stay on unless the
     * data turns them off.
     */
    public boolean isIssuePreviewEnabled() {
        Object value = getObject("issuePreviewEnabled");
        if (value != null && value instanceof Boolean) {
            return (boolean)value;
        }
        return true;
    }

    public String getIssuesUrl() {
        return getStringValue("issuesUrl");
    }

    public String getPublicationsUrl() {
        return getStringValue("publicationsUrl");
    }

    public String getIssuesPagesUrl() {
        return getStringValue("issuesPagesUrl");
    }

    public String getIssueVariantPagesUrl() {
        return getStringValue("issueVariantPagesUrl");
    }

    public String getVariantAssetsUrl() {
        return getStringValue("variantAssetsUrl");
    }

    /**
     * Defaults to false when the key is absent or not a boolean.
     */
    public boolean isHidesIssuePrice() {
        Object value = getObject("hidesIssuePrice");
        if (value != null && value instanceof Boolean) {
            return (boolean)value;
        }
        return false;
    }

    public String getSearchUrl() {
        return getStringValue("searchUrl");
    }

    /**
     * Requires the key to exist and its string value to be non-empty by StringUtils.isEmpty.
     */
    public boolean hasIssueDownloadAuthorization() {
        return hasKey("issueDownloadAuthorization") && !StringUtils.isEmpty(getStringValue("issueDownloadAuthorization"));
    }

    public String getIssueDownloadAuthorization() {
        return getStringValue("issueDownloadAuthorization");
    }

}
