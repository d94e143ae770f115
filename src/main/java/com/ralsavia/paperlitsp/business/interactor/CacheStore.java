/*
 * Exposes the cache's version and stored key for comparison, and clear() to drop the cache.
 */
package com.ralsavia.paperlitsp.business.interactor;

/**
 * The local cache that CacheCleanupTask checks against the server: its version, the key stored
 * with it, and clearing it.
 */
interface CacheStore {

    int getVersion();

    String getStoredKey();

    void clear();
}
