/*
 * Only getMessage is abstract and there is no constructor argument, so each instance supplies its
 * text by overriding it.
 */
package com.ralsavia.paperlitcore.domain.error;

/**
 * An error reported to purchase, session and catalogue callbacks; callers create it inline with
 * the message to show.
 */
public abstract class PurchaseError {

    public abstract String getMessage();
}
