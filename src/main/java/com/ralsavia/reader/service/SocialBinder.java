/*
 * Binder that gives bound clients the SocialService instance it was built with.
 */
package com.ralsavia.reader.service;

import android.os.Binder;

public class SocialBinder extends Binder{
	
	private final SocialService service;

	public SocialBinder(SocialService service) {
		this.service = service;
	}

	public SocialService getService() {
		return service;
	}
}
