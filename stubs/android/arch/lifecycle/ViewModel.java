// Stand-in for android.arch.lifecycle.ViewModel (Android Architecture Components, not served): data kept for an
// owner until its ViewModelStore is cleared.
package android.arch.lifecycle;

public abstract class ViewModel {

    /** Called once when the owner is gone for good and the store drops this model. */
    protected void onCleared() {
    }
}
