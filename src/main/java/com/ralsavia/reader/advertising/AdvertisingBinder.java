/*
 * Returns the service itself as its controller, so bound clients call the service object directly.
 * Because it is a plain Binder subclass, this works only for clients in the same process.
 */
package com.ralsavia.reader.advertising;

import android.os.Binder;

import com.ralsavia.reader.advertising.service.AdvertisingController;
import com.ralsavia.reader.advertising.service.AdvertisingService;

/**
 * Binder handed out by {@link AdvertisingService}; bound clients drive the service through its
 * controller interface.
 */
public class AdvertisingBinder extends Binder {

	private final AdvertisingService service;

	public AdvertisingBinder(AdvertisingService service) {
		this.service = service;
	}

	public AdvertisingController getController() {
		return service;
	}
}
