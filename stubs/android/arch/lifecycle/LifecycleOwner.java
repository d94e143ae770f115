// Stand-in for android.arch.lifecycle.LifecycleOwner (Android Architecture Components, not served).
package android.arch.lifecycle;

public interface LifecycleOwner {

    Lifecycle getLifecycle();
}
