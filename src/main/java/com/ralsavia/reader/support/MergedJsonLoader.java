/*
 * Fills a configuration that is not loaded yet from merged.json in the home folder. When the
 * configuration is already loaded or the file is absent, nothing happens.
 */
package com.ralsavia.reader.support;

import android.app.Activity;

import com.ralsavia.reader.model.PPConfiguration;

import java.io.File;

public class MergedJsonLoader {

	public void loadMerged(final PPConfiguration pConfiguration, final Activity pActivity) {
		if (!pConfiguration.isLoaded()) {
			String jsonPath = RalsaviaUtilities.getHomeFolderPath() + "/merged.json";
			File fileJson = new File(jsonPath);
			if (fileJson.exists()) {
				String jsonMerged = RalsaviaUtilities.readFileUtf8(jsonPath);
				pConfiguration.loadFromJson(jsonMerged);
			}
		}
	}
}
