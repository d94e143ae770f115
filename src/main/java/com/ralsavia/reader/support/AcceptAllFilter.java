/*
 * StringFilter whose accept returns true for every input, null included.
 */
package com.ralsavia.reader.support;

public class AcceptAllFilter implements StringFilter {

	@Override
	public boolean accept(String url) {
		return true;
	}
}
