/*
 * Exposes the database URL and an enabled flag whose string value counts as true only when it
 * reads "true", in any case.
 */
package com.ralsavia.paperlitcore.configuration;

import com.ralsavia.reader.support.JsonDataObject;

public class DatabaseConfiguration extends JsonDataObject<DatabaseConfiguration> {

	public String getDatabaseUrl() {
		return getStringValue("databaseUrl");
	}

	@Override
	public boolean isEnabled() {
		return Boolean.parseBoolean(getStringValue("enabled"));
	}
}
