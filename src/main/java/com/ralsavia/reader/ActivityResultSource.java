/*
 * Declares how ActivityResultListener callbacks are registered with, and removed from, a
 * result-producing object.
 */
package com.ralsavia.reader;

public interface ActivityResultSource {

   void addActivityResultListener(ActivityResultListener activityResultListener);

   void removeActivityResultListener(ActivityResultListener activityResultListener);
}
