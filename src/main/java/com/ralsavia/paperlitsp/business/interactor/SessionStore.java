/*
 * Returns nothing and takes no listener, so callers learn nothing about whether it succeeded.
 */
package com.ralsavia.paperlitsp.business.interactor;

import android.content.Context;

/**
 * Remembers, on the server session, which startup web modal the user has dismissed.
 */
public interface SessionStore {

    void markDismissed(Context context, String modalId);
}
