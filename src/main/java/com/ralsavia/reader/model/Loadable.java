/*
 * An abstract holder for the LoadState enum of loading stages.
 */
package com.ralsavia.reader.model;

public abstract class Loadable {

	public enum LoadState{
		NEEDSLOADING, LOADING, LOADED, ERROR
	} 
	
}
