// Stand-in for android.arch.lifecycle.ViewModelStoreOwner (Android Architecture Components, not served).
package android.arch.lifecycle;

public interface ViewModelStoreOwner {

    ViewModelStore getViewModelStore();
}
