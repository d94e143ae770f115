/*
 * Gives package-private access to the string stored under the tokenUrl key.
 */
package com.ralsavia.paperlitcore.configuration;

import com.ralsavia.reader.support.JsonDataObject;

class TokenConfiguration extends JsonDataObject<TokenConfiguration> {

	String getTokenUrl() {
		return getStringValue("tokenUrl");
	}

}
