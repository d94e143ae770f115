/*
 * No-argument listener; it carries no result, only the fact that the animation ended.
 */
package com.ralsavia.reader.view;

/**
 * Told when an animation of the reader view (for example a zoom) has finished.
 */
public interface AnimationCallback {

	void onFinished();
}
