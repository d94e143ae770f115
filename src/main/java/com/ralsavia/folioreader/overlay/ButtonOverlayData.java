/*
 * Represents a button overlay that must have a <data> section and that forwards events the base
 * class leaves unhandled to its overlay view.
 */
package com.ralsavia.folioreader.overlay;

import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.reader.model.ResultCallback;
import com.ralsavia.reader.ObjectNullChecker;

import org.w3c.dom.Element;

public class ButtonOverlayData extends OverlayData {

	public ButtonOverlayData(FolioItem parent, Element element) {
		super(parent, element);
		
		// check that the <data> element exists
		Element dataElement = (Element) element.getElementsByTagName("data").item(0);
		if (dataElement == null) {
			debug.assertion.Assertions.assertTrue("ButtonOverlayData - <data> section is missing", false);
		}
	}

	@Override
	public boolean dispatchEvent(String event, String info, ResultCallback<Object> asyncCallback) {
		ObjectNullChecker objectChecker = new ObjectNullChecker();
		// The checker must accept the event, the info and the overlay view before anything is
		// dispatched; otherwise the callback completes with null. Unhandled events go to the
		// view's onRequest, which receives the callback.
		if(objectChecker.checkAll(event, info, getOverlayView())){
			if( !super.dispatchEvent(event, info, asyncCallback)){
				getOverlayView().onRequest(event, info, asyncCallback);
			}
		}else{
			if( asyncCallback != null){
				asyncCallback.onResult(null);
			}
		}

		return true;
	}
}
