/*
 * Single-method callback interface that receives a string message from its caller.
 */
package com.ralsavia.reader.support;

public interface StringCallback {

	public void onMessage(String message);

}
