/*
 * Contract for a component that supplies its Activity and saves a settings change, including
 * push-related values.
 */
package com.ralsavia.reader.support;

import android.app.Activity;
import android.content.SharedPreferences;

public interface SettingsHost {

	public Activity getActivity();

	public void saveSettings(String prefId, String widgetId, SharedPreferences prefs, String prefIdPush, String value,
			Boolean status, int[] defaultOptionsId);

}
