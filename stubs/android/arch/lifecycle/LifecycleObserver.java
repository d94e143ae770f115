// Stand-in for android.arch.lifecycle.LifecycleObserver (Android Architecture Components, not served): marks a
// class that observes a Lifecycle.
package android.arch.lifecycle;

public interface LifecycleObserver {
}
