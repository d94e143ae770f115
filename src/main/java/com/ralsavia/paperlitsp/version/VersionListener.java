/*
 * Callbacks that receive the current versionName after an upgrade or a first install.
 */
package com.ralsavia.paperlitsp.version;

public interface VersionListener {
    void onVersionChanged(String version);
    void onFirstInstall(String version);
}
