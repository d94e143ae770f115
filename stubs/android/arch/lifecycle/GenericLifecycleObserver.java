// Stand-in for android.arch.lifecycle.GenericLifecycleObserver (Android Architecture Components, not served): an
// observer that receives every lifecycle event; LiveData follows its owners through it.
package android.arch.lifecycle;

public interface GenericLifecycleObserver extends LifecycleObserver {

    void onStateChanged(LifecycleOwner source, Lifecycle.Event event);
}
