/*
 * Carries a reference to the AdService that created it, so a client bound in the same process can
 * call the service object directly through getService.
 */
package com.ralsavia.reader.service;

import android.os.Binder;

/**
 * Binder handed out by {@link AdService}; the application reaches the service through it.
 */
public class AdServiceBinder extends Binder {

	private final AdService service;

	public AdServiceBinder(AdService service) {
		this.service = service;
	}

	public AdService getService() {
		return service;
	}
}
