package com.ralsavia.reader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

/**
 * The static instance is set in onCreate, so the static accessors only see stored values after the
 * service has been created once.
 */
public class PPPreferenceService extends Service {

	private static PPPreferenceService instance;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * Method used to get an integer preference.
	 * 
	 * @param key
	 *            the key used to retrieve the preference
	 * @param def
	 *            the default value of the preference
	 * @return the desired preference, or the default value if the preference is
	 *         not found or the service is unavailable
	 */

	public static int getIntPreference(String key, int def) {
		// Before the service exists this returns the default instead of reading the "Ralsavia"
		// preferences file.
		if (instance != null) {
			SharedPreferences prefs = instance.getSharedPreferences(
					"Ralsavia", Context.MODE_PRIVATE);
			return prefs.getInt(key, def);
		}

		return def;
	}

	/**
	 * Unlike the getter, this has no check for a missing instance and dereferences it directly;
	 * the write is applied asynchronously via apply().
	 */
	public static void putIntPreference(String key, int value) {

		SharedPreferences prefs = instance.getSharedPreferences(
				"Ralsavia", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt(key, value);
		prefsEditor.apply();
	}
}
