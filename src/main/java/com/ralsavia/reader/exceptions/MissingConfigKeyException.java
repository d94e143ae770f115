/*
 * A checked exception for a configuration key that was not found; the message is built from the
 * stored key.
 */
package com.ralsavia.reader.exceptions;

public class MissingConfigKeyException extends Exception {
	
	private String key;
	
	public MissingConfigKeyException(String key) {
		this.key = key;
	}

	@Override
	public String getMessage() {
		return "The key " + this.key + " was not found in current configuration";
	}
	
}
