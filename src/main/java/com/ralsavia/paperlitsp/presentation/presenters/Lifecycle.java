/*
 * One-method teardown hook; implementers drop their views or receivers in onDetach.
 */
package com.ralsavia.paperlitsp.presentation.presenters;

public interface Lifecycle {

    void onDetach();
}
