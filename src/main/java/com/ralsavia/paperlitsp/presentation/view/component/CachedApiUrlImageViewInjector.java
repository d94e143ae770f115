/*
 * Static setter that writes the given AuthInfo straight into a CachedApiUrlImageView's
 * package-visible session field.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import com.ralsavia.paperlitcore.domain.AuthInfo;

public final class CachedApiUrlImageViewInjector {
  public static void setSession(CachedApiUrlImageView injectable, AuthInfo session) {
    injectable.session = session;
  }
}
