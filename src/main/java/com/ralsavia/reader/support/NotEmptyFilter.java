package com.ralsavia.reader.support;

/**
 * Accepts every string except NITF urls, as decided by RalsaviaUtilities.isNitfUrl.
 */
public class NotEmptyFilter implements StringFilter
{
	@Override
	public boolean accept(String url)
	{
		return !RalsaviaUtilities.isNitfUrl(url);
	}
}
