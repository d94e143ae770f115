/*
 * Callback interface that hands one AdvertisingController result to its implementer.
 */
package com.ralsavia.reader.support;

import com.ralsavia.reader.advertising.service.AdvertisingController;

public interface ResultCallback
{
	public void onResult(AdvertisingController result);
}
