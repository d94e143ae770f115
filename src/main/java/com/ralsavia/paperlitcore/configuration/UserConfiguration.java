/*
 * Keeps per-user data, such as the last opened issue, as JSON in the app's private shared
 * preferences and writes it back on save. Changes made through setLastIssue stay in memory until
 * save is called.
 */
package com.ralsavia.paperlitcore.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.ralsavia.paperlitcore.domain.Issue;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.support.JsonDataObject;

public class UserConfiguration extends JsonDataObject<UserConfiguration> {

	private SharedPreferences preferences;

	public UserConfiguration(Context context) {
		super();
		// Loading also stores the preferences handle that save uses later.
		setData(readUserData(context));
	}

	private String readUserData(Context context) {
		preferences = context.getSharedPreferences("Ralsavia", Context.MODE_PRIVATE);
		// An absent entry starts as an empty JSON object.
		return preferences.getString("SPConfiguration.configurationUserData", "{}");
	}

	public Issue getLastIssue(DisplayMetrics displayMetrics, PPApplication.DisplayType displayType) {
		String empty = "{}";
		// Without a stored "LastIssue", the Issue is loaded from an empty object.
		String result = hasKey("LastIssue") ? getStringValue("LastIssue") : empty;
		return new Issue(displayMetrics, displayType).load(result);
	}

	public UserConfiguration setLastIssue(String publicationId, String issueId, DisplayMetrics displayMetrics, PPApplication.DisplayType displayType) {
		Issue issue = createEmptyLastIssue(displayMetrics, displayType);
		issue.put("issueId", issueId);
		issue.put("publicationId", publicationId);
		put("LastIssue", issue);
		return this;
	}

	private Issue createEmptyLastIssue(DisplayMetrics displayMetrics, PPApplication.DisplayType displayType) {
		String empty = "{}";
		return new Issue(displayMetrics, displayType).load(empty);
	}

	public void save() {
		// apply() writes in the background, so the call returns before the data reaches disk.
		preferences.edit().putString("SPConfiguration.configurationUserData", toString()).apply();
	}
}
