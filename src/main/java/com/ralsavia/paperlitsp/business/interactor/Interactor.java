package com.ralsavia.paperlitsp.business.interactor;

/**
 * A unit of work that an interactor hands to its TaskDispatcher, which runs it off the main thread.
 */
public interface Interactor extends Runnable {
}
