/*
 * Shows a long toast with the given text, falling back to the constructor's context when no
 * activity is passed.
 */
package com.ralsavia.paperlitsp.presentation.view.component;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short message to the user over the given activity (the application context when there
 * is none).
 */
public class MessageNotifier {

    private final Context context;

    public MessageNotifier(Context context) {
        this.context = context;
    }

    public void show(Activity activity, String message) {
        Toast.makeText(activity != null ? activity : context, message, Toast.LENGTH_LONG).show();
    }
}
