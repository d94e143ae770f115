// Stand-in for com.google.android.gms.tasks.OnCompleteListener (Google Play services tasks, not served).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
