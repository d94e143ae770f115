// Stand-in for io.fabric.sdk.android.Kit (the Fabric SDK, not served): a service Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
