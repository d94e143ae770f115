/*
 * Callback for JSON request outcomes, with separate methods for object, array and string results
 * and for object or string errors.
 */
package com.ralsavia.reader.support;

import org.json.JSONArray;
import org.json.JSONObject;

public interface JsonResultListener {

	public void onObjectResult(JSONObject result);

	public void onObjectError(JSONObject error);
	
	public void onArrayResult(JSONArray result);
	
	public void onStringResult(String result);

	void onStringError(String s);

}
