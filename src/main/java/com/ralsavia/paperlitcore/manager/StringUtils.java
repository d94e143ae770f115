/*
 * Null-safe emptiness check that returns true for null or a zero-length string, and false for
 * whitespace-only text.
 */
package com.ralsavia.paperlitcore.manager;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

}
